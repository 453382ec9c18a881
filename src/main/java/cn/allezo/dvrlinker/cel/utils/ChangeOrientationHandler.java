/*
 * Receives rotation messages on its looper's thread and sets the activity's requested orientation
 * from the degrees carried in arg1.
 */
package cn.allezo.dvrlinker.cel.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Turns the activity to follow the phone's rotation sent by OrientationSensorListener.
 */
public class ChangeOrientationHandler extends Handler {
    public static final int ORIENTATION = 888;
    private final Activity activity;

    public ChangeOrientationHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Angles in the gaps between the ranges, such as 45 or 130, leave the orientation as it
        // is, so a tilt near a boundary does not flip the screen back and forth. An upside-down
        // 180 matches no range either.
        if (msg.what != ORIENTATION) {
            return;
        }
        int degrees = msg.arg1;
        if (degrees > 60 && degrees < 120) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (degrees > 240 && degrees < 300) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (degrees < 30 || degrees > 330) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
