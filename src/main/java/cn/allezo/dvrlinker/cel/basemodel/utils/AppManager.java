package cn.allezo.dvrlinker.cel.basemodel.utils;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the open screens, so that any screen can close another by its class.
 */
public class AppManager {
    public static final AppManager instance = new AppManager();
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen of that class. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
