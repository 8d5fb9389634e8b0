package com.fenrolix.cab9.driversapp;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Reads screens without waiting for a layout pass: list rows made by their own adapters, texts, the latest dialog and toast. */
public final class ViewFinder {

    private ViewFinder() {
    }

    /** Row of a RecyclerView, made and bound by its adapter as the list would. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Title of the latest app dialog (SweetAlertUtils), or null when the latest dialog is another kind. */
    public static String dialogTitle() {
        Dialog d = dialog();
        return d == null || d.findViewById(R.id.awesome_title) == null ? null : text(d.getWindow().getDecorView(), R.id.awesome_title);
    }

    /** Text of the latest toast; the app's toasts carry their text in a custom view. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs each test in the time zone, putting the default back after. (The stand-in keeps UTC days.) */
    public static TestRule zone(final String id) {
        return new ExternalResource() {
            private TimeZone before;

            @Override
            protected void before() {
                before = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone(id));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(before);
            }
        };
    }
}
