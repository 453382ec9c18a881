package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.activity.MainActivity;
import cn.allezo.dvrlinker.cel.activity.SetActivity;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import device.Recorder;

/** Jobs 4 to 6: connect, the live view, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Recorder recorder;
    private File card;

    @Before
    public void startRecorder() throws Exception {
        card = folder.newFolder("card");
        recorder = new Recorder(card);
        recorder.start();
    }

    @After
    public void stopRecorder() {
        recorder.stop();
    }

    @Test
    public void connectStoresTheRecorderStatusAndOpensTheLiveView() {
        LiveActivity live = Harness.connect(Harness.start());
        DVConfig config = new DVConfig(live);
        assertEquals("V1.0.0", config.getVersion());
        assertEquals(5, config.getDevFrequency());
        assertEquals("30", config.getSDCardDistribution());
        assertEquals(1, config.getOSDState());
    }

    @Test
    public void connectWithoutARecorderSaysSo() {
        recorder.stop();
        MainActivity main = Harness.start();
        Harness.tap(main.findViewById(R.id.id_connect_layout));
        Harness.waitForToast(R.string.get_device_info_erro);
    }

    @Test
    public void liveFramesReachTheDecoderAndTheRecordButtonSwitchesTheBlinkingIcon() {
        LiveActivity live = startLive();
        assertTrue(Harness.decodedFrames.get() > 0);

        // The live view starts recording; the icon blinks while the frames say so.
        View icon = live.findViewById(R.id.icon_record_state);
        Harness.waitFor("the record icon", () -> icon.getVisibility() == View.VISIBLE);
        Harness.waitFor("the record icon to blink", () -> icon.getVisibility() == View.GONE);

        Harness.tap(live.findViewById(R.id.id_btn_record));
        Harness.waitForWaitDialog();
        holdsFor(2500, () -> icon.getVisibility() == View.GONE);

        Harness.tap(live.findViewById(R.id.id_btn_record));
        Harness.waitFor("recording to start again", () -> icon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void snapshotWritesAPictureOnTheCard() {
        LiveActivity live = startLive();
        Harness.tap(live.findViewById(R.id.id_btn_snap));
        Harness.waitForToast(R.string.live_snap_success);
        assertEquals(1, new File(card, "photo").list().length);
    }

    @Test
    public void microphoneButtonSwitchesRecordingSoundAfterTheRecorderAgrees() {
        LiveActivity live = startLive();
        assertEquals(1, new DVConfig(live).getRecordState());
        Harness.tap(live.findViewById(R.id.id_btn_voice));
        Harness.waitForToast(R.string.set_success);
        assertEquals(0, new DVConfig(live).getRecordState());
    }

    @Test
    public void fullScreenIsLeftWithBack() {
        LiveActivity live = startLive();
        Harness.tap(live.findViewById(R.id.id_btn_fullscreen));
        assertEquals(View.VISIBLE, live.findViewById(R.id.id_back_layout).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.id_title_layout).getVisibility());
        live.onBackPressed();
        assertEquals(View.GONE, live.findViewById(R.id.id_back_layout).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.id_title_layout).getVisibility());
    }

    @Test
    public void disconnectClosesTheLiveViewAfterAsking() {
        LiveActivity live = startLive();
        Harness.tap(live.findViewById(R.id.id_btn_left));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor("the live view to close", live::isFinishing);
    }

    @Test
    public void settingsWhileRecordingFirstStopTheRecording() {
        LiveActivity live = startLive();
        View icon = live.findViewById(R.id.icon_record_state);
        Harness.waitFor("recording", () -> icon.getVisibility() == View.VISIBLE);
        Harness.tap(live.findViewById(R.id.id_btn_right));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor("the settings", () -> org.robolectric.Shadows.shadowOf(live.getApplication()).peekNextStartedActivity() != null);
        assertTrue(Harness.next() instanceof SetActivity);
        Harness.waitFor("recording to stop", () -> icon.getVisibility() == View.GONE);
        holdsFor(1500, () -> icon.getVisibility() == View.GONE);
    }

    private LiveActivity startLive() {
        LiveActivity live = Harness.connect(Harness.start());
        Harness.createSurface(live.findViewById(R.id.id_surface));
        View progress = live.findViewById(R.id.id_progressBar);
        Harness.waitFor("the first frame", () -> progress.getVisibility() == View.GONE);
        return live;
    }

    /** Checks that the condition holds the whole time while the app goes on. */
    private static void holdsFor(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(condition.getAsBoolean());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
