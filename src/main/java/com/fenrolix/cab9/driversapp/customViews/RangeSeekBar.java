/*
 * Stores the bounds and the two selected values as ints and converts between values and pixels
 * through toX and toValue, which share one track: the padded width less one thumb radius at each
 * end. onTouchEvent picks a thumb on the down event and sends each event of the gesture, the down
 * included, through the clamping setters, which redraw.
 */
package com.fenrolix.cab9.driversapp.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range of whole numbers between the bar's bounds (0 to 100
 * until setRangeValues). Each thumb shows its value above it; the chosen part of the bar is
 * coloured. A touch moves the nearer thumb, which cannot pass the other one.
 */
public class RangeSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float thumbRadius = 10 * density;
    private int absoluteMin = 0, absoluteMax = 100;
    private int selectedMin = 0, selectedMax = 100;
    private boolean draggingMin;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the bounds and selects the whole range. */
    public void setRangeValues(Integer min, Integer max) {
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = min;
        selectedMax = max;
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(Integer value) {
        // Clamps into [absoluteMin, selectedMax]: with bounds 0..100 and the max thumb at 60, a
        // value of 75 becomes 60 and -5 becomes 0.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(Integer value) {
        // Clamps into [selectedMin, absoluteMax], so the max thumb stops at the min thumb.
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the text size plus three thumb radii plus padding: at density 2 that is 24
        // + 60 = 84 px before padding.
        int height = (int) (paint.getTextSize() + 3 * thumbRadius + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Thumb centres sit one radius above the bottom padding, so the circles end at the padding
        // edge.
        float y = getHeight() - getPaddingBottom() - thumbRadius;
        float minX = toX(selectedMin), maxX = toX(selectedMax);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(absoluteMin), y, toX(absoluteMax), y, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.valueOf(selectedMin), minX, y - 1.5f * thumbRadius, paint);
        canvas.drawText(String.valueOf(selectedMax), maxX, y - 1.5f * thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb wins, and a tie goes to the max thumb. When both thumbs hold the
            // same value, a touch left of them takes the min thumb, so the pair can still be
            // pulled apart either way.
            draggingMin = Math.abs(event.getX() - toX(selectedMin)) < Math.abs(event.getX() - toX(selectedMax))
                    || (selectedMin == selectedMax && event.getX() < toX(selectedMin));
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int value = toValue(event.getX());
        if (draggingMin) {
            setSelectedMinValue(value);
        } else {
            setSelectedMaxValue(value);
        }
        return true;
    }

    private float toX(int value) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // Math.max(1, ...) keeps a zero-width range from dividing by zero. With bounds 0..100 and
        // a 200 px track starting at 30, the value 25 maps to 30 + 50 = 80.
        return left + width * (value - absoluteMin) / Math.max(1, absoluteMax - absoluteMin);
    }

    private int toValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // Touches beyond either end clamp to the bounds, and rounding gives whole numbers: a
        // fraction of 0.255 on 0..100 gives 26.
        float fraction = Math.max(0, Math.min(1, (x - left) / width));
        return Math.round(absoluteMin + fraction * (absoluteMax - absoluteMin));
    }
}
