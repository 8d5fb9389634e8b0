// Stand-in for TopSnackbar (com.androidadvance.topsnackbar.TSnackbar): a message bar laid over the top of the
// screen that holds the given view, with an optional action button; it hides itself after its duration.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.R;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final Button action;
    private int duration;
    private final Runnable hide = this::dismiss;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(parent.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        bar.setBackgroundColor(0xFF323232);
        TextView message = new TextView(parent.getContext());
        message.setId(R.id.snackbar_text);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        action = new Button(parent.getContext());
        action.setBackgroundColor(Color.TRANSPARENT);
        action.setVisibility(View.GONE);
        bar.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The bar goes into the window's content frame above the view (or the outermost frame layout found). */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup frame = null;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof FrameLayout) frame = (FrameLayout) v;
            if (((View) v).getId() == android.R.id.content) break;
        }
        if (frame == null) throw new IllegalArgumentException("No suitable parent found from the given view.");
        return new TSnackbar(frame, text, duration);
    }

    public View getView() {
        return bar;
    }

    public TSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    /** Clicking the action runs the listener and hides the bar. */
    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public void show() {
        if (bar.getParent() == null) {
            // The bar is added at once, with no slide-in animation and no queue keeping other bars
            // off screen, unlike TSnackbar, which animates in and shows one bar at a time.
            parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        bar.removeCallbacks(hide);
        if (duration != LENGTH_INDEFINITE) bar.postDelayed(hide, duration == LENGTH_LONG ? 2750 : duration);
    }

    public void dismiss() {
        bar.removeCallbacks(hide);
        ViewParent p = bar.getParent();
        if (p instanceof ViewGroup) ((ViewGroup) p).removeView(bar);
    }
}
