package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Sets a new password for the signed-in driver (RetrofitProfileHandler, kept by HomeActivity).
 */
public class ChangePasswordFragment extends Fragment {

    EditText newPassword, confirmPassword;
    KProgressHUD progressLayout;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        try {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("Change Password");
            progressLayout = SweetAlertUtils.showProgressWheel(getActivity(), false);
            newPassword = (EditText) view.findViewById(R.id.new_password);
            confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
            view.findViewById(R.id.btn_save_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePassword();
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    private void savePassword() {
        try {
            String password = newPassword.getText().toString();
            String confirm = confirmPassword.getText().toString();
            if (password.isEmpty() || !password.equals(confirm)) {
                SweetAlertUtils.showAlert(getActivity(), "Change Password", "Enter the new password twice, the same both times.", "OK", SweetAlertUtils.LightSwitch.WARN, null);
                return;
            }
            Map<String, String> request = new HashMap<>();
            request.put("NewPassword", password);
            request.put("ConfirmPassword", confirm);
            request.put("Id", ApplicationClass.mobileState.driver.getId());
            progressLayout.show();
            GreenBusProvider.post(new ProfileNetworkEvent.OnProfilePasswordUpdateStart(request));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onPasswordUpdated(ProfileNetworkEvent.OnProfilePassowordUpdateDone event) {
        progressLayout.dismiss();
        newPassword.setText("");
        confirmPassword.setText("");
        SweetAlertUtils.showAlert(getActivity(), "Change Password", "Your password has been changed.", "OK", SweetAlertUtils.LightSwitch.SUCCESS, null);
    }

    @Subscribe
    public void onPasswordUpdateError(ProfileNetworkEvent.OnProfileUpdateError event) {
        progressLayout.dismiss();
        SweetAlertUtils.showAlert(getActivity(), "Change Password", event.getErrorMessage() != null ? event.getErrorMessage() : "The password could not be changed.", "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        GreenBusProvider.register(this);
    }

    @Override
    public void onStop() {
        GreenBusProvider.unregister(this);
        progressLayout.dismiss();
        super.onStop();
    }
}
