package com.fenrolix.cab9.driversapp;

import android.app.Application;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.common.NumberTextWatcher;
import com.fenrolix.cab9.driversapp.utils.DriverStatusUtils;
import com.fenrolix.cab9.driversapp.utils.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.github.ynagarjuna1995.card_form_ui.utils.CardType;

import static org.junit.Assert.*;

/** The status label of the map screen, the cash amount field of the flag-down dialog, and the card type sent for a new card. */
public class ScreenHelpersTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    private void assertStatus(TextView view, String value, String shown, int colour) {
        DriverStatusUtils.StatusTextViewUpdate(view, value);
        assertEquals(value, shown, view.getText().toString());
        assertEquals(value, ContextCompat.getColor(app, colour), view.getCurrentTextColor());
    }

    @Test
    public void driverStatusLabels() {
        TextView status = new TextView(app);
        assertStatus(status, "Online", "Available", R.color.greenNotesColor);
        assertStatus(status, "Offline", "Offline", R.color.bottombar_inactive);
        assertStatus(status, "Available", "Available", R.color.greenNotesColor);
        assertStatus(status, "OnBreak", "On Break", R.color.OrangeWarningColor);
        assertStatus(status, "OnJob", "OnJob", R.color.Red_WhitishColor);
        assertStatus(status, "Suspended", "OnJob", R.color.Red_WhitishColor);
        assertStatus(status, null, "OnJob", R.color.Red_WhitishColor);
    }

    @Test
    public void cashAmountKeepsTheOneCharacterSymbolTheDialogStrips() {
        String pound = app.getString(R.string.pound_symbol);
        assertEquals(1, pound.length());
        EditText amount = new EditText(app);
        amount.addTextChangedListener(new NumberTextWatcher(amount, "##"));
        amount.setText(pound + "12.5");
        assertEquals(pound + "12.5", amount.getText().toString());
        amount.setText("12.345");
        assertEquals("symbol put back, two decimals", pound + "12.34", amount.getText().toString());
        amount.setText(pound + "1a.2.3");
        assertEquals(pound + "1.23", amount.getText().toString());
        amount.getText().delete(0, 1);
        assertEquals(pound + "1.23", amount.getText().toString());
        assertEquals("what the dialog sends", 1.23, Double.valueOf(amount.getText().toString().substring(1)), 0);
    }

    @Test
    public void cardTypeOfEachBrandTheCardFormKnows() {
        String[] expected = {"Visa", "MasterCard", "Discover", "Amex", "Diners Club", "JCB", "Maestro", "UnionPay"};
        int brands = 0;
        for (CardType type : CardType.values()) {
            String sent = StringUtils.getCardType(type.toString());
            if (type == CardType.UNKNOWN || type == CardType.EMPTY) {
                assertEquals("Unknown", sent);
            } else {
                assertEquals(type.toString(), expected[brands++], sent);
            }
        }
        assertEquals(expected.length, brands);
    }
}
