/*
 * Binds AlbumFragment's three buttons from source by id and routes clicks on both folder buttons
 * to onViewClicked. The two clickable views are also kept in their own fields, so unbind can
 * detach their listeners after clearing the fragment's fields. unbind may run only once; a second
 * call throws.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class AlbumFragment_ViewBinding implements Unbinder {
    private AlbumFragment target;

    private View view2131296388;
    private View view2131296384;

    public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent; castView then checks that the view really
        // is a Button.
        view = Utils.findRequiredView(source, R.id.id_btn_video_folder, "field 'id_btn_video_folder' and method 'onViewClicked'");
        target.id_btn_video_folder = Utils.castView(view, R.id.id_btn_video_folder, "field 'id_btn_video_folder'", Button.class);
        view2131296388 = view;
        // The debouncing listener ignores a tap that arrives before it is re-enabled after a
        // handled tap, so a quick double tap opens the album activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_btn_pic_folder, "field 'id_btn_pic_folder' and method 'onViewClicked'");
        target.id_btn_pic_folder = Utils.castView(view, R.id.id_btn_pic_folder, "field 'id_btn_pic_folder'", Button.class);
        view2131296384 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    }

    @Override
    public void unbind() {
        AlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind call hit the check above and throw.
        this.target = null;

        target.id_btn_video_folder = null;
        target.id_btn_pic_folder = null;
        target.id_btn_left = null;

        // Removing the listeners stops the held buttons from calling into the fragment after
        // unbind.
        view2131296388.setOnClickListener(null);
        view2131296388 = null;
        view2131296384.setOnClickListener(null);
        view2131296384 = null;
    }
}
