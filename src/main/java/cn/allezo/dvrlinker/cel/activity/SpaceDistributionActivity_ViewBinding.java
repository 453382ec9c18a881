/*
 * Fills the title, both title-bar buttons and the space input field of SpaceDistributionActivity
 * by id, and nulls them on unbind.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class SpaceDistributionActivity_ViewBinding implements Unbinder {
  private SpaceDistributionActivity target;

  public SpaceDistributionActivity_ViewBinding(SpaceDistributionActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A view that is missing or of the wrong type makes its lookup throw, and the message names the
   * field.
   */
  public SpaceDistributionActivity_ViewBinding(SpaceDistributionActivity target, View source) {
    this.target = target;

    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    target.id_btn_right = Utils.findRequiredViewAsType(source, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
    target.mSpace = Utils.findRequiredViewAsType(source, R.id.et_space, "field 'mSpace'", EditText.class);
  }

  @Override
  public void unbind() {
    SpaceDistributionActivity target = this.target;
    // A second unbind throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_tv_title = null;
    target.id_btn_left = null;
    target.id_btn_right = null;
    target.mSpace = null;
  }
}
