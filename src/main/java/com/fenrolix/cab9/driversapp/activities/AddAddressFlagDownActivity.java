/*
 * Collects a drop-off address for a flag-down booking whose pickup comes from the launching
 * intent, then asks the server to create the booking. Typing in the search field is debounced by a
 * Timer. After the pause it filters the local prediction list and posts a location search event on
 * the bus, and the Done event's predictions go to the adapter. Picking a prediction stores its
 * description as the drop and geocodes its place id, so the drop coordinates are filled in later
 * by an asynchronous call. The start button sends pickup, drop and an as-directed flag to the
 * booking API and, on success, replaces the task with the upcoming booking screen.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.adapters.PredictionsAdapter;
import com.fenrolix.cab9.driversapp.api.FlagDownApi;
import com.fenrolix.cab9.driversapp.api.LocationSearchApi;
import com.fenrolix.cab9.driversapp.customViews.ClearableEditText;
import com.fenrolix.cab9.driversapp.events.LocationNetworkEvent;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.models.FlagDownNewBooking;
import com.fenrolix.cab9.driversapp.models.locationparsing.AddressPredictions;
import com.fenrolix.cab9.driversapp.models.locationparsing.GoogleAddressPredictions;
import com.fenrolix.cab9.driversapp.models.placesId.GooglePlacesGeocoding;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitLocationHandler;
import com.fenrolix.cab9.driversapp.utils.AwesomeDialogUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Lets the driver enter a drop-off address and creates a flag-down booking.
 */
public class AddAddressFlagDownActivity extends AppCompatActivity {

    /**
     * Single progress overlay shared by the geocode and booking calls; each shows it before
     * enqueueing and dismisses it in both callbacks.
     */
    private KProgressHUD progressLayout;
    private TextView mAddressInfoLabel;
    private RecyclerView mAddressPredictionrecyclerview;
    private PredictionsAdapter mPredictionsAdapter;
    /**
     * Same list instance handed to the adapter in setUpPredictionsView; filterPredictions reads it
     * as its source, and the clear button hands it back to the adapter.
     */
    private ArrayList<AddressPredictions> mAddressPredictions;
    private RetrofitLocationHandler retrofitLocationHandler;
    /**
     * Scratch buffer reused by every filter pass: it is cleared at the start of each call rather
     * than reallocated.
     */
    private ArrayList<AddressPredictions> mfilteredPredictions;
    private String driverCurrentLocation = "" ;
    /**
     * Pickup coordinates come from the CURRENT_LATITUDE and CURRENT_LONGITUDE extras, with 0 used
     * when an extra is absent.
     */
    private Double flagDownCurrentLatitude = 0.0;
    private Double flagDownCurrentLongitude = 0.0;
    /**
     * Drop coordinates stay 0.0 until a geocode reply with status OK writes them.
     */
    private Double flagDownDropLatitude = 0.0;
    private Double flagDownDropLongitude = 0.0;
    /**
     * pickupSummary is set from the intent. dropSummary is set when a prediction is picked and
     * cleared again when geocoding fails.
     */
    private String pickupSummary = "";
    private String dropSummary = "";

    private TextView mTextViewPickup;
    private TextView mTextViewDrop;

    /**
     * Pickup and drop display fields. The drop field trades places with mSearchEditTextView:
     * touching it reveals the search box, and picking a prediction shows it again.
     */
    private TextView mSearchEditTextPickup;
    private TextView mSearchEditTextDrop;

    private Button buttonStartBooking;




    private Toolbar mToolbar;
    private TextView toolbar_title;

    private ClearableEditText mSearchEditTextView;
    /** Debounce timer of the search field; cancelled at onDestroy so no search runs after it. */
    private Timer timer = new Timer();
      /**
       * Both lists are created before setContentView and setUpPredictionsView, because the adapter
       * is built around mAddressPredictions and needs a non-null list.
       */
      @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddressPredictions = new ArrayList<>();
        mfilteredPredictions = new ArrayList<>();

        setContentView(R.layout.activity_address_flag_down);
          // The progress overlay is built once, hidden (the false argument), and is shown later by
          // each network call.
          if (progressLayout == null) {
              progressLayout = SweetAlertUtils.showProgressWheel(this, false);
          }
          setupToolbar();
          setUpPredictionsView();
    }



    /**
     * Finds the views, wires the prediction list to its adapter, reads the pickup extras and
     * installs the listeners for clearing, drop-field touches, the start button and debounced
     * typing.
     */
    private void setUpPredictionsView() {

        mAddressInfoLabel = (TextView) findViewById(R.id.address_results_primary_info);
        mSearchEditTextView = (ClearableEditText) findViewById(R.id.search_edit_text);

        mTextViewPickup =  (TextView) findViewById(R.id.textView_pickup);
        mTextViewDrop = (TextView) findViewById(R.id.textView_drop);

        mSearchEditTextPickup =  (TextView) findViewById(R.id.search_edit_text_pickup);
        mSearchEditTextDrop = (TextView) findViewById(R.id.search_edit_text_drop);
        buttonStartBooking = (Button) findViewById(R.id.button_flag_down);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAddressPredictionrecyclerview = (RecyclerView) findViewById(R.id.address_predictions_recyclerview);
        mPredictionsAdapter = new PredictionsAdapter(mAddressPredictions,this);
        mAddressPredictionrecyclerview.setLayoutManager(layoutManager);
        mAddressPredictionrecyclerview.setAdapter(mPredictionsAdapter);
        mAddressPredictionrecyclerview.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mAddressPredictionrecyclerview.addItemDecoration(dividerItemDecoration);

        // With no CURRENT_LOCATION extra this is null, and the doubles below fall back to 0.
        driverCurrentLocation = getIntent().getStringExtra("CURRENT_LOCATION");
        flagDownCurrentLatitude = getIntent().getDoubleExtra("CURRENT_LATITUDE",0);
        flagDownCurrentLongitude = getIntent().getDoubleExtra("CURRENT_LONGITUDE",0);

        // The pickup text is both displayed and kept as pickupSummary, the value sent to the
        // booking API.
        pickupSummary = driverCurrentLocation;
        mSearchEditTextPickup.setText(driverCurrentLocation);




        // Clearing the search text restores the adapter to the full mAddressPredictions list,
        // undoing any filter.
        mSearchEditTextView.getClearBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mAddressPredictions  != null && mPredictionsAdapter != null){
                    mPredictionsAdapter.addFilteredPredictions(mAddressPredictions);
                }
            }
        });

        // On touch, the drop label is hidden and the editable search box is shown and focused in
        // its place, with the keyboard toggled up.
        mSearchEditTextDrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(AddAddressFlagDownActivity.this);
                mSearchEditTextDrop.setVisibility(View.GONE);
                mSearchEditTextView.setVisibility(View.VISIBLE);
                mSearchEditTextView.setFocus(true);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });



        // The two branches pass false when pickup and drop are both present, and true when the
        // drop text is empty. In the second case the booking is sent as directed, with only the
        // pickup details.
        buttonStartBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Current and drop coordinates are Doubles that start at 0.0 and are never set
                    // to null here. So the flag passed is true exactly when no drop address has
                    // been picked yet, and the toast appears only when a drop is set but the
                    // pickup text is empty. The drop coordinates arrive later than dropSummary, so
                    // until the geocode reply they keep their previous values.
                    if(flagDownCurrentLatitude != null && flagDownCurrentLatitude != null  && !pickupSummary.isEmpty() && flagDownDropLatitude != null &&
                            flagDownDropLongitude != null && !dropSummary.isEmpty()){
                        getFlagDownBookingID(false);
                    }else if(flagDownDropLatitude == null || flagDownDropLongitude == null || dropSummary.isEmpty()){
                        getFlagDownBookingID(true);
                    }else{
                        Toast.makeText(AddAddressFlagDownActivity.this,"Fields are missing, Please check",Toast.LENGTH_LONG).show();
                    }


            }
        });

        // Every text change restarts a 700 ms countdown. For example, keys at 0 ms and 300 ms give
        // one search at about 1000 ms, with the text as it stands then.
        mSearchEditTextView.getEditText().addTextChangedListener(new TextWatcher() {
            // Quiet period in milliseconds before a search runs.
            private final long DELAY = 700;
            boolean isTyping = false;

            @Override
            public void afterTextChanged(Editable s) {
                // isTyping only controls the "started typing" log. It is reset inside the timer
                // task once the pause has elapsed.
                if (!isTyping) {
                    Log.d(EventBus.TAG, "started typing");
                    isTyping = true;
                }

                // Debounce: only search once typing has paused for DELAY ms
                timer.cancel();
                // A java.util.Timer cannot schedule again once cancelled, so a new Timer replaces
                // the old one on every change.
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // This task runs on the Timer's background thread, not the UI
                                // thread. That is why filterPredictions posts its adapter update
                                // through runOnUiThread.
                                isTyping = false;
                                // The text is read when the task fires, not when it was scheduled,
                                // so the latest input is searched.
                                String query = mSearchEditTextView.getText().toString();
                                // An empty query skips both the filter and the network search.
                                // This covers the setText("") in onAddressItemClicked, which also
                                // triggers this watcher.
                                if (!query.isEmpty()) {
                                    // The local list is filtered at once, and the remote search is
                                    // posted after it.
                                    filterPredictions(query);
                                    // The parameters from googlePredictionParams travel inside the
                                    // start event. OnGooglePredictionDone and
                                    // OnGooglePredictionError subscribe to the Done and Error
                                    // events of the same LocationNetworkEvent family.
                                    GreenBusProvider.post(new LocationNetworkEvent.OnLocationNetworkEventStart(googlePredictionParams(query)));
                                }
                            }
                        },
                        DELAY
                );
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }



    /**
     * Replaces the default action bar title with the custom toolbar_title view and enables the up
     * arrow, which onSupportNavigateUp handles.
     */
    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // The built-in title is hidden so that only the custom title text shows.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            toolbar_title.setText("Enter Location");
            toolbar_title.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Called by the bus with prediction results while the activity is registered, that is between
     * onResume and onPause.
     */
    @Subscribe
    public void OnGooglePredictionDone(LocationNetworkEvent.OnLocationNetworkEventDone event) {


        // The list may have been hidden by onAddressItemClicked, so a new result shows it and its
        // label again.
        if (mAddressPredictionrecyclerview.getVisibility() == View.GONE) {
            mAddressPredictionrecyclerview.setVisibility(View.VISIBLE);
            mAddressInfoLabel.setVisibility(View.VISIBLE);
        }

        GoogleAddressPredictions response = event.getResponse();
        // The "FLAGDOWN" tag is passed to the adapter along with the predictions from the
        // response.
        mPredictionsAdapter.addPredictions(response.predictions,"FLAGDOWN");
        showInfoLabel();
    }




    /**
     * The null check covers a call made before setUpPredictionsView has found the label.
     */
    private void showInfoLabel() {
        if (mAddressInfoLabel != null) {
            mAddressInfoLabel.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Back closes this screen directly without returning a result. onSupportNavigateUp sends the
     * toolbar up arrow here too.
     */
    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }


    /**
     * Bus registration follows the visible lifetime: it happens here and is undone in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerGreenBus();
    }

    /**
     * Unregistering here pairs with registerGreenBus in onResume, so no prediction events reach a
     * paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterGreenBus();

    }


    /**
     * The retrofitLocationHandler field doubles as an "already registered" flag.
     */
    private void registerGreenBus() {
        // Because unregisterGreenBus sets the handler back to null, every onResume after an
        // onPause registers again, and a second call without a pause does nothing.
        if (retrofitLocationHandler == null) {
            GreenBusProvider.register(this);
            retrofitLocationHandler = new RetrofitLocationHandler();
            retrofitLocationHandler.registerToBus();
        }
    }


    /**
     * The activity is unregistered unconditionally. The handler is unregistered and dropped only
     * when one exists.
     */
    private void unregisterGreenBus() {
        GreenBusProvider.unregister(this);
        if (retrofitLocationHandler != null) {
            retrofitLocationHandler.unregisterFromBus();
            retrofitLocationHandler = null;
        }
    }


    /**
     * Error events are received and ignored, so the list keeps whatever it showed before.
     */
    @Subscribe
    public void OnGooglePredictionError(LocationNetworkEvent.OnLocationNetworkEventError event) {
    }


    /**
     * Query map for the place autocomplete request: the typed text as input, and a components
     * filter that limits results to the UK.
     */
    private Map<String, String> googlePredictionParams(String query) {
        Map<String, String> params = new HashMap<>();
        params.put("input", query);
        params.put("sensor", "true");
        params.put("components", "country:UK");
        return params;
    }



    /**
     * Order matters: the drop text and dropSummary are set first, then the list and search box are
     * hidden, and geocoding starts last. Until that reply arrives, the drop coordinates keep their
     * earlier values.
     */
    public void onAddressItemClicked(AddressPredictions prediction) {
            if (prediction != null) {
                try {

                    mSearchEditTextDrop.setVisibility(View.VISIBLE);
                    mSearchEditTextDrop.setText(prediction.description);
                    // The description is the drop summary sent with the booking.
                    // getLatLongFromPlaceId clears it again if geocoding fails.
                    dropSummary = prediction.description;
                    mAddressPredictionrecyclerview.setVisibility(View.GONE);
                    mAddressInfoLabel.setVisibility(View.GONE);


                    // Emptying the search box fires the text watcher, but its task sees an empty
                    // query and runs no search.
                    mSearchEditTextView.setText("");
                    mSearchEditTextView.setVisibility(View.GONE);
                    hideKeyboard(AddAddressFlagDownActivity.this);
                    // This request is asynchronous, so the method returns before the drop
                    // coordinates are known.
                    getLatLongFromPlaceId(prediction.placeId);


                } catch (Exception e) {
                    e.printStackTrace();



                }
            }
    }

    /**
     * Taken together, the branches keep an item whose name or stop summary contains str, compared
     * without regard to case. When nothing matches, the adapter keeps its current list.
     */
    public void filterPredictions(String str) {
        // Lower-casing the query once and comparing it with lower-cased fields makes the match
        // case-insensitive. For example, "kings" matches "King's Cross" only if the field contains
        // "kings" exactly, so the apostrophe blocks it.
        mfilteredPredictions.clear();
        str = str.toLowerCase();

        // After onDestroy this list is null, and no items are collected.
        if (mAddressPredictions != null) {
            for (int i = 0; i < mAddressPredictions.size(); i++) {
                if (mAddressPredictions.get(i).PredictionName != null) {
                    if (mAddressPredictions.get(i).PredictionName.toLowerCase().contains(str) && mAddressPredictions.get(i).getStopSummary().toLowerCase().contains(str)) {
                        mfilteredPredictions.add(mAddressPredictions.get(i));
                    } else if (!mAddressPredictions.get(i).PredictionName.toLowerCase().contains(str) && mAddressPredictions.get(i).getStopSummary().toLowerCase().contains(str)) {
                        mfilteredPredictions.add(mAddressPredictions.get(i));
                    } else if (mAddressPredictions.get(i).PredictionName.toLowerCase().contains(str)) {
                        mfilteredPredictions.add(mAddressPredictions.get(i));
                    }
                } else if (mAddressPredictions.get(i).getStopSummary().toLowerCase().contains(str)) {
                    mfilteredPredictions.add(mAddressPredictions.get(i));
                }
            }
        }
        // The adapter update is posted to the UI thread because this method is called from the
        // Timer thread.
        if (!mfilteredPredictions.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPredictionsAdapter.addFilteredPredictions(mfilteredPredictions);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }

    /**
     * Cancelling the timer stops any pending search task from running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        mfilteredPredictions = null;
        mAddressPredictions = null;
    }


    /**
     * Geocodes a chosen place id and, on an OK reply, stores the first result's latitude and
     * longitude as the drop coordinates.
     */
    private void getLatLongFromPlaceId(String placeId) {
        try {
            progressLayout.show();
            LocationSearchApi api = ApplicationClass.getGoogleMapsApi(LocationSearchApi.class);
            Map<String, String> params = buildQueryParams(placeId);
            String clientToken = "YOUR_GOOGLE_MAPS_API_KEY";
            // Both the place_id map and the client token are passed to the geocoding endpoint.
            api.getLatLongFromPlaceId(params, clientToken).enqueue(new Callback<GooglePlacesGeocoding>() {
                @Override
                public void onResponse(Call<GooglePlacesGeocoding> call, Response<GooglePlacesGeocoding> response) {
                    progressLayout.dismiss();
                    // The drop coordinates are taken from the first result only. A reply that is
                    // unsuccessful or has a status other than "OK" is handled as a failed lookup.
                    if (response.isSuccessful()) {
                        if (response.body().status.equals("OK")) {
                            flagDownDropLatitude = response.body().results.get(0).geometry.location.lat;
                            flagDownDropLongitude = response.body().results.get(0).geometry.location.lng;
                            return;
                        }
                    }
                    // onFailure is called directly with a null Throwable. It never reads the
                    // Throwable, so a refused reply and a network error get the same handling. For
                    // example, a status of ZERO_RESULTS clears the drop and shows the warning
                    // dialog.
                    onFailure(call, null);
                }

                @Override

                public void onFailure(Call<GooglePlacesGeocoding> call, Throwable t) {
                    progressLayout.dismiss();
                    // The drop has no coordinates, so it is cleared rather than booked with the
                    // previous ones; the driver picks it again.
                    dropSummary = "";
                    mSearchEditTextDrop.setText("");
                    AwesomeDialogUtils.showAwesomeDialog(AddAddressFlagDownActivity.this,
                            "Error Occured",
                            "Could not fetch Location Entered",
                            "Close",
                            new Closure() {
                                @Override
                                public void exec() {

                                }
                            },
                            AwesomeDialogUtils.LightSwitch.WARN);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Building query parameters for getting lat and lng from place id
     */

    private Map<String, String> buildQueryParams(String placeId) {
        // The map holds only the place_id key.
        Map<String, String> params = new HashMap<>();
        params.put("place_id", placeId);
        return params;
    }




    /**
     * Sends the pickup and drop details together with asDirected. On success it opens
     * UpcomingBookingActivity with the response body as BookingId and closes this screen; a refusal
     * shows a toast and keeps it.
     */
    private void getFlagDownBookingID(boolean asDirected){
        // The progress overlay stays up until one of the two callbacks dismisses it.
        try {
            progressLayout.show();
            FlagDownApi api = ApplicationClass.getApi(FlagDownApi.class);
            // The Authorization value is built from the stored access token on each call.
            String token = "bearer  " + ApplicationClass.getInstance().getAccessToken();

            // The pickup coordinates and summary, the asDirected flag, and the drop coordinates
            // and summary are sent as they stand at the time of the click.
            api.getFlagDownBookingId(token,new FlagDownNewBooking(flagDownCurrentLatitude,flagDownCurrentLongitude,pickupSummary,asDirected,flagDownDropLatitude,flagDownDropLongitude,dropSummary)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    progressLayout.dismiss();
                    if (response.isSuccessful()) {
                        Intent navActivity = new Intent(AddAddressFlagDownActivity.this, UpcomingBookingActivity.class);
                        navActivity.putExtra("BookingId",response.body());
                        navActivity.putExtra("SCREEN","FLAGDOWN");
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from
                        // the booking screen does not return to this one.
                        navActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(navActivity);
                        finish();

                    } else {
                        Timber.e("getFlagDownBookingID not successfull ");
                        // The screen stays open with its entries, so the driver can press start
                        // again.
                        Toast.makeText(AddAddressFlagDownActivity.this, "Could not start the booking, please try again.", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure only dismisses the overlay and logs the message, with no
                    // toast, and the screen stays as it was.
                    progressLayout.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Timber.e("getFlagDownBookingID ------ " + t.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the window token of the activity's content view. If that view is
     * not found, it does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Toggles the soft keyboard rather than only showing it. SHOW_FORCED makes it appear even when
     * it would not show by itself.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }



}
