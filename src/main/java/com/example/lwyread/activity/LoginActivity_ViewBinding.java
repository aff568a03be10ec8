/*
 * Fills LoginActivity's annotated view fields through the supplied Finder, routes four clickable
 * views to LoginActivity.onClick, and undoes all of this in unbind. The constructor does the
 * binding. unbind clears the fields and detaches the listeners, and a second call throws.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the listeners from the same view instances.
   */
  private View view2131689683;

  private View view2131689684;

  private View view2131689685;

  private View view2131689688;

  public LoginActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The required lookups throw if the view is missing or of another type, and the quoted
    // description names the field in that error.
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mUserName = finder.findRequiredViewAsType(source, R.id.edtTxt_login_username, "field 'mUserName'", EditText.class);
    target.mPassword = finder.findRequiredViewAsType(source, R.id.edtTxt_login_passwd, "field 'mPassword'", EditText.class);
    view = finder.findRequiredView(source, R.id.btn_login_login, "field 'mLogin' and method 'onClick'");
    target.mLogin = finder.castView(view, R.id.btn_login_login, "field 'mLogin'", Button.class);
    view2131689683 = view;
    // The debouncing listener ignores rapid repeat clicks before forwarding to onClick;
    // LoginActivity.onCreate later replaces this listener on the login button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login_qq, "field 'mBtnQQ' and method 'onClick'");
    target.mBtnQQ = finder.castView(view, R.id.btn_login_qq, "field 'mBtnQQ'", ImageButton.class);
    view2131689684 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login_wechat, "field 'mBtnWechat' and method 'onClick'");
    target.mBtnWechat = finder.castView(view, R.id.btn_login_wechat, "field 'mBtnWechat'", ImageButton.class);
    view2131689685 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_register, "field 'mRegister' and method 'onClick'");
    target.mRegister = finder.castView(view, R.id.tv_login_register, "field 'mRegister'", TextView.class);
    view2131689688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The checkbox and the agreement text get fields only; the activity reads or configures them
    // itself.
    target.checkBox = finder.findRequiredViewAsType(source, R.id.tv_perimit_check, "field 'checkBox'", CheckBox.class);
    target.tvPermitUser = finder.findRequiredViewAsType(source, R.id.tv_perimit_user, "field 'tvPermitUser'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, after which target would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mToolbar = null;
    target.mUserName = null;
    target.mPassword = null;
    target.mLogin = null;
    target.mBtnQQ = null;
    target.mBtnWechat = null;
    target.mRegister = null;
    target.checkBox = null;
    target.tvPermitUser = null;

    // Removing the listeners stops these views from holding the target through the anonymous click
    // handlers.
    view2131689683.setOnClickListener(null);
    view2131689683 = null;
    view2131689684.setOnClickListener(null);
    view2131689684 = null;
    view2131689685.setOnClickListener(null);
    view2131689685 = null;
    view2131689688.setOnClickListener(null);
    view2131689688 = null;

    this.target = null;
  }
}
