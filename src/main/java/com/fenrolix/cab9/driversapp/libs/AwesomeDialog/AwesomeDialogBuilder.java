package com.fenrolix.cab9.driversapp.libs.AwesomeDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;

/**
 * Shared part of the app's dialogs (layout awesome_dialog): a coloured circle holding an icon, a
 * title and a message above the buttons that the subclass shows. Setters take resource ids and
 * return the dialog, so calls chain. A button closes the dialog before running its action.
 */
@SuppressWarnings("unchecked")
public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    protected final Dialog dialog;

    AwesomeDialogBuilder(Context context, int... shownViews) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.awesome_dialog);
        for (int id : shownViews) {
            dialog.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    public T setTitle(CharSequence title) {
        ((TextView) dialog.findViewById(R.id.awesome_title)).setText(title);
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        ((TextView) dialog.findViewById(R.id.awesome_message)).setText(message);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public T setColoredCircle(int colorRes) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color(colorRes));
        dialog.findViewById(R.id.awesome_circle).setBackground(circle);
        return (T) this;
    }

    public T setDialogIconAndColor(int iconRes, int colorRes) {
        ImageView icon = dialog.findViewById(R.id.awesome_icon);
        icon.setImageResource(iconRes);
        icon.setColorFilter(color(colorRes));
        return (T) this;
    }

    /** The context the dialog was created with. */
    public Context getContext() {
        return context;
    }

    public Dialog show() {
        try {
            dialog.show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return dialog;
    }

    public Dialog hide() {
        dialog.dismiss();
        return dialog;
    }

    protected T buttonBackground(int buttonId, int colorRes) {
        dialog.findViewById(buttonId).setBackgroundColor(color(colorRes));
        return (T) this;
    }

    protected T buttonText(int buttonId, String text) {
        ((Button) dialog.findViewById(buttonId)).setText(text);
        return (T) this;
    }

    protected T buttonTextColor(int buttonId, int colorRes) {
        ((Button) dialog.findViewById(buttonId)).setTextColor(color(colorRes));
        return (T) this;
    }

    /** The click closes the dialog, then runs the action if there is one. */
    protected T buttonClick(int buttonId, final Runnable action) {
        dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    if (action != null) {
                        action.run();
                    }
                } catch (Exception e) {
                    ApplicationClass.handleException(e);
                }
            }
        });
        return (T) this;
    }

    /** A button action that runs the closure; null when there is none. */
    protected static Runnable run(final Closure closure) {
        return closure == null ? null : new Runnable() {
            @Override
            public void run() {
                closure.exec();
            }
        };
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
