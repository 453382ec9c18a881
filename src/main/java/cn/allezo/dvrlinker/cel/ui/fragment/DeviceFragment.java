/*
 * Shows the phone's current Wi-Fi name while the screen is visible, and connects to the recorder
 * when the connect row is tapped. onResume starts a background poller that reads the network name
 * every two seconds and posts it to the UI, and onPause interrupts it. A tap shows a wait dialog
 * and runs the connection on the thread pool. That job registers the device, waits for it to
 * report state 1, requests a status reply, has dataParse copy the reply into DVConfig, and sends
 * the phone's time. Back on the UI thread it opens LiveActivity or shows an error toast. The
 * static App.WIFISSID and App.isNeedCVBS are written here.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.activity.LiveActivity;
import cn.allezo.dvrlinker.cel.app.App;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.WaitDialog;

import java.util.List;

public class DeviceFragment extends BaseFragment {

    @BindView(R.id.id_btn_left)
    Button id_btn_left;
    @BindView(R.id.id_tv_title)
    TextView id_tv_title;
    @BindView(R.id.id_tv_wifi_name)
    TextView id_tv_wifi_name;
    @BindView(R.id.id_connect_layout)
    LinearLayout id_connect_layout;

    /**
     * Null whenever no poller is running; startWifiNameThread and stopWifiNameThread use null as
     * the only running flag.
     */
    private wifiNameThread mWifiNameThread;
    private Context mContext;

    private String mWiFiName;
    private boolean isWiFiConnection;

    /**
     * Takes no arguments and builds a new fragment on every call.
     */
    public static DeviceFragment getInstance() {
        return new DeviceFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initView() {
        mContext = getContext();
        // The left header button is hidden on this tab, and the title comes from a string
        // resource.
        id_btn_left.setVisibility(View.GONE);
        id_tv_title.setText(R.string.fragment_device);
    }

    @Override
    protected void lazyFetchData() {
    }


    /**
     * Reached through the debouncing listener set up in DeviceFragment_ViewBinding; the connect
     * row is the only id bound here.
     */
    @OnClick({R.id.id_connect_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_connect_layout:
                connectDevice();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause.
        startWifiNameThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopWifiNameThread();
    }

    private void startWifiNameThread() {
        // The null check stops a repeated onResume from starting a second poller while one is
        // referenced.
        if (mWifiNameThread == null) {
            mWifiNameThread = new wifiNameThread();
            mWifiNameThread.start();
        }
    }

    private void stopWifiNameThread() {
        if (mWifiNameThread != null) {
            // The interrupt either cuts short the poller's sleep or is seen by its loop test.
            // Nulling the field lets the next onResume start a fresh thread.
            mWifiNameThread.interrupt();
            mWifiNameThread = null;
        }
    }

    /**
     * Returns the raw SSID from WifiManager, quotes included, or "" when the lookup throws or
     * gives no connection info.
     */
    private String getWiFiName() {
        WifiInfo wifiInfo = null;
        try {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiInfo != null ? wifiInfo.getSSID() : "";
    }

    /**
     * Reads the name on this background thread and only touches views inside runOnUiThread. The
     * loop repeats every 2000 ms until interrupted.
     */
    class wifiNameThread extends Thread {
        /**
         * Written by the poller and read later by the UI runnable, so the label shows whatever
         * value is current when that runnable runs.
         */
        String ssid = null;

        @Override
        public void run() {
            super.run();
            try {
                while (!isInterrupted()) {
                    ssid = getWIFISSID(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getWIFISSID falls back to "unknown id" rather than an empty string.
                            // So "offline" appears only for a null or empty name, and "unknown id"
                            // is displayed and stored like a real name.
                            if (!TextUtils.isEmpty(ssid)) {
                                id_tv_wifi_name.setText(ssid);
                                // Updated only for non-empty names, so App.WIFISSID keeps the last
                                // known name while the label shows offline.
                                App.WIFISSID = ssid;
                            } else {
                                id_tv_wifi_name.setText(getString(R.string.offline));
                            }
                        }
                    });
                    // An interrupt during this sleep throws, and the catch outside the loop then
                    // ends the thread.
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void connectDevice() {
        WaitDialog.show(getContext(), getString(R.string.are_connected_devices));
        ThreadPool.execute(new Runnable() {
            // Holds the last status reply so the UI runnable below can judge success. It stays
            // null if the device never reaches state 1.
            String recvRet;
            @Override
            public void run() {
                try {
                    // The device must be registered with the AVAPIs singleton before its state can
                    // be polled.
                    AVAPIs.getInstance().Add_Device(AVAPIs.DEVICE_ID);
                    int i;
                    boolean flag = false;
                    // With i running from 0 to 5, this makes up to six state checks with a 1000 ms
                    // sleep after each miss, about six seconds in all. An interrupt of the pool
                    // thread ends the loop early.
                    for (i = 0; i <= 5 && !Thread.currentThread().isInterrupted(); i++) {
                        if (AVAPIs.getInstance().GetDeviceState(AVAPIs.DEVICE_ID) == 1) {
                            flag = true;
                            break;
                        } else {
                            Thread.sleep(1000);
                            flag = false;
                        }

                    }
                    if (flag) {
                        // Up to five status requests, however many state checks came before.
                        i = 0;
                        while (i < 5) {
                            // Each attempt sends an empty status request on channel 0, waits 200
                            // ms, then reads the reply for the same command.
                            AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.DEVICE_STATUS_GET, "", 0);
                            Thread.sleep(200);
                            recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.DEVICE_STATUS_GET);
                            LogUtil.d("recvRet:" + recvRet);
                            // A reply counts only if it is non-empty and contains both ':' and
                            // '-'. The UI runnable repeats the same test.
                            if (!TextUtils.isEmpty(recvRet) && recvRet.contains(":") && recvRet.contains("-")) {
                                try {
                                    dataParse(recvRet);
                                } catch (RuntimeException e) {
                                    // A reply dataParse cannot read is no usable status.
                                    recvRet = null;
                                    // Clearing recvRet matters because the UI step checks only the
                                    // text, so an unparsed reply that passed the test would
                                    // otherwise open the live view.
                                    i++;
                                    continue;
                                }
                                // The phone's time is sent only after a parse succeeds; the reply
                                // to DATE_TIME_SET is read but not checked.
                                String date = App.getInstance().getSystemTime();
                                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.DATE_TIME_SET, date, 0);
                                Thread.sleep(200);
                                AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.DATE_TIME_SET);
                                // Leaving the loop here keeps recvRet as the accepted reply.
                                break;
                            } else {
                                // A rejected reply is not cleared. After five misses recvRet holds
                                // the last rejected text, which fails the same test on the UI
                                // thread.
                                i++;
                            }
                        }
                    }
                    // The fragment may have been detached while the device was polled; in that
                    // case the result is dropped.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismiss();
                            // Success is judged only by recvRet's text; if the state never reached
                            // 1, recvRet is null and the toast shows.
                            if (!TextUtils.isEmpty(recvRet) && recvRet.contains(":") && recvRet.contains("-")) {
                                startActivity(LiveActivity.class);
                            } else {
                                showToast(getString(R.string.get_device_info_erro));
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the comma-separated status reply into DVConfig. At least 17 fields are needed, or
     * indexing throws ArrayIndexOutOfBoundsException, which connectDevice takes as no usable
     * reply. Field 11 is not read.
     */
    private void dataParse(String recvRet) {
        // Same test as the caller, so a rejected reply leaves DVConfig untouched.
        if (TextUtils.isEmpty(recvRet) || !recvRet.contains(":") || !recvRet.contains("-")) {
            return;
        }
        // Each parse writes its values through the setters of a new DVConfig built from the
        // fragment's context.
        DVConfig dvConfig = new DVConfig(getContext());

        //分析回归数据包

        String[] strs = recvRet.split(",");
        // String.split drops trailing empty strings, so a reply ending in commas may yield fewer
        // than 17 fields and throw below.
        String rsVideoSizeFormat = strs[0];
        String rsLoopRecording = strs[1];
        String rsVideoTime = strs[2];
        String rsEnableOSD = strs[3];
        String rsEnableRecord = strs[4];
        String rsGSensorSensitivity = strs[5];
        String rsSpeakerVolume = strs[6];
        String rsSDCardStatus = strs[7];
        String rsSystemTime = strs[8];
        String rsDeviceVersion = strs[9];
        String rsDevIp = strs[10];
        String rsDevFrequency = strs[12];
        String rsSDCardDistribution = strs[13];
        String rsCVBSState = strs[14];
        String rsDevPromptSound = strs[15];
        String rsDevWIFIDefault = strs[16];

        // Replies with only 17 fields get "0" for date format and timelapse.
        String rsDevDateFormat = "0";
        String rsDevRecTimelapse = "0";

        if (strs.length >= 18) {
            rsDevDateFormat = strs[17];
        }

        if (strs.length >= 19) {
            rsDevRecTimelapse = strs[18];
        }

        // Codes "0" to "2" are kept as 0 to 2; any other code is stored as 99.
        switch (rsVideoSizeFormat) {
            case "0":
                dvConfig.setVideoResolution(0);
                break;
            case "1":
                dvConfig.setVideoResolution(1);
                break;
            case "2":
                dvConfig.setVideoResolution(2);
                break;
            default:
                dvConfig.setVideoResolution(99);
                break;
        }
        // Codes "2", "3" and "5" map to 0, 1 and 2; any other code leaves the video time setting
        // unchanged.
        switch (rsVideoTime) {
            case "2":
                dvConfig.setVideoTime(0);
                break;
            case "3":
                dvConfig.setVideoTime(1);
                break;
            case "5":
                dvConfig.setVideoTime(2);
                break;
        }
        // Any value other than "0" counts as on (1). The record and CVBS fields follow the same
        // rule.
        if (rsEnableOSD.equals("0")) {
            dvConfig.setOSDState(0);
        } else {
            dvConfig.setOSDState(1);
        }
        if (rsEnableRecord.equals("0")) {
            dvConfig.setRecordState(0);
        } else {
            dvConfig.setRecordState(1);
        }
        // Codes "0" to "3" are kept; any other code leaves the G-sensor setting unchanged.
        switch (rsGSensorSensitivity) {
            case "0":
                dvConfig.setG_sensorState(0);
                break;
            case "1":
                dvConfig.setG_sensorState(1);
                break;
            case "2":
                dvConfig.setG_sensorState(2);
                break;
            case "3":
                dvConfig.setG_sensorState(3);
                break;
        }

        if (rsCVBSState.equals("0")) {
            dvConfig.setCVBSState(0);
        } else {
            dvConfig.setCVBSState(1);
        }

        // Integer.parseInt throws NumberFormatException on non-numeric volume, SD status,
        // frequency or date-format fields; connectDevice takes that as no usable reply.
        dvConfig.setVolume(Integer.parseInt(rsSpeakerVolume));
        dvConfig.setSDCardState(Integer.parseInt(rsSDCardStatus));
        // The SD distribution and system time are stored as raw text, unparsed.
        dvConfig.setSDCardDistribution(rsSDCardDistribution);
        dvConfig.setSetTime(rsSystemTime);

        // "C04" versions lose their first four characters, e.g. "C04_V1.2" becomes "V1.2". Only
        // "C04" versions without "C04_" need CVBS.
        if (rsDeviceVersion.contains("C04")) {
            dvConfig.setVersion(rsDeviceVersion.substring(4));
            App.isNeedCVBS = !rsDeviceVersion.contains("C04_");
        } else {
            dvConfig.setVersion(rsDeviceVersion);
            App.isNeedCVBS = false;
        }
        dvConfig.setDevIp(rsDevIp);
        // The recorder reports 50 or 60 Hz; the settings screens keep 5 or 6.
        dvConfig.setDevFrequency(Integer.parseInt(rsDevFrequency) / 10);
        // Prompt sound is on when its field ends in "0", so "0" gives true and "1" gives false.
        // Wi-Fi default is on when its field ends in "1".
        dvConfig.setDevPromptSound(rsDevPromptSound.endsWith("0"));
        dvConfig.setDevWIFIDefault(rsDevWIFIDefault.endsWith("1"));
        dvConfig.setDevDateFormat(Integer.parseInt(rsDevDateFormat));
        // Timelapse is on for any value other than "0", including the default when field 18 is
        // absent.
        dvConfig.setDevRecTimelapse(!rsDevRecTimelapse.equals("0"));

    }

    /**
     * Returns the current network name without quotes. It gives "unknown id" when no name can be
     * found, and null if the matching configuration has a null SSID.
     */
    public String getWIFISSID(Activity mactivity) {
        WifiManager mwifimanager;
        String wifiName = "unknown id";
        // Only API 27 satisfies this range. There, the name comes from the active Wi-Fi network's
        // extra info with quotes removed.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mactivity.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (activeNetInfo.getExtraInfo() != null) {
                        return activeNetInfo.getExtraInfo().replace("\"", "");
                    } else {
                        return wifiName;
                    }
                } else {
                    return wifiName;
                }
            } else {
                return wifiName;
            }
        } else {
            mwifimanager = (WifiManager) mactivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getNetworkId is -1 when not connected, which matches no saved configuration and
            // leaves "unknown id".
            int netId = mwifimanager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> wifiConfList = mwifimanager.getConfiguredNetworks();
            if (wifiConfList != null) {
                for (WifiConfiguration wifiConf : wifiConfList) {
                    if (wifiConf.networkId == netId) {
                        wifiName = wifiConf.SSID;
                        break;
                    }
                }
            } else {
                return wifiName;
            }
            // Saved SSIDs are usually quoted, so every quote character is removed; "\"Cam\""
            // becomes Cam.
            if (wifiName != null && wifiName.contains("\"")) {
                return wifiName.replace("\"", "");
            }
            return wifiName;
        }
    }


}
