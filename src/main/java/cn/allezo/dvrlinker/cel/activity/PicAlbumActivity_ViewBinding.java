/*
 * Binds the picture album screen's views into fields of a PicAlbumActivity and routes clicks on
 * four buttons (left, right, delete, choose) to its single onViewClicked method. unbind undoes
 * this binding. The constructor looks up each view by resource id under the given root. It keeps
 * the four clickable views in its own fields so that unbind can later detach their listeners.
 * unbind may run only once, because it clears target first and throws if target is already null.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.basemodel.wigets.StickyGridHeadersGridView;

public class PicAlbumActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is set to null by unbind, and that is how a repeated unbind is
   * detected.
   */
  private PicAlbumActivity target;

  /**
   * Keeps the left button so unbind can remove its click listener; the three view fields below do
   * the same for the right, delete and choose buttons.
   */
  private View view2131296382;

  private View view2131296386;

  private View view2131296404;

  private View view2131296403;

  /**
   * Searches under the window's decor view, so the activity's content must already be in place
   * when this runs.
   */
  public PicAlbumActivity_ViewBinding(PicAlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PicAlbumActivity_ViewBinding(final PicAlbumActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of another type makes the lookup fail, and the quoted text names
    // the field in the error.
    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_btn_left, "field 'id_btn_left' and method 'onViewClicked'");
    target.id_btn_left = Utils.castView(view, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    view2131296382 = view;
    // All four buttons call the same onViewClicked, which must tell them apart by the id of v; the
    // debouncing listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_right, "field 'id_btn_right' and method 'onViewClicked'");
    target.id_btn_right = Utils.castView(view, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The bottom menu and the grid view get no listeners, so unbind only nulls their fields.
    target.id_bottom_menu = Utils.findRequiredViewAsType(source, R.id.id_bottom_menu, "field 'id_bottom_menu'", RelativeLayout.class);
    target.mStickyGridHeadersGridView = Utils.findRequiredViewAsType(source, R.id.id_head_GridView, "field 'mStickyGridHeadersGridView'", StickyGridHeadersGridView.class);
    view = Utils.findRequiredView(source, R.id.id_menu_delete, "field 'id_menu_delete' and method 'onViewClicked'");
    target.id_menu_delete = Utils.castView(view, R.id.id_menu_delete, "field 'id_menu_delete'", Button.class);
    view2131296404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_menu_choose, "field 'id_menu_choose' and method 'onViewClicked'");
    target.id_menu_choose = Utils.castView(view, R.id.id_menu_choose, "field 'id_menu_choose'", Button.class);
    view2131296403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PicAlbumActivity target = this.target;
    // Clearing target before the fields makes any later call fail here instead of running on
    // half-cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_tv_title = null;
    target.id_btn_left = null;
    target.id_btn_right = null;
    target.id_bottom_menu = null;
    target.mStickyGridHeadersGridView = null;
    target.id_menu_delete = null;
    target.id_menu_choose = null;

    // Removing each listener drops the anonymous listener's reference to the activity, which it
    // captured as target.
    view2131296382.setOnClickListener(null);
    view2131296382 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
    view2131296404.setOnClickListener(null);
    view2131296404 = null;
    view2131296403.setOnClickListener(null);
    view2131296403 = null;
  }
}
