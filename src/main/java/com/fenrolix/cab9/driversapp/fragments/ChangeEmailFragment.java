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
 * Changes the driver's notification e-mail (RetrofitProfileHandler, kept by HomeActivity).
 */
public class ChangeEmailFragment extends Fragment {

    EditText emailField;
    KProgressHUD progressLayout;

    public static ChangeEmailFragment newInstance() {
        return new ChangeEmailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_email, container, false);
        try {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("Notification E-mail");
            progressLayout = SweetAlertUtils.showProgressWheel(getActivity(), false);
            emailField = (EditText) view.findViewById(R.id.email_field);
            emailField.setText(ApplicationClass.mobileState.driver.getEmail());
            view.findViewById(R.id.btn_save_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEmail();
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    private void saveEmail() {
        try {
            String email = emailField.getText().toString().trim();
            if (email.isEmpty()) {
                SweetAlertUtils.showAlert(getActivity(), "Notification E-mail", "Enter an e-mail address.", "OK", SweetAlertUtils.LightSwitch.WARN, null);
                return;
            }
            Map<String, String> request = new HashMap<>();
            request.put("email", email);
            request.put("Id", ApplicationClass.mobileState.driver.getId());
            progressLayout.show();
            GreenBusProvider.post(new ProfileNetworkEvent.OnProfileEmailChangeStart(request));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onEmailUpdated(ProfileNetworkEvent.OnProfileEmailUpdateDone event) {
        progressLayout.dismiss();
        if (event.getResponse() != null) {
            ApplicationClass.getInstance().setDriver(event.getResponse());
        }
        SweetAlertUtils.showAlert(getActivity(), "Notification E-mail", "Your e-mail has been changed.", "OK", SweetAlertUtils.LightSwitch.SUCCESS, null);
    }

    @Subscribe
    public void onEmailUpdateError(ProfileNetworkEvent.OnProfileUpdateError event) {
        progressLayout.dismiss();
        SweetAlertUtils.showAlert(getActivity(), "Notification E-mail", event.getErrorMessage() != null ? event.getErrorMessage() : "The e-mail could not be changed.", "OK", SweetAlertUtils.LightSwitch.FAIL, null);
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
