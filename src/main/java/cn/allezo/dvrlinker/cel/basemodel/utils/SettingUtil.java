/*
 * Reads the screen's pixel size from the display metrics of the context's resources, and sets or
 * clears the window's full-screen flag.
 */
package cn.allezo.dvrlinker.cel.basemodel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class SettingUtil {

    public static int getScreenWidth(Context context) {
        // The width follows the current orientation, so width and height swap when the screen
        // turns.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** true hides the status bar (full screen), false shows it again. */
    public static void isStateShow(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
