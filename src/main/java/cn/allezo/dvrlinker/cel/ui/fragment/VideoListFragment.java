/*
 * Lists the video files held on the connected device, grouped into date sections in a
 * sticky-header grid, and lets the user play or download them. A pull-to-refresh fetches the first
 * page and load-more fetches later pages: RequestData asks the device over AVAPIs on a pool
 * thread, and the results reach mSrc and the adapter on the UI thread. An EventBus event switches
 * edit mode, in which one file not yet stored locally can be chosen and downloaded over HTTP
 * behind a progress dialog. A separate thread repeats a close-service command every five seconds
 * once a download starts. Outside edit mode, a tap asks the device for stream info and opens
 * playback.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.activity.BackPlayActivity;
import cn.allezo.dvrlinker.cel.adapter.AlbumAdapter;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import cn.allezo.dvrlinker.cel.utils.DownloadUtil;
import cn.allezo.dvrlinker.cel.utils.EditorAction;
import cn.allezo.dvrlinker.cel.utils.Event;
import cn.allezo.dvrlinker.cel.utils.ThreadSleepUtils;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.WaitDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 获取视频文件列表
 */
public class VideoListFragment extends BaseFragment {

    /**
     * Argument key under which getInstance stores the position that initView reads back as
     * category.
     */
    private static final String EXTRA_CONTENT = "content";
    StickyGridHeadersGridView id_head_GridView;
    SmartRefreshLayout smartRefreshLayout;
    RelativeLayout id_bottom_menu;
    Button id_menu_download;

    /**
     * Backing list shared with the adapter: a refresh replaces it and a load-more appends to it,
     * both on the UI thread, so the adapter must be rebuilt or notified after each change.
     */
    private List<FileBean> mSrc = new ArrayList<>();
    /**
     * Static, so the next section number is shared by every instance in the process, while
     * sectionMap below belongs to one fragment.
     */
    private static int section = 1;
    /**
     * Maps a date string to the section number it was first given, so files with the same date on
     * later pages land under the same header.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();
    /**
     * One-based page number sent to the device; only load-more increments it.
     */
    private int mPage = 1;
    private AlbumAdapter mAdapter;
    private Context mContext;
    /**
     * Running sum of the middle field of each counter entry, plus the last such field, as parsed
     * in RequestData.
     */
    private int mCurrentNum;
    private int mTotalNum;
    /**
     * Set when a reply carried a counter entry but no mp4 entry.
     */
    private boolean mNoFiles;
    /**
     * Non-null while the periodic close-service thread runs; startCloseServiceThread and
     * stopCloseServiceThread keep it to at most one thread.
     */
    private CloseDeviceServiceThread mCloseDeviceServiceThread;
    /**
     * Written by the EventBus handler and by download, and read on pool threads by both list
     * listeners.
     */
    private boolean isEditorModel;
    /**
     * Dialog of the most recent download; the download callbacks dismiss it and clear it.
     */
    private ProgressDialog progressDialog;
    /**
     * 0 selects the normal video list and local video folder; any other value selects the G-sensor
     * list and the lock folder.
     */
    private int category;

    /**
     * The position becomes the fragment's category once initView reads the argument.
     */
    public static VideoListFragment getInstance( int position) {

        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENT, position);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        mContext = getContext();

        // Read before cleanDownLoadFile and before any request, since both file checks and
        // RequestData branch on it.
        category = getArguments().getInt(EXTRA_CONTENT);

        // Empties the download folder, which downFile uses as a staging place before each file is
        // handed to the video or lock folder.
        cleanDownLoadFile();
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {

                // The device exchange sleeps between send and receive, so it runs off the UI
                // thread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh in edit mode would replace the items whose selection is being
                        // edited, so it only ends the spinner.
                        if(isEditorModel){
                            smartRefreshLayout.finishRefresh(200);
                            return;
                        }
                        // Once paging has moved past the first page and items exist, a
                        // pull-to-refresh reloads nothing; it runs only on the first load or while
                        // the list is still empty.
                        if(mPage != 1 && mSrc.size() != 0) {
                            smartRefreshLayout.finishRefresh(200);
                            return;
                        }

                        // The request runs on the pool thread and the list and grid are updated on
                        // the UI thread. They are replaced only when the reply held files, so an
                        // empty reply leaves the previous list and adapter in place.
                        final ArrayList<FileBean> fileBeen = RequestData(category);
                        if(getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(fileBeen.size() !=0) {
                                    mSrc = fileBeen;
                                    mAdapter = new AlbumAdapter(mContext,mSrc);
                                    id_head_GridView.setAdapter(mAdapter);
                                }
                                smartRefreshLayout.finishRefresh(200);
                            }
                        });

                    }
                });

            }
        });

        // Appends the next page. mPage advances only when an adapter exists, that is, after a
        // first refresh returned files.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore( final RefreshLayout refreshlayout) {
                ThreadPool.execute(new Runnable() {
                    // Kept as a field of the Runnable so the UI-thread Runnable below can read the
                    // result without a final local.
                    ArrayList<FileBean> fileBeen = null;
                    @Override
                    public void run() {
                        if(isEditorModel){
                            smartRefreshLayout.finishLoadMore(200);
                            return;
                        }
                        if(mAdapter != null){
                            mPage= mPage+1;
                            // Maps category to the request type: 0 stays 0 and any other category
                            // becomes 1.
                            if(category==0){
                                fileBeen = RequestData(0);
                            }else{
                                fileBeen = RequestData(1);
                            }
                        }
                        if(getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result means no request was made because there was no
                                // adapter; an empty result appends nothing.
                                if(mAdapter!=null && fileBeen != null) {
                                    mSrc.addAll(fileBeen);
                                    mAdapter.notifyDataSetChanged();
                                }
                                smartRefreshLayout.finishLoadMore(200);
                            }
                        });

                    }
                });
            }
        });


        // A tap either toggles selection in edit mode or opens playback.
        id_head_GridView.setOnItemClickListener(new FileListOnItemClick());
    }
    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws on a second register for the same subscriber, so registration is guarded
        // and paired with the unregister in onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the download button is handled. A download needs at least one item that is selected and
     * not yet present locally; Cancel in the dialog does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId())
        {
            case R.id.id_menu_download:
                if(haveChoice()){
                    SelectDialog.show(getContext(),getString(R.string.mine_prompt),getString(R.string.downloading_video_mobile_phones),getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The keep-alive thread is started before download so the
                                    // close-service command repeats while files transfer.
                                    startCloseServiceThread();
                                    download();
                                }
                            },getString(R.string.cancel),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }

                    ).setCanCancel(true);
                }else{
                    showToast(getString(R.string.please_select_file));
                }

                break;
        }
    }

    @Override
    protected void lazyFetchData() {

        // Starts the refresh animation, which fires the refresh listener and so performs the first
        // load.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * In EventBus 3 the default thread mode is POSTING, so this runs on the poster's thread
     * whatever its name says. Before any file was loaded there is no adapter to switch.
     */
    @Subscribe
    public void onEventMainThread(Event.EditorModelEvent content){
        // Selections are cleared on every mode change, so the download button is greyed right
        // after.
        initSelect();
        isEditorModel = content.mode;
        isShowBottomMenu(isEditorModel);
        if(mAdapter != null) mAdapter.editModel(isEditorModel);
        selectDownloadBtnMenu(false);
    }

    private void isShowBottomMenu(boolean isShow){
        id_bottom_menu.setVisibility(isShow?View.VISIBLE:View.GONE);

    }

    /**
     * Orange when something downloadable is selected, grey otherwise.
     */
    private void selectDownloadBtnMenu(boolean is) {
        id_menu_download.setTextColor(is?getResources().getColor(R.color.colorOrange):getResources().getColor(R.color.colorGrayBright));
    }

    /**
     * Resets every item's selection flag and redraws the grid if an adapter exists.
     */
    private void initSelect() {
        for(int i=0;i<mSrc.size();i++){
            mSrc.get(i).isSelect=false;
        }
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the device for page mPage of the list chosen by type and parses the reply into
     * FileBeans. It makes up to four attempts (s from 0 to 3), stopping early on a reply
     * containing "mp4" or one containing ':'. Each attempt sends, waits 200 ms and reads the
     * reply. It returns an empty list when no reply held "mp4".
     */
    private ArrayList<FileBean> RequestData(int type) {
        ArrayList<FileBean> fileBeen = new ArrayList<>();
        String recvRet = "";
        for(int s=0;s<=3;s++)
        {
            if(type == 0)
            {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.FILE_LIST, mPage+"", 0);
                ThreadSleepUtils.sleep(200);
                recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.FILE_LIST);
            }else {

                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.GSENSOR_VIDEO_FILE, mPage+"", 0);
                ThreadSleepUtils.sleep(200);
                recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.GSENSOR_VIDEO_FILE);

            }
            LogUtil.d("recvRet="+recvRet);
            // Any reply with "mp4" counts as a file list. A reply with ':' but no "mp4" marks the
            // page as having no files.
            if(!TextUtils.isEmpty(recvRet) && recvRet.contains("mp4"))
            {
                break;
            }else if(!TextUtils.isEmpty(recvRet) && recvRet.contains(":")){
                Integer.parseInt(recvRet.substring(recvRet.indexOf(":")+1,recvRet.lastIndexOf(":")));
                mNoFiles = true;
                break;
            }

        }
        if(!TextUtils.isEmpty(recvRet) && recvRet.contains("mp4")){
            // The reply is a ';'-separated list whose entries are either file paths containing
            // "mp4" or counter entries containing ':'.
            String[] split = recvRet.split(";");
            for(int i=0;i<split.length;i++){
                if(split[i].contains("mp4")){
                    String vpath = split[i];
                    // The date is the text between the first and the last '_' of the file name,
                    // and it must be at least 14 characters. Characters 0-3 give the year, 4-5 the
                    // month, 6-7 the day, 8-9 the hour, 10-11 the minute and 12-13 the second.
                    String fileName = vpath.substring(vpath.lastIndexOf('/') + 1, vpath.length());
                    String date = fileName.substring(fileName.indexOf("_") + 1, fileName.lastIndexOf("_"));

                    String year = date.substring(0,4);
                    String month = date.substring(4,6);
                    String day = date.substring(6,8);
                    String hour = date.substring(8,10);
                    String minute = date.substring(10,12);
                    String second = date.substring(12,14);

                    getVideoTotalTime(vpath);

                    String imgSrc ;
                    String videoSrc;
                    // Both URLs come from the device IP, port 9000 and the path without its
                    // extension: .jpg for the thumbnail and .mp4 for the video.
                    if(type == 0){
                        imgSrc = "http://"+AVAPIs.getInstance().IOCTL_GET_DeviceIp()+":9000"
                                +"/"+vpath.substring(0,vpath.lastIndexOf("."))+".jpg";
                        videoSrc = "http://"+AVAPIs.getInstance().IOCTL_GET_DeviceIp()+":9000"
                                +"/"+vpath.substring(0,vpath.lastIndexOf("."))+".mp4";
                        LogUtil.e("vpath="+videoSrc);
                    }else{
                        imgSrc = "http://"+AVAPIs.getInstance().IOCTL_GET_DeviceIp()+":9000"
                                +"/"+vpath.substring(0,vpath.lastIndexOf("."))+".jpg";
                        videoSrc = "http://"+AVAPIs.getInstance().IOCTL_GET_DeviceIp()+":9000"
                                +"/"+vpath.substring(0,vpath.lastIndexOf("."))+".mp4";
                    }

                    // isExist makes the item non-selectable in edit mode and is excluded from
                    // downloads.
                    FileBean fileBean = new FileBean();
                    if(checkFileExists(vpath)){
                        fileBean.isExist =true;
                    }else{
                        fileBean.isExist =false;
                    }
                    // name keeps the device-side path used for playback requests, while filepath
                    // holds the HTTP URL used for download.
                    fileBean.name = vpath;
                    fileBean.iconPath = imgSrc;
                    fileBean.filepath = videoSrc;
                    fileBean.date = year + "-" + month + "-" + day;
                    fileBean.fileTime = hour + ":" + minute + ":" + second;
                    fileBeen.add(fileBean);
                }else if(split[i].contains(":")){
                    // For a counter entry a:b:c, b is added to mCurrentNum and c replaces
                    // mTotalNum; for example "x:12:40" adds 12 and sets 40.
                    mCurrentNum += Integer.parseInt(split[i].substring(split[i].indexOf(":")+1,split[i].lastIndexOf(":")));
                    mTotalNum =  Integer.parseInt(split[i].substring(split[i].lastIndexOf(":")+1,split[i].length()));
                }
            }
            // Gives each file its header section: a date seen for the first time takes the next
            // static section number, and a known date reuses its stored number.
            ListIterator<FileBean> iterator = fileBeen.listIterator();
            while (iterator.hasNext()){
                FileBean next = iterator.next();
                String date = next.date;
                if(!sectionMap.containsKey(date)){
                    next.section = section;
                    sectionMap.put(date,section);
                    section++;
                }else{
                    next.section = sectionMap.get(date);
                }
            }
        }
        return fileBeen;
    }
    // 得到视频的总时间
    private int getVideoTotalTime(String videoPath){
        // Takes the name after the last '/', then the part from the first '_' at index 1 or later
        // up to the first '.', and splits it on '_' into a start stamp and an end stamp. With
        // 14-character stamps, characters 10-11 are minutes and 12-13 are seconds.
        String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        fileName = (fileName.substring(fileName.indexOf('_',1) + 1,fileName.indexOf(".")));
        String[] times = fileName.split("_");
        int startM = Integer.parseInt((times[0].substring(10,times[0].length()-2)));
        int startS = Integer.parseInt(times[0].substring(12,times[0].length()));
        int endM = Integer.parseInt((times[1].substring(10,times[1].length()-2)));
        int endS = Integer.parseInt(times[1].substring(12,times[1].length()));
        // Borrows a minute when seconds wrap and adds an hour of minutes when minutes wrap. For
        // example, start 58:50 and end 00:10 give endS 70 and endM -1, then endM 59, so
        // ((59-58)*60+(70-50))*1000 = 80000 ms.
        if(endS < startS){
            endS += 60;
            endM --;
        }
        if(endM < startM){
            endM += 60;
        }
        int alltime = ((endM - startM) * 60 + (endS - startS)) * 1000;

        return alltime;
    }

    // 检测文件是否存在
    public void checkFileExists(ArrayList<FileBean> remoteLists){
        // Sets isExist on each remote item whose device path contains the name of some file in the
        // category's local folder. It only sets the flag to true and never clears it.
        File dir;
        if(category == 0){
            dir = new File(FileUtil.getVidDir());
        }else{
            dir = new File(FileUtil.getLockDir());
        }
        File[] fs = dir.listFiles();
        if(fs != null && fs.length != 0 && remoteLists != null && remoteLists.size() != 0){
            for(int i=0;i<remoteLists.size();i++){
                for(int j=0;j<fs.length;j++){
                    if(remoteLists.get(i).name.contains(fs[j].getName())){
                        remoteLists.get(i).isExist = true;
                        break;
                    }
                }
            }
        }
    }
    /**
     * Single-path form of the same check: true when the path contains any local file name in the
     * category's folder, false when the folder is empty or cannot be listed.
     */
    private boolean checkFileExists(String remotePath){
        File dir;
        if(category == 0){
            dir = new File(FileUtil.getVidDir());
        }else{
            dir = new File(FileUtil.getLockDir());
        }
        File[] fs = dir.listFiles();
        if(fs!=null && fs.length != 0){
            for(int i=0;i<fs.length;i++){
                if(remotePath.contains(fs[i].getName())){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 编辑模式的控制
     * @param isEditorModel
     */
    private void editorControl(boolean isEditorModel){
        // Needs a non-null mAdapter. Beyond the bottom menu and adapter state, it also turns off
        // refresh and load-more while editing.
        id_bottom_menu.setVisibility(isEditorModel?View.VISIBLE:View.GONE);
        mAdapter.editModel(isEditorModel);
        smartRefreshLayout.setEnableRefresh(!isEditorModel);
        smartRefreshLayout.setEnableLoadMore(!isEditorModel);
    }


    /**
     * 是否有选择项
     */
    private boolean haveChoice() {
        // True when at least one item is selected and not already stored locally; those are the
        // only items download will fetch.
        boolean is = false;
        for(int i=0;i<mSrc.size();i++){
            if(mSrc.get(i).isSelect && !mSrc.get(i).isExist){
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * Collects the URLs of selected items that are not yet local and starts one download for each.
     * Edit mode is then left at once, without waiting for the transfers; the success callback
     * marks the files present later.
     */
    private void download() {
        List<String> id_src=new ArrayList<>();
        for(int i=0;i<mSrc.size();i++){
            if(mSrc.get(i).isSelect&&!mSrc.get(i).isExist){
                id_src.add(mSrc.get(i).filepath);
            }
        }
        for(int i=0;i<id_src.size();i++){
            String remotePath = id_src.get(i);
            // The name keeps its leading '/', so dir plus fileName forms a path without adding a
            // separator.
            final String fileName = remotePath.substring(remotePath.lastIndexOf("/"), remotePath.length());
            downFile(remotePath,FileUtil.getDownLoadDir(),fileName);
        }
        // Cleared here rather than through the EditorModelEvent, so the bottom menu and refresh
        // state are reset by editorControl directly.
        isEditorModel = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkFileExists((ArrayList<FileBean>) mSrc);
                editorControl(isEditorModel);
            }
        });

    }

    /**
     * Shows a 0-100 progress dialog that the back key and outside taps cannot dismiss; only its
     * Cancel button, through DownloadUtil.cancel, stops the transfer. Each call replaces
     * progressDialog, which the callbacks then dismiss.
     */
    private void downFile(String url, final String dir, final String fileName) {
        progressDialog = new ProgressDialog(mContext);                      //创建进度条对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //设置对话框风格
        progressDialog.setTitle(getString(R.string.download_prompt));                          //设置进度条标题
        progressDialog.setMessage(getString(R.string.downloading_video_mobile_phones));                      //设置提示内容
        progressDialog.setProgress(0);                                      //设置当前进度
        progressDialog.setMax(100);                                     //设置满值（最大值）
        progressDialog.setCancelable(false);                                //设置进度条不可用返回键和以外取消
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadUtil.cancel();
                    }
                });
        progressDialog.show();

        DownloadUtil.get().download(url, dir, fileName, new DownloadUtil.OnDownloadListener() {
            /**
             * 下载成功
             */
            @Override
            public void onDownloadSuccess(File file) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                downloadComplete(true);
                // Passes the staged file in the download folder together with a target path in the
                // video or lock folder chosen by category.
                FileUtil.removeFile(dir+fileName,
                        category == 0?FileUtil.VideoFilePath()+fileName:FileUtil.VideoLockFilePath()+fileName);
                // Now that the file is in place, the list marks it present.
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkFileExists((ArrayList<FileBean>) mSrc);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            /**
             * @param progress
             * 下载进度
             */
            @Override
            public void onDownloading(int progress) {
                // Progress may arrive after the dialog was dismissed and cleared, so the null and
                // showing checks skip those updates.
                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.setProgress(progress);
                }
            }

            /**
             * 下载异常
             */
            @Override
            public void onDownloadFailed(Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                downloadComplete(false);
            }

            @Override
            public void onCancelDownload() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                downloadComplete(false);
            }
        });
    }

    /**
     * 下载完成
     * @param issuccess
     */
    private void downloadComplete(final boolean issuccess) {
        // Download callbacks may come off the UI thread, so the toast and the editor notice are
        // posted to it, and nothing happens once the fragment is detached.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(issuccess? getString(R.string.download_successful):getString(R.string.download_failure));
                noticeActivity();
            }
        });
    }

    // 删除下载目录中的文件
    private void cleanDownLoadFile(){
        // Removes every file found in the download folder; a null or empty listing does nothing.
        File[] fileList = FileUtil.getFileList(FileUtil.getDownLoadDir());
        if(fileList!=null && fileList.length > 0){
            for(int i=0;i<fileList.length;i++){
                File file = new File(fileList[i].getPath());
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }

    // 下载文件间隔5S发送关闭APP设备端服务命令
    private void startCloseServiceThread(){
        // A second call while the thread runs starts nothing new, so repeated downloads share one
        // sender.
        if(mCloseDeviceServiceThread==null){
            mCloseDeviceServiceThread = new CloseDeviceServiceThread();
            mCloseDeviceServiceThread.start();
        }
    }

    /**
     * Interrupting wakes the thread from its sleep, which ends its loop. Clearing the field lets a
     * later download start a fresh thread.
     */
    private void stopCloseServiceThread(){
        if(mCloseDeviceServiceThread != null){
            mCloseDeviceServiceThread.interrupt();
            mCloseDeviceServiceThread = null;
        }
    }

    /**
     * Returns the text after the last '/', or "tmp" when that is blank; for example "a/b/" gives
     * "tmp".
     */
    private String getFileName(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
        if (fileName == null || "".equals(fileName.trim())) {
            fileName = "tmp";
        }
        return fileName;
    }

    /**
     * Asks the device whether the file at path can be streamed, making at most two attempts 200 ms
     * apart. A reply is accepted once it contains ','; its first three comma fields are state,
     * width and height. Playback opens only when state is "0"; with no usable reply, state stays
     * null and a failure toast is shown.
     */
    private void getFileInfo(final String path){
        WaitDialog.show(getActivity(),getString(R.string.open_to_file));
        ThreadPool.execute(new Runnable() {
            int count = 0;
            String recvRet;
            String state;
            String width ;
            String height;
            @Override
            public void run() {
                while (count<2){
                    count++;
                    AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_GET_VIDEO_STREAM, path, 0);
                    SystemClock.sleep(200);
                    recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_GET_VIDEO_STREAM);
                    if(!TextUtils.isEmpty(recvRet) && recvRet.contains(",")){
                        state = recvRet.split(",")[0];
                        width = recvRet.split(",")[1];
                        height = recvRet.split(",")[2];
                        break;
                    }
                }
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        if(!TextUtils.isEmpty(state) && state.equals("0")){
                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);
                            bundle.putString("width",width);
                            bundle.putString("height", height);
                            LogUtil.d("path:"+path);
                            startActivity(BackPlayActivity.class, bundle);
                        }else{
                            showToast(getString(R.string.open_file_fail));
                        }
                    }
                });
            }
        });

    }

    /**
     * Each round sends the close-service command, reads and discards its reply 200 ms later, then
     * waits five seconds. An interrupt during either sleep throws, the catch ends the thread, and
     * the loop condition stops it otherwise.
     */
    class CloseDeviceServiceThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                while(!currentThread().isInterrupted()){
                    // 发送关闭APP命令
                    AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_CLOSE_DEVICE_SERVICE, "", 0);
                    Thread.sleep(200);
                    AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_CLOSE_DEVICE_SERVICE);
                    // 间隔5S
                    Thread.sleep(5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class FileListOnItemClick implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Items already stored locally cannot be chosen; the toast explains why.
            if(isEditorModel){
                if(mSrc.get(position).isExist){
                    showToast(getString(R.string.play_is_download_file_exists));
                    return;
                }
                // All items are cleared first, so at most one file is chosen, and a tap on the
                // chosen one clears it. Files already downloaded cannot be chosen at all.
                boolean wasSelected = mSrc.get(position).isSelect;
                initSelect();
                // Only the tapped row's icons are redrawn here; other rows update from the notify
                // inside initSelect.
                AlbumAdapter.ViewHolder viewHolder = (AlbumAdapter.ViewHolder) view.getTag();
                if(wasSelected){

                    viewHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_normal);
                    viewHolder.id_img_icon.setColorFilter(null);
                    mSrc.get(position).isSelect = false;

                }else {
                    viewHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_selector);
                    viewHolder.id_img_icon.setColorFilter(Color.parseColor("#77000000"));
                    mSrc.get(position).isSelect = true;
                }
                if(!haveChoice()){
                    selectDownloadBtnMenu(false);
                }else{
                    selectDownloadBtnMenu(true);
                }
            }else{
                // Uses the device-side path, not the HTTP URL, for the stream request.
                getFileInfo(mSrc.get(position).name);
            }
        }



    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the five-second sender so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCloseServiceThread();
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    /**
     * Notifies through EditorAction after each download ends, whether it succeeded, failed or was
     * cancelled.
     */
    private void noticeActivity() {
        EditorAction.editorComplete();
    }
}
