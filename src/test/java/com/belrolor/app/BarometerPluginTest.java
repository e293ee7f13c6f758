/*
 * Checks the Barometer plugin through BridgePage: whether it is available with and without a
 * pressure sensor, whether start registers one sensor listener and forwards readings to the page's
 * pressure listener, and whether stop drops readings until start is called again.
 */
package com.belrolor.app;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarometerPluginTest {
    @Test
    public void isAvailableWithABarometer() {
        assertThat(new BridgePage(Sensor.TYPE_PRESSURE).call("Barometer", "isAvailable"),
                containsString("\"success\":true,\"data\":{\"available\":true}"));
    }

    @Test
    public void withoutABarometerIsAvailableIsFalseAndStartRejects() {
        BridgePage page = new BridgePage(Sensor.TYPE_ACCELEROMETER);
        assertThat(page.call("Barometer", "isAvailable"), containsString("\"data\":{\"available\":false}"));
        assertThat(page.call("Barometer", "start"), containsString("\"success\":false,\"error\":{\"message\":\"no barometer\""));
        // A rejected start must leave no listener on the sensor manager.
        assertEquals(0, shadowOf(page.sensorManager).getListeners().size());
    }

    @Test
    public void startSendsEachReadingToPressureListeners() {
        BridgePage page = new BridgePage(Sensor.TYPE_PRESSURE);
        page.listen("Barometer", "pressure");
        assertThat(page.call("Barometer", "start"), containsString("\"methodName\":\"start\",\"success\":true"));
        // Listen is call 1 and the starts are calls 2 and 3, so the listener count of 1 below
        // shows the second start adds no second registration.
        page.call("Barometer", "start");
        assertEquals(1, shadowOf(page.sensorManager).getListeners().size());
        // The event goes to callbackId 1, which is the addListener call, and not to either start.
        assertEquals(BridgePage.event("Barometer", 1, "{\"pressure\":1013.25}"), page.read(Sensor.TYPE_PRESSURE, 1013.25f));
    }

    @Test
    public void stopEndsReadingsUntilTheNextStart() {
        BridgePage page = new BridgePage(Sensor.TYPE_PRESSURE);
        page.listen("Barometer", "pressure");
        page.call("Barometer", "start");
        String stop = page.call("Barometer", "stop");
        // No new script was sent, so the last one evaluated is still the stop reply, and equality
        // shows the reading was dropped.
        assertEquals(stop, page.read(Sensor.TYPE_PRESSURE, 990f));
        page.call("Barometer", "start");
        assertEquals(BridgePage.event("Barometer", 1, "{\"pressure\":990}"), page.read(Sensor.TYPE_PRESSURE, 990f));
    }
}
