package cn.allezo.dvrlinker.cel.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the phone's rotation in degrees (0 upright, 90 turned left,
 * 180 upside down, 270 turned right) and sends it to the handler as ChangeOrientationHandler.ORIENTATION.
 */
public class OrientationSensorListener implements SensorEventListener {
    private final Handler handler;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // Lying flat, the rotation is undefined.
        if (x * x + y * y < 4) {
            return;
        }
        int degrees = (int) Math.round(Math.toDegrees(Math.atan2(x, y)));
        handler.obtainMessage(ChangeOrientationHandler.ORIENTATION, (degrees + 360) % 360, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
