/*
 * Shows one booking offer to the driver, counts down to its expiry and sends the driver's accept
 * or reject to the server. onCreate reads the offer id from the intent and fetches the offer. If
 * the booking has no driver or belongs to this driver, the screen is built, the offer is patched
 * as read and a one-second countdown starts; otherwise an unallocated alert replaces the screen.
 * Accepting or rejecting cancels the countdown, removes the stored "BookingOfferId" preference and
 * patches the offer; the patch callback then opens the booking or closes the screen. A looping
 * beep plays while the screen is resumed.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.api.BookingApi;
import com.fenrolix.cab9.driversapp.api.BookingOfferApi;
import com.fenrolix.cab9.driversapp.databinding.ActivityBookingOfferBinding;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.BookingOffer;
import com.fenrolix.cab9.driversapp.models.LoginError;
import com.fenrolix.cab9.driversapp.utils.NotificationUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewBookingOfferActivity extends Activity {


    /**
     * Both buttons are looked up in setupView, so they stay null until the offer has loaded; only
     * the accept button's text changes, through the countdown.
     */
    Button swipe_accept_btn;
    Button swipe_reject_btn;

    /**
     * Set in onCreate and cleared in onDestroy. isActive is true only between onResume and onPause.
     */
    static Context instance;
    /**
     * Boxed and static, so it reflects whichever instance was resumed or paused last.
     */
    public static Boolean isActive = false;

    /**
     * Filled from the first result of fetchOffer. setupView, the countdown, the patch callbacks
     * and startBooking all read it, so none of them can work before the fetch succeeds.
     */
    BookingOffer bookingOffer;


    private ActivityBookingOfferBinding binding=null;
    /**
     * playSound creates a new player on every onResume; onPause stops and releases it.
     */
    MediaPlayer mediaPlayer;

    /**
     * Created in setupView, shown when the driver accepts or rejects, and dismissed by the patch
     * callback or by onPause.
     */
    KProgressHUD loadingAlert;


    /**
     * One non-daemon timer per activity, cancelled in onDestroy at the latest. Once cancelled, a
     * Java Timer cannot schedule again.
     */
    final Timer timer = new Timer(false);

    /**
     * Retrofit service instances obtained from ApplicationClass when the activity object is
     * constructed, before onCreate.
     */
    private BookingOfferApi offerApi = ApplicationClass.getApi(BookingOfferApi.class);
    private BookingApi bApi = ApplicationClass.getApi(BookingApi.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any content is set, so below API 26 the screen is held in sensor portrait
        // from the start.
        checkForCompatibility();
        try {
            instance = this;
            // Without an offer id there is nothing to show, so the activity closes at once;
            // nothing is laid out until the fetch returns.
            String bookingOfferId = getIntent().getStringExtra("BookingOfferId");
            if(bookingOfferId!=null)
                fetchOffer(bookingOfferId);
            else
                finish();
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }


    }

    /**
     * On API 26 and above only a debug line is logged; older versions get a fixed sensor-portrait
     * orientation.
     */
    private void checkForCompatibility() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("NewBookingOfferActivity","API 26");
            }
            else{
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    /**
     * Queries the offers endpoint with an OData-style filter on the offer's Id, expands its
     * Booking and BookingStops, and sends the stored access token as a bearer token. For example,
     * the id X is sent as $filter=Id eq guid'X'.
     */
    public void fetchOffer(String offerId){

        Map<String,String> q = new HashMap<>();
        q.put("$filter","Id eq guid'"+ offerId + "'");
        q.put("$expand","Booking/BookingStops");

        offerApi.getOffers("Bearer " + ApplicationClass.getInstance().getAccessToken(),q).enqueue(new Callback<List<BookingOffer>>() {
            @Override
            public void onResponse(Call<List<BookingOffer>> call, Response<List<BookingOffer>> response) {

                // A non-200 reply or an empty list reaches no branch, and the activity stays open
                // with no content set.
                if(response.code() == 200 && response.body().size() > 0){
                    bookingOffer = response.body().get(0);

                    // The offer is shown when its booking has no driver or already belongs to the
                    // logged-in driver. Any other driver means the booking went elsewhere, so the
                    // stored offer id is dropped and an alert activity opens instead.
                    if(bookingOffer.Booking.driverId==null)
                    {
                        setupView();
                    }
                    else if(bookingOffer.Booking.driverId!=null && bookingOffer.Booking.driverId.equals(ApplicationClass.mobileState.driver.id))
                    {
                        setupView();
                    }
                    else
                    {
                        SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");

                        Intent dialogIntent = new Intent(ApplicationClass.getInstance().getApplicationContext(), AlertDialogActivity.class);
                        dialogIntent.putExtra("contentText","Booking has been unallocated.");
                        dialogIntent.putExtra("titleText","Booking Unallocated");
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                        finish();

                    }



                }
            }

            @Override
            public void onFailure(Call<List<BookingOffer>> call, Throwable t) {
                if (t != null) {
                    t.getMessage();
                }
                // Every failure shows the same alert, whose close action does nothing, and the
                // screen stays open.
                SweetAlertUtils.showAlert(NewBookingOfferActivity.this, "API Error Occured", "Please check your internet and restart the app.", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                    @Override
                    public void exec() {


                    }
                });
            }
        });

    }

    /**
     * Data-binding adapter for the layout's imageUrl attribute. Picasso loads the URL, fits and
     * center-crops it into the view and shows the blur_map drawable as the placeholder; errors are
     * only printed.
     */
    @BindingAdapter({"bind:imageUrl"})
    public static void loadImage(ImageView view, String imageUrl) {
        try{
            Picasso.with(view.getContext()).load(imageUrl).centerCrop().fit().placeholder(R.drawable.blur_map).into(view);
        }catch (Exception ex){ ex.printStackTrace();}

    }

    private void setupView(){
        try {


            setContentView(R.layout.activity_booking_offer);
            // This second call inflates the layout again; the binding and the findViewById lookups
            // below work on this instance.
            binding = DataBindingUtil.setContentView(this, R.layout.activity_booking_offer);
            // The layout reads a Booking wrapper built from the offer's booking.
            binding.setBooking(new Booking(bookingOffer.Booking));

            ShimmerFrameLayout shimmerFrameLayout =
                    (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);

            loadingAlert = SweetAlertUtils.showProgressWheel(this,false);

            shimmerFrameLayout.startShimmerAnimation();

            // The first tick comes a second later, on the UI thread, after setupView has returned,
            // so the buttons below are set by then. If the offer has already expired, setUpTimer
            // calls finish, but the rest of this method still runs, including the READ patch.
            setUpTimer();

            swipe_accept_btn = (Button)findViewById(R.id.swipe_button_accept);
            swipe_reject_btn = (Button)findViewById(R.id.swipe_button_reject);


            JsonObject obj = new JsonObject();
            obj.addProperty("Id", bookingOffer.Id);
            // Local device time with no zone offset, in ISO-8601 text.
            obj.addProperty("ReadTime", LocalDateTime.now().toString());

            patchBookingOffer(obj,"READ");


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Takes a View so it can act as a click handler. It cancels the countdown so an expiry tick
     * cannot close the screen during the request, then patches Accepted=false. The stored offer id
     * is removed as soon as the request is queued, not when it succeeds.
     */
    public void rejectBooking(View view)
    {
        try{
            loadingAlert.show();
            // Cancelling is final: this Timer cannot be scheduled again, so no countdown runs
            // after a failed reject.
            timer.cancel();

            JsonObject obj = new JsonObject();
            obj.addProperty("Accepted", false);
            obj.addProperty("ResponseTime", LocalDateTime.now().toString());

            patchBookingOffer(obj,"REJECT");
            SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");


        }catch(Exception ex) { ApplicationClass.handleException(ex); }
    }

   /**
    * Works out the seconds until bookingOffer.Expires. If the result is positive, a
    * once-per-second task updates the accept button and closes the screen at zero. A missing,
    * empty or past expiry removes the stored offer id, shows an expired toast and finishes.
    */
   private void setUpTimer()
    {
        try{
            int secondsLeft = 0;
            LocalDateTime localDate = null;

            if(bookingOffer.Expires == null || bookingOffer.Expires.equals(""))
            {

            }
            else
            {
                // Only the first 19 characters are kept, which drops any fraction or offset, so
                // yyyy-MM-ddTHH:mm:ss.fffZ becomes yyyy-MM-ddTHH:mm:ss. A shorter string throws
                // and lands in the catch.
                String dateTime = bookingOffer.Expires.substring(0, 19);
                String pattern = "yyyy-MM-dd'T'HH:mm:ss";

                DateTimeFormatter formatter =
                        DateTimeFormatter.ofPattern(pattern);

                localDate = LocalDateTime.parse(dateTime,
                        formatter);

                LocalDateTime now = LocalDateTime.now();

                // expiry is sent in GMT; compare against local UK time
                ZonedDateTime date = ZonedDateTime.of(localDate, ZoneId.of("GMT")).withZoneSameInstant(ZoneId.of("Europe/London"));
                LocalDateTime expiryInLondon = date.toLocalDateTime();

                // now is read in the device's default zone, so the difference is the real time
                // left only when that zone matches Europe/London. Example in summer: an expiry of
                // 12:00:30 GMT becomes 13:00:30 London; with the device reading 13:00:00,
                // secondsLeft is 30.
                secondsLeft = (int)ChronoUnit.SECONDS.between(now, expiryInLondon);
            }



            if(secondsLeft > 0)
            {

                final int initialSeconds = secondsLeft;

                TimerTask tt = new TimerTask() {
                    // The counter lives in the task and changes only inside the UI-thread
                    // runnable, so ticks never race on it.
                    int timeRemaining = initialSeconds;

                    @Override
                    public void run() {

                        try{

                            // The Timer thread may not touch views, so each tick moves to the UI
                            // thread. With 30 seconds left, the first tick shows 29s, and the tick
                            // that reaches 0 finishes the screen about 30 s after the start.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        timeRemaining--;

                                        if(timeRemaining <= 0)
                                        {
                                            timer.cancel();
                                            SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");
                                            finish();
                                        }
                                        else{

                                            swipe_accept_btn.setText("CLICK TO ACCEPT (" + timeRemaining + "s)");
                                        }
                                    } catch (Exception ex) { ex.printStackTrace(); }
                                }
                            });
                        }catch (Exception ex) { ex.printStackTrace(); }


                    }
                };




                // First run after 1000 ms, then every 1000 ms; at a fixed rate, late ticks catch
                // up in a burst, and each burst tick still lowers the count by one.
                timer.scheduleAtFixedRate(tt,1000,1000);
            }
            else
            {
                SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");
                NotificationUtils.showCustomToast(getApplicationContext(), this, "Booking Offer Expired");
                finish();
            }

        }catch (Exception ex) {

            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));

            // A parse or scheduling error, such as a malformed Expires, leaves the screen open
            // behind an alert whose close does nothing.
            SweetAlertUtils.showAlert(this, "An Error Occured", "Please restart the app.","Close", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                @Override
                public void exec() {


                }
            });
        }
    }

    /**
     * Raises the music stream to its maximum volume with no UI flags, then loops the beep resource
     * until onPause stops it. It is called on every resume, so each resume creates a new player.
     */
    public void playSound() {

        try{
            AudioManager manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            manager.setStreamVolume(AudioManager.STREAM_MUSIC,manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
            mediaPlayer = MediaPlayer.create(this,R.raw.beep);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

        } catch(Exception ex) {
            ApplicationClass.handleException(ex);
        }

    }


    /**
     * Any HTTP response, including error codes, reaches onResponse. An accepted "ACCEPT" sets the
     * current booking and opens it; a refused one shows the server's message and closes the screen.
     * "REJECT" closes the screen; any other action, e.g. "READ", does nothing.
     */
    public void patchBookingOffer(JsonObject obj,final String action)
    {
        try{


            offerApi.patchBookingOffer("Bearer " + ApplicationClass.getInstance().getAccessToken(), bookingOffer.Id, obj).enqueue(new Callback<BookingOffer>() {
                @Override
                public void onResponse(Call<BookingOffer> call, Response<BookingOffer> response) {

                    try{

                        // Only ACCEPT checks the HTTP status; REJECT closes the screen whatever
                        // the server answered.
                        if(action.equals("ACCEPT"))
                        {
                            loadingAlert.dismiss();
                            if (response.isSuccessful()) {
                                ApplicationClass.mobileState.currentBooking = bookingOffer.Booking;
                                startBooking();
                            } else {
                                NotificationUtils.showCustomToast(getApplicationContext(), NewBookingOfferActivity.this,
                                        LoginError.messageOf(response.errorBody() == null ? null : response.errorBody().string(), "Booking Offer could not be accepted"));
                                finish();
                            }

                        }
                        else if(action.equals("REJECT"))
                        {
                            SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");

                            loadingAlert.dismiss();
                            finish();
                        }


                    } catch (Exception ex) {

                        // Exceptions in the callback, such as a failure while reading the error
                        // body, end in an alert and leave the screen open.
                        StringWriter errors = new StringWriter();
                        ex.printStackTrace(new PrintWriter(errors));

                        SweetAlertUtils.showAlert(NewBookingOfferActivity.this, "An Error Occured", "Please restart the app.","Close", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                            @Override
                            public void exec() {


                            }
                        });
                    }



                }

                @Override
                public void onFailure(Call<BookingOffer> call, Throwable t) {

                    // A network failure dismisses the HUD for every action, including READ, when
                    // the HUD was never shown.
                    loadingAlert.dismiss();
                    if (t != null) {
                        t.getMessage();
                    }
                    SweetAlertUtils.showAlert(NewBookingOfferActivity.this, "API Error Occured", "Please check your internet and restart the app","OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                        @Override
                        public void exec() {


                        }
                    });
                }
            });
        }catch (Exception ex) { ApplicationClass.handleException(ex);}
    }

    /**
     * Takes a View so it can act as a click handler; both overloads do the same steps in the same
     * order.
     */
    public void acceptBooking(View view)
    {
        try{
            loadingAlert.show();
            // The countdown is cancelled before the request, so an expiry tick cannot finish the
            // screen while the accept is in flight; the stored offer id is removed before the
            // server replies.
            timer.cancel();

            SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");

            JsonObject obj = new JsonObject();
            obj.addProperty("Accepted", true);
            obj.addProperty("ResponseTime", LocalDateTime.now().toString());

            // The current booking is set only once the server confirms the accept.
            patchBookingOffer(obj,"ACCEPT");

        }catch(Exception ex) { ApplicationClass.handleException(ex); }

    }

    /**
     * The same accept steps, without a View, so code can call them directly.
     */
    public void acceptBooking()
    {
        try{
            loadingAlert.show();
            timer.cancel();

            SharedPrefUtils.removePref(NewBookingOfferActivity.this,"BookingOfferId");

            JsonObject obj = new JsonObject();
            obj.addProperty("Accepted", true);
            obj.addProperty("ResponseTime", LocalDateTime.now().toString());

            patchBookingOffer(obj,"ACCEPT");

        }catch(Exception ex) { ApplicationClass.handleException(ex); }

    }

    /**
     * Opens UpcomingBookingActivity for the offer's BookingId in NORMAL mode.
     */
    public void startBooking()
    {
        try{
            Intent intent = new Intent(NewBookingOfferActivity.this, UpcomingBookingActivity.class);
            // The offer is answered, so this screen closes and does not come back to beep.
            intent.putExtra("BookingId", bookingOffer.BookingId);
            intent.putExtra("SCREEN", "NORMAL");
            startActivity(intent);
            finish();

        }catch (Exception ex){ ApplicationClass.handleException(ex); }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // playSound handles its own exceptions, so isActive is still set when the beep fails.
        playSound();
        isActive = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        try{
            if(loadingAlert != null)
                loadingAlert.dismiss();

            // Stops and releases the looping beep; the catch also covers a player that was never
            // created.
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }


        }catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the countdown of a closed screen, so it cannot remove a newer stored offer id.
            timer.cancel();
            // The check keeps a newer instance's reference in place when an older instance is
            // destroyed later.
            if (instance == this)
                instance = null;
        } catch (Exception ex) { ApplicationClass.handleException(ex); }
    }

}
