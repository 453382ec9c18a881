package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.allezo.dvrlinker.cel.activity.DevicePicListActivity;
import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.activity.VeryBigImageActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import device.Recorder;

/** Jobs 10 and 11: the recorder's pictures, their download, and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class DevicePicListActivityTest {
    /** Nine pictures over two days; the recorder pages six, newest first. */
    private static final String[] PICTURES = {"20261201080000", "20261201090000", "20261201100000",
            "20261201110000", "20261201120000", "20261202080000", "20261202090000", "20261202100000", "20261202110000"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Recorder recorder;
    private File card;

    @Before
    public void startRecorder() throws Exception {
        card = folder.newFolder("card");
        File photo = new File(card, "photo");
        photo.mkdirs();
        for (String name : PICTURES) {
            Files.write(new File(photo, name + ".jpg").toPath(), ("picture " + name).getBytes());
        }
        recorder = new Recorder(card);
        recorder.start();
    }

    @After
    public void stopRecorder() {
        recorder.stop();
    }

    @Test
    public void picturesComePageByPageAndATapOpensTheViewerAtThePicture() {
        DevicePicListActivity list = openList();
        GridView grid = list.findViewById(R.id.id_head_GridView);
        assertEquals("20261202110000.jpg", names(grid).get(0));
        assertEquals(6, names(grid).size());

        grid.setSelection(grid.getCount() - 1);
        drag(list.findViewById(R.id.refreshLayout), -1);
        Harness.waitFor("the second page", () -> names(grid).size() == 9);
        assertEquals("20261201080000.jpg", names(grid).get(8));

        tapItem(grid, 7);
        VeryBigImageActivity viewer = (VeryBigImageActivity) Harness.next();
        assertEquals(7, ((ViewPager) viewer.findViewById(R.id.id_image_viewpager)).getCurrentItem());
        assertEquals("20261201090000.jpg", title(viewer));
    }

    @Test
    public void viewerTitleFollowsThePage() {
        GridView grid = openList().findViewById(R.id.id_head_GridView);
        tapItem(grid, 1);
        VeryBigImageActivity viewer = (VeryBigImageActivity) Harness.next();
        ViewPager pager = viewer.findViewById(R.id.id_image_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("20261202100000.jpg", title(viewer));

        pager.setCurrentItem(2);
        idle();
        assertEquals("20261202090000.jpg", title(viewer));
        pager.setCurrentItem(0);
        idle();
        assertEquals("20261202110000.jpg", title(viewer));
    }

    @Test
    public void selectedPictureIsDownloadedAndThenCountsAsOnThePhone() throws Exception {
        DevicePicListActivity list = openList();
        GridView grid = list.findViewById(R.id.id_head_GridView);
        TextView right = list.findViewById(R.id.id_btn_right);
        assertEquals(list.getString(R.string.download), right.getText().toString());
        Harness.tap(right);
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_bottom_menu).getVisibility());
        Harness.tap(list.findViewById(R.id.id_menu_download));
        Harness.waitForToast(R.string.please_select_file);

        tapItem(grid, 0);
        Harness.tap(list.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        File local = new File(FileUtil.PicFilePath(), "20261202110000.jpg");
        Harness.waitFor("the picture on the phone", local::exists);
        Harness.waitForToast(R.string.download_successful);
        assertArrayEquals(Files.readAllBytes(new File(card, "photo/20261202110000.jpg").toPath()),
                Files.readAllBytes(local.toPath()));
        assertEquals(View.GONE, list.findViewById(R.id.id_bottom_menu).getVisibility());

        ListAdapter before = grid.getAdapter();
        grid.setSelection(0);
        drag(list.findViewById(R.id.refreshLayout), 1);
        Harness.waitFor("the refreshed list", () -> grid.getAdapter() != before && names(grid).size() == 6);
        Harness.tap(right);
        tapItem(grid, 0);
        Harness.waitForToast(R.string.play_is_download_file_exists);
    }

    /** Live view, which records by itself: the picture button first asks to stop recording. */
    private static DevicePicListActivity openList() {
        LiveActivity live = Harness.connect(Harness.start());
        Harness.createSurface(live.findViewById(R.id.id_surface));
        View progress = live.findViewById(R.id.id_progressBar);
        Harness.waitFor("the first frame", () -> progress.getVisibility() == View.GONE);
        View icon = live.findViewById(R.id.icon_record_state);
        Harness.waitFor("recording", () -> icon.getVisibility() == View.VISIBLE);
        Harness.tap(live.findViewById(R.id.id_btn_pic));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitFor("the picture list", () -> shadowOf(live.getApplication()).peekNextStartedActivity() != null);
        Activity next = Harness.next();
        assertTrue(next instanceof DevicePicListActivity);
        GridView grid = next.findViewById(R.id.id_head_GridView);
        Harness.waitFor("the first page", () -> names(grid).size() == 6);
        return (DevicePicListActivity) next;
    }

    /** Names of the pictures in the grid's item cells, in order. */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int p = 0; grid.getAdapter() != null && p < grid.getAdapter().getCount(); p++) {
            Object item = grid.getAdapter().getItem(p);
            if (item != null) {
                names.add(((FileBean) item).name);
            }
        }
        return names;
    }

    /** Taps the cell of the index-th picture. */
    private static void tapItem(GridView grid, int index) {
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

    /** Pulls the refresh layout down (1) or up (-1) by a finger's drag. */
    private static void drag(View layout, int direction) {
        // the layout takes a new pull only once the last one has finished (200 ms on its clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, from = layout.getHeight() / 2f, to = from + direction * 150;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_tv_title)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
