/*
 * Robolectric tests drive MainActivity through the Harness helpers. They start the activity, tap
 * its tab strip and read its views back. They check the number of tabs and the page it opens on,
 * the toast after one back press, the version text on the third tab, and the Wi-Fi name on the
 * device tab.
 */
package cn.allezo.dvrlinker.cel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.allezo.dvrlinker.cel.activity.MainActivity;

/** Jobs 1 to 3: the start screen, its about tab and its device tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsOnTheDeviceTabAndAsksBeforeExit() {
        MainActivity main = Harness.start();
        ViewGroup tabs = main.findViewById(R.id.id_common_table);
        ViewPager pager = main.findViewById(R.id.id_main_viewPager);
        assertEquals(3, tabs.getChildCount());
        // Three tabs with the pager on index 1 means the app opens on the middle page.
        assertEquals(1, pager.getCurrentItem());

        Harness.tap(tabs.getChildAt(0));
        assertEquals(0, pager.getCurrentItem());

        // A single back press must raise the double-click-exit toast.
        main.onBackPressed();
        Harness.waitForToast(R.string.double_click_exit);
    }

    @Test
    public void aboutTabShowsTheManifestVersion() throws Exception {
        MainActivity main = Harness.start();
        ((ViewGroup) main.findViewById(R.id.id_common_table)).getChildAt(2).performClick();
        // The expected text is the current_version label followed by versionName from the package
        // manager, so it follows the manifest.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The version view may not exist right after the click, so the test polls for it before
        // reading it.
        Harness.waitFor("the version", () -> main.findViewById(R.id.id_app_version) != null);
        assertEquals(main.getString(R.string.current_version) + version,
                ((TextView) main.findViewById(R.id.id_app_version)).getText().toString());
    }

    @Test
    public void deviceTabShowsTheWifiNetworkThePhoneIsOn() {
        WifiInfo info = Harness.joinWifi("DVR_CAM");
        MainActivity main = Harness.start();
        TextView name = main.findViewById(R.id.id_tv_wifi_name);
        Harness.waitFor("the network's name", () -> "DVR_CAM".equals(name.getText().toString()));

        // Changing the shadow's network id so it no longer matches must make the device tab show
        // "unknown id" in place of the SSID.
        shadowOf(info).setNetworkId(info.getNetworkId() + 1);
        Harness.waitFor("no matching network", () -> "unknown id".equals(name.getText().toString()));
    }
}
