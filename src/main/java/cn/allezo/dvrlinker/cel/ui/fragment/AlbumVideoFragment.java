/*
 * Shows the album files of one category in a sticky-header grid grouped by display date, with an
 * edit mode for selecting and deleting files. initView reads the category from the arguments, and
 * refreshData loads the list, sorts it newest first, gives each date a section number and builds
 * the adapter. An editor-mode event, received only between onStart and onStop, shows or hides the
 * bottom menu and switches the adapter's edit mode. In edit mode a tap toggles a bean's isSelect
 * flag, the choose button selects or clears all, and delete asks for confirmation, removes the
 * selected files and reloads. Outside edit mode a tap opens the player with the whole list.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.activity.PlayerActivity;
import cn.allezo.dvrlinker.cel.adapter.AlbumAdapter;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import cn.allezo.dvrlinker.cel.utils.AlbumFileUtils;
import cn.allezo.dvrlinker.cel.utils.EditorAction;
import cn.allezo.dvrlinker.cel.utils.Event;

import com.kongzue.dialog.v2.SelectDialog;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumVideoFragment extends BaseFragment {
    /**
     * Argument key for the category: getInstance writes it and initView reads it back.
     */
    private static final String EXTRA_CONTENT = "content";

    StickyGridHeadersGridView mStickyGridHeadersGridView;
    RelativeLayout id_bottom_menu;
    Button id_menu_delete;
    Button id_menu_choose;

    private Context mContext;
    /**
     * A value of 0 picks the picture wording in the delete prompt; any other value picks the video
     * wording.
     */
    private int category;               //分类
    private List<FileBean> mSrc;        //数据源
    private boolean isEditorModel;      //是否开启编辑模式
    /**
     * Static, so section numbers keep counting up across every instance and every reload instead
     * of restarting at 1.
     */
    private static int section = 1;
    /**
     * Per-instance map from date to section that survives reloads, so a date seen earlier keeps
     * its earlier number.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();
    private AlbumAdapter mAdapter;

    public static AlbumVideoFragment getInstance(int content) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CONTENT, content);
        AlbumVideoFragment fragment = new AlbumVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void lazyFetchData() {

    }

    @Override
    protected void initView() {
        // Must run before anything touches mSrc or mAdapter, because refreshData is the only place
        // that sets them.
        mContext = getContext();
        category = getArguments().getInt(EXTRA_CONTENT);
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks prevent a second register, which EventBus rejects, and an
        // unregister of a subscriber that was never added.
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

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_menu_choose:
                // With an empty list there is nothing to toggle, so the tap is ignored.
                if (mSrc.size() == 0) {
                    return;
                }
                // Acts as a toggle: when every item is already selected it clears them all,
                // otherwise it selects all, even when only some were selected.
                if (checkAll()) {
                    cancelAll();
                } else {
                    selectAll();
                }
                // Checked after the toggle, so the delete button lights up only when at least one
                // item ended up selected.
                if (!haveChoice()) {
                    selectDeleteBtnMenu(false);
                } else {
                    selectDeleteBtnMenu(true);
                }
                break;
            case R.id.id_menu_delete:
                deleteDialog();
                break;
        }
    }

    public void refreshData() {
        // Each call replaces mSrc and the adapter and reattaches the item click listener.
        mSrc = AlbumFileUtils.getAlbumFile(category);
        compareSrc();
        mAdapter = new AlbumAdapter(mContext, mSrc);
        mStickyGridHeadersGridView.setAdapter(mAdapter);
        mStickyGridHeadersGridView.setOnItemClickListener(new AlbumFileOnItemClick());
    }

    private void compareSrc() {
        FileBean bean = null;
        // Sorting first numbers the sections by first appearance from newest to oldest; for
        // example, sorted dates A, A, B get sections 1, 1, 2 while section still starts at 1.
        Collections.sort(mSrc, new FileBean());//按照文件时间从新到旧排序
        for (Iterator<FileBean> iterator = mSrc.iterator(); iterator.hasNext(); ) {
            bean = iterator.next();
            String date = bean.date;
            // bean.date, not dateSequence, decides the group, so files with the same display date
            // share a section even when their sort keys differ.
            if (!sectionMap.containsKey(date)) {
                bean.section = section;
                sectionMap.put(date, section);
                section++;
            } else {
                bean.section = sectionMap.get(date);
            }

        }
    }

    /**
     * 编辑模式 显示底部菜单
     */
    @Subscribe
    public void onEventMainThread(Event.EditorModelEvent event) {
        // Every mode change resets the choose label and clears all selections before applying the
        // new mode.
        id_menu_choose.setText(R.string.album_all_select);
        initSelect();
        isEditorModel = event.mode;
        isShowBottomMenu(isEditorModel);
        // Relies on the mAdapter that refreshData creates in initView.
        mAdapter.editModel(isEditorModel);
    }

    /**
     * 显示BottomMenu
     *
     * @param mode
     */
    private void isShowBottomMenu(boolean mode) {
        id_bottom_menu.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    /**
     * 删除是否点亮
     *
     * @param isSelect
     */
    private void selectDeleteBtnMenu(boolean isSelect) {
        id_menu_delete.setTextColor(getResources().getColor(isSelect ? R.color.colorOrange : R.color.colorGrayBright));
        Drawable drawable = getResources().getDrawable(isSelect ? R.drawable.icon_menu_delete_selector : R.drawable.icon_menu_delete_normal);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        id_menu_delete.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 条目点击：编辑模式下切换选中状态，否则打开播放页
     */
    class AlbumFileOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (isEditorModel) {
                // Updates the tapped cell's holder directly instead of notifying the adapter,
                // changing the check icon, a translucent dark overlay on the thumbnail and the
                // bean's flag together.
                AlbumAdapter.ViewHolder viewHolder = (AlbumAdapter.ViewHolder) view.getTag();
                if (mSrc.get(position).isSelect) {
                    viewHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_normal);
                    viewHolder.id_img_icon.setColorFilter(null);
                    mSrc.get(position).isSelect = false;
                } else {
                    viewHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_selector);
                    viewHolder.id_img_icon.setColorFilter(Color.parseColor("#77000000"));
                    mSrc.get(position).isSelect = true;
                }
                if (!haveChoice()) {
                    selectDeleteBtnMenu(false);
                } else {
                    selectDeleteBtnMenu(true);
                }
                // Keeps the choose label in step: it reads cancel-select only once every item is
                // selected.
                if (checkAll()) {
                    id_menu_choose.setText(R.string.album_cancel_select);
                } else {
                    id_menu_choose.setText(R.string.album_all_select);
                }
            } else {
                Bundle data = new Bundle();
                data.putInt("position", position);
                // The cast throws if the list object itself is not Serializable; the beans can be
                // passed because FileBean implements Serializable.
                data.putSerializable("data", (Serializable) mSrc);
                startActivity(PlayerActivity.class, data);
            }
        }
    }

    /**
     * Returns true as soon as one bean is selected, and false for an empty list.
     */
    private boolean haveChoice() {
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect) {
                return true;
            }
        }
        return false;
    }

    private void initSelect() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = false;
        }
    }

    private void deleteDialog() {
        // With nothing selected, only a toast is shown and no dialog opens.
        if (!haveChoice()) {
            showToast(getString(R.string.please_select_file));
        } else {
            String msg;
            if (category == 0) {
                msg = getString(R.string.pic_delete_prompt);
            } else {
                msg = getString(R.string.div_delete_prompt);
            }
            SelectDialog.show(mContext, msg
                    , getString(R.string.disconnect_device), getString(R.string.ok)
                    , new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only from the confirm button; the cancel button does
                            // nothing, and the dialog can also be dismissed.
                            deleteFile();
                        }
                    }
                    , getString(R.string.cancel)
                    , new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCanCancel(true);
        }

    }

    private void deleteFile() {
        // Only the files on disk are deleted here; the list is rebuilt afterwards by refreshData
        // instead of being edited in place.
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect) {
                FileUtil.deleteFile(mSrc.get(i).filepath);
            }
        }
        // Leaves edit mode the same way onEventMainThread does for a false mode, then reloads the
        // list and calls EditorAction.editorComplete.
        isEditorModel = false;
        initSelect();
        selectDeleteBtnMenu(false);
        isShowBottomMenu(isEditorModel);
        mAdapter.editModel(isEditorModel);
        refreshData();
        EditorAction.editorComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_video;
    }

    /**
     * Returns true only for a non-empty list where every bean is selected; for example, selected,
     * selected, unselected stops at the third and returns false, and an empty list also returns
     * false.
     */
    private boolean checkAll() {
        boolean all = false;
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect) {
                all = true;
                continue;
            } else {
                all = false;
                break;
            }
        }
        return all;
    }

    private void cancelAll() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = false;
        }
        // notifyDataSetChanged redraws every cell, unlike the single-cell update done on item
        // taps.
        mAdapter.notifyDataSetChanged();
        id_menu_choose.setText(R.string.album_all_select);
    }

    private void selectAll() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = true;
        }
        mAdapter.notifyDataSetChanged();
        id_menu_choose.setText(R.string.album_cancel_select);
    }
}
