package com.dalvolin.srvme;

import static com.dalvolin.srvme.PlusJobsTest.accountTab;
import static com.dalvolin.srvme.PlusJobsTest.chooseMode;
import static com.dalvolin.srvme.PlusJobsTest.plusFromAccount;
import static com.dalvolin.srvme.PlusJobsTest.press;
import static com.dalvolin.srvme.PlusJobsTest.snackbar;
import static com.dalvolin.srvme.PlusJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Payments;
import com.dalvolin.srvme.activities.ServiceChargesScreen;
import com.dalvolin.srvme.activities.Wallet;
import com.dalvolin.srvme.payment.AddCreditCardActivity;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.utitlities.GM;

import company.tap.google.pay.open.GooglePayButton;
import company.tap.google.pay.open.GooglePayStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: payment modes, the wallet, cards, the payment page and Google Pay. */
public class PaymentJobsTest extends AppTestBase {

    static final String GPAY_TOKEN = "{\"signature\":\"MEUCIQ\",\"protocolVersion\":\"ECv2\",\"signedMessage\":\"{}\"}";

    static String text(Activity screen, int id) {
        // Views are searched from the window's decor view, so any view in the activity's window
        // can be read.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog latestSheet(int withId) {
        // Only the newest dialog counts, and only once it shows and holds the given view, so an
        // earlier sheet still open does not end the wait.
        idleUntil("a sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(withId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paymentsShowsTheWalletKeepsItsSwitchAndReturnsTheMode() throws Exception {
        Dashboard dashboard = accountTab("55512345");
        click(dashboard, R.id.linear_payments);
        Payments payments = launch(Payments.class, started(dashboard, Payments.class));
        idleUntil("the balance", () -> text(payments, R.id.wallet_balance).contains("10.000"));
        // The customer starts with a balance of 10.000 KWD, and the label may carry padding, so it
        // is trimmed.
        assertEquals("10.000 KWD", text(payments, R.id.wallet_balance).trim());
        assertEquals(View.VISIBLE, payments.findViewById(R.id.linear_cash).getVisibility());
        Switch walletSwitch = payments.findViewById(R.id.wallet_switch);
        assertFalse(walletSwitch.isChecked());

        walletSwitch.performClick();
        assertTrue(walletSwitch.isChecked());
        // Polls the server until it records wallet_status "1". Any exception is rethrown
        // unchecked, since the condition lambda cannot throw checked exceptions.
        idleUntil("the switch saved", () -> {
            try {
                return api("WALLET_AMOUNT", session()).getJSONObject("data").getJSONObject("success").getString("wallet_status").equals("1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        payments.findViewById(R.id.knet_layout).performClick();
        // Choosing KNET ends Payments with RESULT_OK and stores "KNET" as the paymentMode
        // preference.
        assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());
        assertTrue(payments.isFinishing());
        assertEquals("KNET", GM.get(payments, "paymentMode"));

        click(dashboard, R.id.linear_payments);
        Payments again = launch(Payments.class, started(dashboard, Payments.class));
        // The reopened screen takes the switch state from the server, so it comes back checked.
        idleUntil("the switch from the server", () -> ((Switch) again.findViewById(R.id.wallet_switch)).isChecked());
    }

    @Test
    public void aNewCardIsRefusedWhenInvalidThenSavedAndPaysThePlusPack() throws Exception {
        Dashboard dashboard = accountTab("55512345");
        SubscribePlusScreen plus = plusFromAccount(dashboard);
        chooseMode(plus, R.id.linear_card1);
        press(plus, "Subscribe");
        // With the card mode chosen, Subscribe opens the card screen; its intent is kept to pass
        // the result back later.
        Intent cardIntent = started(plus, AddCreditCardActivity.class);
        AddCreditCardActivity cards = launch(AddCreditCardActivity.class, cardIntent);
        idleUntil("the empty list", () -> cards.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);

        ((TextView) cards.findViewById(R.id.e_cardno)).setText("4111111111111112");
        click(cards, R.id.add);
        idleUntil("the refusal", () -> snackbar(cards) != null);
        // The card screen refuses this first number with a snackbar and adds nothing.
        assertEquals("Please add valid card", snackbar(cards));

        ((TextView) cards.findViewById(R.id.e_cardno)).setText("4111111111111111");
        TextView expiry = cards.findViewById(R.id.e_expires);
        // Typing the month adds the slash itself, so "12" followed by "30" reads "12/30".
        expiry.setText("12");
        expiry.append("30");
        assertEquals("12/30", expiry.getText().toString());
        ((TextView) cards.findViewById(R.id.e_cvv)).setText("123");
        // The save option is ticked before adding, which is why the card list holds one card
        // afterwards.
        click(cards, R.id.saveCard);
        click(cards, R.id.add);
        Dialog card = latestSheet(R.id.card_name);
        assertEquals("VISA", text(card.getWindow().getDecorView(), R.id.card_name));
        assertEquals("12/30", text(card.getWindow().getDecorView(), R.id.e_expires));
        card.findViewById(R.id.txt_save).performClick();
        Dialog pay = latestSheet(R.id.amount);
        // The pay sheet masks the card to its first six and last four digits and shows the pack's
        // 25.000 KWD price.
        assertEquals("411111XXXXXX1111", text(pay.getWindow().getDecorView(), R.id.cardEditText));
        assertEquals("25.000 KWD", text(pay.getWindow().getDecorView(), R.id.amount));
        pay.findViewById(R.id.txt_save).performClick();

        Intent page = started(cards, WebViewScreen.class);
        WebViewScreen web = launch(WebViewScreen.class, page);
        // The charge is marked paid before the page finishes, which is what lets the card screen
        // end with RESULT_OK.
        backend.markChargePaid(backend.lastChargeId());
        payOnPage(web);
        returnResult(cards, page, web);
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        // The card screen's result is handed back to the Plus screen, which then shows its success
        // dialog.
        returnResult(plus, cardIntent, cards);
        idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        JSONArray saved = api("CARD_SAVED_LIST", session()).getJSONObject("data").getJSONArray("success");
        assertEquals(1, saved.length());
        assertEquals("1111", saved.getJSONObject(0).getString("last_four"));
    }

    @Test
    public void aCardWithoutACompleteExpiryIsRefused() throws Exception {
        started(signIn("55512345"), Dashboard.class);
        // These extras are the amount and the title that BookService passes when it opens the card
        // screen.
        AddCreditCardActivity cards = launch(AddCreditCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddCreditCardActivity.class)
                .putExtra("charges_value", "12.5").putExtra("title", "BookService"));
        ((TextView) cards.findViewById(R.id.e_cardno)).setText("4111111111111111");
        TextView expiry = cards.findViewById(R.id.e_expires);
        expiry.setText("12");
        // A month alone leaves "12/", an incomplete expiry that the add button refuses.
        assertEquals("12/", expiry.getText().toString());
        click(cards, R.id.add);
        idleUntil("the refusal", () -> snackbar(cards) != null);
        assertEquals("Please add valid card", snackbar(cards));
    }

    @Test
    public void aSavedCardPaysThroughThePageAndIsDeleted() throws Exception {
        started(signIn("55512345"), Dashboard.class);
        // The card is tokenized and saved through the API, so the screen opens with one saved card
        // already listed.
        JSONObject token = api("CARD_TOKEN_CREATE", session().put("card_number", "5555555555554444").put("exp_month", "11")
                .put("exp_year", "31").put("card_cvc", "321").put("saved_card", "1")).getJSONObject("data").getJSONObject("success");
        api("CARD_TOKEN_SAVE", session().put("token_id", token.getString("token_id")));
        // as BookService opens it for the amount due
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCreditCardActivity.class)
                .putExtra("charges_value", "12.5").putExtra("title", "BookService");
        AddCreditCardActivity cards = launch(AddCreditCardActivity.class, intent);
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        idleUntil("the saved card", () -> list.getChildCount() == 1);
        // A saved card is listed as three masked groups and its last four digits.
        assertEquals("**** **** **** 4444", text(list.getChildAt(0), R.id.card_number));
        assertEquals(View.GONE, cards.findViewById(R.id.noContent).getVisibility());

        list.getChildAt(0).findViewById(R.id.pay).performClick();
        Dialog pay = latestSheet(R.id.amount);
        assertEquals("555555XXXXXX4444", text(pay.getWindow().getDecorView(), R.id.cardEditText));
        // The amount "12.5" is shown with three decimals and the currency: "12.500 KWD".
        assertEquals("12.500 KWD", text(pay.getWindow().getDecorView(), R.id.amount));
        pay.findViewById(R.id.txt_save).performClick();
        Intent page = started(cards, WebViewScreen.class);
        WebViewScreen web = launch(WebViewScreen.class, page);
        payOnPage(web);
        returnResult(cards, page, web);
        // This charge is never marked paid, so the page's result does not close the card screen.
        assertFalse("an unpaid page keeps the card screen open", cards.isFinishing());

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting removes the row from the list and the card from the server's list.
        idleUntil("the removal", () -> list.getAdapter().getItemCount() == 0);
        assertEquals("Card removed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.noContent).getVisibility());
        assertEquals(0, api("CARD_SAVED_LIST", session()).getJSONObject("data").getJSONArray("success").length());
    }

    @Test
    public void theWalletShowsItsBalanceAndTransactionsNewestFirst() throws Exception {
        signIn("55512345");
        // The opening 10 plus the 15 credited, less the 25 paid for pack 21, leaves 0.000. This
        // gives three rows, newest first: the purchase, the gift, and the opening balance.
        backend.creditWallet("55512345", "15");
        api("ACTIVE_AMC", session().put("amc_pack_id", "21"));
        Dashboard dashboard = accountTab("55512345");
        click(dashboard, R.id.linear_wallet);
        Wallet wallet = launch(Wallet.class, started(dashboard, Wallet.class));
        RecyclerView rows = wallet.findViewById(R.id.transactions_recyclerView);
        idleUntil("the transactions", () -> rows.getChildCount() == 3 && text(wallet, R.id.wallet_balance).contains("KWD"));
        assertEquals("0.000 KWD", text(wallet, R.id.wallet_balance).trim());
        assertEquals(View.GONE, wallet.findViewById(R.id.no_transactions).getVisibility());

        View purchase = rows.getChildAt(0), opening = rows.getChildAt(2);
        assertEquals("Plan purchase", text(purchase, R.id.transactionTitle));
        assertEquals(" - 25.000 KWD", text(purchase, R.id.transactionAmount));
        // A debit's amount is drawn in red, with a minus sign before it.
        assertEquals(wallet.getColor(R.color.red), ((TextView) purchase.findViewById(R.id.transactionAmount)).getCurrentTextColor());
        assertEquals("0.000 KWD", text(purchase, R.id.transactionBalance));
        assertEquals("Gift", text(rows.getChildAt(1), R.id.transactionTitle));
        assertEquals("Opening balance", text(opening, R.id.transactionTitle));
        assertEquals(" + 10.000 KWD", text(opening, R.id.transactionAmount));
        assertEquals("10.000 KWD", text(opening, R.id.transactionBalance));
    }

    /** Picks Google Pay on the Payments screen that {@code screen} opens with its payment row. */
    static void chooseGooglePay(Activity screen) {
        // The screen's payment row opens Payments. Choosing Google Pay there finishes it, and its
        // result is passed back to the screen.
        click(screen, R.id.linear_card);
        Intent intent = started(screen, Payments.class);
        Payments payments = launch(Payments.class, intent);
        payments.findViewById(R.id.linear_gpay).performClick();
        returnResult(screen, intent, payments);
    }

    static void tapGooglePay(Activity screen) {
        GooglePayButton button = screen.findViewById(R.id.googlePayView);
        // The button must be visible; the click goes to its inner buttonView, the view that takes
        // the tap.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.buttonView.performClick();
        idleUntil("the tap", () -> true);
    }

    @Test
    public void googlePayInBookServiceShowsTheKitsErrorThenBooksWithAToken() throws Exception {
        started(signIn("55512345"), Dashboard.class);
        // The cart gets one service, and address_id is set to the first saved address, so
        // BookService can build a summary.
        api("ADD_TO_CART", session().put("booking_type", "0")
                .put("service_list", new JSONArray().put(new JSONObject().put("service_id", "202").put("qty", "1").put("offer_id", ""))));
        // the address the customer picked before the services
        GM.save(RuntimeEnvironment.getApplication(), "address_id",
                api("ADDRESS_LIST", session()).getJSONObject("data").getJSONArray("success").getJSONObject(0).getString("address_id"));
        BookService book = launch(BookService.class, new Intent(RuntimeEnvironment.getApplication(), BookService.class));
        idleUntil("the summary", () -> !text(book, R.id.total_price).isEmpty());
        chooseGooglePay(book);
        // Once Google Pay is chosen, the confirm button is hidden and the Google Pay button takes
        // its place.
        assertEquals(View.GONE, book.findViewById(R.id.txt_confirm).getVisibility());

        tapGooglePay(book);
        // Without a token, the tap shows the kit's error dialog and no ticket is created.
        assertEquals("Error:\nGoogle Pay is not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", backend.lastTicketId());

        GooglePayStandIn.supplyTokenForTest(GPAY_TOKEN);
        backend.acceptGooglePayToken(GPAY_TOKEN);
        tapGooglePay(book);
        idleUntil("the booking", () -> !backend.lastTicketId().isEmpty());
        // With the token supplied, the booking is made, and the new ticket id is saved as the
        // ticket_id preference.
        idleUntil("the confirmation", () -> GM.get(book, "ticket_id").equals(backend.lastTicketId()));
    }

    @Test
    public void googlePayOnAnEstimateShowsTheKitsErrorThenAcceptsWithAToken() throws Exception {
        started(signIn("55512345"), Dashboard.class);
        String ticket = book("201");
        backend.sendEstimate(ticket);
        // The estimate screen is launched without extras; the ticket is stored under getTicket_id
        // before the launch.
        GM.save(RuntimeEnvironment.getApplication(), "getTicket_id", ticket);
        ServiceChargesScreen charges = launch(ServiceChargesScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceChargesScreen.class));
        // The estimate has loaded once total_amount_to_top_up is saved.
        idleUntil("the estimate", () -> !GM.get(charges, "total_amount_to_top_up").isEmpty());
        chooseGooglePay(charges);
        assertEquals(View.GONE, charges.findViewById(R.id.txt_accept).getVisibility());

        tapGooglePay(charges);
        assertEquals("Error:\nGoogle Pay is not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        GooglePayStandIn.supplyTokenForTest(GPAY_TOKEN);
        backend.acceptGooglePayToken(GPAY_TOKEN);
        tapGooglePay(charges);
        // Paying the estimate with the token opens the Dashboard, finishes the screen, and leaves
        // the ticket at status "3".
        started(charges, Dashboard.class);
        assertTrue(charges.isFinishing());
        JSONObject detail = api("TICKET_DETAIL", session().put("ticket_id", ticket)).getJSONObject("data").getJSONArray("success").getJSONObject(0);
        assertEquals("3", detail.getJSONObject("ticket_info").getString("status"));
    }
}
