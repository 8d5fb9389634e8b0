/*
 * Shows and edits the bidding filter. On creation it reads four string preferences (location name,
 * minimum and maximum distance, radius), falls back to defaults for any that are missing, and
 * shows them on a text view and two range seek bars. Apply writes the current values back and
 * closes the screen, while Reset shows the defaults and writes them at once. The location dialog
 * changes only the text view, so a new name is stored only when Apply or Reset saves. Distances
 * are stored as decimal strings, and showFilter parses them back with Integer.parseInt.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.customViews.RangeSeekBar;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import butterknife.ButterKnife;

/**
 * Filter of the bidding list: a location with a search radius and a range of job distances, kept
 * in the preferences BiddingFragment sends (and OnClearDataService resets).
 */
public class BiddingFilterScreen extends BaseActivity {

    /**
     * Placeholder shown while no location is chosen. The dialog treats it as "no location" and
     * puts it back when the entry is left blank.
     */
    static final String DEFAULT_LOCATION = "Search Address Here...";
    /**
     * Upper end of the distance bar, and also the default maximum distance.
     */
    static final int MAX_DISTANCE = 500;
    /**
     * Upper end of the radius bar. The radius itself defaults to 0.
     */
    static final int MAX_RADIUS = 50;

    ImageView ic_close_filter;
    RangeSeekBar seekbarEnterYourDistance;
    RangeSeekBar seekbarEnterYourLocation;
    Button btnReset;
    Button btnApply;
    LinearLayout svLocationFilter;
    TextView enterYourLocation;
    LinearLayout layoutButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_bidding_filter);
            ButterKnife.bind(this);
            setTitle("Bidding Filter");
            // The ranges are set first, so showFilter then selects values inside 0..500 and 0..50.
            seekbarEnterYourDistance.setRangeValues(0, MAX_DISTANCE);
            seekbarEnterYourLocation.setRangeValues(0, MAX_RADIUS);
            // Missing preferences fall back to defaults, so a first run shows the placeholder, a
            // distance of 0 to 500 and a radius of 0. A stored value that isn't a number makes
            // parseInt throw, and the catch below takes it.
            showFilter(pref("LocationName", DEFAULT_LOCATION), pref("mindistance", "0"), pref("maxdistance", String.valueOf(MAX_DISTANCE)), pref("radius", "0"));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Returns the stored string, or defaultValue when the preference is absent (null).
     */
    private String pref(String key, String defaultValue) {
        String value = SharedPrefUtils.getStringPref(getApplicationContext(), key);
        return value != null ? value : defaultValue;
    }

    private void showFilter(String locationName, String minDistance, String maxDistance, String radius) {
        enterYourLocation.setText(locationName);
        // The distance bar uses both ends. The radius bar uses only its maximum, with its minimum
        // pinned to 0.
        seekbarEnterYourDistance.setSelectedMaxValue(Integer.parseInt(maxDistance));
        seekbarEnterYourDistance.setSelectedMinValue(Integer.parseInt(minDistance));
        seekbarEnterYourLocation.setSelectedMinValue(0);
        seekbarEnterYourLocation.setSelectedMaxValue(Integer.parseInt(radius));
    }

    private void saveFilter() {
        SharedPrefUtils.setStringPref(getApplicationContext(), "LocationName", enterYourLocation.getText().toString());
        SharedPrefUtils.setStringPref(getApplicationContext(), "mindistance", String.valueOf(seekbarEnterYourDistance.getSelectedMinValue()));
        SharedPrefUtils.setStringPref(getApplicationContext(), "maxdistance", String.valueOf(seekbarEnterYourDistance.getSelectedMaxValue()));
        // Only the radius bar's maximum is saved, under "radius"; its minimum is not stored.
        SharedPrefUtils.setStringPref(getApplicationContext(), "radius", String.valueOf(seekbarEnterYourLocation.getSelectedMaxValue()));
    }

    void onCloseFinished() {
        finish();
    }

    /** Back to the defaults OnClearDataService also restores. */
    void onReset() {
        try {
            // These are the same defaults onCreate falls back to. Saving right away keeps the
            // reset even if the screen is closed without Apply.
            showFilter(DEFAULT_LOCATION, "0", String.valueOf(MAX_DISTANCE), "0");
            saveFilter();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    void onBtnApply() {
        try {
            // The values are saved before finish, so the preferences hold them by the time the
            // screen closes.
            saveFilter();
            finish();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** Asks for the place the search radius is taken around. */
    void onClickLocationFilter() {
        try {
            final EditText input = new EditText(this);
            // The placeholder is not copied into the field, so the driver starts from an empty box
            // instead of editing the hint text.
            if (!DEFAULT_LOCATION.equals(enterYourLocation.getText().toString())) {
                input.setText(enterYourLocation.getText());
            }
            new AlertDialog.Builder(this)
                    .setTitle("Location")
                    .setView(input)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = input.getText().toString().trim();
                            // A blank entry puts the placeholder back. The new name stays only on
                            // screen until Apply or Reset saves it.
                            enterYourLocation.setText(name.isEmpty() ? DEFAULT_LOCATION : name);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
