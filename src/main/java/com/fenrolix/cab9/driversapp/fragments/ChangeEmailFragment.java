/*
 * Edits the e-mail on the cached driver record. The field starts with the driver's current e-mail.
 * save checks the trimmed text and posts a start event on the bus that carries the e-mail and the
 * driver's Id. The matching done event, handled below, closes the progress display, stores any
 * returned driver and confirms the change.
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
 * Changes the driver's notification e-mail.
 */
public class ChangeEmailFragment extends ProfileFormFragment {

    EditText emailField;

    /**
     * The superclass is given the layout, the save button id, a title and a failure message; how
     * it uses them is decided in ProfileFormFragment.
     */
    public ChangeEmailFragment() {
        super(R.layout.fragment_change_email, R.id.btn_save_email, "Notification E-mail", "The e-mail could not be changed.");
    }

    public static ChangeEmailFragment newInstance() {
        return new ChangeEmailFragment();
    }

    @Override
    void bindFields(View view) {
        emailField = (EditText) view.findViewById(R.id.email_field);
        // Reads from ApplicationClass.mobileState, so the field shows whichever driver was cached
        // when the view was bound.
        emailField.setText(ApplicationClass.mobileState.driver.getEmail());
    }

    @Override
    void save() {
        try {
            // Because of the trim, a value of only spaces counts as empty and is refused below;
            // there is no other format check.
            String email = emailField.getText().toString().trim();
            if (email.isEmpty()) {
                alert("Enter an e-mail address.", SweetAlertUtils.LightSwitch.WARN);
                return;
            }
            Map<String, String> request = new HashMap<>();
            request.put("email", email);
            request.put("Id", ApplicationClass.mobileState.driver.getId());
            // The progress shown here is dismissed in onEmailUpdated when the done event arrives.
            progressLayout.show();
            GreenBusProvider.post(new ProfileNetworkEvent.OnProfileEmailChangeStart(request));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onEmailUpdated(ProfileNetworkEvent.OnProfileEmailUpdateDone event) {
        progressLayout.dismiss();
        // A null response still takes the success path: the cached driver is left as it was and
        // the success alert still shows.
        if (event.getResponse() != null) {
            ApplicationClass.getInstance().setDriver(event.getResponse());
        }
        alert("Your e-mail has been changed.", SweetAlertUtils.LightSwitch.SUCCESS);
    }
}
