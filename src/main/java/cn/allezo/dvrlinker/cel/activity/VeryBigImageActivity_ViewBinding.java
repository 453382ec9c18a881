/*
 * Fills the pager, title and title-bar button fields of VeryBigImageActivity by id, and clears
 * them on unbind.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.photo.HackyViewPager;

public class VeryBigImageActivity_ViewBinding implements Unbinder {
  private VeryBigImageActivity target;

  public VeryBigImageActivity_ViewBinding(VeryBigImageActivity target) {
    // Looks views up under the window's decor view, so the activity's layout must already be
    // inflated.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The pager field is typed as HackyViewPager, so the layout's id_image_viewpager view must be
   * that class or the lookup throws.
   */
  public VeryBigImageActivity_ViewBinding(VeryBigImageActivity target, View source) {
    this.target = target;

    target.mHackyViewPager = Utils.findRequiredViewAsType(source, R.id.id_image_viewpager, "field 'mHackyViewPager'", HackyViewPager.class);
    target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_btn_right = Utils.findRequiredViewAsType(source, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
  }

  @Override
  public void unbind() {
    VeryBigImageActivity target = this.target;
    // Unbinding twice throws, because the first call set target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHackyViewPager = null;
    target.id_btn_left = null;
    target.id_tv_title = null;
    target.id_btn_right = null;
  }
}
