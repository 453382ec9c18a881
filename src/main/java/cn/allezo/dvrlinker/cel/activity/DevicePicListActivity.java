/*
 * Shows a device's stored pictures as a paged, sticky-header grid and lets the user download one.
 * Each refresh or load-more runs RequestData on ThreadPool, which asks the device for page mPage
 * over AVAPIs and parses the reply into FileBean items; the result is applied to mSrc and the
 * adapter back on the UI thread. A tap opens the full-size viewer, or, in edit mode, toggles the
 * single selected picture. Download confirms, fetches the picture over HTTP with a progress
 * dialog, then moves it into the local picture folder and re-marks present files. mSrc, mPage,
 * mAdapter and isEditorModel are shared by all these paths.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.adapter.AlbumAdapter;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.ThreadPool;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import cn.allezo.dvrlinker.cel.utils.DownloadUtil;
import cn.allezo.dvrlinker.device.tool.AVAPIs;

import com.kongzue.dialog.v2.SelectDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DevicePicListActivity extends BaseActivity {

    Button id_btn_left;
    TextView id_tv_title;
    Button id_btn_right;
    StickyGridHeadersGridView id_head_GridView;
    SmartRefreshLayout smartRefreshLayout;
    Button id_menu_download;
    RelativeLayout id_bottom_menu;

    private Context mContext;
    private boolean isEditorModel;
    private ArrayList<FileBean> mSrc = new ArrayList<>();
    private AlbumAdapter mAdapter;
    /**
     * 1-based page number sent to the device; load-more advances it only once an adapter exists.
     */
    private int mPage = 1;
    /**
     * Running sum of the per-page counts parsed from the device's replies, and the total taken
     * from the latest one.
     */
    private int mCurrentNum = 0;
    private int mTotalNum = 0;
    /**
     * Set when a reply holds a ':' entry but no "jpg", before any pictures are parsed.
     */
    private boolean mNoFiles;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_pic_file;
    }

    @Override
    protected void initView() {
        mContext = this;
        initControls();
        // Triggers the refresh listener below, which loads the first page.
        smartRefreshLayout.autoRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initControls() {
        id_tv_title.setText(R.string.pic_list);
        id_btn_right.setVisibility(View.VISIBLE);
        id_btn_right.setCompoundDrawables(null, null, null, null);
        id_btn_right.setText(R.string.download);
        id_btn_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first page, or an empty list, is fetched again. After paging, a
                        // pull just ends the animation so loaded pages are not replaced. mSrc is
                        // reassigned on the UI thread.
                        final ArrayList<FileBean> fileBeen;
                        if (mPage == 1 || mSrc.size() == 0) {
                            fileBeen = RequestData();
                        } else {
                            smartRefreshLayout.finishRefresh(200);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty reply leaves the previous list and adapter (or none) in
                                // place.
                                if (fileBeen.size() != 0) {
                                    mSrc = fileBeen;
                                    mAdapter = new AlbumAdapter(mContext, mSrc);
                                    id_head_GridView.setAdapter(mAdapter);
                                }
                                smartRefreshLayout.finishRefresh(200);
                            }
                        });
                    }
                });
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Before any page has produced an adapter the page stays put, so this request
                // repeats page 1.
                if (mAdapter != null) {
                    mPage += 1;
                }
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<FileBean> fileBeen = RequestData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Results are appended to the shared list; an empty page adds
                                // nothing but still ends the load animation.
                                if (mAdapter != null && fileBeen != null) {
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

        id_head_GridView.setOnItemClickListener(new PicOnItemOnClick());
    }

    /**
     * Edit mode: a picture already on the phone can't be selected. Otherwise the viewer gets the
     * whole list plus the tapped index.
     */
    class PicOnItemOnClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isEditorModel) {
                if (mSrc.get(position).isExist) {
                    showToast(getString(R.string.play_is_download_file_exists));
                    return;
                }
                // Clearing every selection before toggling keeps at most one picture selected;
                // a tap on the selected one clears it.
                boolean wasSelected = mSrc.get(position).isSelect;
                initSelect();
                AlbumAdapter.ViewHolder holder = (AlbumAdapter.ViewHolder) view.getTag();
                if (wasSelected) {
                    holder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_normal);
                    holder.id_img_icon.setColorFilter(null);
                    mSrc.get(position).isSelect = false;
                } else {
                    holder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_selector);
                    // Dims the selected thumbnail with a translucent dark overlay.
                    holder.id_img_icon.setColorFilter(Color.parseColor("#77000000"));
                    mSrc.get(position).isSelect = true;
                }

                // The download button turns orange only while a not-yet-downloaded picture is
                // selected.
                if (!haveChoice()) {
                    selectDownloadBtnMenu(false);
                } else {
                    selectDownloadBtnMenu(true);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putSerializable("data", mSrc);
                startActivity(VeryBigImageActivity.class, bundle);
            }
        }
    }

    /**
     * Requires mAdapter, which exists here because edit-mode taps only happen on a populated grid.
     */
    private void initSelect() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.id_btn_left:
                finish();
                break;
            // Toggling edit mode always starts with no selection and a greyed download button.
            case R.id.id_btn_right:
                selectDownloadBtnMenu(false);
                cleanSelect();
                isEditorModel = !isEditorModel;
                editorControl(isEditorModel);
                break;
            case R.id.id_menu_download:
                // The confirmation appears only when a selected picture is not already present;
                // otherwise a prompt asks for a selection.
                if (haveChoice()) {
                    SelectDialog.show(this, getString(R.string.mine_prompt), getString(R.string.downloading_video_mobile_phones), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCanCancel(true);
                } else {
                    showToast(getString(R.string.please_select_file));
                }
                break;
        }
    }

    /**
     * The title reads the field while the rest reads the parameter; callers pass the field, so
     * they agree. Refresh and load-more are off in edit mode so the list isn't replaced during
     * selection. Before any picture was loaded there is no adapter to switch.
     */
    private void editorControl(boolean isEditorModel) {
        id_btn_right.setText(getString(this.isEditorModel ? R.string.cancel : R.string.download));
        id_bottom_menu.setVisibility(isEditorModel ? View.VISIBLE : View.GONE);
        if (mAdapter != null) mAdapter.editModel(isEditorModel);
        smartRefreshLayout.setEnableRefresh(!isEditorModel);
        smartRefreshLayout.setEnableLoadMore(!isEditorModel);
    }


    /**
     * Sends NET_PIC_LIST with the current page, waits 300 ms and reads the reply, up to four
     * attempts (i = 0..3). A reply containing "jpg" or a ':' ends the retries. Only a reply
     * containing "jpg" (any case) is parsed: it is split on ';', and entries containing lowercase
     * "jpg" become items while ':' entries update the counters. Any exception returns the items
     * parsed so far.
     */
    private ArrayList<FileBean> RequestData() {
        String recvRet = "";
        FileBean ef;
        ArrayList<FileBean> datas = new ArrayList<>();
        try {
            for (int i = 0; i <= 3; i++) {
                AVAPIs.getInstance().avSendIOCtrl(0, AVAPIs.NET_PIC_LIST, mPage + "", 0);
                Thread.sleep(300);
                recvRet = AVAPIs.getInstance().avRecvIOCtrl(0, AVAPIs.NET_PIC_LIST);
                LogUtil.e("recvRet=" + recvRet);
                if (!TextUtils.isEmpty(recvRet) && recvRet.toLowerCase().contains("jpg")) {
                    break;
                } else if (!TextUtils.isEmpty(recvRet) && recvRet.contains(":")) {
                    Integer.parseInt(recvRet.substring(recvRet.indexOf(":") + 1, recvRet.lastIndexOf(":")));
                    mNoFiles = true;
                    break;
                }
                if (i > 3) {
                    break;
                }
            }

            if (TextUtils.isEmpty(recvRet) || !recvRet.toLowerCase().contains("jpg")) {
                return datas;
            }
            String picList[] = recvRet.split(";");
            for (int i = 0; i < picList.length; i++) {
                String filePath = picList[i];
                if (filePath.contains("jpg")) {
                    // The item name is the text after the last '/', and the URL points at the
                    // device's HTTP server on port 9000 with the entry's path.
                    String cam_name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    String url = "http://" + AVAPIs.getInstance().IOCTL_GET_DeviceIp() + ":9000/" + filePath;
                    LogUtil.d("cam_name:" + cam_name);
                    // Name characters 0-3, 4-5 and 6-7 give the year-month-day date, and 8-13 give
                    // HH:mm:ss. A name shorter than 14 characters throws, ending the parse with
                    // the items collected so far.
                    String year = cam_name.substring(0, 4);
                    String month = cam_name.substring(4, 6);
                    String day = cam_name.substring(6, 8);
                    String time = cam_name.substring(8, 10) + ":" + cam_name.substring(10, 12) + ":" + cam_name.substring(12, 14);
                    String date = year + "-" + month + "-" + day;
                    ef = new FileBean();
                    if (checkFileExists(cam_name)) {
                        ef.isExist = true;
                    } else {
                        ef.isExist = false;
                    }
                    ef.date = date;
                    ef.fileTime = time;
                    ef.iconPath = url;
                    ef.filepath = url;
                    ef.name = cam_name;
                    datas.add(ef);
                } else if (picList[i].contains(":")) {
                    int currentNumTemp = Integer.parseInt(picList[i].substring(picList[i].indexOf(":") + 1, picList[i].lastIndexOf(":")));
                    mCurrentNum += currentNumTemp;
                    mTotalNum = Integer.parseInt(picList[i].substring(picList[i].lastIndexOf(":") + 1, picList[i].length()));
                }
            }
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Matches by containment: the remote name counts as present if it contains any local file's
     * name. A missing or empty picture folder gives false.
     */
    private boolean checkFileExists(String fileName) {
        boolean exist = false;
        File[] localFiles = new File(FileUtil.PicFilePath()).listFiles();
        if (localFiles == null || localFiles.length == 0) {
            return exist;
        }
        for (int i = 0; i < localFiles.length; i++) {
            if (fileName.contains(localFiles[i].getName())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Only sets isExist to true and never clears it, so it is used after downloads to add newly
     * present files. It does nothing for a missing or empty folder, or a null or empty list.
     */
    public void checkFileExists(ArrayList<FileBean> checkFileList) {
        File[] localFiles = new File(FileUtil.PicFilePath()).listFiles();
        if (localFiles == null || localFiles.length == 0 || checkFileList == null || checkFileList.size() == 0) {
            return;
        }
        for (int i = 0; i < checkFileList.size(); i++) {
            for (int j = 0; j < localFiles.length; j++) {
                if (checkFileList.get(i).name.contains(localFiles[j].getName())) {
                    checkFileList.get(i).isExist = true;
                    break;
                }
            }
        }
    }

    private void cleanSelect() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = false;
        }
    }

    /**
     * True only when the list is non-empty and every item is selected; an empty list gives false.
     */
    private boolean checkAll() {
        boolean isSelectAll = false;
        for (int i = 0; i < mSrc.size(); i++) {
            if (!mSrc.get(i).isSelect) {
                isSelectAll = false;
                break;
            }
            isSelectAll = true;
        }
        return isSelectAll;
    }


    /**
     * Selected pictures that already exist locally do not count, matching what download() will
     * fetch.
     */
    private boolean haveChoice() {
        boolean have = false;
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect && !mSrc.get(i).isExist) {
                have = true;
                break;
            }
        }
        return have;
    }

    private void selectDownloadBtnMenu(boolean select) {
        id_menu_download.setTextColor(select ? getResources().getColor(R.color.colorOrange) : getResources().getColor(R.color.colorGrayBright));
    }

    /**
     * Queues the file path of each selected picture that is not yet present. Edit mode is then
     * left and existence flags refreshed on the UI thread.
     */
    private void download() {
        List<String> downloadList = new ArrayList<>();
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect && !mSrc.get(i).isExist) {
                downloadList.add(mSrc.get(i).filepath);
            }
        }

        for (int i = 0; i < downloadList.size(); i++) {
            String url = downloadList.get(i);
            // The file name keeps its leading '/', so dir + fileName below forms a path without an
            // extra separator.
            String fileName = url.substring(url.lastIndexOf("/"), url.length());
            downFile(url, FileUtil.getDownLoadDir(), fileName);
        }
        isEditorModel = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkFileExists(mSrc);
                editorControl(isEditorModel);
            }
        });
    }

    /**
     * Each call builds a new progress dialog in the shared field, scaled 0 to 100. Back can't
     * dismiss it; only the Cancel button does, by calling DownloadUtil.cancel(), which leads to
     * the cancel callback. Every end state dismisses the dialog and shows a success or failure
     * toast.
     */
    private void downFile(String url, final String dir, final String fileName) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.mine_prompt));
        progressDialog.setMessage(getString(R.string.downloading_video_mobile_phones));
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadUtil.cancel();
            }
        });

        progressDialog.show();
        DownloadUtil.get().download(url, dir, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                downloadComplete(true);
                // The file is taken from the download directory into the picture folder under the
                // same name, so checkFileExists can find it there.
                FileUtil.removeFile(dir + fileName, FileUtil.PicFilePath() + fileName);
                // Now that the picture is in place, the list marks it present.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkFileExists(mSrc);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
            }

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
     * Wrapped in runOnUiThread so the download callbacks can call it from any thread.
     */
    private void downloadComplete(final boolean issuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(issuccess ? R.string.download_successful : R.string.download_failure));
            }
        });
    }

    private String getFileName(String url) {
        String temp = url.substring(url.lastIndexOf('/') + 1);
        if (null == temp || "".equals(temp.trim())) {
            temp = "tmp";
        }
        return temp;
    }
}
