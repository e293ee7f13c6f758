package com.belrolor.app;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric launches MainActivity on a device with a barometer and motion sensors,
 * BridgePage plays the web page, and each reply the bridge sends to the page is printed.
 * The README's start command runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() {
        BridgePage page = new BridgePage(Sensor.TYPE_PRESSURE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR);
        System.out.println(page.call("Barometer", "isAvailable"));
        page.listen("Barometer", "pressure");
        System.out.println(page.call("Barometer", "start"));
        System.out.println(page.read(Sensor.TYPE_PRESSURE, 1013.25f));
        System.out.println(page.call("Barometer", "stop"));
        System.out.println(page.call("Motion", "isAvailable"));
        for (String event : new String[] {"accel", "gyro", "magnet", "orientation"}) page.listen("Motion", event);
        System.out.println(page.call("Motion", "start"));
        System.out.println(page.read(Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f));
        System.out.println(page.read(Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0.03f));
        System.out.println(page.read(Sensor.TYPE_MAGNETIC_FIELD, 20f, -5f, -40f));
        System.out.println(page.read(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, 0.7071068f, 0.7071068f));
        System.out.println(page.call("Motion", "stop"));
    }
}
