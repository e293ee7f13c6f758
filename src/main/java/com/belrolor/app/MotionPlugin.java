/*
 * Bridges the accelerometer, gyroscope, magnetometer and rotation-vector sensors to JavaScript as
 * a Capacitor plugin. start registers this object for each sensor the device has and skips the
 * ones it lacks. Every reading arrives in onSensorChanged, which picks the event to send by sensor
 * type. Rotation-vector readings are turned into Euler angles through two reusable arrays. A
 * shared listening flag keeps start, stop and handleOnDestroy from registering or unregistering
 * twice.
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
 * Device motion + orientation via the Android SensorManager.
 * Emits these events:
 *
 *   gyro        { x, y, z }                          (rad/s)
 *   orientation { yaw, pitch, roll, heading }        (degrees; heading in 0..360)
 *   accel       { acceleration: {x, y, z} }          (m/s^2, raw TYPE_ACCELEROMETER,
 *               gravity included)
 *   magnet      { x, y, z }                          (uT)
 */
@CapacitorPlugin(name = "Motion")
public class MotionPlugin extends Plugin implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accel, gyro, magnet, rotation;
    /**
     * Set once start has registered the sensors, even when no sensor was found; it is cleared by
     * stop or handleOnDestroy.
     */
    private boolean listening = false;
    /**
     * Scratch buffers reused on every rotation event: a 3x3 rotation matrix and the azimuth, pitch
     * and roll in radians.
     */
    private final float[] rotMatrix = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Multiplying radians by this gives degrees, for example π/2 × 57.2958 ≈ 90.
     */
    private static final float RAD2DEG = (float) (180.0 / Math.PI);

    private SensorManager getSensorManager() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        SensorManager sm = getSensorManager();
        // The overall "available" flag depends only on the accelerometer; the other sensors are
        // reported in separate fields.
        boolean accelOk = sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        JSObject ret = new JSObject();
        ret.put("available", accelOk);
        ret.put("accelerometer", accelOk);
        ret.put("gyroscope", sm != null && sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
        ret.put("magnetometer", sm != null && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
        ret.put("deviceMotion", sm != null && sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
        call.resolve(ret);
    }

    @PluginMethod
    public void start(PluginCall call) {
        SensorManager sm = getSensorManager();
        if (sm == null) { call.reject("no sensor service"); return; }
        // A repeated start while listening skips the lookup, so the sensor fields keep the values
        // from the first start.
        if (!listening) {
            accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            magnet = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            rotation = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // Accelerometer and gyroscope use the faster game rate, and magnetometer and rotation
            // use the UI rate; a missing sensor is skipped and start still resolves.
            if (accel != null) sm.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
            if (gyro != null) sm.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
            if (magnet != null) sm.registerListener(this, magnet, SensorManager.SENSOR_DELAY_UI);
            if (rotation != null) sm.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
            listening = true;
        }
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        SensorManager sm = getSensorManager();
        if (sm != null && listening) {
            // A single call unregisters all four sensors, because they share this listener.
            sm.unregisterListener(this);
            listening = false;
        }
        call.resolve();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor type picks one of four branches, and events from other types are dropped.
        int t = event.sensor.getType();
        if (t == Sensor.TYPE_ACCELEROMETER) {
            JSObject a = new JSObject();
            a.put("x", event.values[0]);
            a.put("y", event.values[1]);
            a.put("z", event.values[2]);
            JSObject data = new JSObject();
            data.put("acceleration", a);
            notifyListeners("accel", data);
        } else if (t == Sensor.TYPE_GYROSCOPE) {
            JSObject g = new JSObject();
            g.put("x", event.values[0]);
            g.put("y", event.values[1]);
            g.put("z", event.values[2]);
            notifyListeners("gyro", g);
        } else if (t == Sensor.TYPE_MAGNETIC_FIELD) {
            JSObject m = new JSObject();
            m.put("x", event.values[0]);
            m.put("y", event.values[1]);
            m.put("z", event.values[2]);
            notifyListeners("magnet", m);
        } else if (t == Sensor.TYPE_ROTATION_VECTOR) {
            // yaw/pitch/roll are SensorManager's Euler angles in degrees;
            // heading is yaw wrapped into 0..360.
            SensorManager.getRotationMatrixFromVector(rotMatrix, event.values);
            // getOrientation fills the azimuth, pitch and roll in radians, with the azimuth
            // ranging from -π to π.
            SensorManager.getOrientation(rotMatrix, orientation);
            JSObject o = new JSObject();
            o.put("yaw", orientation[0] * RAD2DEG);
            o.put("pitch", orientation[1] * RAD2DEG);
            o.put("roll", orientation[2] * RAD2DEG);
            // Negative yaw is shifted up by a full turn, for example -90° becomes 270°, while 45°
            // stays 45°.
            double heading = orientation[0] * RAD2DEG;
            if (heading < 0) heading += 360.0;
            o.put("heading", heading);
            notifyListeners("orientation", o);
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
