/*
 * Binds AlbumVideoFragment's grid, bottom menu and two menu buttons from source by id, and sends
 * clicks on the delete and choose buttons to the fragment's onViewClicked, which tells them apart
 * by view id. The clickable views are kept in their own fields so unbind, which may run only once,
 * can remove their listeners after clearing the fragment's fields.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;

public class AlbumVideoFragment_ViewBinding implements Unbinder {
    private AlbumVideoFragment target;

    private View view2131296404;
    private View view2131296403;

    public AlbumVideoFragment_ViewBinding(final AlbumVideoFragment target, View source) {
        this.target = target;

        View view;
        // The grid and bottom menu get no listener here; the fragment sets the grid's item click
        // listener itself in refreshData.
        target.mStickyGridHeadersGridView = Utils.findRequiredViewAsType(source, R.id.id_head_GridView, "field 'mStickyGridHeadersGridView'", StickyGridHeadersGridView.class);
        target.id_bottom_menu = Utils.findRequiredViewAsType(source, R.id.id_bottom_menu, "field 'id_bottom_menu'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.id_menu_delete, "field 'id_menu_delete' and method 'onViewClicked'");
        target.id_menu_delete = Utils.castView(view, R.id.id_menu_delete, "field 'id_menu_delete'", Button.class);
        view2131296404 = view;
        // Both buttons share one handler, and debouncing ignores a tap that comes before the
        // listener is re-enabled after a handled tap, so a quick double tap on delete opens only
        // one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_menu_choose, "field 'id_menu_choose' and method 'onViewClicked'");
        target.id_menu_choose = Utils.castView(view, R.id.id_menu_choose, "field 'id_menu_choose'", Button.class);
        view2131296403 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AlbumVideoFragment target = this.target;
        // A second unbind throws because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStickyGridHeadersGridView = null;
        target.id_bottom_menu = null;
        target.id_menu_delete = null;
        target.id_menu_choose = null;

        // Clearing the listeners stops the held buttons from calling into the fragment after
        // unbind.
        view2131296404.setOnClickListener(null);
        view2131296404 = null;
        view2131296403.setOnClickListener(null);
        view2131296403 = null;
    }
}
