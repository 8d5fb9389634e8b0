/*
 * Base for profile edit screens whose subclasses supply the layout, the field lookup and the save
 * step. onCreateView inflates the layout, puts the title in the activity's toolbar, creates the
 * progress wheel, has the subclass bind its fields and wires the save button to save(). The
 * fragment is on the event bus only between onStart and onStop, so a refused update reaches
 * onUpdateError only while the screen is started. That handler closes the wheel and shows a
 * failure alert.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent;
import com.fenrolix.cab9.driversapp.models.LoginError;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.greenrobot.eventbus.Subscribe;

/**
 * A profile form saved through RetrofitProfileHandler (kept by HomeActivity): its title in the toolbar and on
 * its alerts, a save button, and the progress wheel from sending until the answer.
 */
public abstract class ProfileFormFragment extends Fragment {

    /**
     * layout and saveButton are resource ids; title and failure are shown as text.
     */
    private final int layout, saveButton;
    private final String title, failure;
    KProgressHUD progressLayout;

    /** failure: the alert's text when a refusal carries no message. */
    ProfileFormFragment(int layout, int saveButton, String title, String failure) {
        this.layout = layout;
        this.saveButton = saveButton;
        this.title = title;
        this.failure = failure;
    }

    /** Finds the form's fields in its view. */
    abstract void bindFields(View view);

    /**
     * Called on each tap of the save button; what it sends is up to the subclass.
     */
    abstract void save();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        // Any exception in setup goes to handleException and the view is still returned, possibly
        // with fields unbound or no save listener.
        try {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(title);
            // onStop and onUpdateError call dismiss on progressLayout, so both need this line to
            // have run.
            progressLayout = SweetAlertUtils.showProgressWheel(getActivity(), false);
            // Fields are bound before the click listener exists, so save() cannot run against
            // unbound fields.
            bindFields(view);
            view.findViewById(saveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    void alert(String message, SweetAlertUtils.LightSwitch type) {
        SweetAlertUtils.showAlert(getActivity(), title, message, "OK", type, null);
    }

    @Subscribe
    public void onUpdateError(ProfileNetworkEvent.OnProfileUpdateError event) {
        progressLayout.dismiss();
        // Falls back to the constructor's failure text only when the event carries no message.
        String shown = event.getErrorMessage() != null ? event.getErrorMessage() : failure;
        // messageOf gets both the raw message, which may be null, and the text chosen above.
        alert(LoginError.messageOf(event.getErrorMessage(), shown), SweetAlertUtils.LightSwitch.FAIL);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps event delivery to the time the
        // fragment is started.
        GreenBusProvider.register(this);
    }

    @Override
    public void onStop() {
        GreenBusProvider.unregister(this);
        // The wheel is closed on leaving so it does not stay over another screen.
        progressLayout.dismiss();
        super.onStop();
    }
}
