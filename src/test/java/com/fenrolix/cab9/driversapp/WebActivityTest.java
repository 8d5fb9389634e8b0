/*
 * Checks that links on the login screen start WebActivity and that each page loads the address
 * matching its link. follow taps a link, captures the started intent and builds WebActivity from
 * it; loaded reads the URL its WebView last loaded.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.webkit.WebView;

import com.fenrolix.cab9.driversapp.activities.LoginActivity;
import com.fenrolix.cab9.driversapp.activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.fenrolix.cab9.driversapp.LoginTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends TestSupport {

    private WebActivity follow(int link) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        idle();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The captured intent is replayed into a real WebActivity, so the activity's own code
        // chooses the page to load.
        return Robolectric.buildActivity(WebActivity.class, opened).setup().get();
    }

    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void loginLinksOpenTheirPages() {
        assertEquals("https://driver-portal.example/", loaded(follow(R.id.register_as_a_driver)));
        WebActivity privacy = follow(R.id.available_rentals);
        assertEquals("https://driver-portal.example/terms-conditions", loaded(privacy));
        // Choosing the close menu item must finish the page's activity.
        shadowOf(privacy).clickMenuItem(R.id.action_close);
        assertTrue(privacy.isFinishing());
    }
}
