/*
 * Binds views from a VideoListFragment layout into the fragment's fields and attaches one click
 * handler, then undoes both in unbind. The constructor looks up each view by id in source and
 * assigns it to the target. The download button's view is also kept in its own field so that
 * unbind can detach its listener. unbind may succeed only once per binding.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class VideoListFragment_ViewBinding implements Unbinder {
  private VideoListFragment target;

  /**
   * Holds the download button view so that unbind can remove its click listener after the target's
   * fields are cleared.
   */
  private View view2131296405;

  public VideoListFragment_ViewBinding(final VideoListFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent from source; the quoted text names the field in
    // that error message.
    target.id_head_GridView = Utils.findRequiredViewAsType(source, R.id.id_head_GridView, "field 'id_head_GridView'", StickyGridHeadersGridView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.id_menu_download, "field 'id_menu_download' and method 'onViewClicked'");
    target.id_menu_download = Utils.castView(view, R.id.id_menu_download, "field 'id_menu_download'", Button.class);
    view2131296405 = view;
    // The debouncing listener drops rapid repeat clicks and forwards the rest to the fragment's
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.id_bottom_menu = Utils.findRequiredViewAsType(source, R.id.id_bottom_menu, "field 'id_bottom_menu'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoListFragment target = this.target;
    // Nulling target right after this check makes a second unbind call throw instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_head_GridView = null;
    target.smartRefreshLayout = null;
    target.id_menu_download = null;
    target.id_bottom_menu = null;

    // Removing the listener stops later clicks from reaching a fragment that is no longer bound.
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
  }
}
