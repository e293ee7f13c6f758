/*
 * Exposes the device's pressure sensor to the JavaScript side as a Capacitor plugin. isAvailable
 * only reports whether a pressure sensor exists. start registers this object as the sensor
 * listener, and onSensorChanged then forwards each reading as an event. stop and handleOnDestroy
 * unregister it. The listening flag is shared by these methods, and the sensor manager is looked
 * up once and cached.
 */
package com.belrolor.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Atmospheric pressure via TYPE_PRESSURE.
 * Each reading is emitted to JS as a "pressure" event carrying { pressure } (hPa).
 */
@CapacitorPlugin(name = "Barometer")
public class BarometerPlugin extends Plugin implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    /**
     * Keeps start from registering the listener twice, and lets stop and handleOnDestroy
     * unregister only when start has registered it.
     */
    private boolean listening = false;

    /**
     * Looks up the sensor service on first use and caches it; the result may be null, which every
     * caller checks.
     */
    private SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        SensorManager sm = getSensorManager();
        Sensor s = sm != null ? sm.getDefaultSensor(Sensor.TYPE_PRESSURE) : null;
        JSObject ret = new JSObject();
        ret.put("available", s != null);
        call.resolve(ret);
    }

    @PluginMethod
    public void start(PluginCall call) {
        SensorManager sm = getSensorManager();
        if (sm == null) { call.reject("no sensor service"); return; }
        // The sensor is looked up again on every start, even while already listening, so a missing
        // barometer is always rejected.
        pressureSensor = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor == null) { call.reject("no barometer"); return; }
        if (!listening) {
            sm.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_UI);
            listening = true;
        }
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        SensorManager sm = getSensorManager();
        if (sm != null && listening) {
            // Unregistering with only the listener removes every sensor registered for this
            // object.
            sm.unregisterListener(this);
            listening = false;
        }
        call.resolve();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the pressure sensor is registered, but the type check keeps any other event from
        // being sent as pressure.
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            JSObject data = new JSObject();
            data.put("pressure", event.values[0]);
            notifyListeners("pressure", data);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void handleOnDestroy() {
        SensorManager sm = getSensorManager();
        if (sm != null && listening) {
            sm.unregisterListener(this);
            listening = false;
        }
    }
}
