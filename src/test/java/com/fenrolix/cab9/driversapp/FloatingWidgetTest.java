/*
 * Checks that the application tracks whether any of its activities is started. The floating widget
 * attaches and isBackground turns true only after the last started activity stops, and both revert
 * once one starts again. It also checks that a tap on the widget's logo, while the process reports
 * background importance, starts HomeActivity.
 */
package com.fenrolix.cab9.driversapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static com.fenrolix.cab9.driversapp.LoginTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatingWidgetTest extends TestSupport {

    @Test
    public void widgetShowsWhenTheLastActivityStopsAndGoesWhenOneStarts() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        ActivityController<WebActivity> first = Robolectric.buildActivity(WebActivity.class).setup();
        assertFalse(app.floatingView.isAttachedToWindow());

        // Moving to another screen starts it before the first stops: no widget.
        ActivityController<WebActivity> second = Robolectric.buildActivity(WebActivity.class).setup();
        first.pause().stop();
        // Runs the main-looper work the lifecycle calls posted before the widget state is checked.
        idle();
        assertFalse(app.floatingView.isAttachedToWindow());
        assertFalse(app.isBackground);

        second.pause().stop();
        idle();
        assertTrue(app.isBackground);
        assertTrue(app.floatingView.isAttachedToWindow());

        // A tap on the logo while another app is in front brings the app back.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Background importance makes the app appear not to be in front, which the logo tap is
        // expected to act on.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        app.floatingView.findViewById(R.id.Logo_Icon).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());

        // Starting the activity again brings the app forward, detaching the widget.
        second.start();
        idle();
        assertFalse(app.isBackground);
        assertFalse(app.floatingView.isAttachedToWindow());
    }
}
