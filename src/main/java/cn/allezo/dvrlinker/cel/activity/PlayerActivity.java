/*
 * Plays a list of video files, passed in the starting Intent, in a VideoView with a
 * MediaController, beginning at a given position. initView reads the list and the index first,
 * then wires the buttons, sets the title and loads the current file. The controller's next and
 * previous buttons move mPosition within the list bounds and load that file. A load only sets the
 * URI; playback starts from the beginning in onPrepared once the player is ready. The right button
 * is hidden, but it is given a listener that shares the current file.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.bean.FileBean;

import java.util.List;

public class PlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * These view fields have no access modifier, so the binding class in the same package can
     * assign them.
     */
    VideoView        id_vv_video;
    TextView         id_tv_title;
    Button           id_btn_left, id_btn_right;
    /**
     * mItems comes from the "data" extra and mPosition indexes into it; the navigation listeners,
     * the title and share all read mItems at mPosition.
     */
    private List<FileBean> mItems;
    private int            mPosition;
    private MediaController mediaController;

    private View.OnClickListener mNextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // At the last index it only shows a toast, so mPosition never goes past size - 1; for
            // example, with 3 items at position 2 nothing is loaded.
            if (mPosition == mItems.size() - 1) {
                showToast(getString(R.string.album_last_file));
                return;
            }
            mPosition++;
            loadVideo(mItems.get(mPosition).filepath);
            // Navigation sets the raw file name as the title, not the timestamp form that setTitle
            // builds.
            id_tv_title.setText(mItems.get(mPosition).name);
        }
    };
    private View.OnClickListener mPrevListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The bottom bound mirrors the next button: at index 0 it shows a toast and does not
            // move.
            if (mPosition == 0) {
                showToast(getString(R.string.album_first_file));
                return;
            }
            mPosition--;
            loadVideo(mItems.get(mPosition).filepath);
            id_tv_title.setText(mItems.get(mPosition).name);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void initView() {
        // initData must run first because initControls reads mItems at mPosition.
        initData();
        initControls();
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            // The position defaults to 0 when the extra is absent.
            mPosition = intent.getIntExtra("position", 0);
            mItems = (List<FileBean>) intent.getSerializableExtra("data");
        }
        LogUtil.d("name:" + mItems.get(mPosition).name.length());
    }

    public void initControls() {
        //隐藏右边按钮
        id_btn_right.setVisibility(View.GONE);
        //设置分享按钮
        id_btn_right.setText(R.string.share);
        id_btn_right.setGravity(Gravity.RIGHT);
        id_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "file://" + mItems.get(mPosition).filepath;
                share(url);
            }
        });
        //播放控制器
        mediaController = new MediaController(this);
        id_vv_video.setMediaController(mediaController);
        id_vv_video.setOnCompletionListener(this);
        id_vv_video.setOnPreparedListener(this);
        id_vv_video.setOnErrorListener(this);
        // The argument order is next then previous.
        mediaController.setPrevNextListeners(mNextListener,mPrevListener);
        //设置标题
        setTitle();
        //加载视频
        loadVideo(mItems.get(mPosition).filepath);
        //返回键
        id_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setTitle() {

        String name = mItems.get(mPosition).name;
        // Only names that contain "ch0_" and are exactly 37 characters long are reformatted; for
        // any other name the title is left unchanged. The first 14 characters after the first
        // underscore are split 4-2-2-2-2-2, so a token starting "12345678901234" becomes
        // "1234-56-78 90:12:34".
        if (name.contains("ch0_") && name.length() == 37) {
            StringBuilder builder = new StringBuilder();
            builder.append(name.split("_")[1]);

            String result = String.format("%s-%s-%s %s:%s:%s",
                    builder.substring(0, 4), builder.substring(4, 6), builder.substring(6, 8),
                    builder.substring(8, 10), builder.substring(10, 12), builder.substring(12, 14));
            id_tv_title.setText(result);
        }
    }

    private void loadVideo(String filepath) {
        // The path is parsed as given, without adding a scheme, unlike share. setVideoURI starts
        // preparing the video, and onPrepared is called when the player is ready.
        Uri uri = Uri.parse(filepath);
        try {
            id_vv_video.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //视频装载完成，播放
        mp.seekTo(0);
        mp.start();

    }

    /**
     * 分享文件到第三方工具
     *
     * @param url 文件路径
     */
    private void share(String url) {
        // ACTION_SEND with EXTRA_STREAM passes the file URI to whichever app the user picks.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*"); // 分享视频
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        // The chooser is given an empty title.
        startActivity(Intent.createChooser(intent, ""));
    }
}
