/*
 * Feeds a sticky-header grid of FileBean items. getHeaderId and getHeaderView group cells by each
 * item's section and label the header with that item's date, while getView shows a thumbnail and a
 * time for each file. Both kinds of view are inflated once and then reused through holders kept in
 * the view tag. Calling editModel(true) makes every cell show a select mark and darkens the
 * selected thumbnails, then refreshes the grid. The list given to the constructor is kept as-is,
 * not copied, so changes made to it elsewhere appear after the next refresh.
 */
package cn.allezo.dvrlinker.cel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.utils.LogUtil;
import cn.allezo.dvrlinker.cel.basemodel.utils.SettingUtil;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersSimpleAdapter;
import cn.allezo.dvrlinker.cel.bean.FileBean;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Description:主页文件管理器的适配器
 */

public class AlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    // 上下文对象
    private Context mContext;
    // 列表的布局填充器
    private LayoutInflater mInflater;
    // 需要显示的数据源
    private List<FileBean> mSrc;

    /**
     * Read by getView on every bind to decide whether the select marks and dimming apply.
     */
    private boolean editModel = false;

    public void editModel(boolean editModel) {
        this.editModel = editModel;
        // Rebinds all visible cells so the select marks appear or disappear at once rather than as
        // cells scroll.
        notifyDataSetChanged();
    }

    public AlbumAdapter(Context context, List<FileBean> src) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mSrc = src;
    }

    @Override
    public long getHeaderId(int i) {
        // Items with equal section values return the same header id, so they are placed under one
        // shared header.
        return mSrc.get(i).section;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder mHolder;
        // 如果缓存中没有就重新获取
        if (view == null) {
            mHolder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.item_header_layout, viewGroup, false);
            mHolder.mTextView = (TextView) view.findViewById(R.id.header);
            view.setTag(mHolder);
        } else {
            mHolder = (HeaderViewHolder) view.getTag();
        }
        // The header label is the date of the item at position i, so every item in a section
        // should carry the same date text.
        mHolder.mTextView.setText(mSrc.get(i).date);
        return view;
    }

    public static class HeaderViewHolder {//使用静态的静态HeaderViewHolder

        public TextView mTextView;
    }

    @Override
    public int getCount() {
        return mSrc.size();
    }

    @Override
    public Object getItem(int i) {
        return mSrc.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id follows the slot and not the file if the list
        // is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        // 如果缓存中没有就重新获取
        if (view == null) {
            mHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_album_layout, viewGroup, false);
            view.setTag(mHolder);
            mHolder.id_tv_date = (TextView) view.findViewById(R.id.id_tv_date);
            mHolder.id_img_icon = (ImageView) view.findViewById(R.id.id_img_icon);
            mHolder.id_img_select_icon = (ImageView) view.findViewById(R.id.id_img_select_icon);
            // The thumbnail size is set only when a cell is first inflated, and recycled cells
            // keep it. Width is half of the screen width less 20 px, and height is that width
            // scaled to 16:9 with integer division: a 1080 px screen gives 1060/2 = 530 wide and
            // 530*9/16 = 298 high.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mHolder.id_img_icon.getLayoutParams();
            param.width = (SettingUtil.getScreenWidth(mContext) - 20) / 2;
            param.height = (SettingUtil.getScreenWidth(mContext) - 20) / 2 * 9 / 16;
            mHolder.id_img_icon.setLayoutParams(param);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        FileBean item = mSrc.get(i);

        LogUtil.d("path:"  + item.filepath);

        // Loads iconPath, not the filepath logged above; the placeholder shows until the image is
        // ready.
        Glide.with(mContext).load(item.iconPath).centerCrop()
                .placeholder(R.drawable.pre_view_no_photo).crossFade().into(mHolder.id_img_icon);

        mHolder.id_tv_date.setText(item.fileTime);

        if (editModel) {
            mHolder.id_img_select_icon.setVisibility(View.VISIBLE);
            if (mSrc.get(i).isSelect) {
                mHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_selector);
                // A translucent black color filter darkens the thumbnail of a selected item.
                mHolder.id_img_icon.setColorFilter(Color.parseColor("#77000000"));
            } else {
                mHolder.id_img_select_icon.setBackgroundResource(R.drawable.icon_item_normal);
                // The filter is cleared explicitly because a recycled cell may still carry the
                // dark filter of an item selected earlier.
                mHolder.id_img_icon.setColorFilter(null);
            }
        } else {
            // Outside edit mode the mark is hidden and any filter left over from edit mode is
            // removed.
            mHolder.id_img_select_icon.setVisibility(View.GONE);
            mHolder.id_img_icon.setColorFilter(null);
        }

        return view;
    }

    public static class ViewHolder {
        public TextView id_tv_date;
        public ImageView id_img_icon;
        public ImageView id_img_select_icon;
    }
}
