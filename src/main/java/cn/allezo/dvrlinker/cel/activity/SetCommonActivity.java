/*
 * Shows a list of option labels passed in by the launching intent and applies the tapped row to
 * the connected device. The intent's "item" code picks which setter handles the tap. Each setter
 * shows a wait dialog and sends one IO control command on channel 0 from the thread pool. It waits
 * 200 ms, reads the reply, then dismisses the dialog on the UI thread. Only a reply of "1" stores
 * the new value in DVConfig and refreshes the list.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.adapter.CommonAdapter;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.WaitDialog;

public class SetCommonActivity extends BaseActivity {

    private String mTitle;
    /**
     * Setting code from the intent; it defaults to 0 when the extra is absent, which matches no
     * case in the click handler, so taps then do nothing.
     */
    private int mItem;
    private String[] mData;
    TextView id_tv_title;
    Button id_btn_left;
    ListView mListView;
    private CommonAdapter mAdapter;
    private DVConfig mConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_common;
    }

    @Override
    protected void initView() {
        initData();
        initControls();
    }

    private void initData() {
        // DVConfig holds the cached device values that each setter compares against before sending
        // and updates after a successful reply.
        mConfig = new DVConfig(this);
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("title");
            mItem = intent.getIntExtra("item", 0);
            // The labels are read from the extras bundle rather than through the local intent;
            // they become the rows of the list.
            mData = getIntent().getExtras().getStringArray("data");
        }
    }

    private void initControls() {
        id_tv_title.setText(mTitle);
        // The adapter receives both the labels and the setting code, and is refreshed after every
        // successful change.
        mAdapter = new CommonAdapter(this, mData, mItem);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new comItemOnClick());
        id_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button returns to SetActivity by starting it explicitly and finishing
                // this screen, rather than relying on the back stack.
                startActivity(new Intent(SetCommonActivity.this, SetActivity.class));
                finish();
            }
        });
    }
    /**
     * Routes a tap by setting code: 1 resolution, 2 recording time, 7 power frequency, 9 G-sensor,
     * 10 date format; any other code ignores the tap.
     */
    private class comItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mItem) {
                case 1:
                    setResolution(position);
                    break;
                case 2:
                    setVideoTime(position);
                    break;
                case 7:
                    setFrequency(position);
                    break;
                case 9:
                    setGsensor(position);
                    break;
                case 10:
                    setDateFormat(position);
                    break;
            }
        }
    }
    private void setResolution(final int position) {
        // Tapping the row that already matches the cached value returns before any dialog or
        // network call.
        if (position==mConfig.getVideoResolution()) return;
        WaitDialog.show(SetCommonActivity.this, getString(R.string.loading));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The row index is sent as decimal text, so row 2 sends "2".
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.SET_VIDEO_RESOLUTION, position + "", 0);
                // Gives the device time to answer before the reply is read; this blocks the pool
                // thread, not the UI.
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.SET_VIDEO_RESOLUTION);
                // Dialog, toast and adapter calls must run on the main thread, so the result is
                // posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        // A null, empty or any non-"1" reply counts as failure and leaves the
                        // cached value unchanged.
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            mConfig.setVideoResolution(position);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.set_failure));
                        }
                    }
                });
            }
        });
    }
    private void setVideoTime(final int position) {
        // The cached recording time is a row index (see setVideoTime below), so it is compared
        // directly with the tapped position.
        if(position==mConfig.getVideoTime())return;
        WaitDialog.show(SetCommonActivity.this, getString(R.string.loading));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Rows 0, 1 and 2 map to 1, 3 and 5; any other row leaves the text empty and an
                // empty string is sent.
                String time = "";
                switch (position) {
                    case 0:
                        time = 1 + "";
                        break;
                    case 1:
                        time = 3 + "";
                        break;
                    case 2:
                        time = 5 + "";
                        break;
                }
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_SET_DEV_VIDEO_TIME, time, 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_SET_DEV_VIDEO_TIME);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            // The row index is stored, not the mapped value, so row 1 stores 1
                            // although "3" was sent.
                            mConfig.setVideoTime(position);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.set_failure));
                        }
                    }
                });
            }
        });
    }
    private void setFrequency(final int position) {
        WaitDialog.show(SetCommonActivity.this, getString(R.string.loading));
        ThreadPool.execute(new Runnable() {
            // Kept as a runnable field so the UI callback below can read the value computed on the
            // worker thread.
            int frequency=0;
            @Override
            public void run() {
                // Row 0 gives code 5 and every other row gives 6; code 5 is sent as "50" and 6 as
                // "60".
                if(position==0)frequency=5;else frequency=6;
                // Unlike the other setters, the unchanged-value check runs after the dialog is
                // shown, so the dialog must be dismissed on the UI thread before returning.
                if(frequency==mConfig.getDevFrequency()){
                    SetCommonActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismiss();
                        }
                    });
                    return;
                }
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_POWER_FREQUENCY, frequency == 5 ? "50" : "60", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_POWER_FREQUENCY);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            // Stores code 5 or 6 rather than the row, which is what the check
                            // above compares against.
                            mConfig.setDevFrequency(frequency);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.set_failure));
                        }
                    }
                });
            }
        });
    }
    private void setGsensor(final int position) {
        // The cached G-sensor state is a row index, so an unchanged tap skips the request.
        if(position==mConfig.getG_sensorState())return;
        WaitDialog.show(SetCommonActivity.this, getString(R.string.loading));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_SET_DEV_G_SENSOR, position + "", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_SET_DEV_G_SENSOR);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            mConfig.setG_sensorState(position);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.set_failure));
                        }
                    }
                });
            }
        });
    }
    private void setDateFormat(final int position) {
        if(position==mConfig.getDevDateFormat())return;
        WaitDialog.show(SetCommonActivity.this, getString(R.string.loading));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The date format row index is sent as text, exactly as for resolution and
                // G-sensor.
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_DATE_FORMAT, position + "", 0);
                SystemClock.sleep(200);
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_DATE_FORMAT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            mConfig.setDevDateFormat(position);
                            mAdapter.notifyDataSetChanged();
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
        // Back also routes to SetActivity, through the base class helper, after the default back
        // handling.
        startThenKill(SetActivity.class);
    }
}
