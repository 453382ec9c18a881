/*
 * Lets the user enter a percentage of card space, checks it is an integer from 30 to 50, and sends
 * it to the device. The right title-bar button is turned into a text Save button that starts
 * validation. A valid value goes out as a NET_LOCK_FILE_SIZE command from the thread pool,
 * followed by a 200 ms wait and a read of the reply. On the UI thread, only a reply of "1" saves
 * the text in DVConfig.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.WaitDialog;

public class SpaceDistributionActivity extends BaseActivity {
    TextView id_tv_title;
    Button id_btn_left;
    Button id_btn_right;
    EditText mSpace;
    private DVConfig mConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_space_distribution;
    }

    @Override
    protected void initView() {
        mConfig=new DVConfig(this);
        initControls();
    }

    private void initControls() {
        id_tv_title.setText(getString(R.string.space_title));
        id_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SpaceDistributionActivity.this, SetActivity.class));
                finish();
            }
        });
        id_btn_right.setVisibility(View.VISIBLE);
        // Clears any icons so the button shows only the Save text.
        id_btn_right.setCompoundDrawables(null, null, null, null);
        id_btn_right.setText(getString(R.string.save));
        id_btn_right.setGravity(Gravity.RIGHT);
        id_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String value = mSpace.getText().toString().trim();
        if(value.equals("")){
            showToast(getString(R.string.space_format));
            return;
        }else if(!isInteger(value)){//如果不是数值类型,则输入不合法
            showToast(getString(R.string.space_format));
            return;
        }
        //总空间占比在30%-50%
        int sizeNumber;
        // Parsing can still fail after the regex check, for example a lone "-" (which the regex
        // accepts) or a number too large for int, such as "99999999999".
        try {
            sizeNumber = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            showToast(getString(R.string.space_format));
            return;
        }
        // For example "25" and "60" are rejected, while "30", "40" and "50" pass.
        if(sizeNumber<30||sizeNumber>50){
            showToast(getString(R.string.space_format));
            return;
        }
        // Sends the trimmed text as typed, not the parsed int, so "040" or "+40" reaches the
        // device unchanged.
        setSpaceCapacity(value);
    }

    /**
     * 判断一个字符串是否为数值型.
     * @param value 需要判断的字符串.
     * @return 如果是返回true,否则返回false.
     */
    public static boolean isInteger(String value) {
        // Accepts an optional sign followed by digits, and also a sign alone or an empty string,
        // because the last alternative is optional.
        return value.matches("^[-+]?(([0-9]+)(([0-9]+))?|(([0-9]+))?)$");
    }

    private void setSpaceCapacity(final String value) {
        WaitDialog.show(SpaceDistributionActivity.this, getString(R.string.loading));
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_LOCK_FILE_SIZE, value, 0);
                SystemClock.sleep(200);
                // Only a reply of exactly "1" is treated as success below.
                final String recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_LOCK_FILE_SIZE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if (!TextUtils.isEmpty(recvRet) && recvRet.equals("1")) {
                            showToast(getString(R.string.set_success));
                            // Stores the same string that was sent; unlike the list screens, there
                            // is no adapter to refresh here.
                            mConfig.setSDCardDistribution(value);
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
}
