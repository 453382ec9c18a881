/*
 * Robolectric tests that reach the recorder's picture grid the way a user would, through the start
 * screen and the live view, against a recorder running on a temporary card folder. The
 * RecorderCard rule gives each test a fresh card, fillCard writes small files named as pictures
 * into its photo folder, and openList returns only once the first page is in the grid. Tests then
 * page, tap, select, download or empty the card part-way, and check names, titles, toasts and the
 * bottom menu. The Harness helpers run the main looper until a condition holds, failing after
 * twenty seconds.
 */
package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import cn.allezo.dvrlinker.cel.activity.DevicePicListActivity;
import cn.allezo.dvrlinker.cel.activity.VeryBigImageActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;

/** Jobs 10 and 11: the recorder's pictures, their download, and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class DevicePicListActivityTest {
    /** Nine pictures over two days; the recorder pages six, newest first. */
    private static final String[] PICTURES = {"20261201080000", "20261201090000", "20261201100000",
            "20261201110000", "20261201120000", "20261202080000", "20261202090000", "20261202100000", "20261202110000"};
    /**
     * The rule starts the recorder on a new card folder before each test and stops it afterwards,
     * so files written or deleted here never reach another test.
     */
    @Rule
    public Harness.RecorderCard recorder = new Harness.RecorderCard();

    @Before
    public void fillCard() throws Exception {
        for (String name : PICTURES) {
            // Each file holds its own name as text, so the download test can compare the phone's
            // copy with the card's byte for byte and tell the pictures apart.
            Files.write(new File(recorder.card, "photo/" + name + ".jpg").toPath(), ("picture " + name).getBytes());
        }
    }

    @Test
    public void picturesComePageByPageAndATapOpensTheViewerAtThePicture() {
        DevicePicListActivity list = openList();
        GridView grid = list.findViewById(R.id.id_head_GridView);
        // Of the nine names, 20261202110000 is the latest, so it leads the newest-first first
        // page.
        assertEquals("20261202110000.jpg", Harness.names(grid).get(0));
        assertEquals(6, Harness.names(grid).size());

        // Moves to the last cell so that the upward pull happens at the grid's end, where it
        // starts a load of the next page.
        grid.setSelection(grid.getCount() - 1);
        Harness.drag(list.findViewById(R.id.refreshLayout), -1);
        // The second page adds the remaining three (6 + 3 = 9), and the oldest picture,
        // 20261201080000, ends up at file index 8.
        Harness.waitFor("the second page", () -> Harness.names(grid).size() == 9);
        assertEquals("20261201080000.jpg", Harness.names(grid).get(8));

        // Index 7 counts files only and skips date headers, as tapItem does; that is
        // 20261201090000, and the viewer's pager opens at position 7, so pager positions follow
        // the file index and not the grid's cell index.
        Harness.tapItem(grid, 7);
        VeryBigImageActivity viewer = (VeryBigImageActivity) Harness.next();
        assertEquals(7, ((ViewPager) viewer.findViewById(R.id.id_image_viewpager)).getCurrentItem());
        assertEquals("20261201090000.jpg", Harness.title(viewer));
    }

    @Test
    public void viewerTitleFollowsThePage() {
        GridView grid = openList().findViewById(R.id.id_head_GridView);
        // File index 1 is 20261202100000, the second newest.
        Harness.tapItem(grid, 1);
        VeryBigImageActivity viewer = (VeryBigImageActivity) Harness.next();
        ViewPager pager = viewer.findViewById(R.id.id_image_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("20261202100000.jpg", Harness.title(viewer));

        pager.setCurrentItem(2);
        // Runs the page-change work posted to the main looper before the title is read; position 2
        // is 20261202090000.
        Harness.idle();
        assertEquals("20261202090000.jpg", Harness.title(viewer));
        pager.setCurrentItem(0);
        Harness.idle();
        assertEquals("20261202110000.jpg", Harness.title(viewer));
    }

    @Test
    public void selectedPictureIsDownloadedAndThenCountsAsOnThePhone() throws Exception {
        DevicePicListActivity list = openList();
        GridView grid = list.findViewById(R.id.id_head_GridView);
        TextView right = list.findViewById(R.id.id_btn_right);
        assertEquals(list.getString(R.string.download), right.getText().toString());
        // With nothing selected, the right button turns on edit mode and shows the bottom menu,
        // and pressing download then only raises the please-select toast.
        Harness.tap(right);
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_bottom_menu).getVisibility());
        Harness.tap(list.findViewById(R.id.id_menu_download));
        Harness.waitForToast(R.string.please_select_file);

        // In edit mode a tap selects file 0 (20261202110000) instead of opening the viewer, and
        // the positive answer confirms the download.
        Harness.tapItem(grid, 0);
        Harness.tap(list.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        File local = new File(FileUtil.PicFilePath(), "20261202110000.jpg");
        // The copy must appear in the phone's picture folder, equal the card's file byte for byte,
        // and close the bottom menu once it succeeds.
        Harness.waitFor("the picture on the phone", local::exists);
        Harness.waitForToast(R.string.download_successful);
        assertArrayEquals(Files.readAllBytes(new File(recorder.card, "photo/20261202110000.jpg").toPath()),
                Files.readAllBytes(local.toPath()));
        assertEquals(View.GONE, list.findViewById(R.id.id_bottom_menu).getVisibility());

        // Keeping the old adapter lets the wait tell a finished refresh from the list already
        // shown: the pull-down must install a new adapter that again holds six files.
        ListAdapter before = grid.getAdapter();
        grid.setSelection(0);
        Harness.drag(list.findViewById(R.id.refreshLayout), 1);
        Harness.waitFor("the refreshed list", () -> grid.getAdapter() != before && Harness.names(grid).size() == 6);
        // Edit mode again; tapping the picture that is now on the phone gives the toast saying the
        // file exists.
        Harness.tap(right);
        Harness.tapItem(grid, 0);
        Harness.waitForToast(R.string.play_is_download_file_exists);
    }

    @Test
    public void aRefreshThatFindsNoPicturesKeepsTheListShownAndItsTaps() {
        DevicePicListActivity list = openList();
        GridView grid = list.findViewById(R.id.id_head_GridView);
        // The card is emptied only after the first page is shown, so the pull-down refresh finds
        // nothing; the grid must keep its six files, and a tap must still open the viewer on the
        // newest picture.
        recorder.empty("photo");
        Harness.drag(list.findViewById(R.id.refreshLayout), 1);
        assertEquals(6, Harness.names(grid).size());
        Harness.tapItem(grid, 0);
        assertEquals("20261202110000.jpg", Harness.title(Harness.next()));
    }

    @Test
    public void editModeOpensBeforeAnyPictureCame() {
        recorder.empty("photo");
        // openList would time out here, waiting for six files that never come, so the list is
        // opened directly and settle waits only for the spinner to go.
        Activity list = Harness.openFromLive(Harness.startLive(), R.id.id_btn_pic);
        Harness.settle(list.findViewById(R.id.refreshLayout));
        Harness.tap(list.findViewById(R.id.id_btn_right));
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_bottom_menu).getVisibility());
    }

    @Test
    public void aPictureGoneFromTheCardIsNoDownload() {
        DevicePicListActivity list = openList();
        Harness.tap(list.findViewById(R.id.id_btn_right));
        Harness.tapItem(list.findViewById(R.id.id_head_GridView), 0);
        // The picture is selected while it still exists and is deleted before the download is
        // confirmed, so the copy must fail with the failure toast and leave no file on the phone.
        recorder.empty("photo");
        Harness.tap(list.findViewById(R.id.id_menu_download));
        Harness.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Harness.waitForToast(R.string.download_failure);
        assertFalse(new File(FileUtil.PicFilePath(), "20261202110000.jpg").exists());
    }

    /** From the start through the live view, which stops recording first, to the picture list. */
    private static DevicePicListActivity openList() {
        // openFromLive waits for the record icon and confirms the stop-recording dialog before
        // following the picture button.
        Activity next = Harness.openFromLive(Harness.startLive(), R.id.id_btn_pic);
        GridView grid = next.findViewById(R.id.id_head_GridView);
        // Returning only after the first page of six is in the adapter makes every test start from
        // the same grid.
        Harness.waitFor("the first page", () -> Harness.names(grid).size() == 6);
        return (DevicePicListActivity) next;
    }
}
