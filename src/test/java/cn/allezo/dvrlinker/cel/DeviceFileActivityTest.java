package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.allezo.dvrlinker.cel.activity.BackPlayActivity;
import cn.allezo.dvrlinker.cel.activity.DeviceFileActivity;
import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import device.Recorder;

/** Jobs 7 to 9: the recorder's video list, downloading a video, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFileActivityTest {
    private static final String DAY1 = "20261201", DAY2 = "20261202";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Recorder recorder;
    private File card;

    @Before
    public void startRecorder() throws Exception {
        card = folder.newFolder("card");
        for (int hhmm : new int[]{800, 801, 802, 803}) {
            video("loop", DAY1, hhmm, 4096);
            video("loop", DAY2, hhmm + 100, 4096);
        }
        video("lock", DAY1, 1000, 4096);
        video("lock", DAY1, 1005, 4096);
        recorder = new Recorder(card);
        recorder.start();
    }

    @After
    public void stopRecorder() {
        recorder.stop();
    }

    @Test
    public void listShowsPagesUnderDateHeadersRefreshesLoadsMoreAndHasAnEmergencyTab() throws Exception {
        DeviceFileActivity files = openList();
        View page = page(files, 0);
        assertEquals(Arrays.asList("2026-12-02", "2026-12-01"), headers(page));
        assertEquals(6, items(page).size());
        assertEquals("loop/" + name(DAY2, 903), items(page).get(0).name);
        assertEquals("09:03:00", items(page).get(0).fileTime);

        // A newer video on the card shows first after a pull down.
        video("loop", DAY2, 1000, 4096);
        drag(page, 100, 400);
        assertEquals("loop/" + name(DAY2, 1000), items(page).get(0).name);
        assertEquals(6, items(page).size());

        // A drag up at the end of the list brings the rest under the headers already shown.
        StickyGridHeadersGridView grid = page.findViewById(R.id.id_head_GridView);
        grid.setSelection(grid.getCount() - 1);
        drag(page, 400, 100);
        assertEquals(9, items(page).size());
        assertEquals("loop/" + name(DAY1, 800), items(page).get(8).name);
        assertEquals(Arrays.asList("2026-12-02", "2026-12-01"), headers(page));
        // The next page is empty: nothing more comes.
        grid.setSelection(grid.getCount() - 1);
        drag(page, 400, 100);
        assertEquals(9, items(page).size());

        TabLayout tabs = files.findViewById(R.id.tablayout);
        Harness.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        View lock = page(files, 1);
        settle(lock);
        assertEquals(Arrays.asList("lock/" + name(DAY1, 1005), "lock/" + name(DAY1, 1000)), names(lock));
        assertEquals(Arrays.asList("2026-12-01"), headers(lock));
    }

    @Test
    public void selectedVideoDownloadsIntoTheVideoFolderAndIsThenMarkedPresent() throws Exception {
        DeviceFileActivity files = openList();
        View page = page(files, 0);
        Button right = files.findViewById(R.id.id_btn_right);
        Harness.tap(right);
        assertEquals(files.getString(R.string.cancel), right.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_bottom_menu).getVisibility());
        clickItem(page, 1);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        Harness.waitForToast(R.string.download_successful);
        String name = name(DAY2, 902);
        File got = new File(FileUtil.VideoFilePath(), name);
        Harness.waitFor("the video in the phone's video folder", got::exists);
        assertArrayEquals(Files.readAllBytes(new File(card, "loop/" + name).toPath()), Files.readAllBytes(got.toPath()));
        assertFalse(progress.isShowing());
        assertEquals(files.getString(R.string.select), right.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.id_bottom_menu).getVisibility());

        drag(page, 100, 400);
        Harness.tap(right);
        clickItem(page, 1);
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
        settle(page);
        Button right = files.findViewById(R.id.id_btn_right);
        File lockDir = new File(FileUtil.VideoLockFilePath());

        Harness.tap(right);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.waitForToast(R.string.please_select_file);

        clickItem(page, 0);
        Harness.tap(page.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Harness.waitForToast(R.string.download_failure);
        assertEquals(0, lockDir.list().length);
        assertEquals(files.getString(R.string.select), right.getText().toString());

        Harness.tap(right);
        clickItem(page, 2);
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
        clickItem(page, 0);
        Harness.waitFor("the player", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BackPlayActivity player = (BackPlayActivity) Harness.next();
        TextView current = player.findViewById(R.id.id_tv_current_time);
        assertEquals(name(DAY2, 903), ((TextView) player.findViewById(R.id.id_tv_name)).getText().toString());
        assertEquals("01:00", ((TextView) player.findViewById(R.id.id_tv_total_time)).getText().toString());
        assertEquals("00:00", current.getText().toString());

        Harness.createSurface(player.findViewById(R.id.id_sv_preview));
        Harness.waitFor("the time to advance", () -> seconds(current) >= 2);

        SeekBar seek = player.findViewById(R.id.seekBar);
        assertTrue("the seek bar is laid out", seek.getWidth() > 0);
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.75f;
        touch(seek, x, seek.getHeight() / 2f, x, seek.getHeight() / 2f);
        Harness.waitForWaitDialog();
        Harness.waitFor("the time near the seek point", () -> seconds(current) >= 44 && seconds(current) <= 50);

        Harness.tap(player.findViewById(R.id.id_img_switch));
        holdsFor(500, () -> true); // frames already on their way
        String paused = current.getText().toString();
        holdsFor(1500, () -> paused.equals(current.getText().toString()));
        Harness.tap(player.findViewById(R.id.id_img_switch));
        Harness.waitFor("the time to advance again", () -> !paused.equals(current.getText().toString()));
    }

    @Test
    public void tappingAVideoThatLeftTheCardSaysItCannotBeOpened() {
        View page = page(openList(), 0);
        assertTrue(new File(card, "loop/" + name(DAY2, 903)).delete());
        clickItem(page, 0);
        Harness.waitForToast(R.string.open_file_fail);
    }

    // ---- helpers ----

    private static String name(String day, int hhmm) {
        return String.format("ch0_%s%04d00_%s%04d00.mp4", day, hhmm, day, hhmm + 1);
    }

    /** A video of the given size with its thumbnail; above 64 KB it is left sparse. */
    private void video(String dir, String day, int hhmm, long size) throws Exception {
        String name = name(day, hhmm);
        File mp4 = new File(card, dir + "/" + name);
        mp4.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(mp4, "rw")) {
            if (size <= 65536) {
                byte[] bytes = new byte[(int) size];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (i * 31 + hhmm);
                }
                out.write(bytes);
            }
            out.setLength(size);
        }
        Files.write(new File(card, dir + "/" + name.replace(".mp4", ".jpg")).toPath(), new byte[]{(byte) 0xff, (byte) 0xd8});
    }

    /** From the start to the live view, then to the video list, stopping the recording first. */
    private DeviceFileActivity openList() {
        LiveActivity live = Harness.connect(Harness.start());
        Harness.createSurface(live.findViewById(R.id.id_surface));
        View icon = live.findViewById(R.id.icon_record_state);
        Harness.waitFor("recording", () -> icon.getVisibility() == View.VISIBLE);
        Harness.tap(live.findViewById(R.id.id_btn_video_list));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor("the video list", () -> shadowOf(live.getApplication()).peekNextStartedActivity() != null);
        DeviceFileActivity files = (DeviceFileActivity) Harness.next();
        assertEquals(files.getString(R.string.video_list_prompt), ((TextView) files.findViewById(R.id.id_tv_title)).getText().toString());
        settle(page(files, 0));
        return files;
    }

    private static View page(DeviceFileActivity files, int position) {
        return files.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /** Lets the main thread run until the page's refresh or load-more spinner is gone. */
    private static void settle(View page) {
        ViewGroup layout = page.findViewById(R.id.refreshLayout);
        Harness.waitFor("the list to load", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 1; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    private static List<FileBean> items(View page) {
        List<FileBean> items = new ArrayList<>();
        ListAdapter adapter = ((StickyGridHeadersGridView) page.findViewById(R.id.id_head_GridView)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                items.add((FileBean) adapter.getItem(i));
            }
        }
        return items;
    }

    private static List<String> names(View page) {
        List<String> names = new ArrayList<>();
        for (FileBean item : items(page)) {
            names.add(item.name);
        }
        return names;
    }

    private static List<String> headers(View page) {
        StickyGridHeadersGridView grid = page.findViewById(R.id.id_head_GridView);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView header = grid.getAdapter().getItem(i) == null ? grid.getAdapter().getView(i, null, grid).findViewById(R.id.header) : null;
            if (header != null) {
                headers.add(header.getText().toString());
            }
        }
        return headers;
    }

    /** Taps the n-th video of the page, bringing its cell on screen first. */
    private static void clickItem(View page, int n) {
        StickyGridHeadersGridView grid = page.findViewById(R.id.id_head_GridView);
        int cell = -1;
        for (int i = 0, seen = -1; seen < n; i++) {
            if (grid.getAdapter().getItem(i) != null && ++seen == n) {
                cell = i;
            }
        }
        grid.setSelection(cell);
        shadowOf(Looper.getMainLooper()).idle();
        View view = grid.getChildAt(cell - grid.getFirstVisiblePosition());
        grid.performItemClick(view, cell, grid.getAdapter().getItemId(cell));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag over the page's list from one height to another, then waits for the load. */
    private static void drag(View page, float fromY, float toY) {
        View layout = page.findViewById(R.id.refreshLayout);
        float x = layout.getWidth() / 2f;
        touch(layout, x, fromY, x, toY);
        settle(page);
    }

    private static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int seconds(TextView time) {
        String[] mmss = time.getText().toString().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** Checks that the condition holds the whole time while the app goes on. */
    private static void holdsFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(condition.getAsBoolean());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
