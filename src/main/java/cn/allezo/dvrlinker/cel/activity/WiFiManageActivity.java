/*
 * Lets the user change the connected device's Wi-Fi name and password through AVAPIs. Each resume
 * re-reads the phone's current SSID into App.WIFISSID and the name box. Saving first validates the
 * typed name and the two matching passwords. It then joins them as name;password, sends that on a
 * worker thread and reports the reply on the UI thread. A success closes this screen and the
 * settings screens listed in setWiFiPwd; the left button opens SetActivity, and the back key calls
 * startThenKill with SetActivity.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.app.App;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.AppManager;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.util.List;
import java.util.regex.Pattern;

public class WiFiManageActivity extends BaseActivity {

    TextView id_tv_title;
    Button id_btn_left;
    EditText mEtPwdOk;
    Button id_btn_right;
    EditText mTvssid;
    EditText mEtPwd;


    /**
     * Mirror of the SSID shown on screen. modifyWiFiPwd uses its own local of the same name, read
     * from the edit box.
     */
    private String ssid = "";
    /**
     * Payload in the form name;password, built by modifyWiFiPwd and read by the worker in
     * setWiFiPwd.
     */
    private String WiFi_PWD = "";

    @Override
    protected void initView() {
        initControls();
    }
    
    private void initControls() {
        id_tv_title.setText(getString(R.string.modify_wifi_pwd));
        id_btn_right.setVisibility(View.VISIBLE);
        id_btn_right.setCompoundDrawables(null, null, null, null);
        id_btn_right.setText(getString(R.string.save));
        id_btn_right.setGravity(Gravity.RIGHT);
        // Shows whatever SSID is cached at this moment; onResume replaces it with a freshly read
        // one.
        ssid = App.WIFISSID;
        mTvssid.setText(App.WIFISSID);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_btn_left:
                startActivity(new Intent(this,SetActivity.class));
                finish();
                break;
            case R.id.id_btn_right:
                modifyWiFiPwd();
                break;
            default:
        }
    }

    /**
     * Accepts 8 to 20 letters, digits and underscores, matched against the whole string. For
     * example, "abcd_123" passes, while "abcd-123" and "abc123" fail.
     */
    private boolean IsPassword(CharSequence password) {
        final String checkpassword = "[A-Za-z0-9_]{8,20}";
        if (Pattern.matches(checkpassword, password)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts 1 to 24 letters, digits, underscores, parentheses and hyphens over the whole string.
     * So "Cam(1)-A" passes, and any name with a space fails.
     */
    private boolean IsSSID(CharSequence ssid) {
        final String checkssid = "[A-Za-z0-9_)(-]{1,24}";
        if (Pattern.matches(checkssid, ssid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The checks run in this order and each stops at its first failure with its own toast. The
     * order is: a resolved phone SSID, a valid typed name, both passwords present, the passwords
     * equal, then length and characters.
     */
    private void modifyWiFiPwd() {
        // getWIFISSID returns "unknown id" when it cannot resolve the network, so saving is
        // blocked until the phone reports a name. This check only gates the save; the name that is
        // sent is the typed one read below.
        if(TextUtils.isEmpty(App.WIFISSID) || App.WIFISSID.equals("unknown id")){
            showToast(getString(R.string.open_location_switch));
            return ;
        }
        String ssid = mTvssid.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        String pwd_ok = mEtPwdOk.getText().toString().trim();
        if(TextUtils.isEmpty(ssid) || !IsSSID(ssid)){
            showToast(getString(R.string.wifi_ssid_length));
            return;
        }
        if (pwd.equals("") || pwd_ok.equals("")) {
            showToast(getString(R.string.enter_the_password));
            return;
        }
        if (pwd.equals("") && pwd_ok.equals("")) {
            showToast(getString(R.string.enter_the_password));
            return;
        }
        if (!pwd.equals(pwd_ok)) {
            showToast(getString(R.string.wifi_password_checking));
            return;
        }
        // A 7-character password stops here. A 10-character one containing a hyphen passes this
        // check and then fails IsPassword, and both cases show the same prompt.
        if (!(pwd.length() >= 8 && pwd.length() <= 20)) {
            showToast(getString(R.string.wifi_pwd_prompt));
            return;
        }
        if (!IsPassword(pwd)) {
            showToast(getString(R.string.wifi_pwd_prompt));
            return;
        }
        // For the name Cam_01 and the password abcd1234, after trimming, the payload is
        // Cam_01;abcd1234.
        WiFi_PWD = ssid+";"+pwd;
        LogUtil.d("wifi ssid:"+ssid);
        setWiFiPwd();
    }

    private void setWiFiPwd() {

        // The wait dialog stays up until the UI-thread callback dismisses it, on success and on
        // failure alike.
        WaitDialog.show(this, "");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Sends the payload, pauses 200 ms and then reads the reply for the same command;
                // all of this stays off the UI thread.
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_SET_CAMERA_WIFI_PWD, WiFi_PWD, 0);
                SystemClock.sleep(200);
                final String result = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_SET_CAMERA_WIFI_PWD);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        // Only a reply equal to "115" counts as success; a null or empty reply, or
                        // any other text, shows the failure toast. On success, the four listed
                        // screens are closed through AppManager.
                        if (!TextUtils.isEmpty(result) && result.equals("115")) {
                            showToast(getString(R.string.set_success));
                            AppManager.instance.finishActivity(WiFiManageActivity.class);
                            AppManager.instance.finishActivity(SetCommonActivity.class);
                            AppManager.instance.finishActivity(LiveActivity.class);
                            AppManager.instance.finishActivity(SetActivity.class);
                        } else {
                            showToast(getString(R.string.set_failure));
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startThenKill(SetActivity.class);
    }

    /**
     * Returns the current Wi-Fi SSID without quotes, or "unknown id" when it cannot be found. On
     * API 27 it reads the active network's extra info. On every other level it first checks GPS.
     * It then uses getSSID on API 30 and up, or matches the connected network id against the
     * configured networks below that.
     */
    public String getWIFISSID(Activity act) {
        String ssid = "unknown id";
        if(Build.VERSION.SDK_INT <= 26 || Build.VERSION.SDK_INT >= 28){
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!isOpenGPS){
                // Without GPS, the dialog offers the location settings and falls back to the
                // general settings screen if that action has no handler; Cancel goes back to
                // SetActivity. The dialog does not block, so the lookup below runs at once.
                SelectDialog.show(this, getString(R.string.mine_prompt), getString(R.string.open_location_per_prompt), getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try{
                                    startActivity(intent);
                                }catch(ActivityNotFoundException ex){
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try{
                                        startActivity(intent);
                                    }catch(Exception e){

                                    }
                                }
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(WiFiManageActivity.this,SetActivity.class));
                                finish();
                            }
                        }).setCanCancel(true);

            }else {
                LogUtil.d("地理位置  开启了");
            }
            WifiManager wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wifiManager.getConnectionInfo();
            if(Build.VERSION.SDK_INT >= 30){
                ssid = winfo.getSSID();
                // Without location the platform gives its placeholder instead of the name.
                if(WifiManager.UNKNOWN_SSID.equals(ssid)){
                    return "unknown id";
                }
                if(ssid.contains("\"")){
                    ssid = ssid.replace("\"","");
                }
                return  ssid;
            }
            // Below API 30, the name comes from the saved configuration whose networkId matches
            // the connection. With no match, ssid stays "unknown id".
            int myNetworkId = winfo.getNetworkId();
            List<WifiConfiguration> listOfConfigurations =wifiManager.getConfiguredNetworks();
            // The list may be null, e.g. while Wi-Fi is switched off
            if (listOfConfigurations != null) {
                for(WifiConfiguration config : listOfConfigurations){
                    if( config.networkId == myNetworkId){
                        ssid = config.SSID;
                        break;
                    }
                }
            }
            // Configured SSIDs are stored in quotes, so a stored "Cam_01" becomes Cam_01 without
            // them.
            if(ssid.contains("\"")){
                ssid = ssid.replace("\"","");
            }

        }else {
            // This is always true here, since the first branch takes every level except 27. Only a
            // connected Wi-Fi network that has extra info changes the result.
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connManager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = connManager.getActiveNetworkInfo();
                if (net!=null && net.isConnected() && net.getType()==ConnectivityManager.TYPE_WIFI && net.getExtraInfo()!=null){
                    String info = net.getExtraInfo();
                    ssid = info.replace("\"", "");
                }
            }
        }

        return ssid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the name refreshes after the user returns from another
        // screen, such as the location settings.
        App.WIFISSID = getWIFISSID(this);
        ssid = App.WIFISSID;
        mTvssid.setText(App.WIFISSID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_mannage;
    }

}
