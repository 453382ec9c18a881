package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.activity.MainActivity;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import device.Recorder;

/**
 * Drives the app as a person would: starts it from the manifest's launcher, follows the screens
 * it opens, and waits for the work it does on its own threads.
 */
public final class Harness {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The start screen, which the live view pauses and stops when it opens over it. */
    private static ActivityController<? extends Activity> startScreen;
    /** Every screen opened here, so that a test can close one for good. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The launcher's intent for this package, started as the launcher starts it. */
    public static MainActivity start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        startScreen = open(launch);
        return (MainActivity) startScreen.get();
    }

    /** Opens the screen the app asked for last. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        return open(intent).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            opened.add(controller);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves a screen for good: pauses, stops and destroys it, as the system does. */
    public static void destroy(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                return;
            }
        }
        fail("the screen was opened here");
    }

    /** Starts collecting what the app's threads throw and leave uncaught (which ends an app on a phone). */
    public static List<Throwable> crashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    /**
     * Taps a view and lets the main thread run what the tap posted: ButterKnife's click listeners
     * ignore further taps until then.
     */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's tasks, its clock going on with the real one, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the wait dialog the app showed last is gone again. */
    public static void waitForWaitDialog() {
        waitFor("the wait dialog to close", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    public static void waitForToast(int text) {
        String expected = app().getString(text);
        waitFor("toast '" + expected + "'", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses a button of the dialog shown last. */
    public static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog is shown", dialog);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the device tab's connect row and opens the live view it leads to, over the start screen. */
    public static LiveActivity connect(MainActivity main) {
        tap(main.findViewById(R.id.id_connect_layout));
        waitFor("the live view to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LiveActivity live = (LiveActivity) next();
        if (startScreen.get() == main) {
            startScreen.pause().stop();
        }
        return live;
    }

    /** Frames that reached the video decoder. */
    public static final AtomicInteger decodedFrames = new AtomicInteger();

    /** The live view reached from the app's start, with its stream running. */
    public static LiveActivity startLive() {
        LiveActivity live = connect(start());
        createSurface(live.findViewById(R.id.id_surface));
        View progress = live.findViewById(R.id.id_progressBar);
        waitFor("the first frame", () -> progress.getVisibility() == View.GONE);
        return live;
    }

    /**
     * Taps a button of the live view, which records by itself, agrees to stop the recording first,
     * and opens the screen the button leads to.
     */
    public static Activity openFromLive(LiveActivity live, int button) {
        View icon = live.findViewById(R.id.icon_record_state);
        waitFor("recording", () -> icon.getVisibility() == View.VISIBLE);
        tap(live.findViewById(button));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** Checks that the condition holds the whole time while the app goes on. */
    public static void holdsFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            assertTrue(condition.getAsBoolean());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_tv_title)).getText().toString();
    }

    /** The files of a grid with date headers, in the order shown. */
    public static List<FileBean> items(GridView grid) {
        List<FileBean> items = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
            if (adapter.getItem(p) != null) {
                items.add((FileBean) adapter.getItem(p));
            }
        }
        return items;
    }

    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (FileBean item : items(grid)) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * The texts of the grid's date headers, in order. A header cell is the library's wrapper, whose
     * first child keeps the app's header view as its tag.
     */
    public static List<String> headers(GridView grid) {
        List<String> headers = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            View cell = adapter.getItem(p) == null ? adapter.getView(p, null, grid) : null;
            if (cell instanceof ViewGroup && ((ViewGroup) cell).getChildAt(0).getTag() instanceof View) {
                View header = (View) ((ViewGroup) cell).getChildAt(0).getTag();
                headers.add(((TextView) header.findViewById(R.id.header)).getText().toString());
            }
        }
        return headers;
    }

    /** Taps the index-th file of a grid with date headers, brought on screen first. */
    public static void tapItem(GridView grid, int index) {
        ListAdapter adapter = grid.getAdapter();
        int cell = 0;
        for (int seen = -1; ; cell++) {
            if (adapter.getItem(cell) != null && ++seen == index) {
                break;
            }
        }
        grid.setSelection(cell);
        idle();
        View view = grid.getChildAt(cell - grid.getFirstVisiblePosition());
        grid.performItemClick(view, cell, adapter.getItemId(cell));
        idle();
    }

    /** A finger's drag over a view from one point to another. */
    public static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /**
     * Pulls a refresh layout down (1, refresh) or up (-1, load more), and waits until the load it
     * starts has ended.
     */
    public static void drag(ViewGroup layout, int direction) {
        settle(layout);
        pull(layout, direction);
        settle(layout);
    }

    /** Pulls a refresh layout down (1) or up (-1), which starts a load. */
    public static void pull(ViewGroup layout, int direction) {
        float x = layout.getWidth() / 2f, from = layout.getHeight() / 2f;
        touch(layout, x, from, x, from + direction * 150);
    }

    /** Waits until the refresh layout shows no spinner. */
    public static void settle(ViewGroup layout) {
        waitFor("the list to load", () -> {
            for (int i = 1; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Puts the phone on a saved Wi-Fi network of that name and returns its connection info. */
    public static WifiInfo joinWifi(String ssid) {
        WifiManager manager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"" + ssid + "\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(manager.addNetwork(network));
        shadowOf(info).setSSID(network.SSID);
        shadowOf(manager).setConnectionInfo(info);
        return info;
    }

    /** The recorder stand-in, running on a fresh card folder for the length of a test. */
    public static class RecorderCard extends TemporaryFolder {
        public File card;
        private Recorder recorder;

        @Override
        protected void before() throws Throwable {
            super.before();
            card = newFolder("card");
            recorder = new Recorder(card);
            recorder.start();
        }

        @Override
        protected void after() {
            stop();
            super.after();
        }

        public void stop() {
            recorder.stop();
        }

        public String wifi() {
            return recorder.wifi();
        }

        /** Takes every file out of a folder of the card ("loop", "lock" or "photo"). */
        public void empty(String folder) {
            for (File file : new File(card, folder).listFiles()) {
                assertTrue(file.delete());
            }
        }

        /** Runs the step while the recorder is too busy to answer a command. */
        public void whileBusy(Runnable step) {
            synchronized (recorder) {
                step.run();
            }
        }
    }

    /** Tells the surface's listeners it exists, as the window would, so the stream starts. */
    public static void createSurface(SurfaceView view) {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            decodedFrames.incrementAndGet();
            out.put(in);
        }));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
