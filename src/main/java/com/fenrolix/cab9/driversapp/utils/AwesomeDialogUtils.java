/*
 * Shows the app's one-button and two-button alert dialogs in three styles chosen by LightSwitch,
 * keeping one static dialog instance of each kind. Each show call first makes sure the cached
 * instance was built with the given context. It then sets the title, message, non-cancelable flag,
 * the style for the chosen LightSwitch, the button texts and click closures, and calls show last.
 * Because the instances are shared static state, each call overwrites what the previous call set
 * on the same instance. The instance methods only record a LightSwitch in a field, and
 * getPositionY turns a screen density bucket into a position value.
 */
package com.fenrolix.cab9.driversapp.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeInfoDialog;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;

public class AwesomeDialogUtils {

    /**
     * Created on the first showAwesomeDialog call with that call's context, then reused while
     * calls come with the same context; a call with another context creates a new one. Later
     * calls only change the properties they set.
     */
    public static AwesomeInfoDialog awesomeDialog;
    /**
     * Cached two-button dialog, reused by showActionableDialog under the same context rule as
     * awesomeDialog.
     */
    public static AwesomeSuccessDialog awesomeDialogActionable;

    /**
     * Set by the Switch methods on an instance; the static show methods take their LightSwitch as
     * a parameter and do not read this field.
     */
    public LightSwitch position;

    public void SwitchWARN() {
        Switch(LightSwitch.WARN);
    }

    public void SwitchSUCCESS() {
        Switch(LightSwitch.SUCCESS);
    }

    public void SwitchFAIL() {
        Switch(LightSwitch.FAIL);
    }

    private void Switch(LightSwitch position) {
        this.position = position;
    }

    /**
     * Maps displayMetrics.densityDpi as follows: low 20, medium 25, high 30, xhigh 40, xxhigh 50
     * and tv 30. Any other value, such as xxxhigh or an in-between density, falls to the default
     * of 30. A 320 dpi screen matches DENSITY_XHIGH and gets 40.
     */
    public static int getPositionY(DisplayMetrics displayMetrics){
        int densityDpi = displayMetrics.densityDpi;
        int positionY=30;
        switch (densityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                positionY=20;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                positionY=25;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                positionY=30;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                positionY = 40;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                positionY = 50;
                break;

            case DisplayMetrics.DENSITY_TV:
                positionY=30;
                break;

            default:
                positionY=30;
                break;

        }
        return positionY;
    }



    public static void showAwesomeDialog(@NonNull Context context, String title, String message, String buttonText, Closure okButtonClickClosure, @NonNull LightSwitch position) {
        // The context check is by reference, so a new dialog is built whenever the caller passes a
        // different Context object, even another instance of the same activity; the field then
        // simply points at the new one.
        if (awesomeDialog == null || awesomeDialog.getContext() != context)
            awesomeDialog = new AwesomeInfoDialog(context);


        // Cancelable is reset to false on every call, so no earlier setting carries over to the
        // reused instance.
        awesomeDialog.setTitle(title).setMessage(message)
                .setCancelable(false);
        // Each branch sets the same five properties: button background, circle colour, icon and
        // its tint, button text and button text colour. So none of these keep a previous call's
        // style. WARN uses black icon and text on the warning colour; SUCCESS uses white on the
        // success colour.
        if (position == LightSwitch.WARN) {
            awesomeDialog.setNeutralButtonbackgroundColor(R.color.dialogWarningBackgroundColor);
            awesomeDialog.setColoredCircle(R.color.dialogWarningBackgroundColor);
            awesomeDialog.setDialogIconAndColor(R.drawable.ic_dialog_warning,android.R.color.black);
            awesomeDialog.setNeutralButtonText(buttonText);
            awesomeDialog.setNeutralButtonTextColor(android.R.color.black);
        }else if (position == LightSwitch.SUCCESS){
            awesomeDialog.setNeutralButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
            awesomeDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
            awesomeDialog.setDialogIconAndColor(R.drawable.ic_success,R.color.BrandWhite);
            awesomeDialog.setNeutralButtonText(buttonText);
            awesomeDialog.setNeutralButtonTextColor(R.color.BrandWhite);
        }else{
            awesomeDialog.setNeutralButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
            awesomeDialog.setColoredCircle(R.color.dialogErrorBackgroundColor);
            awesomeDialog.setDialogIconAndColor(R.drawable.ic_dialog_error,R.color.BrandWhite);
            awesomeDialog.setNeutralButtonText(buttonText);
            awesomeDialog.setNeutralButtonTextColor(R.color.BrandWhite);
        }

        // Set on every call, replacing the closure left by the previous call on the same instance.
        awesomeDialog.setNeutralButtonClick(okButtonClickClosure);

        awesomeDialog.show();
    }


    public enum LightSwitch
    {
        WARN,
        SUCCESS,
        FAIL
    };


    /**
     * Same reuse rule as showAwesomeDialog, on its own instance. Every branch sets both button
     * texts and text colours.
     */
    public static void showActionableDialog(@NonNull Context context,
                                            String title,
                                            String message,
                                            String positiveButtonText,
                                            Closure positiveButtonClickClosure,
                                            String negativeButtonText,
                                            Closure negativeButtonClickClosure,
                                            @NonNull LightSwitch position) {
        // Same reference check as in showAwesomeDialog, against the separate
        // awesomeDialogActionable field, so the two dialog kinds never replace each other's
        // instance.
        if (awesomeDialogActionable == null || awesomeDialogActionable.getContext() != context)
            awesomeDialogActionable = new AwesomeSuccessDialog(context);

        awesomeDialogActionable.setTitle(title).setMessage(message)
                .setCancelable(false);

        // Branches mirror showAwesomeDialog, except that both buttons get the same background
        // colour and the same text colour.
        if (position == LightSwitch.WARN) {
            awesomeDialogActionable.setPositiveButtonbackgroundColor(R.color.dialogWarningBackgroundColor);
            awesomeDialogActionable.setNegativeButtonbackgroundColor(R.color.dialogWarningBackgroundColor);
            awesomeDialogActionable.setColoredCircle(R.color.dialogWarningBackgroundColor);
            awesomeDialogActionable.setDialogIconAndColor(R.drawable.ic_dialog_warning,android.R.color.black);

            awesomeDialogActionable.setPositiveButtonText(positiveButtonText);
            awesomeDialogActionable.setPositiveButtonTextColor(android.R.color.black);
            awesomeDialogActionable.setNegativeButtonText(negativeButtonText);
            awesomeDialogActionable.setNegativeButtonTextColor(android.R.color.black);
        }
        else  if (position == LightSwitch.SUCCESS) {
            awesomeDialogActionable.setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
            awesomeDialogActionable.setNegativeButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
            awesomeDialogActionable.setColoredCircle(R.color.dialogSuccessBackgroundColor);
            awesomeDialogActionable.setDialogIconAndColor(R.drawable.ic_success,R.color.BrandWhite);

            awesomeDialogActionable.setPositiveButtonText(positiveButtonText);
            awesomeDialogActionable.setNegativeButtonText( negativeButtonText);
            awesomeDialogActionable.setPositiveButtonTextColor(R.color.BrandWhite);
            awesomeDialogActionable.setNegativeButtonTextColor(R.color.BrandWhite);
        }
        else {
            awesomeDialogActionable.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
            awesomeDialogActionable.setNegativeButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
            awesomeDialogActionable.setColoredCircle(R.color.dialogErrorBackgroundColor);

            awesomeDialogActionable.setPositiveButtonText(positiveButtonText);
            awesomeDialogActionable.setNegativeButtonText(negativeButtonText);

            awesomeDialogActionable.setDialogIconAndColor(R.drawable.ic_dialog_error,R.color.BrandWhite);

            awesomeDialogActionable.setPositiveButtonTextColor(R.color.BrandWhite);
            awesomeDialogActionable.setNegativeButtonTextColor(R.color.BrandWhite);
        }

        // Both closures are replaced on every call, so each call must pass the closure it wants
        // for each button.
        awesomeDialogActionable.setPositiveButtonClick(positiveButtonClickClosure);
        awesomeDialogActionable.setNegativeButtonClick(negativeButtonClickClosure);

        awesomeDialogActionable.show();
    }

}
