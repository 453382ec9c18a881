/*
 * Binds WiFiManageActivity's title text, its two title buttons and its three edit boxes to views
 * found under a root view, which is the decor view by default. Clicks on both buttons go to
 * onViewClicked. unbind may run once; it clears every field and detaches both listeners.
 */
package cn.allezo.dvrlinker.cel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.allezo.dvrlinker.cel.R;

public class WiFiManageActivity_ViewBinding implements Unbinder {
  private WiFiManageActivity target;

  /**
   * Held so that unbind can remove the left button's listener; the field below does the same for
   * the right button.
   */
  private View view2131296382;

  private View view2131296386;

  @UiThread
  public WiFiManageActivity_ViewBinding(WiFiManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WiFiManageActivity_ViewBinding(final WiFiManageActivity target, View source) {
    this.target = target;

    View view;
    target.id_tv_title = Utils.findRequiredViewAsType(source, R.id.id_tv_title, "field 'id_tv_title'", TextView.class);
    // A required lookup throws if the id is missing, and the message names the field and the
    // method.
    view = Utils.findRequiredView(source, R.id.id_btn_left, "field 'id_btn_left' and method 'onViewClicked'");
    target.id_btn_left = Utils.castView(view, R.id.id_btn_left, "field 'id_btn_left'", Button.class);
    view2131296382 = view;
    // Debounced: a click that arrives before the main thread re-enables clicks is dropped, so a
    // quick double tap on Save does not start two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_btn_right, "field 'id_btn_right' and method 'onViewClicked'");
    target.id_btn_right = Utils.castView(view, R.id.id_btn_right, "field 'id_btn_right'", Button.class);
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The SSID box is an EditText, so the user can edit the name that onResume fills in before
    // saving.
    target.mTvssid = Utils.findRequiredViewAsType(source, R.id.id_tv_ssid, "field 'mTvssid'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.wifi_pwd, "field 'mEtPwd'", EditText.class);
    target.mEtPwdOk = Utils.findRequiredViewAsType(source, R.id.wifi_pwd_ok, "field 'mEtPwdOk'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WiFiManageActivity target = this.target;
    // Throws on a second call, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.id_tv_title = null;
    target.id_btn_left = null;
    target.id_btn_right = null;
    target.mTvssid = null;
    target.mEtPwd = null;
    target.mEtPwdOk = null;

    // Detaching both listeners stops the buttons from calling into the activity once it has been
    // unbound.
    view2131296382.setOnClickListener(null);
    view2131296382 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
  }
}
