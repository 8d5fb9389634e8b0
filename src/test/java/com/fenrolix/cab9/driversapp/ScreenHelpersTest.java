/*
 * Calls the app's static helpers directly on plain views and throwaway Robolectric activities, and
 * checks the text, colour or value each returns. Colours are compared through
 * ContextCompat.getColor against resource ids. One test writes global settings through the content
 * resolver.
 */
package com.fenrolix.cab9.driversapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.common.NumberTextWatcher;
import com.fenrolix.cab9.driversapp.utils.AwesomeDialogUtils;
import com.fenrolix.cab9.driversapp.utils.CommonUtils;
import com.fenrolix.cab9.driversapp.utils.DriverStatusUtils;
import com.fenrolix.cab9.driversapp.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.github.ynagarjuna1995.card_form_ui.utils.CardType;

import static org.junit.Assert.*;

/**
 * The status label of the map screen, the cash amount field of the flag-down dialog, the card type sent for a new card,
 * the shared alert dialogs and the automatic-time check of the map screen.
 */
public class ScreenHelpersTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The status value doubles as the assertion message, so a failure names the input that failed.
     */
    private void assertStatus(TextView view, String value, String shown, int colour) {
        DriverStatusUtils.StatusTextViewUpdate(view, value);
        assertEquals(value, shown, view.getText().toString());
        assertEquals(value, ContextCompat.getColor(app, colour), view.getCurrentTextColor());
    }

    @Test
    public void driverStatusLabels() {
        TextView status = new TextView(app);
        // "Online" is shown as "Available", with the same green as "Available".
        assertStatus(status, "Online", "Available", R.color.greenNotesColor);
        assertStatus(status, "Offline", "Offline", R.color.bottombar_inactive);
        assertStatus(status, "Available", "Available", R.color.greenNotesColor);
        assertStatus(status, "OnBreak", "On Break", R.color.OrangeWarningColor);
        assertStatus(status, "OnJob", "OnJob", R.color.Red_WhitishColor);
        // Both "Suspended" and null fall to the "OnJob" label and red.
        assertStatus(status, "Suspended", "OnJob", R.color.Red_WhitishColor);
        assertStatus(status, null, "OnJob", R.color.Red_WhitishColor);
    }

    @Test
    public void cashAmountKeepsTheOneCharacterSymbolTheDialogStrips() {
        String pound = app.getString(R.string.pound_symbol);
        assertEquals(1, pound.length());
        EditText amount = new EditText(app);
        // The watcher formats the field as the user types, and each assertion reads the text it
        // left behind.
        amount.addTextChangedListener(new NumberTextWatcher(amount, "##"));
        amount.setText(pound + "12.5");
        assertEquals(pound + "12.5", amount.getText().toString());
        // With the symbol missing and three decimals, "12.345" becomes the symbol plus "12.34":
        // cut to two decimals, not rounded to 12.35.
        amount.setText("12.345");
        assertEquals("symbol put back, two decimals", pound + "12.34", amount.getText().toString());
        // The letter and the second dot are dropped, leaving the digits as "1.23".
        amount.setText(pound + "1a.2.3");
        assertEquals(pound + "1.23", amount.getText().toString());
        // Deleting the symbol puts it back.
        amount.getText().delete(0, 1);
        assertEquals(pound + "1.23", amount.getText().toString());
        // substring(1) removes exactly one character, which is why the symbol's length of 1 is
        // asserted at the start.
        assertEquals("what the dialog sends", 1.23, Double.valueOf(amount.getText().toString().substring(1)), 0);
    }

    @Test
    public void sharedDialogsShowOnTheCallersScreenWithTheGivenButtonText() {
        // The first activity is destroyed while its two dialogs are still up. The helpers are then
        // called again for a new activity.
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        AwesomeDialogUtils.showAwesomeDialog(gone.get(), "Info", "Saved", "Close", null, AwesomeDialogUtils.LightSwitch.WARN);
        AwesomeDialogUtils.showActionableDialog(gone.get(), "Sure?", "Go offline", "Yes", null, "No", null, AwesomeDialogUtils.LightSwitch.WARN);
        gone.pause().stop().destroy();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AwesomeDialogUtils.showActionableDialog(screen, "Sure?", "Go offline", "Yes", null, "No", null, AwesomeDialogUtils.LightSwitch.WARN);
        // The latest dialog belongs to the new screen, not the destroyed one.
        assertSame(screen, screenOf(ShadowDialog.getLatestDialog()));
        AwesomeDialogUtils.showAwesomeDialog(screen, "Info", "Saved", "Close", null, AwesomeDialogUtils.LightSwitch.WARN);
        AwesomeDialogUtils.showAwesomeDialog(screen, "Error", "Not saved", "Retry", null, AwesomeDialogUtils.LightSwitch.FAIL);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertSame(screen, screenOf(shown));
        Button button = shown.findViewById(R.id.awesome_neutral);
        assertEquals("Retry", button.getText().toString());
        // With FAIL, the neutral button shows the given text in BrandWhite.
        assertEquals(ContextCompat.getColor(app, R.color.BrandWhite), button.getCurrentTextColor());
    }

    /**
     * Dialog wraps the given context in a ContextThemeWrapper, so one getBaseContext() reaches the
     * activity that was passed in.
     */
    private static Context screenOf(Dialog dialog) {
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    @Test
    public void automaticTimeIsReadFromItsOwnSetting() {
        // Automatic time on and automatic zone off gives true. The reverse gives false, so for
        // these two cases only AUTO_TIME decides.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        assertTrue(CommonUtils.isTimeAutomatic(app));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        assertFalse(CommonUtils.isTimeAutomatic(app));
    }

    @Test
    public void cardTypeOfEachBrandTheCardFormKnows() {
        // The brand names the helper must send, in the order the CardType enum declares its
        // brands.
        String[] expected = {"Visa", "MasterCard", "Discover", "Amex", "Diners Club", "JCB", "Maestro", "UnionPay"};
        int brands = 0;
        // Every enum value is checked: UNKNOWN and EMPTY must give "Unknown", and each other value
        // the next expected name.
        for (CardType type : CardType.values()) {
            String sent = StringUtils.getCardType(type.toString());
            if (type == CardType.UNKNOWN || type == CardType.EMPTY) {
                assertEquals("Unknown", sent);
            } else {
                // A brand beyond the eight expected ones fails here with an index out of bounds.
                assertEquals(type.toString(), expected[brands++], sent);
            }
        }
        // Exactly eight brands were seen, so a brand dropped from the enum is caught too.
        assertEquals(expected.length, brands);
    }
}
