/*
 * Fills SetActivity's three bound view fields by id and expected type from a view tree, and sets
 * them back to null on unbind.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class SetActivity_ViewBinding implements Unbinder {
  private SetActivity target;

  /**
   * Looks the views up in the window's decor view, so the layout must already be set.
   */
  public SetActivity_ViewBinding(SetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetActivity_ViewBinding(SetActivity target, View source) {
    this.target = target;

    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.id_lv_set, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SetActivity target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_tv_title = null;
    target.id_btn_left = null;
    target.mListView = null;
  }
}
