package com.fenrolix.cab9.driversapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.cab9.driversapp.ApplicationClass;

/**
 * The app's toasts: white text on a dark rounded box. The view is made with the screen's context
 * and the toast with the application's, so it outlives a screen that closes right after.
 */
public class NotificationUtils {

    /** Long toast. */
    public static void showCustomToast(Context appContext, Context context, String message) {
        show(appContext, context, message, Toast.LENGTH_LONG);
    }

    /** Short toast. */
    public static void showMsgToast(Context appContext, Context context, String message) {
        show(appContext, context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context appContext, Context context, String message, int duration) {
        try {
            TextView view = new TextView(context);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            view.setPadding(40, 24, 40, 24);
            GradientDrawable box = new GradientDrawable();
            box.setColor(0xE0333333);
            box.setCornerRadius(24);
            view.setBackground(box);
            Toast toast = new Toast(appContext);
            toast.setView(view);
            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
