/*
 * Fills the three view fields of SetCommonActivity by id from a source view, and clears them again
 * on unbind.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class SetCommonActivity_ViewBinding implements Unbinder {
  private SetCommonActivity target;

  public SetCommonActivity_ViewBinding(SetCommonActivity target) {
    // Uses the window's decor view as the source, so the activity's layout must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing or the view has the wrong type, naming the field in
   * the message.
   */
  public SetCommonActivity_ViewBinding(SetCommonActivity target, View source) {
    this.target = target;

    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_btn_left = Utils.findRequiredViewAsType(source, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.id_lv_set_conmon, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SetCommonActivity target = this.target;
    // Unbinding can happen only once; a second call throws because the target was cleared by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_tv_title = null;
    target.id_btn_left = null;
    target.mListView = null;
  }
}
