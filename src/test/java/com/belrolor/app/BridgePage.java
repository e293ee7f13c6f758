package com.belrolor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the web page: launches MainActivity on a device with the given sensors, posts calls as
 * Capacitor's native-bridge.js does and returns the last script the bridge sent to the web view.
 */
final class BridgePage {
    final ActivityController<MainActivity> controller;
    final SensorManager sensorManager;
    private final WebView webView;
    private int nextCallbackId;

    BridgePage(int... sensorTypes) {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes) shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().getBridge().getWebView();
    }

    String call(String pluginId, String methodName, String options) {
        MessageHandler androidBridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        androidBridge.postMessage("{\"callbackId\":\"" + ++nextCallbackId + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
        return reply();
    }

    String call(String pluginId, String methodName) {
        return call(pluginId, methodName, "{}");
    }

    void listen(String pluginId, String eventName) {
        call(pluginId, "addListener", "{\"eventName\":\"" + eventName + "\"}");
    }

    String read(int sensorType, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
        return reply();
    }

    /** What the bridge sends to the listener that call callbackId added. */
    static String event(String pluginId, int callbackId, String data) {
        return "window.Capacitor.fromNative({\"save\":true,\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"addListener\",\"success\":true,\"data\":" + data + "})";
    }

    /** Runs the plugins' thread, then the main thread, where the bridge writes to the web view. */
    private String reply() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
