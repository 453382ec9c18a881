/*
 * Fills DeviceFragment's four view fields from the inflated layout and sends clicks on the connect
 * row to onViewClicked through a debouncing listener. unbind clears those fields and removes the
 * listener. Once target is cleared, a second unbind call throws IllegalStateException.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's own field is cleared.
   */
  private View viewConnectLayout;

  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    View view;
    target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_tv_wifi_name = Utils.findRequiredViewAsType(source, R.id.id_tv_wifi_name, "field 'id_tv_wifi_name'", TextView.class);
    // The description string is used in the error raised when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.id_connect_layout, "field 'id_connect_layout' and method 'onViewClicked'");
    target.id_connect_layout = Utils.castView(view, R.id.id_connect_layout, "field 'id_connect_layout'", LinearLayout.class);
    viewConnectLayout = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one quick double tap does not
    // start two connection jobs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.id_btn_left = null;
    target.id_tv_title = null;
    target.id_tv_wifi_name = null;
    target.id_connect_layout = null;

    viewConnectLayout.setOnClickListener(null);
    viewConnectLayout = null;
  }
}
