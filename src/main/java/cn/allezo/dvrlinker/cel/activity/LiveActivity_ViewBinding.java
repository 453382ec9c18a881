/*
 * Binds the live-view screen's widgets to fields on a LiveActivity and routes clicks on twelve
 * views to its single onViewClicked handler, then undoes both in unbind. The constructor looks up
 * each view under the given root by resource id and casts it to the field's widget type. It also
 * keeps its own reference to every clicked view, so unbind can detach listeners after the
 * activity's fields are cleared. unbind may run only once; a second call throws because the first
 * one nulls target.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

@SuppressWarnings("unchecked")
public class LiveActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the bindings. It is null after unbind, which is how a repeated unbind
   * is detected.
   */
  private LiveActivity target;

  /**
   * Clicked views are held here rather than read back from target, because unbind nulls the
   * target's fields before clearing listeners, and the video-list view has no field on the
   * activity at all.
   */
  private View viewBtnLeft;

  private View viewBtnRight;

  private View viewBackLayout;

  private View viewBackBtn;

  private View viewFullscreenLayout;

  private View viewBtnFullscreen;

  private View viewBtnRecord;

  private View viewBtnPic;

  private View viewBtnSnap;

  private View viewVoiceLayout;

  private View viewBtnVoice;

  private View viewBtnVideoList;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set when
   * this runs, or every required lookup fails.
   */
  public LiveActivity_ViewBinding(LiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if the id is not found under source, and the description string
   * names the missing field or method in that error.
   */
  public LiveActivity_ViewBinding(final LiveActivity target, View source) {
    this.target = target;

    View view;
    // Views that also get a click listener use the two-step form: a plain lookup whose result is
    // kept, then a checked cast to the field type.
    view = Utils.findRequiredView(source, R.id.id_btn_left, "field 'id_btn_left' and method 'onViewClicked'");
    target.id_btn_left = Utils.castView(view, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    viewBtnLeft = view;
    // Butter Knife's debouncing listener ignores further clicks until the current one has been
    // handled and its reset has been posted, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener calls the same handler with the clicked view, and the activity tells them
        // apart by the view's id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_right, "field 'id_btn_right' and method 'onViewClicked'");
    target.id_btn_right = Utils.castView(view, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
    viewBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click binding use the one-step lookup-and-cast, and the binding keeps no extra
    // reference to them.
    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    target.id_surface_layout = Utils.findRequiredViewAsType(source, R.id.id_surface_layout, "field 'id_surface_layout'", RelativeLayout.class);
    target.id_surface = Utils.findRequiredViewAsType(source, R.id.id_surface, "field 'id_surface'", SurfaceView.class);
    view = Utils.findRequiredView(source, R.id.id_back_layout, "field 'id_back_layout' and method 'onViewClicked'");
    target.id_back_layout = Utils.castView(view, R.id.id_back_layout, "field 'id_back_layout'", RelativeLayout.class);
    viewBackLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_back_btn, "field 'id_back_btn' and method 'onViewClicked'");
    target.id_back_btn = Utils.castView(view, R.id.id_back_btn, "field 'id_back_btn'", ImageButton.class);
    viewBackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_fullscreen_layout, "field 'id_fullscreen_layout' and method 'onViewClicked'");
    target.id_fullscreen_layout = Utils.castView(view, R.id.id_fullscreen_layout, "field 'id_fullscreen_layout'", RelativeLayout.class);
    viewFullscreenLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_fullscreen, "field 'id_btn_fullscreen' and method 'onViewClicked'");
    target.id_btn_fullscreen = Utils.castView(view, R.id.id_btn_fullscreen, "field 'id_btn_fullscreen'", ImageButton.class);
    viewBtnFullscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_record, "field 'id_btn_record' and method 'onViewClicked'");
    target.id_btn_record = Utils.castView(view, R.id.id_btn_record, "field 'id_btn_record'", Button.class);
    viewBtnRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_pic, "field 'id_btn_pic' and method 'onViewClicked'");
    target.id_btn_pic = Utils.castView(view, R.id.id_btn_pic, "field 'id_btn_pic'", Button.class);
    viewBtnPic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_snap, "field 'id_btn_snap' and method 'onViewClicked'");
    target.id_btn_snap = Utils.castView(view, R.id.id_btn_snap, "field 'id_btn_snap'", Button.class);
    viewBtnSnap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.icon_record_state = Utils.findRequiredViewAsType(source, R.id.icon_record_state, "field 'icon_record_state'", ImageView.class);
    target.id_progressBar = Utils.findRequiredViewAsType(source, R.id.id_progressBar, "field 'id_progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.id_voice_layout, "field 'id_voice_layout' and method 'onViewClicked'");
    target.id_voice_layout = Utils.castView(view, R.id.id_voice_layout, "field 'id_voice_layout'", RelativeLayout.class);
    viewVoiceLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_voice, "field 'id_btn_voice' and method 'onViewClicked'");
    target.id_btn_voice = Utils.castView(view, R.id.id_btn_voice, "field 'id_btn_voice'", ImageButton.class);
    viewBtnVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view has only a click binding and no activity field, so the description mentions just
    // the method and nothing is assigned on target.
    view = Utils.findRequiredView(source, R.id.id_btn_video_list, "method 'onViewClicked'");
    viewBtnVideoList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local before nulling the field, so the rest of the method can still
    // clear the activity's fields.
    LiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields drops its references into the view tree.
    target.id_btn_left = null;
    target.id_btn_right = null;
    target.id_tv_title = null;
    target.id_surface_layout = null;
    target.id_surface = null;
    target.id_back_layout = null;
    target.id_back_btn = null;
    target.id_fullscreen_layout = null;
    target.id_btn_fullscreen = null;
    target.id_btn_record = null;
    target.id_btn_pic = null;
    target.id_btn_snap = null;
    target.icon_record_state = null;
    target.id_progressBar = null;
    target.id_voice_layout = null;
    target.id_btn_voice = null;

    // Listeners are removed through the binding's own references because each anonymous listener
    // captures target and would otherwise keep the activity reachable from the views.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBackLayout.setOnClickListener(null);
    viewBackLayout = null;
    viewBackBtn.setOnClickListener(null);
    viewBackBtn = null;
    viewFullscreenLayout.setOnClickListener(null);
    viewFullscreenLayout = null;
    viewBtnFullscreen.setOnClickListener(null);
    viewBtnFullscreen = null;
    viewBtnRecord.setOnClickListener(null);
    viewBtnRecord = null;
    viewBtnPic.setOnClickListener(null);
    viewBtnPic = null;
    viewBtnSnap.setOnClickListener(null);
    viewBtnSnap = null;
    viewVoiceLayout.setOnClickListener(null);
    viewVoiceLayout = null;
    viewBtnVoice.setOnClickListener(null);
    viewBtnVoice = null;
    viewBtnVideoList.setOnClickListener(null);
    viewBtnVideoList = null;
  }
}
