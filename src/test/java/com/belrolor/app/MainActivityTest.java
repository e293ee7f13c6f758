/*
 * Checks MainActivity as a launched app: the package's launch intent resolves to it, its bridge
 * holds the Barometer and Motion plugins, the web assets are packed, and destroying the activity
 * removes the sensor listeners that the plugins registered.
 */
package com.belrolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchBootsTheBridgeWithBothPluginsAndThePackedWebApp() throws Exception {
        MainActivity activity = new BridgePage().controller.get();
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Bridge bridge = activity.getBridge();
        assertNotNull(bridge.getPlugin("Barometer"));
        assertNotNull(bridge.getPlugin("Motion"));
        for (String asset : new String[] {"native-bridge.js", "capacitor.config.json", "public/index.html"}) {
            // open throws if an asset is missing and read returns -1 if it is empty, so each asset
            // must exist and hold at least one byte.
            assertTrue(asset, activity.getAssets().open(asset).read() >= 0);
        }
    }

    @Test
    public void destroyDropsBothPluginsSensorRegistrations() {
        BridgePage page = new BridgePage(Sensor.TYPE_PRESSURE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR);
        page.call("Barometer", "start");
        page.call("Motion", "start");
        assertEquals(2, shadowOf(page.sensorManager).getListeners().size());
        // Runs the rest of the lifecycle, so the destroy step is what must leave the sensor
        // manager with no listeners.
        page.controller.pause().stop().destroy();
        assertTrue(shadowOf(page.sensorManager).getListeners().isEmpty());
    }
}
