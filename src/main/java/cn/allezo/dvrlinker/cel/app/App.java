package cn.allezo.dvrlinker.cel.app;

import android.app.Application;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: holds the state shared between screens.
 */
public class App extends Application {
    /** Set by the device status reply; adds the CVBS row to the settings. */
    public static boolean isNeedCVBS;
    /** The phone's current Wi-Fi name, as last read. */
    public static String WIFISSID = "";
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The manifest's versionName. */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The phone's time as DATE_TIME_SET takes it. */
    public String getSystemTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
