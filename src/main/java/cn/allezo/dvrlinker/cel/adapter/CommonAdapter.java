/*
 * Lists the option strings of one settings page and puts a check mark on the row whose position
 * equals the value currently stored in DVConfig. The item code given to the constructor picks
 * which stored value getView compares. Codes 1, 2, 9 and 10 compare the stored index directly with
 * the row position, while code 7 first maps the stored frequency to a row.
 */
package cn.allezo.dvrlinker.cel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.utils.DVConfig;

/**
 * Description:设置界面的Item
 */

public class CommonAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mData;
    private Context mContext;
    private DVConfig mConfig;
    private int mItem;

    public CommonAdapter(Context context, String[] data, int item) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(context);

        // Created once; its getters are called again on every bind, so a rebind shows the value
        // they return at that moment.
        mConfig = new DVConfig(context);
        mItem = item;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int i) {
        return mData[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.common_item, viewGroup, false);
            holder.mValue = (TextView) view.findViewById(R.id.tv_value);
            holder.mSelect = (ImageView) view.findViewById(R.id.iv_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Calling toString on a String gives back the same text.
        holder.mValue.setText(mData[i].toString());

        // A stored value equals exactly one position at most, so at most one row shows the mark.
        // For any item code other than these five, no branch runs and the mark keeps whatever
        // visibility the layout or the recycled row already had.
        switch (mItem) {
            case 1:
                if (mConfig.getVideoResolution() == i) {
                    holder.mSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.mSelect.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (mConfig.getVideoTime() == i) {
                    holder.mSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.mSelect.setVisibility(View.GONE);
                }
                break;

            case 7:
                // A stored frequency of 5 selects row 0, and any other value, such as 6, selects
                // row 1.
                if ((mConfig.getDevFrequency() == 5 ? 0 : 1) == i) {
                    holder.mSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.mSelect.setVisibility(View.GONE);
                }
                break;

            case 9:
                if (mConfig.getG_sensorState() == i) {
                    holder.mSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.mSelect.setVisibility(View.GONE);
                }
                break;

            case 10:
                if (mConfig.getDevDateFormat() == i) {
                    holder.mSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.mSelect.setVisibility(View.GONE);
                }
                break;
        }
        return view;
    }

    public static class ViewHolder {
        TextView mValue;
        ImageView mSelect;
    }
}
