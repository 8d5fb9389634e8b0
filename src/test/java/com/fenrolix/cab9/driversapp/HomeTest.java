/*
 * Checks that HomeActivity opens the screen named by its TabId extra. Each tab click is checked to
 * put its own fragment in contentContainer, mark only that tab selected, and show the filter bar
 * only on bidding. An activity started without the extra is expected to open on location.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.view.View;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.fragments.BiddingFragment;
import com.fenrolix.cab9.driversapp.fragments.HistoryFragment;
import com.fenrolix.cab9.driversapp.fragments.LocationFragment;
import com.fenrolix.cab9.driversapp.fragments.ProfileFragment;
import com.fenrolix.cab9.driversapp.fragments.UpcomingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.fenrolix.cab9.driversapp.LoginTest.idle;
import static org.junit.Assert.*;

public class HomeTest extends TestSupport {

    /**
     * Also used by ErrorEventsTest. It idles the main looper so that posted start-up work is done
     * before the caller looks.
     */
    static HomeActivity home(int tabId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("TabId", tabId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private static void assertShows(HomeActivity home, int tab, Class<?> screen) {
        idle();
        // Compares exact classes, so a subclass of the expected fragment would fail.
        assertEquals(screen, home.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        for (int other : new int[]{R.id.tab_location, R.id.tab_upcoming, R.id.tab_history, R.id.tab_bidding, R.id.tab_profile}) {
            assertEquals(other == tab, home.findViewById(other).isSelected());
        }
        // filter_details is visible exactly when bidding is the tab.
        assertEquals(tab == R.id.tab_bidding, home.findViewById(R.id.filter_details).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabIdExtraAndTabBarOpenTheMatchingScreen() throws Exception {
        signIn();
        HomeActivity home = home(R.id.tab_upcoming);
        assertShows(home, R.id.tab_upcoming, UpcomingFragment.class);
        int[] tabs = {R.id.tab_history, R.id.tab_bidding, R.id.tab_profile, R.id.tab_location};
        Class<?>[] screens = {HistoryFragment.class, BiddingFragment.class, ProfileFragment.class, LocationFragment.class};
        // Starting from upcoming, each of the other four tabs is clicked once, with its expected
        // screen at the same index.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertShows(home, tabs[i], screens[i]);
        }
        assertEquals("a tab switch clears the back stack", 0, home.getSupportFragmentManager().getBackStackEntryCount());
        // With no TabId extra, the location screen opens.
        assertShows(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.tab_location, LocationFragment.class);
    }
}
