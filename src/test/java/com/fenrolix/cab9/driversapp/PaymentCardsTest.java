/*
 * Tests the payment-card screens end to end against the test backend that TestSupport provides,
 * driving the real activities under Robolectric. Each test starts with signIn() and, as the first
 * test's assertions show, one saved default card ending 1111. Cards are added or deleted straight
 * through PaymentCardsApi to set up a state, then through the screens. The server's answer is read
 * back with storedCards() to check what each screen sent. Dialogs are answered with confirm(), and
 * each screen's toast is checked once the screen is finishing. A later test must not rely on cards
 * that an earlier test added, since each one rebuilds its cards from the sign-in state.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenrolix.cab9.driversapp.activities.AddCardActivity;
import com.fenrolix.cab9.driversapp.activities.CardDetailsActivity;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.adapters.CardsRecyclerAdapter;
import com.fenrolix.cab9.driversapp.api.PaymentCardsApi;
import com.fenrolix.cab9.driversapp.models.PaymentCard;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import io.github.ynagarjuna1995.card_form_ui.view.CardForm;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.fenrolix.cab9.driversapp.ViewFinder.dialog;
import static com.fenrolix.cab9.driversapp.ViewFinder.dialogTitle;
import static com.fenrolix.cab9.driversapp.ViewFinder.row;
import static com.fenrolix.cab9.driversapp.ViewFinder.text;
import static com.fenrolix.cab9.driversapp.ViewFinder.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment cards: the saved list (profile → cards), adding one, making one default and deleting one. */
public class PaymentCardsTest extends TestSupport {

    /** Two digits of a year two years ahead, so the expiry stays in the future. */
    private static final String YY = String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);

    /**
     * Asks the server for the saved cards with a synchronous Retrofit call, so assertions see the
     * server's state and not the screen's. body() is null for a non-2xx answer, so a failing
     * backend would show up here as a NullPointerException in the caller.
     */
    private List<PaymentCard> storedCards() throws Exception {
        return ApplicationClass.getApi(PaymentCardsApi.class).getSavedCards("Bearer " + ApplicationClass.Token, "application/json").execute().body();
    }

    /**
     * Opens the details screen the same way the cards list does, with the card as Gson JSON under
     * "card_details" (the first test checks that key on the list's intent). setup() runs create,
     * start and resume, so the buttons are live on return.
     */
    private static CardDetailsActivity details(PaymentCard card) {
        return Robolectric.buildActivity(CardDetailsActivity.class,
                new Intent().putExtra("card_details", new Gson().toJson(card))).setup().get();
    }

    /**
     * Presses the positive button of the dialog that dialog() returns. The caller must already
     * have raised the confirmation dialog, or this acts on some other dialog.
     */
    private static void confirm() {
        dialog().findViewById(R.id.awesome_positive).performClick();
    }

    @Test
    public void savedCardsListOpensDetailsAndAddCard() throws Exception {
        signIn();
        // The "TabId" extra makes HomeActivity open on the profile tab, where the cardsView row
        // is.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("TabId", R.id.tab_profile)).setup().get();
        home.findViewById(R.id.cardsView).performClick();
        // The recycler view and its adapter only appear once the card list has loaded, so both are
        // checked before the cast and the row reads below.
        waitUntil("the saved cards", () -> home.findViewById(R.id.cardsRecyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.cardsRecyclerView)).getAdapter() != null);
        RecyclerView list = home.findViewById(R.id.cardsRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = row(list, 0);
        assertEquals("**** **** **** 1111", text(card, R.id.item_card_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtDefaultBg).getVisibility());

        card.findViewById(R.id.card_item_layout).performClick();
        // getNextStartedActivity removes the intent from the queue, so the check after the
        // add-card click sees only the intent that click produced.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CardDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(storedCards().get(0).Id, new Gson().fromJson(opened.getStringExtra("card_details"), PaymentCard.class).Id);
        // The details screen is built from the very intent the list fired, so this checks the
        // payload the list actually sends.
        CardDetailsActivity shown = Robolectric.buildActivity(CardDetailsActivity.class, opened).setup().get();
        assertEquals("Dan Driver", text(shown.getWindow().getDecorView(), R.id.txt_cardName));
        assertEquals("12/2030", text(shown.getWindow().getDecorView(), R.id.txt_expiryDate));
        assertFalse("the default card cannot be made default again", shown.findViewById(R.id.btnDefault).isEnabled());

        home.findViewById(R.id.add_card_layout).performClick();
        assertEquals(AddCardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the controller and not the activity, so tests can drive pause/resume and destroy.
     */
    private static ActivityController<HomeActivity> profile() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("TabId", R.id.tab_profile)).setup();
    }

    @Test
    public void listFollowsCardsAddedAndDeletedWithTheDefaultFirst() throws Exception {
        signIn();
        PaymentCardsApi api = ApplicationClass.getApi(PaymentCardsApi.class);
        // Starts from no cards by deleting the single card that sign-in leaves on the server.
        api.deleteCard("Bearer " + ApplicationClass.Token, Collections.singletonMap("cardId", storedCards().get(0).Id)).execute();
        ActivityController<HomeActivity> c = profile();
        HomeActivity home = c.get();
        home.findViewById(R.id.cardsView).performClick();
        waitUntil("no cards", () -> home.findViewById(R.id.lbl_savedcards) != null && text(home.getWindow().getDecorView(), R.id.lbl_savedcards).equals("No card is added"));

        api.addNewCard("Bearer " + ApplicationClass.Token, "application/json",
                new PaymentCard("4111111111111111", "12", YY, "123", "Dan Driver", "1 High St", "W2 1HQ", false, "Visa")).execute();
        api.addNewCard("Bearer " + ApplicationClass.Token, "application/json",
                new PaymentCard("5555555555554444", "12", YY, "123", "Dan Driver", "1 High St", "W2 1HQ", true, "MasterCard")).execute();
        // The cards are added behind the screen's back, so the lifecycle is cycled. The test
        // expects the resumed screen to fetch the list again.
        c.pause().resume();
        waitUntil("the saved cards", () -> ((RecyclerView) home.findViewById(R.id.cardsRecyclerView)).getAdapter() != null);
        assertEquals("Saved cards", text(home.getWindow().getDecorView(), R.id.lbl_savedcards));
        RecyclerView list = home.findViewById(R.id.cardsRecyclerView);
        // Rows bound in order over the server's order, in which the default card comes second.
        list.setAdapter(new CardsRecyclerAdapter(home, new ArrayList<>(storedCards())));
        // Row 0 is the default MasterCard ending 4444, although the server lists it second. The
        // adapter itself therefore puts the default card first, with the Visa in row 1.
        View first = row(list, 0), second = row(list, 1);
        assertEquals("**** **** **** 4444", text(first, R.id.item_card_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtDefaultBg).getVisibility());
        assertEquals("**** **** **** 1111", text(second, R.id.item_card_name));
        second.findViewById(R.id.card_item_layout).performClick();
        // The non-default row opens details for its own card, not for the one at the same server
        // index.
        assertEquals("**** **** **** 1111", new Gson().fromJson(shadowOf(home).getNextStartedActivity().getStringExtra("card_details"), PaymentCard.class).CardNumber);

        // Both deleted: no rows are left under the "no card" label.
        for (PaymentCard card : storedCards())
            api.deleteCard("Bearer " + ApplicationClass.Token, Collections.singletonMap("cardId", card.Id)).execute();
        // After both deletions and another resume, the label goes back to the empty text.
        c.pause().resume();
        waitUntil("no cards", () -> text(home.getWindow().getDecorView(), R.id.lbl_savedcards).equals("No card is added"));
        // The screen drops its adapter on the same RecyclerView instead of binding an empty list.
        assertNull(list.getAdapter());
    }

    /**
     * Has no assertion: it passes when a failing list answer that arrives after the screen is
     * destroyed throws nothing.
     */
    @Test
    public void failedListAnsweringAfterTheScreenIsLeftIsIgnored() throws Exception {
        signIn();
        ActivityController<HomeActivity> c = profile();
        BookingScreenTest.quiet();
        // The failing server is closed by try-with-resources even if a step throws.
        try (MockWebServer failing = failingBackend()) {
            c.get().findViewById(R.id.cardsView).performClick();
            // Commits the cards fragment now, so its request is already sent before the activity
            // goes away.
            c.get().getSupportFragmentManager().executePendingTransactions();
            c.pause().stop().destroy();
            BookingScreenTest.quiet();
            // Runs the callbacks posted to the main thread after destruction, which is where an
            // answer for the dead screen would land.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listRefusalThatIsNotJsonIsShown() throws Exception {
        signIn();
        HomeActivity home = profile().get();
        // The shared backend is stopped so that the gateway below can take its port.
        backend.stop();
        backend = null;
        try (MockWebServer gateway = new MockWebServer()) {
            gateway.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setResponseCode(502).setBody("Bad Gateway");
                }
            });
            // Listening on port() puts the gateway in the backend's place. Every request gets a
            // 502 with a plain-text body, which cannot be parsed as a card list.
            gateway.start(port());
            home.findViewById(R.id.cardsView).performClick();
            waitUntil("the error", () -> "Error getting Payment Cards".equals(toast()));
        }
    }

    /**
     * Fills the card form and the holder fields, then submits. Expiry is passed as "MM/YY". Each
     * call submits, so the caller must check the dialog it raises.
     */
    private static void fill(AddCardActivity screen, String number, String expiry, String cvv, String name, String address, String postcode) {
        CardForm form = screen.findViewById(R.id.card_form);
        form.getCardEditText().setText(number);
        form.getExpirationDateEditText().setText(expiry);
        form.getCvvEditText().setText(cvv);
        ((EditText) screen.findViewById(R.id.card_holder_name)).setText(name);
        ((EditText) screen.findViewById(R.id.card_holder_address1)).setText(address);
        ((EditText) screen.findViewById(R.id.card_holder_postalcode)).setText(postcode);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    /** The warning is up (and is then closed), so no confirmation, and so no request, came. */
    private static void refused() {
        assertTrue(dialog().isShowing());
        assertEquals("Invalid Details", dialogTitle());
        dialog().dismiss();
    }

    @Test
    public void addCardRefusesInvalidDetailsAndSendsAValidCard() throws Exception {
        signIn();
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // The card form refuses a bad number; the screen's own rule refuses a holder field under three characters.
        fill(screen, "4111 1111 1111 1112", "12/" + YY, "123", "Dan Driver", "1 High St", "W2 1HQ");
        refused();
        // Only the postcode changes here, to the two characters "W2".
        fill(screen, "5555 5555 5555 4444", "12/" + YY, "123", "Dan Driver", "1 High St", "W2");
        refused();
        // Still only the one original card, so neither refused submission reached the server.
        assertEquals(1, storedCards().size());

        fill(screen, "5555 5555 5555 4444", "12/" + YY, "123", "Dan Driver", "1 High St", "W2 1HQ");
        // A valid form raises the confirmation dialog, not the warning.
        assertEquals("Are you Sure?", dialogTitle());
        confirm();
        waitUntil("the card to be added", screen::isFinishing);
        assertEquals("Card added successfully", toast());
        List<PaymentCard> cards = storedCards();
        assertEquals(2, cards.size());
        // The new card follows the original default at index 1. The server masks the number and
        // joins address and postcode with a comma and no space.
        PaymentCard added = cards.get(1);
        assertEquals("**** **** **** 4444", added.CardNumber);
        assertEquals("12", added.ExpirationMonth);
        assertEquals(YY, added.ExpirationYear);
        assertEquals("MasterCard", added.Type);
        assertEquals("1 High St,W2 1HQ", added.BillingAddress);
        assertFalse(added.DefaultCard);

        // The server's refusal of the same card again is shown in its own words.
        AddCardActivity again = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        fill(again, "5555 5555 5555 4444", "12/" + YY, "123", "Dan Driver", "1 High St", "W2 1HQ");
        confirm();
        // On the server's refusal the screen also finishes, and the message comes from the server.
        waitUntil("the refusal", again::isFinishing);
        assertEquals("This card has already been added.", toast());
        assertEquals(2, storedCards().size());
    }

    @Test
    public void detailsMakeACardDefaultAndDeleteOne() throws Exception {
        signIn();
        // Adds a second, non-default card through the API, giving the original default card at
        // index 0 and the new card at index 1.
        assertTrue(ApplicationClass.getApi(PaymentCardsApi.class).addNewCard("Bearer " + ApplicationClass.Token, "application/json",
                new PaymentCard("5555555555554444", "12", YY, "123", "Dan Driver", "1 High St", "W2 1HQ", false, "MasterCard"))
                .execute().isSuccessful());
        List<PaymentCard> before = storedCards();

        // Details are opened from the snapshot taken before any change, so the later screens use
        // the card as it was then.
        CardDetailsActivity second = details(before.get(1));
        second.findViewById(R.id.btnDefault).performClick();
        confirm();
        waitUntil("the card to be made default", second::isFinishing);
        assertEquals("Your Card is Default Now", toast());
        // Making one card default clears the flag on the old default, leaving one default card.
        assertFalse(storedCards().get(0).DefaultCard);
        assertTrue(storedCards().get(1).DefaultCard);

        CardDetailsActivity first = details(before.get(0));
        first.findViewById(R.id.btnDelete).performClick();
        confirm();
        waitUntil("the card to be deleted", first::isFinishing);
        assertEquals("Your Card is now Deleted", toast());
        assertEquals(1, storedCards().size());
        // The card left is the one made default, matched by Id.
        assertEquals(before.get(1).Id, storedCards().get(0).Id);

        // The server no longer knows the card: its refusal is shown as a failure.
        CardDetailsActivity again = details(before.get(0));
        again.findViewById(R.id.btnDelete).performClick();
        confirm();
        waitUntil("the refusal", again::isFinishing);
        assertEquals("Unable to delete the card.. please try again", toast());
        assertEquals(1, storedCards().size());
    }
}
