/*
 * Connects a LoginActivity's fields and handler methods to the views in its layout. The
 * constructor looks up each required view by id and stores the username, password and
 * remember-password views in the activity. It also attaches listeners that pass checkbox changes,
 * and taps on the sign-in, register and available-rentals views, on to activity methods. The
 * binding keeps its own references to the views that carry listeners, so unbind can detach them
 * and null the activity's fields; unbind works once per binding.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrolix.cab9.driversapp.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View rememberPasswordView;

  private View signinView;

  private View registerAsDriverView;

  private View availableRentalsView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the window's decor view, so the whole activity layout is searched for each id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'mUsername'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'mPassword'", EditText.class);
    // One lookup serves both the field and the listener; the description names both, for the error
    // raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.remember_password, "field 'rememberPassword' and method 'isCheckedChanged'");
    target.rememberPassword = Utils.castView(view, R.id.remember_password, "field 'rememberPassword'", AppCompatCheckBox.class);
    rememberPasswordView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.isCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.signin, "method 'validateSignin'");
    signinView = view;
    // Taps go through a debouncing listener, so quick repeat taps do not each start a separate
    // validateSignin.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateSignin();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_as_a_driver, "method 'openRegisterDriverWebView'");
    registerAsDriverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRegisterDriverWebView();
      }
    });
    view = Utils.findRequiredView(source, R.id.available_rentals, "method 'openPrivacyPolicies'");
    availableRentalsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPrivacyPolicies();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws here because target is already null; target is cleared first so that
    // the binding counts as used before anything else is released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsername = null;
    target.mPassword = null;
    target.rememberPassword = null;

    ((CompoundButton) rememberPasswordView).setOnCheckedChangeListener(null);
    rememberPasswordView = null;
    signinView.setOnClickListener(null);
    signinView = null;
    registerAsDriverView.setOnClickListener(null);
    registerAsDriverView = null;
    availableRentalsView.setOnClickListener(null);
    availableRentalsView = null;
  }
}
