package com.fenrolix.cab9.driversapp.utils;

import android.content.Context;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeInfoDialog;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * The app's progress wheel and dialogs. Each call builds a new dialog on the given context, so a
 * dialog never outlives the screen that asked for it.
 */
public class SweetAlertUtils {

    /**
     * Chooses the circle and button colour, the icon and the text colour of a dialog.
     */
    public enum LightSwitch {
        WARN, SUCCESS, FAIL, EXPENSE
    }

    /**
     * Returns the wheel without showing it; callers show and dismiss it themselves.
     */
    public static KProgressHUD showProgressWheel(Context context, boolean cancellable) {
        try {
            return KProgressHUD.create(context).setCancellable(cancellable);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return null;
        }
    }

    /**
     * Shows a one-button dialog. The closure, which may be null, runs after the button closes it.
     */
    public static void showAlert(Context context, String title, String message, String buttonText, LightSwitch type, Closure onButton) {
        try {
            int[] style = style(type);
            new AwesomeInfoDialog(context).setTitle(title).setMessage(message).setCancelable(false)
                    .setColoredCircle(style[0]).setDialogIconAndColor(style[1], style[2])
                    .setNeutralButtonbackgroundColor(style[0]).setNeutralButtonTextColor(style[2])
                    .setNeutralButtonText(buttonText).setNeutralButtonClick(onButton)
                    .show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** The screens' failure alert: "Error" with the message and an OK button. */
    public static void showError(Context context, String message) {
        showAlert(context, "Error", message, "OK", LightSwitch.FAIL, null);
    }

    /**
     * Builds a two-button dialog without showing it; the caller calls show().
     */
    public static AwesomeSuccessDialog getActionableAlerts(Context context, String title, String message,
                                                           String positiveText, String negativeText, LightSwitch type,
                                                           Closure onPositive, Closure onNegative) {
        try {
            int[] style = style(type);
            return new AwesomeSuccessDialog(context).setTitle(title).setMessage(message).setCancelable(false)
                    .setColoredCircle(style[0]).setDialogIconAndColor(style[1], style[2])
                    .setPositiveButtonbackgroundColor(style[0]).setNegativeButtonbackgroundColor(style[0])
                    .setPositiveButtonTextColor(style[2]).setNegativeButtonTextColor(style[2])
                    .setPositiveButtonText(positiveText).setNegativeButtonText(negativeText)
                    .setPositiveButtonClick(onPositive).setNegativeButtonClick(onNegative);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return null;
        }
    }

    /** {circle and button colour, icon, icon and text colour} for each kind. */
    private static int[] style(LightSwitch type) {
        switch (type) {
            case WARN:
                return new int[]{R.color.dialogWarningBackgroundColor, R.drawable.ic_dialog_warning, android.R.color.black};
            case SUCCESS:
                return new int[]{R.color.dialogSuccessBackgroundColor, R.drawable.ic_success, R.color.BrandWhite};
            case EXPENSE:
                return new int[]{R.color.dialogInfoBackgroundColor, R.drawable.ic_dialog_warning, R.color.BrandWhite};
            default:
                return new int[]{R.color.dialogErrorBackgroundColor, R.drawable.ic_dialog_error, R.color.BrandWhite};
        }
    }
}
