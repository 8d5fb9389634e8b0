/*
 * Shows the driver's profile from ApplicationClass.mobileState.driver through data binding, and
 * sends taps on its rows to other fragments, to the support chat screen, or into sign-out.
 * Sign-out works through events: confirming it posts OnUnRegisterDeviceStart on GreenBusProvider.
 * The result arrives in OnUnRegisterDeviceDone or OnUnRegisterDeviceError, and only while the
 * fragment is registered on the bus, which is from onStart to onStop. On success it clears the
 * stored login state and opens LoginActivity. onStart also registers a RetrofitStatusHandler and
 * posts OnGetVehiclesStart. onDestroy hides the dialogs and drops the view and handler references.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.CustomMediaMessagesActivity;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.LoginActivity;
import com.fenrolix.cab9.driversapp.constants.ClassConstants;
import com.fenrolix.cab9.driversapp.databinding.FragmentProfileBinding;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.Vehicle;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitProfileHandler;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitStatusHandler;
import com.fenrolix.cab9.driversapp.utils.CommonUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    ConstraintLayout aboutView, helpSupportView, manageVehicleView, changePasswordView, cardsView, accountsView,
            editMailView, profileFragmentRoot;

    ImageView backgroundImageview;

    Driver mDriver;

    ArrayList<Vehicle> mVehicleList;
    KProgressHUD progressLayout;

    /**
     * Built the first time sign-out is confirmable and then reused on later taps; onDestroy clears
     * it.
     */
    AwesomeSuccessDialog dialog;
    Button signoutBtn, customerSupportDialogScreen;
    String oldEmail;

    RetrofitProfileHandler retrofitProfileHandler;
    RetrofitStatusHandler retrofitStatusHandler;

    CircleImageView profileUserAvatar;

    FragmentProfileBinding profileBinding;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The filter view lives in the host activity and is hidden before inflating. If it is
            // missing, or if the shared driver is null, the catch returns null and the fragment
            // shows no view.
            getActivity().findViewById(R.id.filter_details).setVisibility(View.GONE);
            profileBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false);
            mDriver = ApplicationClass.mobileState.driver;
            // The driver is taken from shared app state, not fetched, so the screen shows whatever
            // that state held when the view was created.
            oldEmail = mDriver.getEmail();
            View rootView = profileBinding.getRoot();
            mVehicleList = new ArrayList<>();

            profileUserAvatar = (CircleImageView) rootView.findViewById(R.id.profileUserAvatar);

            backgroundImageview = (ImageView) rootView.findViewById(R.id.view13);
            // fit() makes Picasso scale the background to the ImageView's measured size instead of
            // loading it at full resolution.
            Picasso.with(getActivity()).load(R.drawable.driverprofilebackground)
                    .fit()
                    .into(backgroundImageview);
            profileUserAvatar = (CircleImageView) rootView.findViewById(R.id.profileUserAvatar);

            StateListDrawable layereddrawable = (StateListDrawable) getActivity().getResources().getDrawable(R.drawable.layered_profile_onbreak);

            Picasso.with(getActivity()).load(mDriver.getProfileImage()).into(profileUserAvatar);
            // The binding gets the driver and a vehicle label. With no current vehicle the label
            // falls back to the fixed text "No Current Vehicle".
            profileBinding.setDriverProfile(mDriver);
            if (mDriver.currentVehicle != null)
                profileBinding.setCurrentVehicleName(mDriver.currentVehicle.getNameForCurrentVehicle());
            else
                profileBinding.setCurrentVehicleName("No Current Vehicle");
            setupViews(rootView);
            return rootView;
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
            return null;
        }
    }


    /**
     * Wires each row and button to this fragment's onClick, which tells them apart by view id. One
     * catch covers the whole method, so a missing view stops the wiring at that point and leaves
     * the later rows without listeners.
     */
    private void setupViews(View rootView) {
        try {
            signoutBtn = (Button) rootView.findViewById(R.id.signout);
            customerSupportDialogScreen = (Button) rootView.findViewById(R.id.customerSupport);
            signoutBtn.setOnClickListener(this);
            customerSupportDialogScreen.setOnClickListener(this);

            /* constraint layouts setup and it's click listeners*/
            editMailView = (ConstraintLayout) rootView.findViewById(R.id.editNotificationMailView);
            editMailView.setOnClickListener(this);

            changePasswordView = (ConstraintLayout) rootView.findViewById(R.id.changePasswordView);
            changePasswordView.setOnClickListener(this);

            manageVehicleView = (ConstraintLayout) rootView.findViewById(R.id.manageVehicleView);
            manageVehicleView.setOnClickListener(this);

            helpSupportView = (ConstraintLayout) rootView.findViewById(R.id.helpsupportView);
            helpSupportView.setOnClickListener(this);

            cardsView = (ConstraintLayout) rootView.findViewById(R.id.cardsView);
            cardsView.setOnClickListener(this);

            profileFragmentRoot = (ConstraintLayout) rootView.findViewById(R.id.profile_fragment_root);

            aboutView = (ConstraintLayout) rootView.findViewById(R.id.aboutView);
            aboutView.setOnClickListener(this);
            TextView versionTv = (TextView) rootView.findViewById(R.id.app_version_name);
            // getVersionName returns a fixed string, so this label always reads "v1.0.0".
            versionTv.setText("v" + getVersionName());

            accountsView = (ConstraintLayout) rootView.findViewById(R.id.accountsView);
            accountsView.setOnClickListener(this);
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    private Map<String, String> profileOptions() {
        try {
            Map<String, String> optionMap = new HashMap<>();
            optionMap.put("$filter", "Id eq guid'" + ApplicationClass.mobileState.driver);
            optionMap.put("$expand", "");
            return optionMap;
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
            return null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // The wheel is made here but shown only when sign-out is confirmed. It is dismissed by
            // the unregister callbacks, onStop or onDestroy.
            progressLayout = SweetAlertUtils.showProgressWheel(getActivity(), false);
            FragmentActivity activity = getActivity();
            TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
            title.setText("Profile");
            Button chatBtn = (Button) activity.findViewById(R.id.btn_chat_tb);
            View chatContainerLayout = activity.findViewById(R.id.chat_layout);
            Button dashBoardBtn = (Button) activity.findViewById(R.id.btn_dashboard_tb);

            if (chatContainerLayout.getVisibility() == View.VISIBLE && dashBoardBtn.getVisibility() == View.VISIBLE) {
                chatContainerLayout.setVisibility(View.GONE);
                dashBoardBtn.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    /**
     * Clears the local login state after the device has been unregistered. Boolean.parseBoolean
     * gives true only for "true" (any case), so a missing or other "remember" value takes the else
     * branch. With remember set, only the push token flag and BookingOfferId are removed and the
     * other stored values stay.
     */
    public void driverSignout() {
        try {
            ApplicationClass.isLoggedOut = true;
            SharedPrefUtils.setStringPref(getActivity().getApplicationContext(), "signout", "1");
            if (Boolean.parseBoolean(SharedPrefUtils.getStringPref(getActivity().getApplicationContext(), "remember"))) {
                SharedPrefUtils.removePref(getActivity().getApplicationContext(), "sentTokenToServer");
                SharedPrefUtils.removePref(getActivity().getApplicationContext(), "BookingOfferId");
            } else {
                SharedPrefUtils.removePref(getActivity());
            }
            // JobScheduler exists only from Lollipop. The && short-circuits, so isJobActive is
            // never called on older devices, and job 1 is cancelled only when it is still pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isJobActive(1)) {
                stopMyJob(1);
            }
            // This only opens the login screen. Closing the host activity is left to the caller,
            // OnUnRegisterDeviceDone.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopMyJob(int jobId) {
        JobScheduler scheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobId);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isJobActive(int jobId) {
        JobScheduler scheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        boolean hasBeenScheduled = false;

        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                hasBeenScheduled = true;
                break;
            }
        }
        return hasBeenScheduled;
    }

    @Override
    public void onClick(View v) {

        try {

            // Most rows push a fragment with CommonUtils.showFragmentByAddingTOBS under its own
            // tag. The help row and the customer support button both open
            // CustomMediaMessagesActivity.
            switch (v.getId()) {

                case R.id.accountsView:
                    CommonUtils.showFragmentByAddingTOBS(AccountsFragment.newInstance(),
                            ClassConstants.AccountsFrag_TAG, getActivity());
                    break;
                case R.id.changePasswordView:

                    CommonUtils.showFragmentByAddingTOBS(ChangePasswordFragment.newInstance(), "changePasswordFrag",
                            getActivity());
                    break;
                case R.id.editNotificationMailView:

                    CommonUtils.showFragmentByAddingTOBS(ChangeEmailFragment.newInstance(), "changeEmailFrag",
                            getActivity());
                    break;
                case R.id.manageVehicleView:

                    CommonUtils.showFragmentByAddingTOBS(VehicleDetailsFragment.newInstance(), "manageVehicles",
                            getActivity());
                    break;

                case R.id.cardsView:

                    CommonUtils.showFragmentByAddingTOBS(PaymentCardFragment.newInstance(), ClassConstants.CreditCardFrag_TAG,
                            getActivity());
                    break;


                case R.id.helpsupportView:

                    CustomMediaMessagesActivity.open(getContext());

                    break;

                case R.id.aboutView:

                    CommonUtils.showFragmentByAddingTOBS(AboutWebViewFragment.newInstance(), "aboutWebView", getActivity());

                    break;

                case R.id.customerSupport:
                    CustomMediaMessagesActivity.open(getContext());
                    break;

                case R.id.signout: {

                    // Sign-out goes ahead only when driverStatus is exactly "Offline"; any other
                    // status, such as "OnJob", gets the on-shift warning. A null status throws and
                    // is handled by the outer catch.
                    if (!ApplicationClass.mobileState.driver.driverStatus.equals("Offline")) {

                        SweetAlertUtils.showAlert(getActivity(), "You can't logout whilst on shift", "", "Close",
                                SweetAlertUtils.LightSwitch.WARN, new Closure() {
                                    @Override
                                    public void exec() {
                                    }
                                });

                    } else if (ApplicationClass.mobileState.driver.driverStatus.equals("OnJob")) {
                        SweetAlertUtils.showAlert(getActivity(), "You can't logout while onJob", "", "Close",
                                SweetAlertUtils.LightSwitch.WARN, new Closure() {
                                    @Override
                                    public void exec() {
                                    }
                                });
                    } else {

                        // The confirm dialog is built once and then reused. onDestroy drops it, so
                        // a new instance of this fragment builds its own. Confirming shows the
                        // wheel and posts OnUnRegisterDeviceStart. The result comes back as
                        // OnUnRegisterDeviceDone or OnUnRegisterDeviceError.
                        if (dialog == null) {
                            dialog = SweetAlertUtils.getActionableAlerts(getActivity(), "Are you sure?",
                                    "You will be logged out of the app.", "Confirm", "Cancel",
                                    SweetAlertUtils.LightSwitch.WARN, new Closure() {
                                        @Override
                                        public void exec() {
                                            try {

                                                progressLayout.show();
                                                GreenBusProvider.post(new LoginNetworkEvents.OnUnRegisterDeviceStart(null));

                                            } catch (Exception ex) {
                                                ApplicationClass.handleException(ex);
                                            }
                                        }
                                    }, new Closure() {
                                        @Override
                                        public void exec() {
                                        }
                                    });
                            dialog.show();
                        } else dialog.show();
                    }
                }
                break;
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
            ex.printStackTrace();
        }
    }


    /**
     * Runs only while registered, from onStart to onStop. Location updates are removed first, then
     * driverSignout clears the stored state and opens the login screen. Finishing the host
     * afterwards keeps back navigation from returning to it. The cast assumes the host is
     * HomeActivity.
     */
    @Subscribe
    public void OnUnRegisterDeviceDone(LoginNetworkEvents.OnUnRegisterDeviceDone event) {

        //need to stop our location updates
        progressLayout.dismiss();
        ((HomeActivity) getActivity()).removeLocUpForFragment();
        driverSignout();
        getActivity().finish();
    }

    @Subscribe
    public void OnUnRegisterDeviceError(LoginNetworkEvents.OnUnRegisterDeviceError event) {
        // A failed unregister leaves the driver signed in and the stored state untouched, so the
        // driver can simply tap sign-out again.
        progressLayout.dismiss();
        SweetAlertUtils.showAlert(getActivity(), "Something went wrong", "Please check your internet and try again.", "Close",
                SweetAlertUtils.LightSwitch.WARN, null);
    }

    /**
     * Dropping the dialog means a new instance of the fragment builds its own, instead of reusing
     * one tied to an old activity. The wheel is dismissed too, in case the fragment is destroyed
     * while it is showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.hide();
            dialog = null;
        }
        if (progressLayout != null) {
            progressLayout.dismiss();
            progressLayout = null;
        }

        clearMemory();
    }

    private Map<String, String> buildQueryParams() {
        Map<String, String> optionMap = new HashMap<String, String>();
        optionMap.put("Id", mDriver.getId());
        optionMap.put("email", mDriver.getEmail());
        return optionMap;
    }

    public String getVersionName() {
        return "1.0.0";
    }

    /**
     * Drops references to the views, binding and driver so they can be collected once the fragment
     * is gone. The status handler is unregistered and cleared, so the next registerBus creates a
     * new one.
     */
    private void clearMemory() {
        signoutBtn = null;
        oldEmail = null;
        customerSupportDialogScreen = null;

        if (retrofitStatusHandler != null) {
            retrofitStatusHandler.unregisterFromBus();
            retrofitStatusHandler = null;
        }

        mDriver = null;
        profileUserAvatar = null;
        profileBinding = null;
        editMailView = null;
        changePasswordView = null;
        manageVehicleView = null;
        helpSupportView = null;
        aboutView = null;
    }

    @Override
    public void onStart() {
        // Registration comes first, so the status handler and this fragment are already on the bus
        // when the vehicles request is posted. The request is posted again on every start.
        super.onStart();
        registerBus();
        GreenBusProvider.post(new ProfileNetworkEvent.OnGetVehiclesStart(null));
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Unregistering here means an unregister result that arrives while the fragment is
            // stopped is not delivered to it. The wheel is dismissed so it does not stay on
            // screen.
            unRegisterBus();
            if (progressLayout != null)
                progressLayout.dismiss();
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    public void registerBus() {

        // The handler is made only once and reused until clearMemory clears it, so starts that
        // follow each other share it.
        if (retrofitStatusHandler == null) {
            retrofitStatusHandler = new RetrofitStatusHandler();
        }
        retrofitStatusHandler.registerToBus();
        GreenBusProvider.register(this);
    }

    public void unRegisterBus() {
        GreenBusProvider.unregister(this);
        // retrofitStatusHandler is non-null here whenever registerBus ran in onStart, since that
        // method creates it before registering.
        retrofitStatusHandler.unregisterFromBus();
    }

}
