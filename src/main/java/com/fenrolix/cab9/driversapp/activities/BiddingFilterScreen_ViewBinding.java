/*
 * Binds BiddingFilterScreen's fields to views in its layout and wires its click handlers. The
 * constructor finds each required view by id, casts it into the target's field, and for the four
 * clickable views keeps a reference and attaches a debounced listener that calls the matching
 * method on the target. unbind reverses this once: it clears the target's fields, removes the
 * listeners and drops the kept views.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.customViews.RangeSeekBar;

public class BiddingFilterScreen_ViewBinding implements Unbinder {
  private BiddingFilterScreen target;

  private View icCloseFilterView;
  private View btnResetView;
  private View btnApplyView;
  private View svLocationFilterView;

  @UiThread
  public BiddingFilterScreen_ViewBinding(BiddingFilterScreen target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BiddingFilterScreen_ViewBinding(final BiddingFilterScreen target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.ic_close_filter, "field 'ic_close_filter' and method 'onCloseFinished'");
    target.ic_close_filter = Utils.castView(view, R.id.ic_close_filter, "field 'ic_close_filter'", ImageView.class);
    icCloseFilterView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onCloseFinished only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseFinished();
      }
    });
    // findRequiredViewAsType combines lookup and cast for fields that need no click handler.
    target.seekbarEnterYourDistance = Utils.findRequiredViewAsType(source, R.id.seekbar_enter_your_location, "field 'seekbarEnterYourDistance'", RangeSeekBar.class);
    target.seekbarEnterYourLocation = Utils.findRequiredViewAsType(source, R.id.seekbar_enter_your_distance, "field 'seekbarEnterYourLocation'", RangeSeekBar.class);
    view = Utils.findRequiredView(source, R.id.btnReset, "field 'btnReset' and method 'onReset'");
    target.btnReset = Utils.castView(view, R.id.btnReset, "field 'btnReset'", Button.class);
    btnResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApply, "field 'btnApply' and method 'onBtnApply'");
    target.btnApply = Utils.castView(view, R.id.btnApply, "field 'btnApply'", Button.class);
    btnApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.svLocationFilter, "field 'svLocationFilter' and method 'onClickLocationFilter'");
    target.svLocationFilter = Utils.castView(view, R.id.svLocationFilter, "field 'svLocationFilter'", LinearLayout.class);
    svLocationFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLocationFilter();
      }
    });
    target.enterYourLocation = Utils.findRequiredViewAsType(source, R.id.enterYourLocation, "field 'enterYourLocation'", TextView.class);
    target.layoutButtons = Utils.findRequiredViewAsType(source, R.id.layout_buttons, "field 'layoutButtons'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BiddingFilterScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ic_close_filter = null;
    target.seekbarEnterYourDistance = null;
    target.seekbarEnterYourLocation = null;
    target.btnReset = null;
    target.btnApply = null;
    target.svLocationFilter = null;
    target.enterYourLocation = null;
    target.layoutButtons = null;

    // The kept views are needed here because the listeners capture the target; removing them stops
    // the views from keeping the activity reachable.
    icCloseFilterView.setOnClickListener(null);
    icCloseFilterView = null;
    btnResetView.setOnClickListener(null);
    btnResetView = null;
    btnApplyView.setOnClickListener(null);
    btnApplyView = null;
    svLocationFilterView.setOnClickListener(null);
    svLocationFilterView = null;
  }
}
