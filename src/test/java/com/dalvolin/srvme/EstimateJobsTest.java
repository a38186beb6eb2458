/*
 * Exercises ServiceChargesScreen, where the customer accepts, pays, discounts or denies an
 * estimate attached to an existing booking. Most tests book service 202, have the backend send an
 * estimate, open the screen with the ticket id stored beforehand, and wait in loaded until the
 * amounts and wallet state are filled in. Every child screen is handled in the same order:
 * startedForResult takes the intent the screen started, launch runs it, and returnResult hands the
 * answer back. The outcome is read from the ticket status and payment mode in TICKET_DETAIL and
 * from the decrypted wallet balance.
 */
package com.dalvolin.srvme;

import static com.dalvolin.srvme.BookingsJobsTest.api;
import static com.dalvolin.srvme.BookingsJobsTest.book;
import static com.dalvolin.srvme.BookingsJobsTest.idle;
import static com.dalvolin.srvme.BookingsJobsTest.page;
import static com.dalvolin.srvme.BookingsJobsTest.session;
import static com.dalvolin.srvme.BookingsJobsTest.signedInDashboard;
import static com.dalvolin.srvme.BookingsJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Payments;
import com.dalvolin.srvme.activities.PromocodeCheck;
import com.dalvolin.srvme.activities.ServiceChargesScreen;
import com.dalvolin.srvme.fragments.CurrentFragment;
import com.dalvolin.srvme.payment.AddCreditCardActivity;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: an estimate the provider side has sent, on ServiceChargesScreen. */
public class EstimateJobsTest extends AppTestBase {

    @Test
    public void estimateFromTheBookingsTabIsAcceptedInCash() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        String ticket = book("202");
        // This estimate carries a provider comment; its amounts, checked below, are 12.000 service
        // plus 3.000 material, which gives 15.000 total and pending.
        backend.sendEstimate(ticket, null, "Gas top-up and a new valve");
        click(dashboard, R.id.navigation_booking);
        CurrentFragment page = page(dashboard, CurrentFragment.class);
        // The bookings list fills asynchronously, so waiting for its adapter keeps the row tap
        // from hitting an empty list.
        idleUntil("the current bookings", () -> page.current_orders.getAdapter() != null);
        tapRow(page.current_orders, 0);
        // loaded waits until the estimate's amounts and wallet state are on screen before any
        // assertion reads them.
        ServiceChargesScreen screen = loaded(follow(dashboard, ServiceChargesScreen.class));
        assertEquals("Gas top-up and a new valve", text(screen, R.id.provider_comment));
        assertEquals("12.000 KWD", text(screen, R.id.service_charge));
        assertEquals("3.000 KWD", text(screen, R.id.material_charge));
        assertEquals("15.000 KWD", text(screen, R.id.total_charge));
        assertEquals("15.000 KWD", text(screen, R.id.amount_pending));
        // KNET is the mode shown before the customer picks one.
        assertEquals("KNET", text(screen, R.id.pay_type));

        // With walletOn false, cash is picked without switching the wallet on.
        choose(screen, R.id.linear_cash, false);
        assertEquals("Cash", text(screen, R.id.pay_type));
        click(screen, R.id.txt_accept);
        // Acceptance is marked by the screen finishing, after which the toast and the Dashboard
        // start can be checked.
        idleUntil("the acceptance", screen::isFinishing);
        assertEquals("Thank you, the work on your booking will start now", ShadowToast.getTextOfLatestToast());
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject detail = detail(ticket);
        // Status "3" is what the backend holds after acceptance, while the deny test expects "9"
        // and an estimate not yet answered stays "6".
        assertEquals("3", detail.getJSONObject("ticket_info").getString("status"));
        assertEquals("Cash", detail.getJSONObject("charges_info").getString("payment_mode"));
    }

    @Test
    public void walletPaysItsPartAndKnetTheRestAfterAnAbandonedPaymentPage() throws Exception {
        signIn("55512345");
        String ticket = book("202");
        backend.sendEstimate(ticket);
        ServiceChargesScreen screen = loaded(open(ticket));
        choose(screen, R.id.knet_layout, true);
        // With the switch on, the screen is expected to record wallet use before Accept is tapped.
        idleUntil("the wallet", () -> GM.getB(screen, "useWalletAmount"));

        // the customer leaves the payment page unpaid: nothing is accepted
        click(screen, R.id.txt_accept);
        // The 10.000 wallet does not cover the 15.000 total, so Accept opens the payment page for
        // the rest.
        Intent page = startedForResult(screen, WebViewScreen.class);
        WebViewScreen web = launch(WebViewScreen.class, page);
        payOnPage(web);
        // returnResult hands the page's unpaid result to the screen with the original request
        // intent, so the screen reports the failure and accepts nothing.
        returnResult(screen, page, web);
        assertEquals(screen.getString(R.string.transcationfailed), ShadowToast.getTextOfLatestToast());
        assertEquals("6", detail(ticket).getJSONObject("ticket_info").getString("status"));

        click(screen, R.id.txt_accept);
        page = startedForResult(screen, WebViewScreen.class);
        web = launch(WebViewScreen.class, page);
        // This time the charge is marked paid before the page completes, so the screen's check on
        // return finds it paid.
        backend.markChargePaid(backend.lastChargeId());
        payOnPage(web);
        returnResult(screen, page, web);
        idleUntil("the acceptance", screen::isFinishing);
        assertEquals("3", detail(ticket).getJSONObject("ticket_info").getString("status"));
        // 10.000 from the wallet, 5.000 topped up by KNET, 15.000 paid
        assertEquals("0.000", wallet());
        // the top-up asked for what KNET took, not the whole amount due
        assertEquals("5.0", GM.get(screen, "amount_pending"));
    }

    @Test
    public void cardPaysTheEstimateThroughTheCardFormAndPage() throws Exception {
        signIn("55512345");
        String ticket = book("202");
        backend.sendEstimate(ticket);
        ServiceChargesScreen screen = loaded(open(ticket));
        choose(screen, R.id.linear_card1, false);
        click(screen, R.id.txt_accept);
        Intent form = startedForResult(screen, AddCreditCardActivity.class);
        // With the wallet off, charges_value carries the whole 15.0 estimate, written as a plain
        // number rather than the on-screen "15.000 KWD".
        assertEquals("15.0", form.getStringExtra("charges_value"));
        AddCreditCardActivity cards = launch(AddCreditCardActivity.class, form);
        ((TextView) cards.findViewById(R.id.e_cardno)).setText("5555555555554444");
        TextView expiry = cards.findViewById(R.id.e_expires);
        // The expiry goes in as the month, then the year appended as a second edit.
        expiry.setText("12");
        expiry.append("30");
        ((TextView) cards.findViewById(R.id.e_cvv)).setText("123");
        click(cards, R.id.add);
        // The card sheet and then the amount sheet each become the latest dialog in turn, and
        // sheet waits for each one to show its view before its save is clicked.
        sheet(R.id.card_name).findViewById(R.id.txt_save).performClick();
        Dialog pay = sheet(R.id.amount);
        assertEquals("15.000 KWD", ((TextView) pay.findViewById(R.id.amount)).getText().toString());
        pay.findViewById(R.id.txt_save).performClick();
        // The card screen, not ServiceChargesScreen, starts the payment page, so the page's result
        // goes back to the card screen first.
        Intent page = startedForResult(cards, WebViewScreen.class);
        WebViewScreen web = launch(WebViewScreen.class, page);
        backend.markChargePaid(backend.lastChargeId());
        payOnPage(web);
        returnResult(cards, page, web);
        // The card screen's result then goes back to the estimate screen with its own request
        // intent; the two returns have to run in this order.
        returnResult(screen, form, cards);
        idleUntil("the acceptance", screen::isFinishing);
        assertEquals("3", detail(ticket).getJSONObject("ticket_info").getString("status"));
        // The wallet stays at 10.000 because the card paid the full estimate.
        assertEquals("10.000", wallet());
    }

    @Test
    public void denyingAsksFirstThenClosesTheBooking() throws Exception {
        signIn("55512345");
        String ticket = book("202");
        backend.sendEstimate(ticket);
        ServiceChargesScreen screen = loaded(open(ticket));
        // Deny first shows a confirmation sheet, which is found by its cancel button.
        click(screen, R.id.deny_btn);
        Dialog ask = sheet(R.id.cancel);
        assertEquals(screen.getString(R.string.deny_alert), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Cancel only closes the sheet; idle lets the dismissal run before isShowing is read, and
        // the ticket keeps status 6.
        ask.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals("6", detail(ticket).getJSONObject("ticket_info").getString("status"));

        click(screen, R.id.deny_btn);
        // OK on a fresh sheet confirms the denial, after which the screen finishes, shows a toast
        // and starts Dashboard.
        sheet(R.id.cancel).findViewById(R.id.ok).performClick();
        idleUntil("the denial", screen::isFinishing);
        assertEquals("You have declined the estimate", ShadowToast.getTextOfLatestToast());
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9", detail(ticket).getJSONObject("ticket_info").getString("status"));
    }

    @Test
    public void promoCodeOnTheEstimateIsCheckedAppliedAndRemoved() throws Exception {
        signIn("55512345");
        String ticket = book("202");
        backend.sendEstimate(ticket);
        ServiceChargesScreen screen = loaded(open(ticket));
        // With no code applied, the remove icon is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.img_coupan).getVisibility());

        click(screen, R.id.txt_promocode);
        Intent promo = startedForResult(screen, PromocodeCheck.class);
        // The promo screen gets the ticket id as an extra, so the code is checked against this
        // booking.
        assertEquals(ticket, promo.getStringExtra("ticket_id"));
        PromocodeCheck check = launch(PromocodeCheck.class, promo);
        TextView code = check.findViewById(R.id.vouchercode);
        code.setText("OLD5");
        click(check, R.id.apply_coupon);
        // An expired code is refused with a snackbar, and the promo screen stays open for another
        // try.
        idleUntil("the refusal", () -> snackbar(check) != null);
        assertEquals("This promo code has expired", snackbar(check));
        code.setText("SAVE10");
        click(check, R.id.apply_coupon);
        idleUntil("the promo", check::isFinishing);
        returnResult(screen, promo, check);
        // Worked number: 10% of 15.000 is 1.500, which is under the code's 5.000 cap, so 13.500
        // remains pending.
        idleUntil("the discount", () -> text(screen, R.id.discount_amount).equals("1.500 KWD"));
        assertEquals("13.500 KWD", text(screen, R.id.amount_pending));
        assertEquals("' SAVE10 '\n" + screen.getString(R.string.applied), text(screen, R.id.txt_promocode));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_coupan).getVisibility());

        // Removing the code restores 15.000 pending and shows a toast.
        click(screen, R.id.img_coupan);
        idleUntil("the removal", () -> text(screen, R.id.amount_pending).equals("15.000 KWD"));
        assertEquals("Promo code removed", ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.addpromo), text(screen, R.id.txt_promocode));
        assertEquals(View.GONE, screen.findViewById(R.id.img_coupan).getVisibility());
        // startedForResult waits for PromocodeCheck to start again, which shows the promo entry
        // still works after removal.
        click(screen, R.id.txt_promocode);
        startedForResult(screen, PromocodeCheck.class);
    }

    @Test
    public void aFailedTopUpIsRetriedOnTheSheetTheCustomerSees() throws Exception {
        signIn("55512345");
        String ticket = book("202");
        backend.sendEstimate(ticket);
        ServiceChargesScreen screen = loaded(open(ticket));
        // Accept with the default KNET mode opens the payment page for the whole estimate.
        click(screen, R.id.txt_accept);
        Intent page = startedForResult(screen, WebViewScreen.class);
        WebViewScreen web = launch(WebViewScreen.class, page);
        backend.markChargePaid(backend.lastChargeId());
        payOnPage(web);
        // the session ends elsewhere while the customer pays: the top-up is refused
        api("CUSTOMER_LOGOUT", session());
        // The page returns paid, but the top-up made under the ended session is refused and a
        // payment sheet with a retry button appears.
        returnResult(screen, page, web);
        // Requiring exactly one such sheet, both before and after the retry, checks that the retry
        // shows its result on the sheet already on screen instead of stacking another.
        idleUntil("the refusal", () -> paymentSheets().size() == 1
                && paymentSheets().get(0).findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);

        paymentSheets().get(0).findViewById(R.id.tryAgain).performClick();
        idleUntil("the second refusal", () -> paymentSheets().size() == 1
                && paymentSheets().get(0).findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);
        Dialog sheet = paymentSheets().get(0);
        // After the second refusal the sheet shows the error title and the backend's message, and
        // the screen stays open.
        assertEquals(screen.getString(R.string.error), ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        assertEquals("Invalid customer id, please log in again", ((TextView) sheet.findViewById(R.id.messageDialog)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tapsOnAnEstimateThatHasNotLoadedDoNothing() throws Exception {
        signIn("55512345");
        String ticket = book("202");
        backend.sendEstimate(ticket);
        // the session ends elsewhere, so the screen cannot load the estimate
        api("CUSTOMER_LOGOUT", session());
        ServiceChargesScreen screen = open(ticket);
        // Starts from before the taps are cleared, so the null check below concerns only the two
        // taps.
        clearStarted();
        click(screen, R.id.txt_promocode);
        click(screen, R.id.txt_accept);
        // With no estimate loaded, neither the promo tap nor Accept starts an activity or closes
        // the screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anotherModePickedOverAStoredGooglePayKeepsTheAcceptButton() throws Exception {
        signIn("55512345");
        // The cart and the booking are set up directly through the API so that the ticket is
        // stored with payment mode GPAY and 4.000 on the card.
        api("ADD_TO_CART", session().put("booking_type", "0")
                .put("service_list", new JSONArray().put(new JSONObject().put("service_id", "102").put("qty", "1").put("offer_id", ""))));
        // FRESH_BOOKING's address_info needs a saved address, so the first one listed is used.
        String address = api("ADDRESS_LIST", session()).getJSONObject("data").getJSONArray("success").getJSONObject(0).getString("address_id");
        String ticket = api("FRESH_BOOKING", session().put("payment_mode", "GPAY").put("address_info", new JSONObject().put("address_id", address))
                .put("payment_info", new JSONObject().put("wallet", "0").put("knet", "0").put("card", "4.000").put("cash", "0")))
                .getJSONObject("data").getJSONObject("success").getString("ticket_id");
        backend.sendEstimate(ticket);
        ServiceChargesScreen screen = loaded(open(ticket));
        // With GPAY stored, the screen shows no Accept button.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_accept).getVisibility());

        // the choice reloads the estimate, which must leave the choice's buttons
        GM.save(screen, "total_amount_to_top_up", "");
        // Blanking total_amount_to_top_up beforehand lets the wait below tell the reload caused by
        // the cash choice from the values of the earlier load, which loaded alone would accept.
        choose(screen, R.id.linear_cash, false);
        idleUntil("the reload", () -> !GM.get(screen, "total_amount_to_top_up").isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_accept).getVisibility());
        click(screen, R.id.txt_accept);
        idleUntil("the acceptance", screen::isFinishing);
        assertEquals("Cash", detail(ticket).getJSONObject("charges_info").getString("payment_mode"));
    }

    // ---- steps ----

    /** ServiceChargesScreen as its callers open it: the ticket saved as GM "getTicket_id", no extras. */
    static ServiceChargesScreen open(String ticket) {
        // The screen is started with no extras, so the ticket id is saved under getTicket_id
        // before the launch.
        GM.save(RuntimeEnvironment.getApplication(), "getTicket_id", ticket);
        return launch(ServiceChargesScreen.class, new Intent(RuntimeEnvironment.getApplication(), ServiceChargesScreen.class));
    }

    /** Waits until the screen shows the estimate and has the wallet state. */
    static ServiceChargesScreen loaded(ServiceChargesScreen screen) {
        // Both checks are needed: the pending amount ending in "0 KWD", as in "15.000 KWD", shows
        // the estimate is on screen, and a non-empty walletAmountToUse shows the wallet state is
        // set.
        idleUntil("the estimate", () -> text(screen, R.id.amount_pending).endsWith("0 KWD")
                && !GM.get(screen, "walletAmountToUse").isEmpty());
        return screen;
    }

    /** Picks a payment mode on Payments (switching the wallet on first if asked) and returns to the screen. */
    static void choose(ServiceChargesScreen screen, int mode, boolean walletOn) {
        click(screen, R.id.linear_card);
        Intent started = startedForResult(screen, Payments.class);
        Payments payments = launch(Payments.class, started);
        // Waits for the wallet balance text so that the switch and the mode rows act on a loaded
        // Payments screen.
        idleUntil("the wallet", () -> ((TextView) payments.findViewById(R.id.wallet_balance)).getText().length() > 0);
        if (walletOn) {
            Switch wallet = payments.findViewById(R.id.wallet_switch);
            // idle lets the click's work run, and the checked assert stops the test if the switch
            // did not turn on.
            wallet.performClick();
            idle();
            assertTrue(wallet.isChecked());
        }
        click(payments, mode);
        // The chosen mode goes back to the estimate screen, which reloads, and loaded waits for
        // that reload's values.
        returnResult(screen, started, payments);
        loaded(screen);
    }

    static Intent startedForResult(Activity from, Class<?> cls) {
        // peek leaves the intent queued until it matches the wanted class, and only then is it
        // taken; an earlier unrelated start at the head of the queue makes the wait time out
        // rather than being skipped.
        idleUntil(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Dialog sheet(int withId) {
        // The latest dialog must be showing and must contain the view, so an older or dismissed
        // dialog is never returned.
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(withId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The payment-processing sheets on screen. */
    static List<Dialog> paymentSheets() {
        List<Dialog> shown = new ArrayList<>();
        // Of all dialogs shown so far, only those still showing that have a tryAgain view are
        // kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tryAgain) != null) shown.add(d);
        }
        return shown;
    }

    static String snackbar(Activity screen) {
        // The whole window is searched for Material's snackbar text view, and null means no
        // snackbar is on screen yet.
        View text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static JSONObject detail(String ticket) throws Exception {
        // The TICKET_DETAIL reply wraps the ticket in a one-element success array.
        return api("TICKET_DETAIL", session().put("ticket_id", ticket)).getJSONObject("data").getJSONArray("success").getJSONObject(0);
    }

    /** The signed-in customer's wallet balance, as the backend keeps it. */
    static String wallet() throws Exception {
        // The balance comes back sealed and is turned into plain text by the DECRYPT call before
        // it is compared.
        String sealed = api("WALLET_AMOUNT", session()).getJSONObject("data").getJSONObject("success").getString("wallet_amount");
        return api("DECRYPT", new JSONObject().put("value", sealed)).getJSONObject("data").getJSONArray("success").getString(0);
    }
}
