/*
 * Dialog that shows a positive and a negative button. Each button has its own setters for
 * background, text, text colour and action, and every setter returns the dialog so calls chain.
 */
package com.fenrolix.cab9.driversapp.libs.AwesomeDialog;

import android.content.Context;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;

/**
 * Dialog with a positive and a negative button.
 */
public class AwesomeSuccessDialog extends AwesomeDialogBuilder<AwesomeSuccessDialog> {

    public AwesomeSuccessDialog(Context context) {
        // Both buttons are made visible; every other view keeps the visibility set in the layout.
        super(context, R.id.awesome_positive, R.id.awesome_negative);
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorRes) {
        return buttonBackground(R.id.awesome_positive, colorRes);
    }

    public AwesomeSuccessDialog setNegativeButtonbackgroundColor(int colorRes) {
        return buttonBackground(R.id.awesome_negative, colorRes);
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        return buttonText(R.id.awesome_positive, text);
    }

    public AwesomeSuccessDialog setNegativeButtonText(String text) {
        return buttonText(R.id.awesome_negative, text);
    }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int colorRes) {
        return buttonTextColor(R.id.awesome_positive, colorRes);
    }

    public AwesomeSuccessDialog setNegativeButtonTextColor(int colorRes) {
        return buttonTextColor(R.id.awesome_negative, colorRes);
    }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) {
        // Either button closes the dialog first; a null closure leaves only that closing step.
        return buttonClick(R.id.awesome_positive, run(closure));
    }

    public AwesomeSuccessDialog setNegativeButtonClick(Closure closure) {
        // Set separately from the positive action; either may be left unset.
        return buttonClick(R.id.awesome_negative, run(closure));
    }
}
