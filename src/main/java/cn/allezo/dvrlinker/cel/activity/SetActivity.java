/*
 * Builds the device settings screen as a list of section headers and labelled rows, and turns each
 * tap or switch change into an action. Taps are matched by label text in the item click listener:
 * choice rows pass a title, an item code and option labels to SetCommonActivity, some rows open
 * other screens, and the rest run a device command. Switch rows reach OnCommand through the
 * adapter's listener. Every device command shows a wait dialog, sends a request and reads its
 * reply on a ThreadPool worker, then goes back to the UI thread to dismiss the dialog and show a
 * result toast.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.adapter.SetAdapter;
import cn.allezo.dvrlinker.cel.app.App;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.AppManager;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the adapter's CommandListener, so switch changes inside rows arrive in
 * OnCommand rather than in the item click listener.
 */
public class SetActivity extends BaseActivity implements SetAdapter.CommandListener {
    @BindView(R.id.id_tv_title)
    TextView id_tv_title;
    @BindView(R.id.id_btn_left)
    Button id_btn_left;
    @BindView(R.id.id_lv_set)
    ListView mListView;
    private SetAdapter mAdapter;
    /**
     * Section header labels; the loop index picks the rows that follow each header, 0 for the
     * video and audio rows and 1 for the device rows.
     */
    private String[] titles;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        initControls();
    }

    /**
     * Uses the bound title, button and list, so those fields must already be set when this runs;
     * rows are appended in display order, each header first.
     */
    private void initControls() {
        id_tv_title.setText(R.string.set_title);
        titles = new String[]{getString(R.string.video_and_audio), getString(R.string.setting_of_equipment)};
        mAdapter = new SetAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new setOnItemClick());
        mAdapter.setCommandListener(this);
        // A title added at any index other than 0 or 1 would get a header with no rows under it.
        for (int i = 0, count = titles.length; i < count; i++) {
            mAdapter.addSeparatorItem(titles[i]);
            if(i == 0){
                mAdapter.addItem(getString(R.string.video_resolution));
                mAdapter.addItem(getString(R.string.video_segmentation));
                mAdapter.addItem(getString(R.string.time_watermark));//时间水印
                mAdapter.addItem(getString(R.string.recording));
            } else if(i == 1){
                mAdapter.addItem(getString(R.string.dev_prompt_sound));
                mAdapter.addItem(getString(R.string.modify_wifi_pwd));
                mAdapter.addItem(getString(R.string.power_frequency));
                //是否需要CVBS输出配置
                if(App.isNeedCVBS){
                    mAdapter.addItem(getString(R.string.cvbs));
                }
                mAdapter.addItem(getString(R.string.space_title));
                mAdapter.addItem(getString(R.string.gsensor));
                mAdapter.addItem(getString(R.string.date_format));
                mAdapter.addItem(getString(R.string.format_the_TF_card));
                mAdapter.addItem(getString(R.string.synchronization_of_phone_time));//时间同步
                mAdapter.addItem(getString(R.string.restore_the_default_value));
                mAdapter.addItem(getString(R.string.version_number));
            }
        }
        id_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Handles taps on plain rows; rows with a switch are served by OnCommand instead.
     */
    class setOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // Each branch compares the tapped row's text with a localized label, so two rows with
            // the same label would both reach the first matching branch, and headers or rows
            // without a branch do nothing on tap.
            if (mAdapter.getItem(position).equals(getString(R.string.video_resolution))) {//视频分辨率
                String title = getString(R.string.video_resolution);
                final String[] data = new String[]{getString(R.string.resolution1080p),
                        getString(R.string.resolution720p)
                        };
                // openChoices finishes this screen, so pressing back on the choice screen does not
                // come back here.
                openChoices(title, 1, data);
            } else if (mAdapter.getItem(position).equals(getString(R.string.video_segmentation))) {//视频分段
                String title = getString(R.string.video_segmentation);
                final String[] data = new String[]{getString(R.string.one_min),
                        getString(R.string.three_min),
                        getString(R.string.five_min)
                        };
                // The integer passed to openChoices is carried unchanged in the "item" extra; this
                // handler uses 1, 2, 7, 9 and 10 for the five choice rows.
                openChoices(title, 2, data);
            } else if (mAdapter.getItem(position).equals(getString(R.string.modify_wifi_pwd))) {//修改无线密码
                // This screen is finished after starting the WiFi screen, as with the other
                // screens opened from here.
                startActivity(new Intent(SetActivity.this, WiFiManageActivity.class));
                finish();
            } else if (mAdapter.getItem(position).equals(getString(R.string.power_frequency))) {//电源频率
                String title = getString(R.string.power_frequency);
                final String[] data = new String[]{getString(R.string.frequency_50),
                        getString(R.string.frequency_60)
                };
                openChoices(title, 7, data);
            } else if (mAdapter.getItem(position).equals(getString(R.string.space_title))) {//存储空间
                startActivity(new Intent(SetActivity.this, SpaceDistributionActivity.class));
                finish();
            } else if (mAdapter.getItem(position).equals(getString(R.string.gsensor))) {//传感器灵敏度
                String title = getString(R.string.gsensor);
                final String[] data = new String[]{getString(R.string.close),
                        getString(R.string.low),
                        getString(R.string.middle),
                        getString(R.string.high)
                };
                openChoices(title, 9, data);
            } else if (mAdapter.getItem(position).equals(getString(R.string.date_format))) {//日期格式
                String title = getString(R.string.date_format);
                // These three option labels are fixed text rather than resources, so they stay the
                // same in every language.
                final String[] data = new String[]{"D/M/Y", "M/D/Y", "Y/M/D"};
                openChoices(title, 10, data);
            } else if (mAdapter.getItem(position).equals(getString(R.string.format_the_TF_card))){
                // Formatting starts only after the user confirms with the OK button; the cancel
                // button sends nothing to the device.
                SelectDialog.show(SetActivity.this, getString(R.string.mine_prompt),
                        getString(R.string.formatting_sdcard),
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                formatTFCard();
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCanCancel(true);
            } else if (mAdapter.getItem(position).equals(getString(R.string.synchronization_of_phone_time))){
                //同步时间
                synchronousTime();
            } else if (mAdapter.getItem(position).equals(getString(R.string.restore_the_default_value))){
                //恢复默认值
                SelectDialog.show(SetActivity.this, getString(R.string.mine_prompt),
                        getString(R.string.default_value),
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restoreDefault();
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCanCancel(true);
            } else if (mAdapter.getItem(position).equals(getString(R.string.version_number))){
                //设备版本号
            }
        }
    }

    /**
     * Bundles the title, the item code and the option labels for SetCommonActivity and then
     * finishes this activity.
     */
    private void openChoices(String title, int item, String[] options) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("item", item);
        Bundle bundle = new Bundle();
        bundle.putStringArray("data", options);
        intent.putExtras(bundle);
        intent.setClass(SetActivity.this, SetCommonActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the other commands, this one polls for its reply instead of reading it once.
     */
    private void formatTFCard(){
        WaitDialog.show(SetActivity.this, getString(R.string.format_the_TF_card));
        ThreadPool.execute(new Runnable() {
            // Kept as fields of the runnable rather than locals so the inner UI runnable can read
            // isSuccess after the loop has changed it.
            String result = null;
            boolean isSuccess = false;
            int count = 0;
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_FORMAT_SDCARD, "", 0);
                // Polls at most nine times, count 0 to 8, each after a 1.5 s wait, so a device
                // that never gives a matching reply keeps the wait dialog up about 13.5 s before
                // the failure toast.
                while (count <= 8){
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    result = AVAPIs.getInstance().avRecvIOCtrl(0,AVAPIs.NET_FORMAT_SDCARD);
                    // Only the replies "70" and "83" end the wait early, with "70" giving success
                    // and "83" failure; an empty, null or other reply just counts as one more
                    // attempt.
                    if(!TextUtils.isEmpty(result) && (result.equals("70") || result.equals("83"))) {
                        if(result.equals("70")){
                            isSuccess = true;
                        }
                        break;
                    }
                    count++;
                }
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if(isSuccess) {
                            showToast(getString(R.string.set_success));
                        }else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    /**
     * Sends the phone's local time as "yyyy-MM-dd HH:mm:ss", in ASCII digits whatever the locale. It
     * waits 200 ms and reads the reply once. Only the reply "1" counts as success, and a null
     * reply shows the failure toast.
     */
    private void synchronousTime(){
        WaitDialog.show(SetActivity.this, getString(R.string.synchronization_of_phone_time));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.US);
                String formatTime = sdf.format(new Date());
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.DATE_TIME_SET,formatTime,0);
                // The reply is read once after a fixed 200 ms, so a device that answers later is
                // reported as a failure.
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.DATE_TIME_SET);
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if(recvRet != null && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                        }else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    /**
     * Any non-empty reply counts as success here, unlike the switch commands, which require "1".
     */
    private void restoreDefault(){
        //恢复默认值
        WaitDialog.show(SetActivity.this, getString(R.string.restore_the_default_value));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //恢复默认值
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_RESET_DEFAULT, "", 0);
                SystemClock.sleep(200);
                final String result = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_RESET_DEFAULT);
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            showToast(getString(R.string.set_success));
                            showToast(getString(R.string.device_reboot));
                            // On success, after the success and reboot notices, the live view,
                            // this screen and the choice screen are all closed through AppManager.
                            AppManager.instance.finishActivity(LiveActivity.class);
                            AppManager.instance.finishActivity(SetActivity.class);
                            AppManager.instance.finishActivity(SetCommonActivity.class);
                        } else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    //时间水印
    private void setOsd(final boolean enable) {
        // The wait dialog is shown on the UI thread before the worker starts, and each path in the
        // UI runnable dismisses it.
        WaitDialog.show(SetActivity.this, getString(R.string.time_watermark));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Sends "1" to turn the watermark on and "0" to turn it off.
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_SET_DEV_OSD, enable ? "1" : "0", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_SET_DEV_OSD);
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            // The OSD state is stored as 1 or 0 only after a "1" reply, so a
                            // failed command leaves the stored value as it was.
                            new DVConfig(SetActivity.this).setOSDState(enable?1:0);
                        }else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    //录音
    private void setVoice(final boolean enable){
        WaitDialog.show(SetActivity.this, getString(R.string.recording));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Same request pattern as setOsd: "1" or "0" out, a single read after 200 ms.
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_RECODE_VOLUE, enable?"1":"0", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_RECODE_VOLUE);
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            // The recording state is saved as 1 or 0 only when the device replies
                            // "1".
                            new DVConfig(SetActivity.this).setRecordState(enable?1:0);
                        }else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    /**
     * Unlike the other switch commands, success here stores nothing in DVConfig.
     */
    private void setCvbs(final boolean enable){
        WaitDialog.show(SetActivity.this, getString(R.string.cvbs));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_CVBS_CTRL, enable?"1":"0", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_CVBS_CTRL);
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                        }else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    private void setPromptVoice(final boolean enable){
        WaitDialog.show(SetActivity.this, getString(R.string.dev_prompt_sound));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The value is inverted: turning the prompt sound on sends "0" and turning it off
                // sends "1", yet the success reply is still "1" and DVConfig stores the enable
                // flag itself, not the sent value.
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_SILENT_MODE, enable?"0":"1", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_SILENT_MODE);
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            new DVConfig(SetActivity.this).setDevPromptSound(enable);
                        }else
                            showToast(getString(R.string.set_failure));
                    }
                });
            }
        });
    }

    /**
     * Routes by the row title the adapter passes, with check as the new switch state; a title
     * without a branch is ignored, so the row labels added in initControls must match these labels
     * exactly for a switch to reach the device.
     */
    @Override
    public void OnCommand(String title, boolean check) {
        if(title.equals(getString(R.string.time_watermark))) {
            setOsd(check);
        }
        else if(title.equals(getString(R.string.recording))){
            setVoice(check);
        }
        else if(title.equals(getString(R.string.cvbs))){
            setCvbs(check);
        }else if(title.equals(getString(R.string.dev_prompt_sound))){
            setPromptVoice(check);
        }
    }

}
