/*
 * Dialog that shows a star rating bar and a neutral button. The button passes the rating chosen at
 * the moment of the tap to a RatingClosure.
 */
package com.fenrolix.cab9.driversapp.libs.AwesomeDialog;

import android.content.Context;
import android.widget.RatingBar;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.interfaces.RatingClosure;

/**
 * Dialog with a row of stars and a neutral button that hands the chosen rating on.
 */
public class AwesomeRatingDialog extends AwesomeDialogBuilder<AwesomeRatingDialog> {

    public AwesomeRatingDialog(Context context) {
        // The rating bar and the neutral button are made visible; every other view keeps the
        // visibility set in the layout.
        super(context, R.id.awesome_rating, R.id.awesome_neutral);
    }

    public AwesomeRatingDialog setNeutralButtonbackgroundColor(int colorRes) {
        return buttonBackground(R.id.awesome_neutral, colorRes);
    }

    public AwesomeRatingDialog setNeutralButtonText(String text) {
        return buttonText(R.id.awesome_neutral, text);
    }

    public AwesomeRatingDialog setNeutralButtonTextColor(int colorRes) {
        return buttonTextColor(R.id.awesome_neutral, colorRes);
    }

    public AwesomeRatingDialog setNeutralButtonClick(final RatingClosure closure) {
        // The rating bar is looked up once here, but its value is read only when the button is
        // tapped.
        final RatingBar stars = dialog.findViewById(R.id.awesome_rating);
        return buttonClick(R.id.awesome_neutral, new Runnable() {
            @Override
            public void run() {
                // The closure is not wrapped through run(), so a null closure throws on the tap.
                // The dialog has already closed by then, and the exception goes to
                // handleException.
                closure.exec(stars.getRating());
            }
        });
    }
}
