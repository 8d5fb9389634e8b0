/*
 * Subclass of the MPAndroidChart BarChart that forwards all three standard view constructors to
 * the base class, so it can be created in code or inflated from layout XML.
 */
package com.fenrolix.cab9.driversapp.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

public class BarChartExtended extends BarChart {
    public BarChartExtended(Context context) {
        super(context);
    }

    public BarChartExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChartExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean mDrawRoundedBars;

    private float mRoundedBarRadius = 0f;
}
