/*
 * Sets a new password for the driver. save requires the two fields to be non-empty and equal. It
 * then shows progress and posts a start event carrying both values and the driver's Id. The
 * update-done event closes the progress display, empties both fields and confirms.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.view.View;
import android.widget.EditText;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Sets a new password for the signed-in driver.
 */
public class ChangePasswordFragment extends ProfileFormFragment {

    EditText newPassword, confirmPassword;

    public ChangePasswordFragment() {
        super(R.layout.fragment_change_password, R.id.btn_save_password, "Change Password", "The password could not be changed.");
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    void bindFields(View view) {
        newPassword = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
    }

    @Override
    void save() {
        try {
            // Neither field is trimmed, so spaces count as part of the password and must match
            // exactly in the confirm field.
            String password = newPassword.getText().toString();
            String confirm = confirmPassword.getText().toString();
            // One check covers both cases: an empty first field, or a mismatch such as "abc"
            // against "abd", gives the warning and nothing is sent.
            if (password.isEmpty() || !password.equals(confirm)) {
                alert("Enter the new password twice, the same both times.", SweetAlertUtils.LightSwitch.WARN);
                return;
            }
            Map<String, String> request = new HashMap<>();
            request.put("NewPassword", password);
            // The confirm value is sent as well, although by this point it is known to equal
            // NewPassword.
            request.put("ConfirmPassword", confirm);
            request.put("Id", ApplicationClass.mobileState.driver.getId());
            progressLayout.show();
            GreenBusProvider.post(new ProfileNetworkEvent.OnProfilePasswordUpdateStart(request));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onPasswordUpdated(ProfileNetworkEvent.OnProfilePasswordUpdateDone event) {
        progressLayout.dismiss();
        // Both fields are emptied after success, so tapping save again fails the empty check
        // instead of resending the request.
        newPassword.setText("");
        confirmPassword.setText("");
        alert("Your password has been changed.", SweetAlertUtils.LightSwitch.SUCCESS);
    }
}
