/*
 * Binds BackPlayActivity's views in the ButterKnife manner. The constructor looks up each
 * annotated view in the source view, casts it and stores it on the activity. For the preview
 * surface, the back button and the switch button, it also keeps the view and sets a
 * DebouncingOnClickListener that forwards to onViewClicked. unbind reverses this by setting the
 * activity's view fields to null and removing the three click listeners, so it can run only once.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class BackPlayActivity_ViewBinding implements Unbinder {
  private BackPlayActivity target;

  private View svPreviewView;

  private View backBtnView;

  private View imgSwitchView;

  public BackPlayActivity_ViewBinding(BackPlayActivity target) {
    // With no source given, views are looked up from the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BackPlayActivity_ViewBinding(final BackPlayActivity target, View source) {
    this.target = target;

    View view;
    target.id_title_layout = Utils.findRequiredViewAsType(source, R.id.id_title_layout, "field 'id_title_layout'", RelativeLayout.class);
    target.id_tv_name = Utils.findRequiredViewAsType(source, R.id.id_tv_name, "field 'id_tv_name'", TextView.class);
    // findRequiredView throws if the id is not found, and its message names the field and method
    // the view was wanted for.
    view = Utils.findRequiredView(source, R.id.id_sv_preview, "field 'id_sv_preview' and method 'onViewClicked'");
    target.id_sv_preview = Utils.castView(view, R.id.id_sv_preview, "field 'id_sv_preview'", SurfaceView.class);
    // Kept so that unbind can remove the listener after the activity field has been cleared.
    svPreviewView = view;
    // Debouncing drops taps that arrive before the previous click has been released, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.id_bottom_layout = Utils.findRequiredViewAsType(source, R.id.id_bottom_layout, "field 'id_bottom_layout'", LinearLayout.class);
    target.id_switch_layout = Utils.findRequiredViewAsType(source, R.id.id_switch_layout, "field 'id_switch_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.id_back_btn, "field 'id_back_btn' and method 'onViewClicked'");
    target.id_back_btn = Utils.castView(view, R.id.id_back_btn, "field 'id_back_btn'", ImageButton.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.id_tv_current_time = Utils.findRequiredViewAsType(source, R.id.id_tv_current_time, "field 'id_tv_current_time'", TextView.class);
    target.id_tv_total_time = Utils.findRequiredViewAsType(source, R.id.id_tv_total_time, "field 'id_tv_total_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_img_switch, "field 'id_img_switch' and method 'onViewClicked'");
    target.id_img_switch = Utils.castView(view, R.id.id_img_switch, "field 'id_img_switch'", ImageButton.class);
    imgSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BackPlayActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_title_layout = null;
    target.id_tv_name = null;
    target.id_sv_preview = null;
    target.id_bottom_layout = null;
    target.id_switch_layout = null;
    target.id_back_btn = null;
    target.mSeekBar = null;
    target.id_tv_current_time = null;
    target.id_tv_total_time = null;
    target.id_img_switch = null;

    // Listeners are removed through the kept views, because the activity fields are already null
    // at this point.
    svPreviewView.setOnClickListener(null);
    svPreviewView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    imgSwitchView.setOnClickListener(null);
    imgSwitchView = null;
  }
}
