/*
 * Shows local photo files in a grid grouped under date headers and offers a selection mode for
 * deleting them. refreshData reloads the list from AlbumFileUtils, sorts it, gives each file a
 * section number per date and rebuilds the adapter. The isSelect flags in mSrc drive the item
 * highlights, the select-all label and the delete button's look. Outside selection mode a tap
 * opens VeryBigImageActivity at that position with the whole list. In selection mode taps toggle
 * items, and confirming the delete dialog removes the selected files, leaves selection mode and
 * reloads.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.adapter.AlbumAdapter;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseActivity;
import cn.allezo.dvrlinker.cel.basemodel.utils.FileUtil;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;
import cn.allezo.dvrlinker.cel.bean.FileBean;
import cn.allezo.dvrlinker.cel.utils.AlbumFileUtils;

import com.kongzue.dialog.v2.SelectDialog;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicAlbumActivity extends BaseActivity {
    @BindView(R.id.id_btn_left)
    Button id_btn_left;
    @BindView(R.id.id_btn_right)
    Button id_btn_right;
    @BindView(R.id.id_menu_choose)
    Button id_menu_choose;
    @BindView(R.id.id_menu_delete)
    Button id_menu_delete;
    @BindView(R.id.id_tv_title)
    TextView id_tv_title;
    @BindView(R.id.id_head_GridView)
    StickyGridHeadersGridView mStickyGridHeadersGridView;
    @BindView(R.id.id_bottom_menu)
    RelativeLayout id_bottom_menu;

    private AlbumAdapter mAdapter;
    private Context mContext;

    private List<FileBean> mSrc;
    /**
     * True while the bottom menu is shown and taps toggle selection instead of opening a preview.
     */
    private boolean isEditorModel;
    /**
     * Static, so the counter keeps rising across reloads and across instances of this activity.
     * Section numbers are distinct labels per date, not positions that restart at 1.
     */
    private static int section = 1;
    /**
     * Date-to-section map kept across refreshData calls, so a date seen before keeps its earlier
     * number.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_pic;
    }

    @Override
    protected void initView() {
        mContext = this;
        initControls();
        refreshData();
    }

    private void initControls() {
        id_tv_title.setText(R.string.native_pic);
        id_btn_right.setVisibility(View.VISIBLE);
        id_btn_right.setCompoundDrawables(null, null, null, null);
        id_btn_right.setText(R.string.select);
        id_btn_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void refreshData() {
        mSrc = AlbumFileUtils.getAlbumFile(AlbumFileUtils.PIC_FILE);
        compareSrc();
        // Each call replaces the adapter and the item click listener with new ones over the
        // freshly loaded list.
        mAdapter = new AlbumAdapter(mContext, mSrc);
        mStickyGridHeadersGridView.setAdapter(mAdapter);
        mStickyGridHeadersGridView.setOnItemClickListener(new AlbumFileOnItemClick());
    }

    /**
     * 定义内部类
     */
    class AlbumFileOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isEditorModel) {
                // Reads the row's ViewHolder from the view tag and updates its icon and dim filter
                // in place, without notifyDataSetChanged.
                AlbumAdapter.ViewHolder mViewHolder = (AlbumAdapter.ViewHolder) view.getTag();
                if (mSrc.get(position).isSelect) {
                    mViewHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_normal);
                    mViewHolder.id_img_icon.setColorFilter(null);
                    mSrc.get(position).isSelect = false;
                } else {
                    mViewHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_selector);
                    // The alpha byte makes this a semi-transparent black overlay that dims the
                    // thumbnail while it is selected.
                    mViewHolder.id_img_icon.setColorFilter(Color.parseColor("#77000000"));
                    mSrc.get(position).isSelect = true;
                }
                // After each toggle, the delete button turns active if any item is selected. The
                // choose label flips to cancel-all only when every item is selected.
                if (!haveChoice()) {
                    selectDeleteBtnMenu(false);
                } else {
                    selectDeleteBtnMenu(true);
                }

                if (checkAll()) {
                    id_menu_choose.setText(R.string.album_cancel_select);
                } else {
                    id_menu_choose.setText(R.string.album_all_select);
                }
            } else { // 点击预览图片
                Bundle mData = new Bundle();
                mData.putInt("position", position);
                // Passes the whole list and the tapped index; the cast to Serializable must hold
                // at runtime.
                mData.putSerializable("data", (Serializable) mSrc);
                startActivity(VeryBigImageActivity.class, mData);
            }
        }
    }

    /**
     * 排序文件并按日期分组
     */
    private void compareSrc() {
        // FileBean also serves as the comparator. Numbering follows the sorted order of each
        // date's first appearance: with sections starting at 1, sorted dates A, A, B get 1, 1, 2,
        // and the next new date gets 3.
        Collections.sort(mSrc, new FileBean());
        for (FileBean bean : mSrc) {
            String date = bean.date;
            if (!sectionMap.containsKey(date)) {
                bean.section = section;
                sectionMap.put(date, section);
                section++;
            } else {
                // A date already in the map reuses its number, including one assigned during an
                // earlier load.
                bean.section = sectionMap.get(date);
            }
        }
    }

    @OnClick({R.id.id_btn_left, R.id.id_btn_right, R.id.id_menu_choose, R.id.id_menu_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_btn_left:
                finish();
                break;
            case R.id.id_btn_right:
                // Entering and leaving edit mode both reset the choose label, clear every
                // selection and grey out delete, so no stale selection survives a toggle.
                id_menu_choose.setText(R.string.album_all_select);
                isEditorModel = !isEditorModel;
                id_btn_right.setText(getText(isEditorModel ? R.string.cancel : R.string.select));
                initSelect();
                selectDeleteBtnMenu(false);
                isShowBottomMenu(isEditorModel);
                mAdapter.editModel(isEditorModel);
                break;
            case R.id.id_menu_choose:
                // An empty list is skipped outright; checkAll would return false for it anyway.
                if (mSrc.size() == 0) return;
                // All selected clears everything; otherwise everything is selected, so a partial
                // selection becomes full.
                if (checkAll()) {
                    cancelAll();
                } else {
                    selectAll();
                }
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

    private void initSelect() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = false;
        }
    }

    private void isShowBottomMenu(boolean isShow) {
        id_bottom_menu.setVisibility((isShow) ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops at the first selected item.
     */
    private boolean haveChoice() {
        boolean have = false;
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect) {
                have = true;
                break;
            }
        }
        return have;
    }

    /**
     * True only if the list is non-empty and every item is selected. An empty list gives false
     * because flag is never set.
     */
    private boolean checkAll() {
        boolean flag = false;
        for (int i = 0; i < mSrc.size(); i++) {
            if (!mSrc.get(i).isSelect) return false;
            else flag = true;
        }
        return flag;
    }

    private void cancelAll() {
        for (int i = 0; i < mSrc.size(); i++) {
            mSrc.get(i).isSelect = false;
        }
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

    private void deleteDialog() {
        // With nothing selected only a toast is shown. Otherwise a confirm dialog calls delete on
        // OK and does nothing on cancel.
        if (!haveChoice()) {
            showToast(getString(R.string.please_select_file));
        } else {
            SelectDialog d = SelectDialog.show(mContext, getString(R.string.mine_prompt), getString(R.string.mine_isdelete),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // Lets the user dismiss the dialog without choosing either button.
            d.setCanCancel(true);
        }
    }

    /**
     * Deletes each selected file's path from storage, leaves edit mode with the same steps as the
     * right button, then reloads so removed files disappear from the grid.
     */
    private void delete() {
        for (int i = 0; i < mSrc.size(); i++) {
            if (mSrc.get(i).isSelect) {
                FileUtil.deleteFile(mSrc.get(i).filepath);
            }
        }
        isEditorModel = false;
        id_btn_right.setText(getText(isEditorModel ? R.string.cancel : R.string.select));
        initSelect();
        selectDeleteBtnMenu(false);
        isShowBottomMenu(isEditorModel);
        mAdapter.editModel(isEditorModel);
        refreshData();
    }

    private void selectDeleteBtnMenu(boolean isSelect) {
        Drawable drawable;
        // Orange text and the selected icon mark delete as usable; gray text and the normal icon
        // mark it as inactive.
        id_menu_delete.setTextColor(getResources().getColor(isSelect ? R.color.colorOrange : R.color.colorGrayBright));
        if (isSelect) drawable = getResources().getDrawable(R.drawable.icon_menu_delete_selector);
        else drawable = getResources().getDrawable(R.drawable.icon_menu_delete_normal);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        id_menu_delete.setCompoundDrawables(drawable, null, null, null);
    }

}
