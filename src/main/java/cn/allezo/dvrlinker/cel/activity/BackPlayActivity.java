/*
 * Plays back a recorded video from the device. The recording's path, width and height come from
 * the launching Intent, and the total length is worked out from the file name. When the preview
 * surface is created, an H264Decode is set up on it and a socketMrg in mode 1 connects to the
 * device on port 9002. Each frame that the socketMrg thread delivers through h264Data is decoded
 * onto the surface, and its timestamp drives the time label and the seek bar. Pause and seek are
 * sent as AVAPIs control commands on ThreadPool threads, with the UI updated back on the main
 * thread. Destroying the surface stops the socket and releases the decoder, so both exist only
 * while the surface does.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.decode.H264Decode;
import cn.allezo.dvrlinker.cel.socketMrg;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.WaitDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BackPlayActivity extends BaseActivity implements socketMrg.H264DataListener{

    /**
     * Stream port on the device; the IP comes from AVAPIs when the surface is created.
     */
    private static final int PORT = 9002;

    @BindView(R.id.id_title_layout)
    RelativeLayout id_title_layout;
    @BindView(R.id.id_tv_name)
    TextView id_tv_name;
    @BindView(R.id.id_sv_preview)
    SurfaceView id_sv_preview;
    @BindView(R.id.id_bottom_layout)
    LinearLayout id_bottom_layout;
    @BindView(R.id.id_switch_layout)
    RelativeLayout id_switch_layout;
    @BindView(R.id.id_back_btn)
    ImageButton id_back_btn;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.id_tv_current_time)
    TextView id_tv_current_time;
    @BindView(R.id.id_tv_total_time)
    TextView id_tv_total_time;
    @BindView(R.id.id_img_switch)
    ImageButton id_img_switch;

    private socketMrg mSocketMrg;
    /**
     * Exists only between surfaceCreated, which creates it, and surfaceDestroyed, which clears it
     * and sets it back to null.
     */
    private ConcurrentLinkedQueue<byte[]> mRecordQueue = null;
    private Surface mSurface;

    private String mPath;
    /**
     * Width and height stay as strings from the Intent and are parsed with Integer.parseInt in
     * surfaceCreated, which throws NumberFormatException if either is missing or not numeric.
     */
    private String mVideoWidth;
    private String mVideoHeight;
    /**
     * True while playback is paused; flipped by the switch button and set back to false after a
     * successful seek.
     */
    private boolean mPause;
    /**
     * Recording length in milliseconds, parsed from the file name; the seek bar maximum is this
     * value divided by 1000.
     */
    private int mVideoDurationTime;

    private H264Decode mH264Decode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backplay;
    }

    @Override
    protected void initView() {
        // initData must run first, because initControls reads mPath and mVideoDurationTime.
        initData();
        initControls();
    }

    @Override
    protected void onResume() {
        // Forces landscape while the activity is visible; onStop sets portrait back.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    private void initData(){
        Intent mIntent = getIntent();
        mPath  = mIntent.getStringExtra("path");
        mVideoWidth =  mIntent.getStringExtra("width");
        mVideoHeight =  mIntent.getStringExtra("height");
        mVideoDurationTime =  getVideoTotalTime(mPath);
    }

    private void initControls(){
        id_sv_preview.getHolder().addCallback(mCallback);
        id_sv_preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        id_sv_preview.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // Shows only the part after the last '/'; with no '/', lastIndexOf gives -1 and the whole
        // path is shown.
        String s = mPath.substring(mPath.lastIndexOf("/")+1, mPath.length());
        id_tv_name.setText(s);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        // The seek bar works in whole seconds, e.g. 80000 ms gives a maximum of 80.
        mSeekBar.setMax(mVideoDurationTime/1000);
        id_tv_current_time.setText("00:00");
        id_tv_total_time.setText(getVideoTime(mVideoDurationTime));

    }

    @OnClick({R.id.id_img_switch,R.id.id_back_btn,R.id.id_sv_preview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_sv_preview:
                if(id_title_layout.getVisibility() == View.VISIBLE){
                    isShowMenu(false);
                }else {
                    isShowMenu(true);
                }
                break;
            case R.id.id_img_switch:
                // The icon shows the action the button will take next, play while paused and stop
                // while playing; PlayorStop sends the same pause command either way.
                mPause = !mPause;
                if(mPause){
                    id_img_switch.setBackgroundResource(R.drawable.music_item_play);
                }else {
                    id_img_switch.setBackgroundResource(R.drawable.music_item_stop);
                }
                PlayorStop();
                break;
            case R.id.id_back_btn:
                finish();
                break;
        }
    }

    private void isShowMenu(boolean isShow){
        if(isShow){
            id_title_layout.setVisibility(View.VISIBLE);
            id_bottom_layout.setVisibility(View.VISIBLE);
            id_switch_layout.setVisibility(View.VISIBLE);
        }else {
            id_title_layout.setVisibility(View.GONE);
            id_bottom_layout.setVisibility(View.GONE);
            id_switch_layout.setVisibility(View.GONE);
        }
    }

    private void initSocketMrg(String ip,int port){
        try {
            // The null check keeps to a single stream thread. releaseSocketMrg sets the field to
            // null so the next surfaceCreated builds a new one, since a Thread can be started only
            // once.
            if(mSocketMrg == null) {
                mSocketMrg = new socketMrg(ip,port,1);
                mSocketMrg.setH264DataListener(this);
                mSocketMrg.startStream();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private void releaseSocketMrg(){
        try {
            if(mSocketMrg != null){
                mSocketMrg.stopStream();
                mSocketMrg.setH264DataListener(null);
                mSocketMrg = null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            mSocketMrg = null;
        }
    }

    /**
     * Returns true when a decoder already exists or was just set up, and false when
     * initVideoDecoder throws IOException.
     */
    private boolean initH264Decode(Surface surface,int width,int height){
        try {
            if(mH264Decode == null){
                mH264Decode = new H264Decode();
                mH264Decode.initVideoDecoder(surface,width,height);
            }
            return true;
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    private void releaseH264Decode(){
        if(mH264Decode != null){
            mH264Decode.releaseVideoDecode();
            mH264Decode = null;
        }
    }

    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurface = holder.getSurface();
            if(mRecordQueue == null) {
                mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
            }
            // The decoder is created before the socket, so the first frame delivered to h264Data
            // has a decoder to feed.
            initH264Decode(mSurface,Integer.parseInt(mVideoWidth),Integer.parseInt(mVideoHeight));
            initSocketMrg(AVAPIs.getInstance().IOCTL_GET_DeviceIp(),PORT);//本地设备ip 和 端口
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The stream is stopped before the decoder that h264Data feeds is released.
            if(mRecordQueue != null){
                mRecordQueue.clear();
                mRecordQueue = null;
            }
            releaseSocketMrg();
            releaseH264Decode();

            mSurface = null;
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the user lets go, not on every progress change; progress is in
            // seconds.
            int progress = seekBar.getProgress();
            seekVideo(progress);
        }
    };

    /**
     * Timestamp of the latest frame, read little-endian from header bytes 16 to 23 through the
     * reused 8-byte p_pts_buf; the code treats it as milliseconds.
     */
    long p_pts = 0L;
    byte[] p_pts_buf = new byte[8];

    /**
     * Timestamp at which the time label was last updated; 0 means not yet set, and the first
     * frame's timestamp replaces it.
     */
    long tempPts = 0L;

    @Override
    public void h264Data(byte[] data, int len,boolean isRecord,byte[] header) {
        // Runs on the socketMrg thread, not the UI thread, so view updates go through
        // runOnUiThread.
        if(data == null){
            return;
        }
        int iframe_Type = header[25] & 0xFF;//判断是 I 帧 还是 P帧
        System.arraycopy(header, 16, p_pts_buf, 0, 8);
        p_pts = bytes2Long(p_pts_buf);

        // 7 = sps pps
        if(iframe_Type != 7) {
            // Frames of header type 7 are not passed to the decoder; every other frame is decoded
            // synchronously on this thread.
            mH264Decode.startVideoDecode(data, len);
        }

        LogUtil.d("p_pts:" + p_pts +","+ header.length);

        // restart the reference when p_pts falls below tempPts
        if(tempPts == 0L){
            tempPts = p_pts;
        }
        // Compared in whole seconds, e.g. tempPts 30500 and p_pts 12200 give 30 > 12, so tempPts
        // becomes 12200.
        long lastCurPts = tempPts/1000;
        long lastPts = p_pts/1000;
        if(lastCurPts > lastPts){
            tempPts = p_pts;
        }

        // The UI changes at most once per second of stream time. tempPts 4900 and p_pts 5050 give
        // 4 < 5, so the label and seek bar update and tempPts becomes 5050; a following 5200 gives
        // 5 < 5, which is false, and is skipped.
        if(tempPts/1000 < p_pts/1000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // p_pts is read when the Runnable runs, so it may already hold a later frame's
                    // timestamp.
                    String time = msToMinutes(p_pts);
                    LogUtil.d("current:" + time);
                    id_tv_current_time.setText(time);
                    mSeekBar.setProgress((int)p_pts/1000);
                }
            });
            tempPts = p_pts;
        }
    }

    /**
     * Takes the file name after the last '/', cuts from just after the first '_' at index 1 or
     * later up to the first '.', and splits that on '_' into a start and an end token. In each
     * token, the characters from index 10 to two before the end are minutes, and those from index
     * 12 to the end are seconds. Start 05:50 and end 07:10 borrow a minute to give 06:70, so the
     * span is (6-5)*60+20 = 80 s, returned as 80000. A name that does not fit throws from
     * substring or parseInt.
     */
    private int getVideoTotalTime(String path) {
        String sub_path = path.substring(path.lastIndexOf("/") + 1, path.length());
        String time = sub_path.substring(sub_path.indexOf('_',1)+1,sub_path.indexOf("."));
        String[] time_start_end_arr = time.split("_");
        int minutes = Integer.parseInt(time_start_end_arr[0].substring(10, time_start_end_arr[0].length() - 2));
        int seconds = Integer.parseInt(time_start_end_arr[0].substring(12, time_start_end_arr[0].length()));
        int end_minutes = Integer.parseInt(time_start_end_arr[1].substring(10, time_start_end_arr[1].length() - 2));
        int end_seconds = Integer.parseInt(time_start_end_arr[1].substring(12, time_start_end_arr[1].length()));
        if(end_seconds < seconds){
            end_seconds += 60;
            end_minutes--;
        }
        // An end minute below the start minute adds 60, covering one wrap past the hour.
        if(end_minutes < minutes){
            end_minutes +=60;
        }
        long span_time = ((end_minutes-minutes)*60) + (end_seconds-seconds);
        span_time *= 1000;

        return (int)span_time;
    }

    private String getVideoTime(long time) {
        // Formats milliseconds as mm:ss in UTC, so no time-zone offset is added; minutes are
        // counted within the hour, so 3720000 ms shows as 02:00.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(time);
    }

    public byte[] byteMerger(byte[] bt1, byte[] bt2){
        // Returns a new array holding bt1 followed by bt2, e.g. {1,2} and {3} give {1,2,3}.
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /** 将byte[]数组转换成long类型 **/
    public long bytes2Long(byte[] byteNum) {
        // Reads byteNum[0..7] little-endian. The loop starts at index 7 and shifts it up as lower
        // bytes are ORed in, so {1,0,0,0,0,0,0,0} gives 1 and {0,1,0,0,0,0,0,0} gives 256; the
        // array needs at least 8 bytes.
        long num = 0;
        for (int ix = 8; ix >0; --ix) {
            num <<= 8;
            num |= (byteNum[ix-1] & 0xff);
        }
        return num;
    }

    /** 将毫秒转成分钟 **/
    public static String msToMinutes(long ms ){
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // Fixing the formatter to UTC keeps a millisecond count from being shifted by the device
        // time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(ms));
    }

    private byte[] getBytesInt(int value) {
        // Packs value into 4 bytes, least significant first, e.g. 0x01020304 gives {4,3,2,1}; this
        // is the same order that ByteToInt in socketMrg reads.
        byte[] src = new byte[4];
        src[0] = (byte) ((value & 0xFF));
        src[1] = (byte) ((value >> 8 & 0xFF));
        src[2] = (byte) ((value >> 16 & 0xFF));
        src[3] = (byte) ((value >> 24 & 0xFF));
        return src;
    }

    private void seekVideo(final int progress) {
        // The wait dialog stays up until the worker thread posts back to the UI thread.
        WaitDialog.show(this,getString(R.string.loading));
        ThreadPool.execute(new Runnable() {

            boolean isSuccess;

            @Override
            public void run() {
                String result;
                // Up to five tries; without an answer the seek counts as failed.
                for (int count = 0; count < 5; count++) {
                    // The request text is the recording path, then ':', then the target second.
                    AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_PLAYBACK_SEEK, mPath+":"+progress, 0);
                    SystemClock.sleep(200);
                    result = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_PLAYBACK_SEEK);
                    // Reply "8" counts as success and "9" ends the retries at once as a failure;
                    // any other reply, empty included, is retried after another 200 ms wait, so
                    // five unanswered tries take at least one second.
                    if (!TextUtils.isEmpty(result) && result.equals("8")) {
                        isSuccess = true;
                        break;
                    }
                    if (!TextUtils.isEmpty(result) && result.equals("9")) {
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if(!isSuccess){
                            showToast(getString(R.string.live_req_failed));
                        }else {
                            // The recorder plays on from the seek point.
                            mPause = false;
                            id_img_switch.setBackgroundResource(R.drawable.music_item_stop);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and fullscreen are set before super.onCreate, because
        // requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void PlayorStop() {
        // Runs off the UI thread because it sleeps 300 ms between sending the pause command and
        // reading the reply, which is not checked.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_PLAYBACK_PAUSE, "", 0);
                SystemClock.sleep(300);
                AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_PLAYBACK_PAUSE);
            }
        });
    }

}
