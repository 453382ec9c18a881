/*
 * Robolectric tests open the settings screen from the live view and check what it shows and sends
 * against the recorder run by the RecorderCard rule. status() reads the recorder's comma-separated
 * status answer, whose fields are compared by index, and DVConfig is read to check what the app
 * stored. The helpers find a row by its label, scroll it into view, and tap the row, its switch or
 * a choice. Each tap first resets the shadow toast, so the toast a test waits for comes from that
 * tap.
 */
package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import ch.ielse.view.SwitchView;
import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.activity.SetActivity;
import cn.allezo.dvrlinker.cel.app.App;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

/** Jobs 13 and 14: the recorder's settings list and its choice screens. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    @Rule
    public Harness.RecorderCard recorder = new Harness.RecorderCard();
    /**
     * Static so that SettingFormsTest can check the live screen closes too; openSettings sets it
     * on every call.
     */
    static LiveActivity live;

    /**
     * isNeedCVBS is static app state set by the switch test, so it is cleared after every test to
     * keep it out of later ones.
     */
    @After
    public void noCvbs() {
        App.isNeedCVBS = false;
    }

    @Test
    public void listShowsSectionsAndTheRecordersValues() {
        SetActivity set = openSettings();
        assertEquals(set.getString(R.string.video_and_audio), text(row(set, R.string.video_and_audio), R.id.item_header));
        assertEquals(set.getString(R.string.setting_of_equipment), text(row(set, R.string.setting_of_equipment), R.id.item_header));
        // The expected texts are the recorder's defaults as the app renders them: resolution 0 as
        // 1080p, video time 3 as three minutes, frequency 50, lock space 30 percent and version
        // V1.0.0.
        assertEquals(set.getString(R.string.resolution1080p), value(set, R.string.video_resolution));
        assertEquals(set.getString(R.string.three_min), value(set, R.string.video_segmentation));
        assertEquals(set.getString(R.string.frequency_50), value(set, R.string.power_frequency));
        assertEquals("30%", value(set, R.string.space_title));
        assertEquals("V1.0.0", value(set, R.string.version_number));
    }

    @Test
    public void switchesSendTheirSettingAndStoreItWhenTheRecorderAgrees() {
        live = Harness.startLive();
        App.isNeedCVBS = true; // as read from a recorder with a CVBS output
        SetActivity set = (SetActivity) Harness.openFromLive(live, R.id.id_btn_right);
        DVConfig config = new DVConfig(set);
        toggle(set, R.string.time_watermark, R.string.set_success);
        // Field 3 is the OSD setting, 1 by default, so one toggle sends 0 and the app stores 0 as
        // well.
        assertEquals("0", status()[3]);
        assertEquals(0, config.getOSDState());
        // Field 4 holds the recording setting, 1 by default, so the toggle turns it to 0.
        toggle(set, R.string.recording, R.string.set_success);
        assertEquals("0", status()[4]);
        assertEquals(0, config.getRecordState());
        // Prompt sound off is the recorder's silent mode on.
        toggle(set, R.string.dev_prompt_sound, R.string.set_success);
        // Field 15 is silent mode, 0 by default; turning prompt sound off sets it to 1 and stores
        // false.
        assertEquals("1", status()[15]);
        assertFalse(config.getDevPromptSound());
        toggle(set, R.string.cvbs, R.string.set_success);
        // Field 14 is CVBS, 0 by default, so the toggle sends 1.
        assertEquals("1", status()[14]);
    }

    @Test
    public void switchWithoutTheRecorderFailsAndKeepsTheStoredValue() {
        SetActivity set = openSettings();
        // Stopping the recorder after the screen is open makes the send fail, so the app must show
        // set_failure and keep the stored OSD value of 1.
        recorder.stop();
        toggle(set, R.string.time_watermark, R.string.set_failure);
        assertEquals(1, new DVConfig(set).getOSDState());
    }

    @Test
    public void formatEmptiesTheCardAfterAsking() throws Exception {
        // One loop video and one picture go on the card; after the format, both folders must exist
        // and be empty.
        Files.write(new File(recorder.card, "loop/ch0_20261201080000_20261201080100.mp4").toPath(), new byte[64]);
        Files.write(new File(recorder.card, "photo/20261201080500.jpg").toPath(), new byte[64]);
        SetActivity set = openSettings();
        tapRow(set, R.string.format_the_TF_card);
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitForToast(R.string.set_success);
        assertEquals(0, new File(recorder.card, "loop").list().length);
        assertEquals(0, new File(recorder.card, "photo").list().length);
    }

    @Test
    public void syncSetsTheRecordersClockToThePhoneTime() throws Exception {
        SetActivity set = openSettings();
        // The recorder clock is first set far from now through DATE_TIME_SET, so only the sync can
        // bring field 8 back to within a minute of the phone time.
        send(AVAPIs.DATE_TIME_SET, "2001-02-03 04:05:06");
        tapRow(set, R.string.synchronization_of_phone_time);
        Harness.waitForToast(R.string.set_success);
        long clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(status()[8]).getTime();
        assertTrue(Math.abs(clock - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void restoreDefaultsResetsTheRecorderAndClosesTheScreens() {
        SetActivity set = openSettings();
        // Lock space moves from its default of 30 to 45, so a 30 in field 13 shows the reset ran.
        send(AVAPIs.NET_LOCK_FILE_SIZE, "45");
        tapRow(set, R.string.restore_the_default_value);
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitForToast(R.string.device_reboot);
        assertTrue(set.isFinishing());
        // Restoring defaults must close both the settings screen and the live screen behind it.
        assertTrue(live.isFinishing());
        assertEquals("30", status()[13]);
    }

    @Test
    public void choiceSendsTheTappedValueMovesTheTickAndSkipsTheStoredOne() {
        SetActivity set = openSettings();
        tapRow(set, R.string.video_resolution);
        Activity choice = Harness.next();
        ListView list = choice.findViewById(R.id.id_lv_set_conmon);
        // Resolution starts at 0, so row 0 carries the tick; tapping row 1 sends 1 to field 0,
        // stores it and moves the tick.
        assertTicked(list, 0);
        tapChoice(list, 1);
        Harness.waitForToast(R.string.set_success);
        assertEquals("1", status()[0]);
        assertEquals(1, new DVConfig(choice).getVideoResolution());
        assertTicked(list, 1);

        // Setting the recorder back to 0 behind the app's back leaves the stored value at 1, so
        // tapping row 1 again must send nothing and field 0 stays 0.
        send(AVAPIs.SET_VIDEO_RESOLUTION, "0");
        tapChoice(list, 1);
        Harness.waitForWaitDialog();
        assertEquals("0", status()[0]);
    }

    @Test
    public void frequencyChoiceTicksTheRecordersFrequencyAndSkipsTheStoredOne() {
        SetActivity set = openSettings();
        tapRow(set, R.string.power_frequency);
        ListView list = Harness.next().findViewById(R.id.id_lv_set_conmon);
        // Field 12 holds the power frequency, 50 by default and shown as row 0; tapping row 1
        // sends 60.
        assertTicked(list, 0);
        tapChoice(list, 1);
        Harness.waitForToast(R.string.set_success);
        assertEquals("60", status()[12]);
        assertTicked(list, 1);

        // The recorder is set back to 50 directly while the app still stores 60, so tapping 60
        // again sends nothing and field 12 keeps 50.
        send(AVAPIs.NET_POWER_FREQUENCY, "50");
        tapChoice(list, 1);
        Harness.waitForWaitDialog();
        assertEquals("50", status()[12]);
    }

    /** From the app's start to the settings: the live view records, so it first asks to stop. */
    static SetActivity openSettings() {
        live = Harness.startLive();
        return (SetActivity) Harness.openFromLive(live, R.id.id_btn_right);
    }

    /** Sends a command to the recorder as the app does and returns its answer. */
    static String send(int code, String message) {
        // The reply is read right after the send, with the same channel 0 and code.
        AVAPIs.getInstance().avSendIOCtrl(0, code, message, 0);
        return AVAPIs.getInstance().avRecvIOCtrl(0, code);
    }

    static String[] status() {
        // An empty message asks for the full status. Its fields follow the recorder's order: 0
        // resolution, 3 OSD, 4 recording, 8 clock, 12 frequency, 13 lock space, 14 CVBS, 15 silent
        // mode.
        return send(AVAPIs.DEVICE_STATUS_GET, "").split(",");
    }

    /** The list's row at that position, scrolled into view and laid out. */
    static View child(ListView list, int position) {
        // setSelection and an idle pass scroll the row in, and the forced layout builds the child
        // views. getChildAt then needs the index relative to the first visible row: position 7
        // with row 4 first visible is child 3.
        list.setSelection(position);
        Harness.idle();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The settings row with that label. */
    static View row(Activity set, int label) {
        ListView list = set.findViewById(R.id.id_lv_set);
        // A row matches when the list item itself equals the label text, which is how section
        // headers are found too.
        for (int i = 0; i < list.getCount(); i++) {
            if (set.getString(label).equals(list.getItemAtPosition(i))) {
                return child(list, i);
            }
        }
        // Fails with the label text when no item matches.
        throw new AssertionError("no row " + set.getString(label));
    }

    static void tapRow(Activity set, int label) {
        ListView list = set.findViewById(R.id.id_lv_set);
        View row = row(set, label);
        assertEquals(set.getString(label), text(row, R.id.tv_name));
        // The toast shadow is reset before the click, so a later waitForToast cannot pick up a
        // toast from an earlier step.
        ShadowToast.reset();
        // The adapter position is passed as both position and id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        Harness.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String value(Activity set, int label) {
        View row = row(set, label);
        // A row that has a value must show it; a hidden value view fails here before its text is
        // read.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_select_value).getVisibility());
        return text(row, R.id.tv_select_value);
    }

    private static void toggle(Activity set, int label, int toast) {
        ViewGroup row = (ViewGroup) row(set, label);
        for (int i = 0; i < row.getChildCount(); i++) {
            // The switch is found by type among the row's direct children only; a row without one
            // fails with its label in the message.
            if (row.getChildAt(i) instanceof SwitchView) {
                ShadowToast.reset();
                Harness.tap(row.getChildAt(i));
                Harness.waitForToast(toast);
                return;
            }
        }
        throw new AssertionError("no switch in " + set.getString(label));
    }

    private static void tapChoice(ListView list, int position) {
        ShadowToast.reset();
        list.performItemClick(child(list, position), position, position);
        Harness.idle();
    }

    private static void assertTicked(ListView list, int position) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every row is scrolled in and checked, so exactly one tick may be visible, and all
            // others must be GONE rather than just invisible.
            assertEquals("tick on row " + i, i == position ? View.VISIBLE : View.GONE,
                    child(list, i).findViewById(R.id.iv_select).getVisibility());
        }
    }
}
