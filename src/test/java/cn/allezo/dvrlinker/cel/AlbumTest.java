/*
 * Drives the app in Robolectric from the main screen to the phone's album. Each test creates empty
 * files with chosen modification times in the folders FileUtil names. It then opens the video or
 * picture album through the main screen's first tab and checks the grid's date headers and order,
 * playback with previous and next, and selection and deletion in edit mode. Page fragments are
 * found by the tag that FragmentPagerAdapter gives them.
 */
package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import cn.allezo.dvrlinker.cel.activity.MainActivity;
import cn.allezo.dvrlinker.cel.activity.PicAlbumActivity;
import cn.allezo.dvrlinker.cel.activity.PlayerActivity;
import cn.allezo.dvrlinker.cel.activity.VeryBigImageActivity;
import cn.allezo.dvrlinker.cel.activity.VideoAlbumActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;

/** Job 12: the phone's album of videos and pictures. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * The newest loop video, the only one on the later day; tests look for it first in the grid
     * and check that it is gone after a delete.
     */
    private static final String LOOP_NEW = "ch0_20261202090000_20261202090100.mp4";

    @Test
    public void videoAlbumGroupsByDateAndPlaysWithPrevNext() throws Exception {
        VideoAlbumActivity album = openVideoAlbum();
        GridView loop = grid(album, 0);
        // Headers come newest day first and the newest file leads the grid: two files on the
        // earlier day and one on the later day give 3 items under two headers.
        assertEquals(Arrays.asList("2026-12-02", "2026-12-01"), Harness.headers(loop));
        assertEquals(LOOP_NEW, Harness.names(loop).get(0));
        assertEquals(3, Harness.names(loop).size());

        ((TabLayout) album.findViewById(R.id.tablayout)).getTabAt(1).select();
        Harness.idle();
        assertEquals(1, ((ViewPager) album.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("ch0_20261201083000_20261201083100.mp4"), Harness.names(grid(album, 1)));

        // The names are read before playing, so next and prev are checked against the grid's own
        // order.
        List<String> names = Harness.names(loop);
        Harness.tapItem(loop, 0);
        PlayerActivity player = (PlayerActivity) Harness.next();
        // The first title is a date and time taken from the start time in the file name, while the
        // titles after next and prev are plain file names.
        assertEquals("2026-12-02 09:00:00", Harness.title(player));
        VideoView video = player.findViewById(R.id.id_vv_video);
        assertEquals(path(names.get(0)), shadowOf(video).getVideoURIString());
        press(player, "next");
        assertEquals(names.get(1), Harness.title(player));
        assertEquals(path(names.get(1)), shadowOf(video).getVideoURIString());
        press(player, "next");
        assertEquals(names.get(2), Harness.title(player));
        // Next on the last video shows a toast and stays on the same video; prev on the first
        // video does the same with its own message.
        press(player, "next");
        Harness.waitForToast(R.string.album_last_file);
        assertEquals(names.get(2), Harness.title(player));
        press(player, "prev");
        press(player, "prev");
        assertEquals(names.get(0), Harness.title(player));
        press(player, "prev");
        Harness.waitForToast(R.string.album_first_file);
    }

    @Test
    public void videoEditModeSelectsAllThenNoneAndDeletesTheSelectedFile() {
        VideoAlbumActivity album = openVideoAlbum();
        View page = fragment(album, 0).getView();
        GridView loop = grid(album, 0);
        TextView right = album.findViewById(R.id.id_btn_right);
        TextView choose = page.findViewById(R.id.id_menu_choose);
        // The title bar's right button enters edit mode: it then reads cancel, and the bottom menu
        // shows.
        Harness.tap(right);
        assertEquals(album.getString(R.string.cancel), right.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_bottom_menu).getVisibility());

        TextView delete = page.findViewById(R.id.id_menu_delete);
        // Delete with nothing selected only asks for a selection.
        Harness.tap(delete);
        Harness.waitForToast(R.string.please_select_file);
        // The choose button toggles between select all and cancel select; delete's colour shows
        // the state, orange with everything selected and gray with nothing.
        Harness.tap(choose);
        assertEquals(album.getString(R.string.album_cancel_select), choose.getText().toString());
        assertEquals(album.getResources().getColor(R.color.colorOrange), delete.getCurrentTextColor());
        Harness.tap(choose);
        assertEquals(album.getString(R.string.album_all_select), choose.getText().toString());
        assertEquals(album.getResources().getColor(R.color.colorGrayBright), delete.getCurrentTextColor());

        // With nothing selected, tapping the newest item selects only that item. Confirming
        // deletes it from disk, removes the later day's header now that the day is empty, and
        // leaves edit mode.
        Harness.tapItem(loop, 0);
        Harness.tap(delete);
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(FileUtil.VideoFilePath(), LOOP_NEW).exists());
        assertEquals(2, new File(FileUtil.VideoFilePath()).list().length);
        assertEquals(Arrays.asList("2026-12-01"), Harness.headers(loop));
        assertFalse(Harness.names(loop).contains(LOOP_NEW));
        assertEquals(2, Harness.names(loop).size());
        assertEquals(album.getString(R.string.select), right.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.id_bottom_menu).getVisibility());
    }

    @Test
    public void pictureAlbumOpensTheViewerAndDeletesTheSelectedPicture() {
        MainActivity main = Harness.start();
        File pics = new File(FileUtil.PicFilePath());
        // Pictures are named by their time; the earliest one ends up third in the grid.
        file(pics, "20261201080000.jpg", "2026-12-01 08:00:00");
        file(pics, "20261202100000.jpg", "2026-12-02 10:00:00");
        file(pics, "20261202110000.jpg", "2026-12-02 11:00:00");
        openAlbumTab(main, R.id.id_btn_pic_folder);
        PicAlbumActivity album = (PicAlbumActivity) Harness.next();
        GridView grid = album.findViewById(R.id.id_head_GridView);
        assertEquals(Arrays.asList("2026-12-02", "2026-12-01"), Harness.headers(grid));
        assertEquals("20261201080000.jpg", Harness.names(grid).get(2));

        // Tapping the third item opens the viewer at page index 2, with the file name as its
        // title.
        Harness.tapItem(grid, 2);
        VeryBigImageActivity viewer = (VeryBigImageActivity) Harness.next();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.id_image_viewpager)).getCurrentItem());
        assertEquals("20261201080000.jpg", Harness.title(viewer));

        // Enter edit mode, select the same picture, then delete and confirm: the file goes, its
        // day's header goes, and the bottom menu hides.
        Harness.tap(album.findViewById(R.id.id_btn_right));
        Harness.tapItem(grid, 2);
        Harness.tap(album.findViewById(R.id.id_menu_delete));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(pics, "20261201080000.jpg").exists());
        assertEquals(Arrays.asList("2026-12-02"), Harness.headers(grid));
        assertEquals(2, Harness.names(grid).size());
        assertEquals(View.GONE, album.findViewById(R.id.id_bottom_menu).getVisibility());
    }

    /** Three loop videos over two days and one emergency video, then the album's video folder. */
    private static VideoAlbumActivity openVideoAlbum() {
        MainActivity main = Harness.start();
        // CreateFilePath makes every folder first; file also calls mkdirs for its own folder.
        FileUtil.CreateFilePath();
        File videos = new File(FileUtil.VideoFilePath());
        file(videos, "ch0_20261201080000_20261201080100.mp4", "2026-12-01 08:01:00");
        file(videos, "ch0_20261201100000_20261201100100.mp4", "2026-12-01 10:01:00");
        file(videos, LOOP_NEW, "2026-12-02 09:01:00");
        // The emergency video goes in the lock folder, which the album's second tab lists.
        file(new File(FileUtil.VideoLockFilePath()), "ch0_20261201083000_20261201083100.mp4", "2026-12-01 08:31:00");
        openAlbumTab(main, R.id.id_btn_video_folder);
        return (VideoAlbumActivity) Harness.next();
    }

    private static void openAlbumTab(MainActivity main, int folderButton) {
        // The first child of the bottom tab bar selects page 0 of the main pager, where the folder
        // buttons are.
        Harness.tap(((ViewGroup) main.findViewById(R.id.id_common_table)).getChildAt(0));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.id_main_viewPager)).getCurrentItem());
        Harness.tap(main.findViewById(folderButton));
    }

    private static void file(File dir, String name, String modified) {
        try {
            dir.mkdirs();
            File file = new File(dir, name);
            // createNewFile returns false, failing the test, if the name already exists. The time
            // is parsed in the JVM's default time zone.
            assertTrue(file.createNewFile());
            assertTrue(file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(modified).getTime()));
        } catch (Exception e) {
            // Any checked exception becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static Fragment fragment(VideoAlbumActivity album, int tab) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds the tab's fragment without going through the adapter; it is null if that
        // page was never created.
        return album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    private static GridView grid(VideoAlbumActivity album, int tab) {
        return fragment(album, tab).getView().findViewById(R.id.id_head_GridView);
    }

    /**
     * Taps a button of the player's media controller (android's own ids "next" and "prev"). The
     * host's VideoView does not open files, so the controller is anchored as it would when the
     * video opens.
     */
    private static void press(PlayerActivity player, String id) throws Exception {
        // The controller is reached through its field by reflection.
        Field field = PlayerActivity.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        MediaController controller = (MediaController) field.get(player);
        // A controller with no children has not built its buttons yet; anchoring it builds them,
        // so the next and prev ids can be found.
        if (controller.getChildCount() == 0) {
            controller.setAnchorView((View) player.findViewById(R.id.id_vv_video).getParent());
        }
        // The ids are looked up in the android package, because the buttons come from the
        // platform's controller layout.
        Harness.tap(controller.findViewById(player.getResources().getIdentifier(id, "id", "android")));
    }

    private static String path(String video) {
        // The path the player is expected to give VideoView, compared with the URI string the
        // shadow records.
        return new File(FileUtil.VideoFilePath(), video).getPath();
    }
}
