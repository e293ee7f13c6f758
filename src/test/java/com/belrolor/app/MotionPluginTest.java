/*
 * Checks the Motion plugin through BridgePage: isAvailable reports each sensor separately, and
 * after start each sensor's readings go as events to that sensor's own listener until stop.
 * Rotation-vector readings arrive as orientation angles in degrees.
 */
package com.belrolor.app;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.hardware.Sensor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionPluginTest {
    /**
     * Listeners are added in this order, so accel, gyro, magnet and orientation get callbackIds 1
     * to 4 and start gets 5.
     */
    private static BridgePage started(int... sensorTypes) {
        BridgePage page = new BridgePage(sensorTypes);
        for (String event : new String[] {"accel", "gyro", "magnet", "orientation"}) page.listen("Motion", event);
        page.call("Motion", "start");
        return page;
    }

    @Test
    public void isAvailableReportsEachSensorOnItsOwn() {
        assertThat(new BridgePage(Sensor.TYPE_ACCELEROMETER).call("Motion", "isAvailable"), containsString(
                "{\"available\":true,\"accelerometer\":true,\"gyroscope\":false,\"magnetometer\":false,\"deviceMotion\":false}"));
    }

    @Test
    public void isAvailableWithoutAnAccelerometer() {
        // Together with the previous test, this shows available tracking the accelerometer and
        // deviceMotion tracking the rotation vector sensor.
        assertThat(new BridgePage(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR).call("Motion", "isAvailable"), containsString(
                "{\"available\":false,\"accelerometer\":false,\"gyroscope\":true,\"magnetometer\":false,\"deviceMotion\":true}"));
    }

    @Test
    public void startSendsEachSensorToItsEvent() {
        BridgePage page = started(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD);
        // Accelerometer data nests under acceleration, while gyroscope and magnetometer send bare
        // x, y, z.
        assertEquals(BridgePage.event("Motion", 1, "{\"acceleration\":{\"x\":0.5,\"y\":-1,\"z\":9.75}}"),
                page.read(Sensor.TYPE_ACCELEROMETER, 0.5f, -1f, 9.75f));
        assertEquals(BridgePage.event("Motion", 2, "{\"x\":0.25,\"y\":0,\"z\":-0.5}"), page.read(Sensor.TYPE_GYROSCOPE, 0.25f, 0f, -0.5f));
        assertEquals(BridgePage.event("Motion", 3, "{\"x\":20,\"y\":-5,\"z\":-40}"), page.read(Sensor.TYPE_MAGNETIC_FIELD, 20f, -5f, -40f));
    }

    @Test
    public void orientationIsInDegreesWithHeadingIn0To360() throws Exception {
        BridgePage page = started(Sensor.TYPE_ROTATION_VECTOR);
        // Unit quaternions (x, y, z, w): a quarter turn about z, then 60 degrees about x and about y.
        float half = (float) Math.sqrt(0.5), cos30 = (float) Math.sqrt(0.75);
        // A quarter turn about z gives yaw -90, and heading shows it in the 0 to 360 range as -90
        // + 360 = 270.
        assertOrientation(page.read(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, half, half), -90, 0, 0, 270);
        // The 60 degree turn has vector part sin 30 = 0.5 and w = cos 30. It reads as pitch -60
        // about x and roll 60 about y.
        assertOrientation(page.read(Sensor.TYPE_ROTATION_VECTOR, 0.5f, 0f, 0f, cos30), 0, -60, 0, 0);
        assertOrientation(page.read(Sensor.TYPE_ROTATION_VECTOR, 0f, 0.5f, 0f, cos30), 0, 0, 60, 0);
    }

    private static void assertOrientation(String reply, double... yawPitchRollHeading) throws Exception {
        // Strips the fromNative( wrapper so the event JSON can be parsed, and callbackId 4 is the
        // orientation listener.
        JSONObject event = new JSONObject(reply.substring(reply.indexOf('(') + 1, reply.length() - 1));
        assertEquals("4", event.getString("callbackId"));
        String[] keys = {"yaw", "pitch", "roll", "heading"};
        for (int i = 0; i < 4; i++) assertEquals(keys[i], yawPitchRollHeading[i], event.getJSONObject("data").getDouble(keys[i]), 0.01);
    }

    @Test
    public void stopEndsTheEvents() {
        BridgePage page = started(Sensor.TYPE_ACCELEROMETER);
        String stop = page.call("Motion", "stop");
        // Equality with the stop reply means no accelerometer event followed stop.
        assertEquals(stop, page.read(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f));
    }
}
