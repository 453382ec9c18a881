package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.activity.MainActivity;

/**
 * Drives the app as a person would: starts it from the manifest's launcher, follows the screens
 * it opens, and waits for the work it does on its own threads.
 */
public final class Harness {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent for this package, started as the launcher starts it. */
    public static MainActivity start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        return (MainActivity) open(launch);
    }

    /** Opens the screen the app asked for last. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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

    /** Taps the device tab's connect row and opens the live view it leads to. */
    public static LiveActivity connect(MainActivity main) {
        tap(main.findViewById(R.id.id_connect_layout));
        waitFor("the live view to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (LiveActivity) next();
    }

    /** Frames that reached the video decoder. */
    public static final AtomicInteger decodedFrames = new AtomicInteger();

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
