/*
 * Builds the settings list from plain strings. addItem and addSeparatorItem append rows in display
 * order, and the separator positions are kept in a sorted set so that getItemViewType gives those
 * rows the header layout. getView identifies each row by comparing its text with localized string
 * resources, then fills the name, icon, switch, value text and arrow from DVConfig, with
 * ShowSetValue turning stored codes into labels. Switch rows report toggles through the
 * CommandListener given to setCommandListener, passing the row's label and the new state; the
 * adapter only reads the config and never writes it.
 */
package cn.allezo.dvrlinker.cel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.utils.DVConfig;

import java.util.ArrayList;
import java.util.TreeSet;

public class SetAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private static final int TYPE_ITEM = 0;// 控制项界面， 类型为0
    private static final int TYPE_SEPARATOR = 1;// 分割项界面， 类型为1
    private static final int TYPE_MAX_COUNT = 2;// item类型的数量
    /**
     * Always null, so inflate returns each row's own root view without attaching it to a parent.
     */
    private final ViewGroup viewGroup = null;

    /**
     * Row labels in display order; every position used by the adapter indexes into this list.
     */
    private ArrayList<String> data = new ArrayList<String>();
    /**
     * Positions of the separator rows, checked on every getItemViewType call.
     */
    private TreeSet<Integer> set = new TreeSet<Integer>();
    private Context mContext;
    private DVConfig mConfig;

    public SetAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);

        // One config instance is read on each bind, so a row shows a changed setting only when it
        // is bound again.
        mConfig = new DVConfig(this.mContext);
    }

    public void addItem(final String item) {
        // Plain rows get no entry in set, so they report TYPE_ITEM.
        data.add(item);
    }

    public void addSeparatorItem(final String item) {
        data.add(item);
        // Records the index the new label just took; rows are only appended, never removed, so
        // this index stays valid.
        set.add(data.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not recorded as a separator uses the item layout.
        return set.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the list keep separate recycle pools, so a convertView passed in
        // always has the layout of the row's own type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The type is worked out before the null check so the matching layout is inflated.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // Item rows fill all five holder fields, while separator rows fill only
                    // tv_name and leave the rest null.
                    convertView = inflater.inflate(R.layout.set_item, viewGroup);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.iv_Icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
                    holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
                    holder.id_switch = (SwitchView) convertView.findViewById(R.id.id_switch);
                    holder.tv_value = (TextView) convertView.findViewById(R.id.tv_select_value);
                    break;
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.set_item_header, viewGroup);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.item_header);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.set_item_header, viewGroup);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.item_header);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These three labels get a toggle switch instead of a value text. Rows are matched purely
        // by text, so a label must equal its string resource exactly to be recognized.
        if (data.get(position).equals(mContext.getString(R.string.time_watermark))
                || data.get(position).equals(mContext.getString(R.string.recording))
                || data.get(position).equals(mContext.getString(R.string.dev_prompt_sound))) {

            holder.tv_value.setVisibility(View.GONE);
            holder.id_switch.setVisibility(View.VISIBLE);
            // Gives the switch the row position as its view id.
            holder.id_switch.setId(position);

            if (data.get(position).equals(mContext.getString(R.string.time_watermark))) {
                holder.tv_name.setText(mContext.getString(R.string.time_watermark));
                holder.iv_Icon.setBackgroundResource(R.drawable.icon_osd);

                holder.id_switch.setVisibility(View.VISIBLE);
                // An OSD state of 0 shows off, and any other value shows on.
                holder.id_switch.setOpened(mConfig.getOSDState() == 0 ? false : true);

                holder.iv_more.setVisibility(View.GONE);
                holder.tv_value.setVisibility(View.GONE);
            } else if (data.get(position).equals(mContext.getString(R.string.recording))) {
                holder.tv_name.setText(mContext.getString(R.string.recording));
                holder.iv_Icon.setBackgroundResource(R.drawable.icon_luyin);

                holder.id_switch.setVisibility(View.VISIBLE);
                // Recording shows on only when the stored state is exactly 1.
                holder.id_switch.setOpened(mConfig.getRecordState() == 1 ? true : false);

                holder.iv_more.setVisibility(View.GONE);
                holder.tv_value.setVisibility(View.GONE);
            } else if (data.get(position).equals(mContext.getString(R.string.dev_prompt_sound))) {
                holder.tv_name.setText(mContext.getString(R.string.dev_prompt_sound));
                holder.iv_Icon.setBackgroundResource(R.drawable.icon_prompt_voice);

                holder.id_switch.setVisibility(View.VISIBLE);
                holder.id_switch.setOpened(mConfig.getDevPromptSound());

                holder.iv_more.setVisibility(View.GONE);
                holder.tv_value.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind because a recycled switch may have served
            // another row before. The final position captured here ties the callback to this row's
            // label through switchValue.
            holder.id_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    // Reports the new state first, then sets the switch to it.
                    switchValue(position, true);
                    view.setOpened(true);
                }

                @Override
                public void toggleToOff(SwitchView view) {
                    switchValue(position, false);
                    view.setOpened(false);

                }
            });
        } else if (data.get(position).equals(mContext.getString(R.string.video_and_audio))) {
            // Only the name text is set for this label; no icon, switch or value is touched.
            holder.tv_name.setText(mContext.getString(R.string.video_and_audio));
        } else if (data.get(position).equals(mContext.getString(R.string.video_resolution))) {
            holder.tv_name.setText(mContext.getString(R.string.video_resolution));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_resolution);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // Passes the stored index with type code 1, so for example a stored 1 shows the 720p
            // label.
            holder.tv_value.setText(ShowSetValue(1, mConfig.getVideoResolution()));
            holder.iv_more.setVisibility(View.VISIBLE);

        } else if (data.get(position).equals(mContext.getString(R.string.video_segmentation))) {
            holder.tv_name.setText(mContext.getString(R.string.video_segmentation));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_vidoe_time);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // Type code 2; a stored 0 shows the one-minute label, and any value from 2 up shows
            // five minutes.
            holder.tv_value.setText(ShowSetValue(2, mConfig.getVideoTime()));
            holder.iv_more.setVisibility(View.VISIBLE);

        } else if (data.get(position).equals(mContext.getString(R.string.setting_of_equipment))) {
            holder.tv_name.setText(mContext.getString(R.string.setting_of_equipment));
        } else if (data.get(position).equals(mContext.getString(R.string.modify_wifi_pwd))) {
            holder.tv_name.setText(mContext.getString(R.string.modify_wifi_pwd));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_wifi_pwd);
            holder.id_switch.setVisibility(View.GONE);
            // Shows only the name and icon, with no value and no arrow.
            holder.iv_more.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.GONE);
        } else if (data.get(position).equals(mContext.getString(R.string.power_frequency))) {
            holder.tv_name.setText(mContext.getString(R.string.power_frequency));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_pinlv);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // Type code 6 receives the raw stored frequency, not an index: 6 shows the 60 label,
            // while 5 or any other value shows the 50 label.
            holder.tv_value.setText(ShowSetValue(6, mConfig.getDevFrequency()));
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if (data.get(position).equals(mContext.getString(R.string.cvbs))) {
            holder.tv_name.setText(mContext.getString(R.string.cvbs));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_cbvs);
            holder.id_switch.setVisibility(View.VISIBLE);
            // A CVBS state of 0 shows off, and any other value shows on.
            holder.id_switch.setOpened(mConfig.getCVBSState() == 0 ? false : true);
            // Unlike the three switches above, this one calls the listener directly with the cvbs
            // label instead of going through switchValue.
            holder.id_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    if (listener != null) {
                        listener.OnCommand(mContext.getString(R.string.cvbs), true);
                    }
                    view.setOpened(true);
                }

                @Override
                public void toggleToOff(SwitchView view) {
                    if (listener != null) {
                        listener.OnCommand(mContext.getString(R.string.cvbs), false);
                    }
                    view.setOpened(false);
                }
            });
            holder.tv_value.setVisibility(View.GONE);
            holder.iv_more.setVisibility(View.GONE);

        } else if (data.get(position).equals(mContext.getString(R.string.space_title))) {
            holder.tv_name.setText(mContext.getString(R.string.space_title));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_rongliangshezhi);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // The stored distribution text is shown with a percent sign appended, so "30" appears
            // as "30%".
            holder.tv_value.setText(mConfig.getSDCardDistribution().concat("%"));
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if(data.get(position).equals(mContext.getString(R.string.gsensor))){
            holder.tv_name.setText(mContext.getString(R.string.gsensor));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_g_sensor);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // Type code 9 maps 0 to off and 1 and 2 to low and middle; any other value shows high.
            holder.tv_value.setText(ShowSetValue(9, mConfig.getG_sensorState()));
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if(data.get(position).equals(mContext.getString(R.string.date_format))) {
            holder.tv_name.setText(mContext.getString(R.string.date_format));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_date_fomat);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // Type code 10 shows one of three fixed date orders.
            holder.tv_value.setText(ShowSetValue(10, mConfig.getDevDateFormat()));
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if(data.get(position).equals(mContext.getString(R.string.format_the_TF_card))) {
            holder.tv_name.setText(mContext.getString(R.string.format_the_TF_card));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_sdstorage);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.GONE);
            // Only an arrow is shown, with no stored value.
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if(data.get(position).equals(mContext.getString(R.string.synchronization_of_phone_time))) {
            holder.tv_name.setText(mContext.getString(R.string.synchronization_of_phone_time));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_tongbu);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.GONE);
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if(data.get(position).equals(mContext.getString(R.string.restore_the_default_value))) {
            holder.tv_name.setText(mContext.getString(R.string.restore_the_default_value));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_default);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.GONE);
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if (data.get(position).equals(mContext.getString(R.string.version_number))) {
            holder.tv_name.setText(mContext.getString(R.string.version_number));
            holder.iv_Icon.setBackgroundResource(R.drawable.icon_version);
            holder.id_switch.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // The version text comes straight from the config, with no arrow.
            holder.tv_value.setText(mConfig.getVersion());
            holder.iv_more.setVisibility(View.GONE);
        }
        // A label that matches none of the branches keeps whatever text and widgets the inflated
        // or recycled view already had.
        return convertView;
    }

    /**
     * Which fields are set depends on the row type chosen at inflate time in getView.
     */
    private static class ViewHolder {
        TextView tv_name;
        ImageView iv_Icon;
        ImageView iv_more;
        SwitchView id_switch;
        TextView tv_value;
    }

    /**
     * Maps a row back to its label and forwards the new switch state. The command is dropped
     * silently when no listener is set or the label matches none of these four.
     */
    private void switchValue(int position, boolean value) {
        if (data.get(position).equals(mContext.getString(R.string.time_watermark))) {
            if (listener != null) {
                listener.OnCommand(mContext.getString(R.string.time_watermark), value);
            }
        } else if (data.get(position).equals(mContext.getString(R.string.recording))) {
            if (listener != null) {
                listener.OnCommand(mContext.getString(R.string.recording), value);
            }
        } else if (data.get(position).equals(mContext.getString(R.string.dev_prompt_sound))) {
            if (listener != null) {
                listener.OnCommand(mContext.getString(R.string.dev_prompt_sound), value);
            }
        } else if (data.get(position).equals(mContext.getString(R.string.rec_timelapse))) {
            if (listener != null) {
                listener.OnCommand(mContext.getString(R.string.rec_timelapse), value);
            }
        }
    }

    /**
     * Turns a stored setting code into display text. The type picks the setting (1 resolution, 2
     * segment length, 6 power frequency, 9 G-sensor, 10 date format), and an unknown type gives an
     * empty string. Values out of range fall to each inner default label rather than failing; for
     * example, resolution 5 shows the VGA label.
     */
    private String ShowSetValue(int type, int value) {
        String mValue = "";
        switch (type) {
            case 1:
                switch (value) {
                    case 0:
                        mValue = mContext.getString(R.string.resolution1080p);
                        break;
                    case 1:
                        mValue = mContext.getString(R.string.resolution720p);
                        break;
                    default:
                        mValue = mContext.getString(R.string.resolutionvga);
                        break;
                }
                break;
            case 2:
                switch (value) {
                    case 0:
                        mValue = mContext.getString(R.string.one_min);
                        break;
                    case 1:
                        mValue = mContext.getString(R.string.three_min);
                        break;
                    default:
                        mValue = mContext.getString(R.string.five_min);
                        break;
                }
                break;
            case 6:
                switch (value) {
                    case 5:
                        mValue = mContext.getString(R.string.frequency_50);
                        break;
                    case 6:
                        mValue = mContext.getString(R.string.frequency_60);
                        break;
                    default:
                        // Unknown frequency values are shown with the 50 label, the same as 5.
                        mValue = mContext.getString(R.string.frequency_50);
                        break;
                }
                break;
            case 9:
                //0-off,1-low,2-middle,3-high
                switch (value) {
                    case 0:
                        mValue = mContext.getString(R.string.close);
                        break;
                    case 1:
                        mValue = mContext.getString(R.string.low);
                        break;
                    case 2:
                        mValue = mContext.getString(R.string.middle);
                        break;
                    default:
                        mValue = mContext.getString(R.string.high);
                        break;
                }
                break;
            case 10:
                switch (value) {
                    case 0:
                        // The date order strings are fixed literals and are not taken from
                        // resources.
                        mValue = "D/M/Y";
                        break;
                    case 1:
                        mValue = "M/D/Y";
                        break;
                    default:
                        mValue = "Y/M/D";
                        break;
                }
                break;
            default:
                mValue = "";
                break;
        }
        return mValue;
    }

    // 定义接口
    public interface CommandListener {
        /**
         * command is the localized label of the row that changed, and value is the new switch
         * state.
         */
        public void OnCommand(String command, boolean value);
    }

    // 定义成员变量
    private CommandListener listener;

    // 提供public方法, 用于设置接口
    public void setCommandListener(CommandListener listener) {
        // Until this is called the listener is null and every toggle is ignored; a later call
        // replaces the earlier listener.
        this.listener = listener;
    }

}
