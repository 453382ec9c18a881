/*
 * Shows a device's live H.264 video on a SurfaceView and sends it control commands (record,
 * snapshot, mute, disconnect) as AVAPIs send/receive pairs on pool threads, with results posted
 * back to the UI thread. When the surface is created, the decoder is built first and then the
 * socket stream is started. socketMrg then calls h264Data with frames, which feed the decoder, set
 * isRecStream and isRecord, and hide the progress bar. Destroying the surface tears both down and
 * clears isRecStream. Between onStart and onStop, a one-second Timer blinks the record icon while
 * isRecord is true.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.SettingUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.decode.H264Decode;
import cn.allezo.dvrlinker.cel.socketMrg;
import cn.allezo.dvrlinker.cel.utils.ChangeOrientationHandler;
import cn.allezo.dvrlinker.cel.utils.DVConfig;
import cn.allezo.dvrlinker.cel.utils.OrientationSensorListener;
import cn.allezo.dvrlinker.cel.utils.ThreadSleepUtils;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends BaseActivity implements socketMrg.H264DataListener{
    /**
     * Jump targets passed through stopRecordDialog to stopRecord; each picks the dialog title and
     * text and the activity opened after recording stops.
     */
    private final static int JUMP_SET =0;
    private final static int JUMP_VIDEO_FILE =1;
    private final static int JUMP_PIC_FILE =2;
    @BindView(R.id.id_surface)//直播流显示控件
    SurfaceView id_surface;
    @BindView(R.id.id_back_btn)
    ImageButton id_back_btn;//返回
    @BindView(R.id.icon_record_state)
    ImageView icon_record_state;//录像中显示的图标
    @BindView(R.id.id_back_layout)
    RelativeLayout id_back_layout;
    @BindView(R.id.id_btn_fullscreen)
    ImageButton id_btn_fullscreen;//全屏
    @BindView(R.id.id_fullscreen_layout)
    RelativeLayout id_fullscreen_layout;
    @BindView(R.id.id_voice_layout)
    RelativeLayout id_voice_layout;
    @BindView(R.id.id_btn_voice)
    ImageButton id_btn_voice;//静音

    @BindView(R.id.id_progressBar)
    ProgressBar id_progressBar;//加载
    @BindView(R.id.id_tv_title)
    TextView id_tv_title;//标题
    @BindView(R.id.id_btn_left)
    Button id_btn_left;//断开连接
    @BindView(R.id.id_btn_right)
    Button id_btn_right;//设置
    @BindView(R.id.id_btn_record)//录制视频
    Button id_btn_record;
    @BindView(R.id.id_btn_snap)//快照
    Button id_btn_snap;
    @BindView(R.id.id_btn_pic)//图片文件列表
    Button id_btn_pic;
    @BindView(R.id.id_surface_layout)
    RelativeLayout id_surface_layout;//surface父布局



    private Handler handler;
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;
    private socketMrg mSocketMrg;
    private H264Decode mH264Decode;
    private Surface mSurface;

    /**
     * Stream port, paired in surfaceCreated with the device IP that AVAPIs reports.
     */
    private static final int PORT = 9002;

    /**
     * Size of the surface layout measured in initControls; fullScreen(false) writes it back to
     * restore the portrait size.
     */
    private int width;
    private int height;


    private Handler mHandler = new Handler();
    /**
     * Written only in h264Data from the stream's isRec flag, never by record() or stopRecord(), so
     * it follows the state the device reports in its frames.
     */
    private boolean isRecord;
    /**
     * Set on every h264Data call and cleared in surfaceDestroyed; until the first frame arrives,
     * snapshot, record, settings and file-list clicks are ignored.
     */
    private boolean isRecStream;//是否正在预览状态
    /**
     * Null while no blink timer runs; startRecordState creates one only when null, so repeated
     * onStart calls do not stack timers.
     */
    private Timer mTimer;//闪烁计时器


    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected void initView() {
        FileUtil.CreateFilePath();
        // Keeps the display awake while the live view is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new ChangeOrientationHandler(LiveActivity.this);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);//注册sensor
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Accelerometer readings go to ChangeOrientationHandler through this listener, at UI rate,
        // until onDestroy unregisters it.
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        initControls();

    }
    private  void initControls(){
        id_btn_left.setCompoundDrawables(null,null,null,null);
        id_btn_left.setText(R.string.disconnect);
        id_btn_left.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        id_tv_title.setText(R.string.preview);
        id_btn_right.setVisibility(View.VISIBLE);
        Drawable drawable=getResources().getDrawable(R.drawable.icon_live_set);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        id_btn_right.setCompoundDrawables(null,null,drawable,null);
        // The cast requires the surface layout's parent to be a LinearLayout. Height is 9/16 of
        // the screen width in integer math, e.g. 1080 wide gives 1080*9/16 = 607.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) id_surface_layout.getLayoutParams();
        lp.width= SettingUtil.getScreenWidth(this);
        lp.height=SettingUtil.getScreenWidth(this)*9/16;
        id_surface_layout.setLayoutParams(lp);

        // Measured with unspecified specs; the measured size, not the params just set, is what
        // fullScreen(false) later restores.
        int w=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

        id_surface_layout.measure(w,h);
        height=id_surface_layout.getMeasuredHeight();
        width=id_surface_layout.getMeasuredWidth();

        // The callback below drives the whole stream lifecycle: start on surface creation, stop on
        // destruction.
        id_surface.getHolder().addCallback(callback);
        id_surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        id_surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Routes every control click; those that talk to the device or leave the page return early
     * unless a frame has already arrived.
     */
    @OnClick({R.id.id_back_btn,R.id.id_back_layout,R.id.id_btn_left,R.id.id_btn_video_list,R.id.id_btn_record,R.id.id_btn_snap,
            R.id.id_btn_pic,R.id.id_btn_right,R.id.id_btn_fullscreen,R.id.id_fullscreen_layout,R.id.id_btn_voice,R.id.id_voice_layout})
    public void onViewClicked(View view){
        switch (view.getId()){
            case R.id.id_btn_video_list:
                if(!isRecStream)//不是预览状态
                    return;
                // While the device reports recording, leaving for another page first asks to stop
                // recording; stopRecord then opens the page.
                if(isRecord){//正在录制状态
                    stopRecordDialog(JUMP_VIDEO_FILE);
                }else {
                    startActivity(DeviceFileActivity.class);
                }

                break;
            case R.id.id_btn_pic:
                if(!isRecStream)//不是预览状态
                    return;
                if(isRecord){//正在录制状态
                    stopRecordDialog(JUMP_PIC_FILE);
                }else {
                    startActivity(DevicePicListActivity.class);
                }

                break;
            case R.id.id_btn_left:
                exitDialog();
                break;
            case R.id.id_btn_right:
                if(!isRecStream)//不是预览状态
                    return;
                if(isRecord){//正在录制状态
                    stopRecordDialog(JUMP_SET);
                }else {
                    startActivity(SetActivity.class);
                }

                break;
            case R.id.id_btn_snap://快照
                if(!isRecStream)//不是预览状态
                    return;
                snap();
                break;
            case R.id.id_btn_record://录像
                if(!isRecStream)//不是预览状态
                    return;
                // Toggles from the last isRecord the stream reported; the flag itself changes only
                // when later frames carry the new state.
                record(!isRecord);
                break;
            case R.id.id_btn_fullscreen:
            case R.id.id_fullscreen_layout:
                fullScreen(true);
                break;
            case R.id.id_back_btn:
            case R.id.id_back_layout:
                fullScreen(false);
                break;
            case R.id.id_btn_voice:
            case R.id.id_voice_layout:
                // Stored state 0 passes true, so voice sends "1"; on success it stores 1 and sets
                // the mic-off icon. Stored state 1 runs the reverse.
                voice(new DVConfig(this).getRecordState()==0);
                break;
        }
    }
    //根据点击“静音”按钮过后的状态，设置静音按钮的图标
    private void voiceView(boolean tag){
        // true shows the mic-on icon, false the mic-off icon; onStart and voice() both pass the
        // inverse of the stored state.
        id_btn_voice.setBackgroundResource(tag?R.drawable.icon_camera_mic_on:R.drawable.icon_camera_mic_off);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private SurfaceHolder.Callback callback=new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The bar stays visible until h264Data receives the first frame.
            id_progressBar.setVisibility(View.VISIBLE);
            mSurface=holder.getSurface();
            // The decoder comes first, as h264Data passes every frame to it.
            initH264Decode(mSurface,848,480);
            LiveActivity.this.initSocketMrg(AVAPIs.getInstance().IOCTL_GET_DeviceIp(),PORT);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The stream is stopped and its listener detached before the decoder is released,
            // because h264Data calls straight into mH264Decode for every frame.
            releaseSocketMrg();
            releaseH264Decode();
            mSurface=null;
            // With the stream gone, control clicks are ignored again until the next surface brings
            // new frames.
            isRecStream=false;
        }
    };

    private void initSocketMrg(String ipAddrName,int port){
        try {
            // Only one socket is made per surface lifecycle; a second surfaceCreated without a
            // destroy keeps the existing connection.
            if(mSocketMrg==null){
                mSocketMrg=new socketMrg(ipAddrName,port,0);

                mSocketMrg.setH264DataListener(this);
                mSocketMrg.startStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void releaseSocketMrg(){
        try {
            if(mSocketMrg!=null){
                mSocketMrg.stopStream();
                mSocketMrg.setH264DataListener(null);
                mSocketMrg=null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // Cleared even when stopStream throws, so the next surfaceCreated always builds a
            // fresh socket.
            mSocketMrg=null;
        }
    }
    /**
     * Returns true when a decoder already exists or was just initialised on the given surface, and
     * false when initialisation throws.
     */
    private boolean initH264Decode(Surface mSurface,int width,int height){
        try {
            if(mH264Decode==null){
                mH264Decode=new H264Decode();
                mH264Decode.initVideoDecoder(mSurface,width,height);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    private void releaseH264Decode(){
        // Safe to call twice; the field is nulled so the next surfaceCreated builds a new decoder.
        if(mH264Decode!=null){
            mH264Decode.releaseVideoDecode();
            mH264Decode=null;
        }
    }

    /**
     * true switches to landscape with the title hidden and the back bar shown; false restores
     * portrait, the measured size and the title bar.
     */
    private void fullScreen(boolean isFull){
        if(isFull){//全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Width and height are swapped from the screen size so that, once the orientation
            // turns landscape, the layout fills the screen, e.g. 1080x1920 portrait becomes
            // 1920x1080.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(SettingUtil.getScreenHeight(this),SettingUtil.getScreenWidth(this));
            id_surface_layout.setLayoutParams(lp);
            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            findViewById(R.id.id_title_layout).setVisibility(View.GONE);
            findViewById(R.id.id_back_layout).setVisibility(View.VISIBLE);
            id_fullscreen_layout.setVisibility(View.GONE);
            SettingUtil.isStateShow(this,true);
            id_voice_layout.setVisibility(View.GONE);
        }else {//退出全屏
            id_voice_layout.setVisibility(View.VISIBLE);
            // Reuses the current params and puts back the size measured in initControls rather
            // than recomputing 16:9.
            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) id_surface_layout.getLayoutParams();
            lp.width=width;
            lp.height=height;
            id_surface_layout.setLayoutParams(lp);
            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.id_title_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_back_layout).setVisibility(View.GONE);
            id_fullscreen_layout.setVisibility(View.VISIBLE);
            SettingUtil.isStateShow(this,false);
        }

    }
    /**
     * Only the OK button disconnects; cancel and dismissal leave the stream running.
     */
    private void exitDialog(){
        SelectDialog.show(this,
                getString(R.string.discon_prompt),
                getString(R.string.disconnect_device),
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disConnect();
                    }
                },
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCanCancel(true);
    }

    /**断开连接*/
    private void disConnect(){
        // Runs on a pool thread because the AVAPIs calls and the sleep block. The reply to the
        // close command is read but not checked, and the activity finishes after it; if the thread
        // is interrupted, finish is never called.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.CLOSEAMOUT_ENABEL, "1",0);
                    // Gives the device 100 ms to answer before the reply is read.
                    Thread.sleep(100);
                    AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.CLOSEAMOUT_ENABEL);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //开始录像图标闪烁动画
    private void startRecordState(){
        // Fires first after one second, then every second, each tick posted to the UI thread.
        if(mTimer==null){
            mTimer=new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isRecord){
                                // The view's tag holds the blink phase, "0" for hidden and "1" for
                                // shown, so each tick flips it. The tag must already be set before
                                // the first tick, since getTag() is dereferenced directly.
                                if(icon_record_state.getTag().equals("0")){
                                    showRecordIcon();
                                }else {
                                    hideRecordIcon();
                                }
                            }else {
                                // When not recording, each tick makes sure the icon stays hidden.
                                if(icon_record_state.getVisibility()!=View.GONE){
                                    icon_record_state.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                }
            },1000,1000);
        }
    }
    private void stopRecordState(){
        if(mTimer!=null){
            // A cancelled java.util.Timer cannot schedule again, so the field is nulled and
            // startRecordState makes a new one next time.
            mTimer.cancel();
            mTimer=null;
        }
    }
    //显示录像图标
    private void showRecordIcon(){
        icon_record_state.setVisibility(View.VISIBLE);
        icon_record_state.setTag("1");
    }

    //隐藏录像图标
    private void hideRecordIcon(){
        icon_record_state.setVisibility(View.GONE);
        icon_record_state.setTag("0");
    }
    /**
     * A jump type other than the three constants leaves both title and content empty.
     */
    private void stopRecordDialog(int jumpType){
        String content="";
        if(jumpType==JUMP_SET){
            content=getString(R.string.live_stop_record_set_diaog);
        }else if(jumpType==JUMP_VIDEO_FILE){
            content=getString(R.string.live_stop_record_back_diaog);
        }else if(jumpType==JUMP_PIC_FILE){
            content=getString(R.string.live_stop_record_pic_diaog);
        }
        String title="";
        if(jumpType==JUMP_SET){
            title = getString(R.string.set_title);
        } else if(jumpType==JUMP_VIDEO_FILE){
            title=getString(R.string.video_list_prompt);
        }else if(jumpType==JUMP_PIC_FILE){
            title=getString(R.string.pic_list_prompt);
        }
        SelectDialog.show(this,
                title,
                content,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same jump type is passed on so that stopRecord opens the page the
                        // user asked for.
                        stopRecord(jumpType);
                    }
                },
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                }).setCanCancel(true);

    }
    /**开始/停止录像*/
    private void record(boolean isStart){
        // Shows a wait dialog and sends the start or stop command on a pool thread.
        WaitDialog.show(this,isStart?getString(R.string.start_video):getString(R.string.stop_the_video));
        ThreadPool.execute(new Runnable() {
            String results="";
            int count=0;
            @Override
            public void run() {
                // Up to 5 send-and-read attempts with no pause between them; the loop stops early
                // on a reply of "1", "2" or "3".
                while (count<5){
                    if(isStart){
                        AVAPIs.getInstance().avSendIOCtrl(0,AVAPIs.RECORD_START,"", 0);
                        results = AVAPIs.getInstance().avRecvIOCtrl(0,AVAPIs.RECORD_START);
                    }else {
                        AVAPIs.getInstance().avSendIOCtrl(0,AVAPIs.RECORD_STOP,"", 0);
                        results = AVAPIs.getInstance().avRecvIOCtrl(0,AVAPIs.RECORD_STOP);
                    }
                    if (!TextUtils.isEmpty(results) && results.equals("1")
                            || !TextUtils.isEmpty(results) && results.equals("2")
                            || !TextUtils.isEmpty(results) && results.equals("3")) {
                        break;
                    }
                    count++;
                    if (count == 5) {
                        break;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The condition reduces to results equal to "3": for "3" all three clauses
                        // hold and the TF-card toast shows, while "1", "2", empty or other replies
                        // show nothing.
                        if ((TextUtils.isEmpty(results) || !results.equals("1"))
                                && (TextUtils.isEmpty(results) || !results.equals("2"))
                                && !TextUtils.isEmpty(results) && results.equals("3")) {
                            showToast(getString(R.string.live_ple_insert_tf_card));
                        }
                        // Dismissed in every case; isRecord is not changed here and follows the
                        // next frames from the stream.
                        WaitDialog.dismiss();
                    }
                });
            }
        });
    }
    /**停止录像*/
    private void stopRecord(int jumpType){
        // Sends the stop command with the same 5-attempt loop as record(), then opens the chosen
        // page.
        WaitDialog.show(this,getString(R.string.stop_the_video));
        ThreadPool.execute(new Runnable() {
            String results="";
            int count=0;
            @Override
            public void run() {
                while (count<5){
                    AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.RECORD_STOP,"", 0);
                    results=AVAPIs.getInstance().avRecvIOCtrl(0,AVAPIs.RECORD_STOP);
                    if(!TextUtils.isEmpty(results)&&results.equals("1")
                            ||!TextUtils.isEmpty(results)&&results.equals("2")
                            ||!TextUtils.isEmpty(results)&&results.equals("3")
                    ){
                        break;
                    }
                    count++;
                    if(count==5){
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        // The page is opened whatever the final reply was, including after 5
                        // failed attempts.
                        if(jumpType==JUMP_SET){
                            startActivity(SetActivity.class);
                        }else if(jumpType==JUMP_VIDEO_FILE){
                            startActivity(DeviceFileActivity.class);
                        }else if(jumpType==JUMP_PIC_FILE){
                            startActivity(DevicePicListActivity.class);
                        }
                    }
                });
            }
        });
    }
    /**快照*/
    private void snap(){
        // The snapshot command is sent once, then the reply is polled up to 5 times at 300 ms
        // intervals, about 1.5 s at most.
        WaitDialog.show(this,getString(R.string.snap));
        ThreadPool.execute(new Runnable() {
            String results="";
            int count=0;
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.SNAPSHOT,"", 0);
                while (count<5){
                    ThreadSleepUtils.sleep(300);
                    results=AVAPIs.getInstance().avRecvIOCtrl(0,AVAPIs.SNAPSHOT);
                    // The loop stops early only on a lower-case ".jpg", while the final check
                    // below lower-cases the reply first.
                    if(!TextUtils.isEmpty(results)&&results.contains(".jpg")){
                        break;
                    }
                    count++;
                    if(count==5){
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success means the reply names a .jpg file in any letter case; anything
                        // else, including an empty reply after all polls, shows the failure toast.
                        if(!TextUtils.isEmpty(results)&&results.toLowerCase().contains(".jpg")){
                            showToast(getString(R.string.live_snap_success));
                        }else {
                            showToast(getString(R.string.live_snap_failed));
                        }
                        WaitDialog.dismiss();
                    }
                });
            }
        });
    }
    /**静音*/
    private void voice(boolean tag){
        // Sends "1" for true or "0" for false, waits 200 ms and reads a single reply, with no
        // retries.
        WaitDialog.show(this," ");
        ThreadPool.execute(new Runnable() {
            String results=null;
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_RECODE_VOLUE,tag?"1":"0", 0);
                SystemClock.sleep(200);
                results= AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_RECODE_VOLUE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        // Only a reply of "1" counts as success. The stored state becomes 1 or 0
                        // and the icon shows the opposite of tag; on failure neither the state nor
                        // the icon changes.
                        if(!TextUtils.isEmpty(results)&&results.equals("1")){
                            showToast(getString(R.string.set_success));
                            new DVConfig(LiveActivity.this).setRecordState(tag?1:0);
                            voiceView(!tag);
                        }else {
                            showToast(getString(R.string.set_failure));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void h264Data(byte[] h264Data, int length, boolean isRec, byte[] header) {
        // Marked as previewing even when the data is null.
        isRecStream=true;//已经是预览状态
        if(h264Data!=null){
            // isRecord is updated and the frame decoded only for non-null data.
            isRecord=isRec;
            mH264Decode.startVideoDecode(h264Data,length);
        }

        // Checked before posting so that no runnable is queued per frame once the bar is gone, and
        // checked again inside since several posts may already be queued.
        if(id_progressBar.getVisibility()==View.VISIBLE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(id_progressBar.getVisibility()==View.VISIBLE){
                        id_progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restores the mute icon from the stored state each time the page becomes visible; state 0
        // shows mic on.
        voiceView(new DVConfig(this).getRecordState()==0);
        // The blink timer runs only while visible and is stopped in onStop.
        startRecordState();
    }
    @Override
    protected void onStop() {
        super.onStop();
        stopRecordState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the accelerometer listener registered in initView.
        sm.unregisterListener(listener);
    }

    @Override
    public void onBackPressed() {
        // The back bar is visible only in fullscreen, so Back leaves fullscreen first and asks to
        // disconnect only from portrait.
        if(id_back_layout.getVisibility()==View.VISIBLE){
            fullScreen(false);
        }else {
            exitDialog();
        }
    }
}
