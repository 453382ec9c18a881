/*
 * Connects DevicePicListActivity's layout to its fields and clicks. It finds each required view by
 * id, stores it in the matching activity field, and sends clicks on the left, right and download
 * buttons to onViewClicked through debouncing listeners. The one-argument constructor binds
 * against the window's decor view. unbind clears the fields and listeners, and may run once only.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DevicePicListActivity_ViewBinding implements Unbinder {
    private DevicePicListActivity target;

    private View viewBtnLeft;
    private View viewBtnRight;
    private View viewMenuDownload;

    public DevicePicListActivity_ViewBinding(DevicePicListActivity target) {
        // Binding against the decor view needs the activity's content view to be set first, so the
        // ids can be found.
        this(target, target.getWindow().getDecorView());
    }

    public DevicePicListActivity_ViewBinding(final DevicePicListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the message names the field and method that
        // depend on it.
        view = Utils.findRequiredView(source, R.id.id_btn_left, "field 'id_btn_left' and method 'onViewClicked'");
        target.id_btn_left = Utils.castView(view, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
        // The clickable views are kept so unbind can detach their listeners.
        viewBtnLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.id_btn_right, "field 'id_btn_right' and method 'onViewClicked'");
        target.id_btn_right = Utils.castView(view, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
        viewBtnRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.id_head_GridView = Utils.findRequiredViewAsType(source, R.id.id_head_GridView, "field 'id_head_GridView'", StickyGridHeadersGridView.class);
        // The refresh layout's id is refreshLayout, not the field name.
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.id_menu_download, "field 'id_menu_download' and method 'onViewClicked'");
        target.id_menu_download = Utils.castView(view, R.id.id_menu_download, "field 'id_menu_download'", Button.class);
        viewMenuDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.id_bottom_menu = Utils.findRequiredViewAsType(source, R.id.id_bottom_menu, "field 'id_bottom_menu'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DevicePicListActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

    target.id_btn_left = null;
    target.id_tv_title = null;
    target.id_btn_right = null;
    target.id_head_GridView = null;
    target.smartRefreshLayout = null;
    target.id_menu_download = null;
    target.id_bottom_menu = null;

        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewBtnRight.setOnClickListener(null);
        viewBtnRight = null;
        viewMenuDownload.setOnClickListener(null);
        viewMenuDownload = null;
    }
}
