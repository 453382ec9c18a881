/*
 * Robolectric tests open the lock-space and Wi-Fi forms from the settings list, fill their fields
 * through save() and tap the save button. They then check the toast and what reached the recorder:
 * status field 13 for lock space and RecorderCard.wifi() for Wi-Fi. The Wi-Fi tests join a network
 * and turn location on first, because without a network name the form asks for location instead of
 * sending.
 */
package cn.allezo.dvrlinker.cel;

import static cn.allezo.dvrlinker.cel.SetActivityTest.openSettings;
import static cn.allezo.dvrlinker.cel.SetActivityTest.status;
import static cn.allezo.dvrlinker.cel.SetActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.allezo.dvrlinker.cel.utils.DVConfig;

/** Jobs 15 and 16: the space for locked files and the recorder's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SettingFormsTest {
    @Rule
    public Harness.RecorderCard recorder = new Harness.RecorderCard();

    @Test
    public void spaceIsSentAndStoredWhenTheRecorderAgrees() {
        Activity space = openForm(R.string.space_title);
        // 50 is the top of the accepted range; the recorder's field 13 and the stored value must
        // both read it back.
        save(space, R.string.set_success, R.id.et_space, "50");
        assertEquals("50", status()[13]);
        assertEquals("50", new DVConfig(space).getSDCardDistribution());
    }

    @Test
    public void spaceOutsideWholeNumbersFrom30To50IsRefusedAndNotSent() {
        Activity space = openForm(R.string.space_title);
        // Each input fails in its own way: empty, a letter O in place of a zero, a lone minus,
        // just below and just above the range, and a number too large for an int. Every one must
        // show space_format.
        for (String input : new String[]{"", "4O", "-", "29", "51", "99999999999"}) {
            save(space, R.string.space_format, R.id.et_space, input);
        }
        // Nothing was sent, so both the recorder and the stored value keep the default of 30.
        assertEquals("30", status()[13]);
        assertEquals("30", new DVConfig(space).getSDCardDistribution());
    }

    @Test
    public void wifiGoesToTheRecorderAndClosesTheScreens() {
        Activity wifi = openWifi();
        // The SSID field is filled from the joined network's name.
        assertEquals("DVR_CAM", ((EditText) wifi.findViewById(R.id.id_tv_ssid)).getText().toString());
        save(wifi, R.string.set_success, R.id.wifi_pwd, "new_pass1", R.id.wifi_pwd_ok, "new_pass1");
        // The recorder keeps the last value set as "ssid;password", so this shows that both parts
        // were sent together.
        assertEquals("DVR_CAM;new_pass1", recorder.wifi());
        assertTrue(wifi.isFinishing());
        assertTrue(SetActivityTest.live.isFinishing());
    }

    @Test
    public void wifiPasswordMistakesAreShownAndNotSent() {
        Activity wifi = openWifi();
        // Three mistakes in turn: entries that differ, a seven-character password, and a password
        // with a space. None may reach the recorder or close a screen.
        save(wifi, R.string.wifi_password_checking, R.id.wifi_pwd, "new_pass1", R.id.wifi_pwd_ok, "new_pass2");
        save(wifi, R.string.wifi_pwd_prompt, R.id.wifi_pwd, "pass_12", R.id.wifi_pwd_ok, "pass_12");
        save(wifi, R.string.wifi_pwd_prompt, R.id.wifi_pwd, "new pass1", R.id.wifi_pwd_ok, "new pass1");
        assertEquals("", recorder.wifi());
        assertFalse(wifi.isFinishing());
        assertFalse(SetActivityTest.live.isFinishing());
    }

    @Test
    public void wifiWithoutTheNameOfThePhonesNetworkAsksForLocationAndSendsNothing() {
        // Location is on but no Wi-Fi is joined, so the form has no network name and must ask to
        // turn location on.
        locationOn();
        Activity wifi = openForm(R.string.modify_wifi_pwd);
        save(wifi, R.string.open_location_switch, R.id.wifi_pwd, "new_pass1", R.id.wifi_pwd_ok, "new_pass1");
        assertEquals("", recorder.wifi());
    }

    private static Activity openForm(int label) {
        // openSettings starts the live view again and stores it in SetActivityTest.live, which the
        // Wi-Fi tests check afterwards.
        tapRow(openSettings(), label);
        return Harness.next();
    }

    /** The phone is on the recorder's network (as both the device tab and the Wi-Fi screen read it) with location on. */
    private static Activity openWifi() {
        Harness.joinWifi("DVR_CAM");
        locationOn();
        return openForm(R.string.modify_wifi_pwd);
    }

    private static void locationOn() {
        // The shadow turns on both the global location switch and the GPS provider.
        LocationManager location = (LocationManager) Harness.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Fills the fields (id, text, ...), taps save and waits for the toast and any wait dialog. */
    private static void save(Activity form, int toast, Object... fields) {
        // Fields come in pairs of view id and text, so an odd count fails on the missing text.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Resetting before the tap keeps an older toast from satisfying the wait below.
        ShadowToast.reset();
        Harness.tap(form.findViewById(R.id.id_btn_right));
        Harness.waitForToast(toast);
        // Waiting for any wait dialog as well lets the next save or assertion start only after
        // this save has settled.
        Harness.waitForWaitDialog();
    }
}
