/*
 * start looks up the SensorManager and registers for orientation updates. stop unregisters only if
 * start found a manager, so stop without start does nothing. Each update of the orientation sensor
 * stores its first value in lastX.
 */
package com.obsarel.langquan.ui.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：start 后跟踪设备朝向（绕 z 轴的角度），stop 时注销
 */
public class MyOrientationListener implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private float lastX;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    /**
     * Registers for the orientation sensor; a device without one is left unregistered.
     */
    @SuppressWarnings("deprecation")
    public void start() {
        // The manager is kept in a field so stop can unregister from the same instance.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // For the orientation sensor, DATA_X is the first value, the azimuth in degrees from 0
            // up to 360.
            lastX = event.values[SensorManager.DATA_X];
        }
    }

    /**
     * Accuracy changes are ignored; only readings matter.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
