/*
 * Binds the player screen's video view, title text and two buttons into the fields of
 * PlayerActivity. Construction fails if any view is missing or has another type. No listeners are
 * attached here because PlayerActivity sets its own, so unbind only nulls the four fields.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  /**
   * The decor view is the search root, so the layout must be set before this runs.
   */
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
    this.target = target;

    target.id_vv_video = Utils.findRequiredViewAsType(source, R.id.id_vv_video, "field 'id_vv_video'", VideoView.class);
    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    target.id_btn_right = Utils.findRequiredViewAsType(source, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
  }

  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    // A second unbind throws here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_vv_video = null;
    target.id_tv_title = null;
    target.id_btn_left = null;
    target.id_btn_right = null;
  }
}
