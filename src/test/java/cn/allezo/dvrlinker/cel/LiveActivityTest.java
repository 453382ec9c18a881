/*
 * Robolectric tests of connecting to the recorder and of the live view, each against a recorder
 * started on a fresh card folder by the RecorderCard rule. Most tests go through
 * Harness.startLive, which launches the app from its launcher intent and taps connect. It then
 * creates the video surface with a decoder that counts frames, and waits until the first frame
 * hides the progress bar. Other tests start only the main screen, stop the recorder or destroy the
 * screen while it connects. They check toasts, settings read back through DVConfig, view
 * visibility, files on the card and registered sensor listeners.
 */
package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.activity.MainActivity;
import cn.allezo.dvrlinker.cel.activity.SetActivity;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

/** Jobs 4 to 6: connect, the live view, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * Gives each test a fresh card folder and a running recorder; connectWithoutARecorderSaysSo
     * stops it early, and the rule's after() calls stop again.
     */
    @Rule
    public Harness.RecorderCard recorder = new Harness.RecorderCard();

    @Test
    public void connectStoresTheRecorderStatusAndOpensTheLiveView() {
        LiveActivity live = Harness.connect(Harness.start());
        // A DVConfig built on the live view reads back the status saved during connect; the
        // asserted values are what the recorder on this card reports.
        DVConfig config = new DVConfig(live);
        assertEquals("V1.0.0", config.getVersion());
        assertEquals(5, config.getDevFrequency());
        assertEquals("30", config.getSDCardDistribution());
        assertEquals(1, config.getOSDState());
    }

    @Test
    public void connectWithoutARecorderSaysSo() {
        // With the recorder stopped before the app starts, the connect tap must end in the
        // device-info error toast rather than in a live view.
        recorder.stop();
        MainActivity main = Harness.start();
        Harness.tap(main.findViewById(R.id.id_connect_layout));
        Harness.waitForToast(R.string.get_device_info_erro);
    }

    @Test
    public void aStatusThatCannotBeReadIsNoConnection() {
        // The recorder reports a volume that is no number.
        AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_SET_DEV_VOLUME, "loud", 0);
        assertEquals("1", AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_SET_DEV_VOLUME));
        // After the command above has gone through, connect must fail with the error toast and
        // also close its wait dialog, so a status that cannot be read leaves no dialog showing.
        MainActivity main = Harness.start();
        Harness.tap(main.findViewById(R.id.id_connect_layout));
        Harness.waitForToast(R.string.get_device_info_erro);
        Harness.waitForWaitDialog();
    }

    @Test
    public void leavingTheStartScreenWhileConnectingDropsTheResult() {
        // The uncaught-exception handler is set before the tap, so anything thrown when the
        // connect work finishes after the screen is destroyed lands in the list; for three seconds
        // none may come, and no screen may be started.
        List<Throwable> crashes = Harness.crashes();
        MainActivity main = Harness.start();
        Harness.tap(main.findViewById(R.id.id_connect_layout));
        Harness.destroy(main);
        Harness.holdsFor(3000, crashes::isEmpty);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void liveFramesReachTheDecoderAndTheRecordButtonSwitchesTheBlinkingIcon() {
        LiveActivity live = Harness.startLive();
        // startLive already waited for the first frame, so at least one frame passed through the
        // counting decoder that createSurface installed.
        assertTrue(Harness.decodedFrames.get() > 0);

        // The live view starts recording; the icon blinks while the frames say so.
        View icon = live.findViewById(R.id.icon_record_state);
        Harness.waitFor("the record icon", () -> icon.getVisibility() == View.VISIBLE);
        // Seeing the icon shown and then hidden proves that it blinks; waiting only for GONE could
        // pass before recording started.
        Harness.waitFor("the record icon to blink", () -> icon.getVisibility() == View.GONE);

        // The first tap stops recording; after its wait dialog closes, the icon must stay hidden
        // for 2.5 s, so any blink showing it again fails the test.
        Harness.tap(live.findViewById(R.id.id_btn_record));
        Harness.waitForWaitDialog();
        Harness.holdsFor(2500, () -> icon.getVisibility() == View.GONE);

        // The second tap starts recording again, which shows the icon.
        Harness.tap(live.findViewById(R.id.id_btn_record));
        Harness.waitFor("recording to start again", () -> icon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void snapshotWritesAPictureOnTheCard() {
        LiveActivity live = Harness.startLive();
        Harness.tap(live.findViewById(R.id.id_btn_snap));
        Harness.waitForToast(R.string.live_snap_success);
        // A fresh card for each test makes this count exactly the snapshot's one picture.
        assertEquals(1, new File(recorder.card, "photo").list().length);
    }

    @Test
    public void microphoneButtonSwitchesRecordingSoundAfterTheRecorderAgrees() {
        LiveActivity live = Harness.startLive();
        // The record state is 1 before the tap and is read as 0 only after the set-success toast,
        // the point at which the recorder has agreed.
        assertEquals(1, new DVConfig(live).getRecordState());
        Harness.tap(live.findViewById(R.id.id_btn_voice));
        Harness.waitForToast(R.string.set_success);
        assertEquals(0, new DVConfig(live).getRecordState());
    }

    @Test
    public void fullScreenIsLeftWithBack() {
        LiveActivity live = Harness.startLive();
        ViewGroup.LayoutParams size = live.findViewById(R.id.id_surface_layout).getLayoutParams();
        int width = size.width, height = size.height;
        // Out of full screen the surface layout is sized 16:9; for example, a width of 1080 gives
        // a height of 1080*9/16 = 607 with integer division, and going back must restore exactly
        // these sizes.
        assertEquals(width * 9 / 16, height);
        Harness.tap(live.findViewById(R.id.id_btn_fullscreen));
        assertEquals(View.VISIBLE, live.findViewById(R.id.id_back_layout).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.id_title_layout).getVisibility());
        // Back in full screen must only leave full screen, hiding the back bar and showing the
        // title bar again.
        live.onBackPressed();
        assertEquals(View.GONE, live.findViewById(R.id.id_back_layout).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.id_title_layout).getVisibility());
        size = live.findViewById(R.id.id_surface_layout).getLayoutParams();
        assertEquals(width, size.width);
        assertEquals(height, size.height);
    }

    @Test
    public void disconnectClosesTheLiveViewAfterAsking() {
        LiveActivity live = Harness.startLive();
        Harness.tap(live.findViewById(R.id.id_btn_left));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // isFinishing turns true once finish() has been called, before the activity is destroyed,
        // so its one sensor listener stays registered until Harness.destroy runs pause, stop and
        // destroy.
        Harness.waitFor("the live view to close", live::isFinishing);
        // Once gone, it no longer follows the phone's turns.
        SensorManager sensors = (SensorManager) live.getSystemService(Context.SENSOR_SERVICE);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        Harness.destroy(live);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void settingsWhileRecordingFirstStopTheRecording() {
        LiveActivity live = Harness.startLive();
        // openFromLive waits for recording and confirms the stop dialog; afterwards the icon must
        // go and stay hidden for 1.5 s, so recording does not resume on the live view left behind.
        assertTrue(Harness.openFromLive(live, R.id.id_btn_right) instanceof SetActivity);
        View icon = live.findViewById(R.id.icon_record_state);
        Harness.waitFor("recording to stop", () -> icon.getVisibility() == View.GONE);
        Harness.holdsFor(1500, () -> icon.getVisibility() == View.GONE);
    }
}
