/*
 * Dialog that shows only the neutral button, with setters for its colour, text and click action.
 */
package com.fenrolix.cab9.driversapp.libs.AwesomeDialog;

import android.content.Context;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;

/**
 * Dialog with one neutral button.
 */
public class AwesomeInfoDialog extends AwesomeDialogBuilder<AwesomeInfoDialog> {

    public AwesomeInfoDialog(Context context) {
        // Only the neutral button is made visible here; every other view keeps the visibility set
        // in the layout.
        super(context, R.id.awesome_neutral);
    }

    public AwesomeInfoDialog setNeutralButtonbackgroundColor(int colorRes) {
        return buttonBackground(R.id.awesome_neutral, colorRes);
    }

    public AwesomeInfoDialog setNeutralButtonText(String text) {
        return buttonText(R.id.awesome_neutral, text);
    }

    public AwesomeInfoDialog setNeutralButtonTextColor(int colorRes) {
        return buttonTextColor(R.id.awesome_neutral, colorRes);
    }

    public AwesomeInfoDialog setNeutralButtonClick(Closure closure) {
        // A null closure gives a button that only closes the dialog.
        return buttonClick(R.id.awesome_neutral, run(closure));
    }
}
