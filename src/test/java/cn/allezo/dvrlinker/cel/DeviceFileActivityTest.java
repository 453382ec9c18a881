/*
 * Tests the recorder's file list against a fake card, the Harness.RecorderCard rule, whose folder
 * gets loop and lock videos with thumbnails before each test. Each test goes from the start
 * through the live view to DeviceFileActivity and waits for the first page's refresh to settle.
 * The tests then check paging under date headers, pull to refresh, loading more, and downloads
 * into the phone's video or lock folder. They also cover playback with seeking and pausing, a file
 * that has left the card, edit mode on an empty list, and leaving during a refresh.
 */
package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.allezo.dvrlinker.cel.activity.BackPlayActivity;
import cn.allezo.dvrlinker.cel.activity.DeviceFileActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;

/** Jobs 7 to 9: the recorder's video list, downloading a video, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFileActivityTest {
    /**
     * Two recording days, used only as parts of file names.
     */
    private static final String DAY1 = "20261201", DAY2 = "20261202";
    @Rule
    public Harness.RecorderCard recorder = new Harness.RecorderCard();

    @Before
    public void fillCard() throws Exception {
        // Four loop videos per day, from 08:00 to 08:03 on the first day and 09:00 to 09:03 on the
        // second, plus two lock videos; the loop tab therefore holds 8 videos.
        for (int hhmm : new int[]{800, 801, 802, 803}) {
            video("loop", DAY1, hhmm, 4096);
            video("loop", DAY2, hhmm + 100, 4096);
        }
        video("lock", DAY1, 1000, 4096);
        video("lock", DAY1, 1005, 4096);
    }

    @Test
    public void listShowsPagesUnderDateHeadersRefreshesLoadsMoreAndHasAnEmergencyTab() throws Exception {
        DeviceFileActivity files = openList();
        View page = page(files, 0);
        assertEquals(Arrays.asList("2026-12-02", "2026-12-01"), Harness.headers(grid(page)));
        // The first page holds 6 of the 8 loop videos, newest first: all four from the later day
        // and the two newest from the earlier day, so both headers show.
        assertEquals(6, Harness.items(grid(page)).size());
        assertEquals("loop/" + name(DAY2, 903), Harness.items(grid(page)).get(0).name);
        // fileTime is the start time from the name, so 090300 reads as 09:03:00.
        assertEquals("09:03:00", Harness.items(grid(page)).get(0).fileTime);

        // A newer video on the card shows first after a pull down.
        video("loop", DAY2, 1000, 4096);
        // A drag down (direction 1) reloads from the first page: the count stays 6, with the new
        // 10:00 video on top.
        Harness.drag(refresh(page), 1);
        assertEquals("loop/" + name(DAY2, 1000), Harness.items(grid(page)).get(0).name);
        assertEquals(6, Harness.items(grid(page)).size());

        // A drag up at the end of the list brings the rest under the headers already shown.
        GridView grid = grid(page);
        // Selecting the last item puts the grid at its end, where a drag up (direction -1) loads
        // more.
        grid.setSelection(grid.getCount() - 1);
        Harness.drag(refresh(page), -1);
        // After the refresh, the first page ended at 08:03. The next page adds 08:02, 08:01 and
        // 08:00, giving 9 items with the oldest at index 8, under the same two headers.
        assertEquals(9, Harness.items(grid(page)).size());
        assertEquals("loop/" + name(DAY1, 800), Harness.items(grid(page)).get(8).name);
        assertEquals(Arrays.asList("2026-12-02", "2026-12-01"), Harness.headers(grid(page)));
        // The next page is empty: nothing more comes.
        grid.setSelection(grid.getCount() - 1);
        Harness.drag(refresh(page), -1);
        // The following page is empty, and the list keeps its 9 items instead of clearing.
        assertEquals(9, Harness.items(grid(page)).size());

        TabLayout tabs = files.findViewById(R.id.tablayout);
        // The tab strip is the TabLayout's first child, and its second child is the emergency tab.
        Harness.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        View lock = page(files, 1);
        // The lock page refreshes when first shown, so the test waits for it to settle; its two
        // videos come newest first.
        Harness.settle(refresh(lock));
        assertEquals(Arrays.asList("lock/" + name(DAY1, 1005), "lock/" + name(DAY1, 1000)), Harness.names(grid(lock)));
        assertEquals(Arrays.asList("2026-12-01"), Harness.headers(grid(lock)));
    }

    @Test
    public void selectedVideoDownloadsIntoTheVideoFolderAndIsThenMarkedPresent() throws Exception {
        DeviceFileActivity files = openList();
        View page = page(files, 0);
        Button right = files.findViewById(R.id.id_btn_right);
        Harness.tap(right);
        assertEquals(files.getString(R.string.cancel), right.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_bottom_menu).getVisibility());
        // In edit mode, index 1 selects the second newest, the 09:02 video, which is the file
        // checked after the download.
        Harness.tapItem(grid(page), 1);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // After the positive answer confirms the download, a ProgressDialog is the latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        Harness.waitForToast(R.string.download_successful);
        String name = name(DAY2, 902);
        File got = new File(FileUtil.VideoFilePath(), name);
        Harness.waitFor("the video in the phone's video folder", got::exists);
        // Compares bytes with the card's copy, so a truncated or altered copy fails; small test
        // videos carry a pattern derived from their start time.
        assertArrayEquals(Files.readAllBytes(new File(recorder.card, "loop/" + name).toPath()), Files.readAllBytes(got.toPath()));
        assertFalse(progress.isShowing());
        assertEquals(files.getString(R.string.select), right.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.id_bottom_menu).getVisibility());

        // After scrolling to the top and pulling again, tapping the downloaded video in edit mode
        // shows the toast that it is already on the phone.
        grid(page).setSelection(0);
        Harness.drag(refresh(page), 1);
        Harness.tap(right);
        Harness.tapItem(grid(page), 1);
        Harness.waitForToast(R.string.play_is_download_file_exists);
    }

    @Test
    public void emergencyDownloadGoesToTheLockFolderAskingForAChoiceAndCancelKeepsNothing() throws Exception {
        // Big enough (and sparse on the card) that the cancel always comes before the end.
        video("lock", DAY1, 1100, 1 << 29);
        DeviceFileActivity files = openList();
        TabLayout tabs = files.findViewById(R.id.tablayout);
        Harness.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        View page = page(files, 1);
        Harness.settle(refresh(page));
        Button right = files.findViewById(R.id.id_btn_right);
        File lockDir = new File(FileUtil.VideoLockFilePath());

        // Download with nothing selected asks for a selection first.
        Harness.tap(right);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.waitForToast(R.string.please_select_file);

        // Item 0 is the 11:00 video of 1 << 29 = 536870912 bytes. After the confirm, a second
        // dialog's negative answer cancels: the download reports failure, the lock folder stays
        // empty, and edit mode ends.
        Harness.tapItem(grid(page), 0);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Harness.waitForToast(R.string.download_failure);
        assertEquals(0, lockDir.list().length);
        assertEquals(files.getString(R.string.select), right.getText().toString());

        Harness.tap(right);
        // Item 2 is the 10:00 lock video, behind 11:00 and 10:05. One confirm suffices here, and
        // the file lands only in the lock folder.
        Harness.tapItem(grid(page), 2);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitForToast(R.string.download_successful);
        File got = new File(lockDir, name(DAY1, 1000));
        Harness.waitFor("the video in the phone's lock folder", got::exists);
        assertEquals(Arrays.asList(got.getName()), Arrays.asList(lockDir.list()));
        assertFalse(new File(FileUtil.VideoFilePath(), got.getName()).exists());
    }

    @Test
    public void tappedVideoPlaysWithItsTimesSeeksAndPauses() throws Exception {
        View page = page(openList(), 0);
        Harness.tapItem(grid(page), 0);
        // The player may start after the tap returns, so the test polls for a started activity.
        Harness.waitFor("the player", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BackPlayActivity player = (BackPlayActivity) Harness.next();
        TextView current = player.findViewById(R.id.id_tv_current_time);
        assertEquals(name(DAY2, 903), ((TextView) player.findViewById(R.id.id_tv_name)).getText().toString());
        // The total of 01:00 matches the one minute between the two times in the file name.
        assertEquals("01:00", ((TextView) player.findViewById(R.id.id_tv_total_time)).getText().toString());
        assertEquals("00:00", current.getText().toString());

        // The test creates the preview surface, then waits for at least 2 seconds of played time.
        Harness.createSurface(player.findViewById(R.id.id_sv_preview));
        Harness.waitFor("the time to advance", () -> seconds(current) >= 2);

        SeekBar seek = player.findViewById(R.id.seekBar);
        assertTrue("the seek bar is laid out", seek.getWidth() > 0);
        // x lies three quarters of the way along the track between the paddings: on a one-minute
        // video that is 45 seconds, hence the 44 to 50 second window.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.75f;
        Harness.touch(seek, x, seek.getHeight() / 2f, x, seek.getHeight() / 2f);
        Harness.waitForWaitDialog();
        Harness.waitFor("the time near the seek point", () -> seconds(current) >= 44 && seconds(current) <= 50);

        long tapped = System.currentTimeMillis();
        // The pause tap is made while the card is busy and must return within a second. After 500
        // ms for frames already sent, the time must hold for 1.5 seconds, and a second tap makes
        // it move again.
        recorder.whileBusy(() -> Harness.tap(player.findViewById(R.id.id_img_switch)));
        assertTrue("the tap does not wait for the recorder", System.currentTimeMillis() - tapped < 1000);
        Harness.holdsFor(500, () -> true); // frames already on their way
        String paused = current.getText().toString();
        Harness.holdsFor(1500, () -> paused.equals(current.getText().toString()));
        Harness.tap(player.findViewById(R.id.id_img_switch));
        Harness.waitFor("the time to advance again", () -> !paused.equals(current.getText().toString()));
    }

    @Test
    public void tappingAVideoThatLeftTheCardSaysItCannotBeOpened() {
        View page = page(openList(), 0);
        // The loop folder is emptied after the list has loaded, so the pull finds nothing, the six
        // items stay, and opening one fails.
        recorder.empty("loop");
        // A pull that finds no videos keeps the list shown.
        Harness.drag(refresh(page), 1);
        assertEquals(6, Harness.items(grid(page)).size());
        Harness.tapItem(grid(page), 0);
        Harness.waitForToast(R.string.open_file_fail);
    }

    @Test
    public void editModeOpensBeforeAnyVideoCame() {
        // The loop folder is empty before the list opens; edit mode must still show the bottom
        // menu.
        recorder.empty("loop");
        DeviceFileActivity files = openList();
        Harness.tap(files.findViewById(R.id.id_btn_right));
        assertEquals(View.VISIBLE, page(files, 0).findViewById(R.id.id_bottom_menu).getVisibility());
    }

    @Test
    public void leavingTheListDuringARefreshDropsItsResult() {
        // The test records crashes, starts a pull, destroys the activity, and expects no crash for
        // 1.5 seconds while the refresh ends.
        List<Throwable> crashes = Harness.crashes();
        DeviceFileActivity files = openList();
        Harness.pull(refresh(page(files, 0)), 1);
        Harness.destroy(files);
        Harness.holdsFor(1500, crashes::isEmpty);
    }

    // ---- helpers ----

    private static String name(String day, int hhmm) {
        // Example: day D and 800 give ch0_D080000_D080100.mp4, since %04d pads 800 to 0800.
        return String.format("ch0_%s%04d00_%s%04d00.mp4", day, hhmm, day, hhmm + 1);
    }

    /** A video of the given size with its thumbnail; above 64 KB it is left sparse. */
    private void video(String dir, String day, int hhmm, long size) throws Exception {
        String name = name(day, hhmm);
        File mp4 = new File(recorder.card, dir + "/" + name);
        mp4.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(mp4, "rw")) {
            // Up to 64 KB the bytes are written with a pattern, so copies can be compared. Larger
            // files only get setLength, which keeps them sparse and quick to create.
            if (size <= 65536) {
                byte[] bytes = new byte[(int) size];
                for (int i = 0; i < bytes.length; i++) {
                    // Byte i is i * 31 + hhmm cut to 8 bits; for 800, byte 0 is 800 mod 256 = 32.
                    bytes[i] = (byte) (i * 31 + hhmm);
                }
                out.write(bytes);
            }
            out.setLength(size);
        }
        // The thumbnail is a two-byte file beside the video, with the same name ending in .jpg.
        Files.write(new File(recorder.card, dir + "/" + name.replace(".mp4", ".jpg")).toPath(), new byte[]{(byte) 0xff, (byte) 0xd8});
    }

    /** From the start through the live view, which stops recording first, to the video list. */
    private DeviceFileActivity openList() {
        DeviceFileActivity files = (DeviceFileActivity) Harness.openFromLive(Harness.startLive(), R.id.id_btn_video_list);
        // The title bar must read the video list prompt that DeviceFileActivity sets in initView.
        assertEquals(files.getString(R.string.video_list_prompt), Harness.title(files));
        // Waits for the first page's initial refresh, so each test starts from a loaded list.
        Harness.settle(refresh(page(files, 0)));
        return files;
    }

    private static View page(DeviceFileActivity files, int position) {
        // Uses the same tag lookup as FragmentPagerAdapter; it throws a NullPointerException if
        // that page's fragment was never created.
        return files.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static GridView grid(View page) {
        return page.findViewById(R.id.id_head_GridView);
    }

    private static ViewGroup refresh(View page) {
        return page.findViewById(R.id.refreshLayout);
    }

    private static int seconds(TextView time) {
        // Turns mm:ss into seconds, for example 00:45 into 45; the text must contain exactly one
        // colon.
        String[] mmss = time.getText().toString().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }
}
