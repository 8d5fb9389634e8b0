/*
 * Signs the driver in. validateSignin checks both fields, shows a progress wheel and sends the
 * tenant, username, password and grant type through LoginApi; the callback hands a good body to
 * loginSuccess and turns anything else into an alert. loginSuccess stores the access token on the
 * application object and in preferences, keeps or removes the saved credentials according to the
 * checkbox, then opens HomeActivity and finishes. The "remember" preference is written whenever
 * the checkbox changes, and onCreate reads it to decide whether to fill in the saved username and
 * password.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.api.LoginApi;
import com.fenrolix.cab9.driversapp.models.LoginError;
import com.fenrolix.cab9.driversapp.models.LoginSuccess;
import com.fenrolix.cab9.driversapp.utils.NotificationUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: signs the driver in against /token with the tenant of the settings, then opens
 * HomeActivity. With "remember password" the credentials are kept and filled in next time.
 */
public class LoginActivity extends BaseActivity {

    EditText mUsername;
    EditText mPassword;
    AppCompatCheckBox rememberPassword;
    KProgressHUD progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login);
            ButterKnife.bind(this);
            // The wheel is created once here and is shown and dismissed on each sign-in attempt.
            progressLayout = SweetAlertUtils.showProgressWheel(this, false);
            // parseBoolean gives false for a missing (null) value or anything but "true", and then
            // the fields stay empty.
            if (Boolean.parseBoolean(SharedPrefUtils.getStringPref(getApplicationContext(), "remember"))) {
                rememberPassword.setChecked(true);
                mUsername.setText(SharedPrefUtils.getStringPref(getApplicationContext(), "username"));
                mPassword.setText(SharedPrefUtils.getStringPref(getApplicationContext(), "password"));
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    void isCheckedChanged(CompoundButton button, boolean checked) {
        try {
            // Written at once to the application flag and to the preference, before any sign-in
            // happens.
            ApplicationClass.rememberMe = checked;
            SharedPrefUtils.setStringPref(getApplicationContext(), "remember", String.valueOf(checked));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    void validateSignin() {
        try {
            final String username = mUsername.getText().toString().trim();
            // The username is trimmed but the password isn't, so any spaces around the password
            // are sent as typed.
            final String password = mPassword.getText().toString();
            // If either field is empty, a toast is shown and no request is made.
            if (username.isEmpty() || password.isEmpty()) {
                NotificationUtils.showCustomToast(getApplicationContext(), this, "Please enter your username and password");
                return;
            }
            progressLayout.show();
            // Arguments in order: the tenant from a string resource, the two credentials, and the
            // grant type "password".
            ApplicationClass.getApi(LoginApi.class).validateUser(getString(R.string.backend_tenant), username, password, "password")
                    .enqueue(new Callback<LoginSuccess>() {
                        @Override
                        public void onResponse(Call<LoginSuccess> call, Response<LoginSuccess> response) {
                            try {
                                // The wheel is dismissed first in both callbacks, so it goes away
                                // whatever the outcome.
                                progressLayout.dismiss();
                                if (response.isSuccessful() && response.body() != null) {
                                    loginSuccess(response.body(), username, password);
                                } else {
                                    // The default message carries the HTTP code, so a 400 with no
                                    // readable Message shows "Login failed (400)". It is replaced
                                    // by the server's Message when the error body parses into one.
                                    String message = "Login failed (" + response.code() + ")";
                                    LoginError error = new Gson().fromJson(response.errorBody().string(), LoginError.class);
                                    if (error != null && error.Message != null) {
                                        message = error.Message;
                                    }
                                    showLoginError(message);
                                }
                            } catch (Exception e) {
                                // An error body that can't be read or parsed ends up here and
                                // shows the generic "Login failed".
                                ApplicationClass.handleException(e);
                                showLoginError("Login failed");
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginSuccess> call, Throwable t) {
                            progressLayout.dismiss();
                            // A network failure shows the throwable's message, or a fixed text
                            // when it has none.
                            showLoginError(t.getMessage() != null ? t.getMessage() : "Could not reach the server");
                        }
                    });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void loginSuccess(LoginSuccess body, String username, String password) {
        // The token is set on the application object before HomeActivity starts, and it is also
        // saved under "currentAccessToken".
        ApplicationClass.getInstance().setToken(body.access_token);
        ApplicationClass.getInstance().setLoginSuccess(body);
        ApplicationClass.isLoggedOut = false;
        SharedPrefUtils.setStringPref(getApplicationContext(), "currentAccessToken", body.access_token);
        // The checkbox state at the moment of success decides: checked saves the credentials,
        // unchecked removes any saved ones.
        if (rememberPassword.isChecked()) {
            SharedPrefUtils.setStringPref(getApplicationContext(), "username", username);
            SharedPrefUtils.setStringPref(getApplicationContext(), "password", password);
        } else {
            SharedPrefUtils.removePref(getApplicationContext(), "username");
            SharedPrefUtils.removePref(getApplicationContext(), "password");
        }
        startActivity(new Intent(this, HomeActivity.class));
        // finish takes the login screen off the back stack, so Back from home doesn't return here.
        finish();
    }

    private void showLoginError(String message) {
        SweetAlertUtils.showAlert(this, "Login Failed", message, "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }

    void openRegisterDriverWebView() {
        WebActivity.open(this, "register");
    }

    void openPrivacyPolicies() {
        WebActivity.open(this, "privacy");
    }
}
