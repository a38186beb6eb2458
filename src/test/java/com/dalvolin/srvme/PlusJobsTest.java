package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Payments;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.activities.VerifyOTP;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.plus.SubscriptionDetailsScreen;
import com.dalvolin.srvme.utitlities.GM;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the yearly Plus pack, bought and shown. */
public class PlusJobsTest extends AppTestBase {

    // ---- helpers shared by the test classes ----

    /** The Dashboard of a signed-in customer, on the account tab once home has cached the Plus banner. */
    static Dashboard accountTab(String mobile) {
        Dashboard dashboard = follow(signIn(mobile), Dashboard.class);
        idleUntil("the Plus banner", () -> !GM.get(dashboard, "AMC_BANNER").isEmpty());
        click(dashboard, R.id.navigation_account);
        return dashboard;
    }

    /** Waits for the next screen {@code from} starts (system requests such as permissions skipped); it must be {@code cls}. */
    static Intent started(Activity from, Class<?> cls) {
        Intent[] next = new Intent[1];
        idleUntil(cls.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The text of the snackbar showing on the activity's window, or null. */
    static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void press(Activity activity, String text) {
        View button = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idleUntil("the tap", () -> true);
    }

    /** Picks a mode on the Payments screen that {@code plus} opens, and returns to it. */
    static void chooseMode(SubscribePlusScreen plus, int option) {
        plus.findViewById(R.id.selectPaymentModeView).performClick();
        Intent intent = started(plus, Payments.class);
        Payments payments = launch(Payments.class, intent);
        assertEquals("the Plus pack is not paid in cash", View.GONE, payments.findViewById(R.id.linear_cash).getVisibility());
        payments.findViewById(option).performClick();
        returnResult(plus, intent, payments);
    }

    /** The amount the Plus screen will charge, once the wallet is counted (read from its pack data). */
    static String due(SubscribePlusScreen plus) throws Exception {
        java.lang.reflect.Field f = SubscribePlusScreen.class.getDeclaredField("rawData");
        f.setAccessible(true);
        return ((JSONObject) f.get(plus)).optString("due_pack_amount");
    }

    static SubscribePlusScreen plusFromAccount(Dashboard dashboard) {
        click(dashboard, R.id.linear_subscribe);
        SubscribePlusScreen plus = launch(SubscribePlusScreen.class, started(dashboard, SubscribePlusScreen.class));
        idleUntil("the amount due", () -> {
            try {
                return !due(plus).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return plus;
    }

    // ---- jobs ----

    @Test
    public void buyingPlusWithTheWalletRestartsTheAppSubscribed() throws Exception {
        Dashboard dashboard = accountTab("55512345");
        SubscribePlusScreen plus = plusFromAccount(dashboard);
        assertEquals("SrvMe Plus", ((TextView) plus.findViewById(R.id.heading1)).getText().toString());
        assertEquals("25.000 KWD / YEAR", ((TextView) plus.findViewById(R.id.price)).getText().toString());
        assertEquals("Free AC repair labour", ((TextView) plus.findViewById(R.id.feature1)).getText().toString());

        chooseMode(plus, R.id.wallet_rl);
        assertEquals(plus.getString(R.string.wallet), ((TextView) plus.findViewById(R.id.paymentModeName)).getText().toString());
        // 10.000 in the wallet does not buy a 25.000 pack
        press(plus, "Subscribe");
        idleUntil("the refusal", () -> snackbar(plus) != null);
        assertEquals("Insufficient Wallet Balance", snackbar(plus));

        backend.creditWallet("55512345", "15");
        press(plus, "Subscribe");
        idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        idleUntil("the reloaded customer", () -> GM.get(plus, "amc_pack_id").equals("21"));
        Intent restart = started(plus, SplashActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("21", GM.get(plus, "amc_pack_id"));

        Activity splash = launch(SplashActivity.class, restart);
        advance(1500);
        Dashboard again = follow(splash, Dashboard.class);
        idleUntil("the Plus banner", () -> !GM.get(again, "AMC_BANNER").isEmpty());
        click(again, R.id.navigation_account);
        assertEquals(View.VISIBLE, shown(again, R.id.linear_subscribed).getVisibility());
        assertEquals(View.GONE, shown(again, R.id.linear_subscribe).getVisibility());
    }

    @Test
    public void knetChargesWhatTheWalletLeavesDueThroughThePaymentPage() throws Exception {
        Dashboard dashboard = accountTab("55512345");
        api("WALLET_STATUS", session().put("wallet_status", "1"));
        SubscribePlusScreen plus = plusFromAccount(dashboard);
        assertEquals(15f, Float.parseFloat(due(plus)), 0.0005f);
        assertEquals(plus.getString(R.string.knet), ((TextView) plus.findViewById(R.id.paymentModeName)).getText().toString());

        // the page is left unpaid: no top-up, "transaction failed"
        press(plus, "Subscribe");
        Intent page = started(plus, WebViewScreen.class);
        WebViewScreen web = launch(WebViewScreen.class, page);
        payOnPage(web);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        returnResult(plus, page, web);
        assertEquals(plus.getString(R.string.transcationfailed), ShadowToast.getTextOfLatestToast());
        assertEquals("", GM.get(plus, "charge_id"));

        press(plus, "Subscribe");
        page = started(plus, WebViewScreen.class);
        web = launch(WebViewScreen.class, page);
        backend.markChargePaid(backend.lastChargeId());
        payOnPage(web);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(backend.lastChargeId(), GM.get(plus, "charge_id"));
        returnResult(plus, page, web);
        idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);

        JSONArray tx = api("WALLET_HISTORY", session()).getJSONObject("data").getJSONArray("success");
        assertEquals("Plan purchase", tx.getJSONObject(0).getString("transaction_type_name"));
        assertEquals("25.000", tx.getJSONObject(0).getString("wallet_amount"));
        assertEquals("Wallet top-up", tx.getJSONObject(1).getString("transaction_type_name"));
        assertEquals("15.000", tx.getJSONObject(1).getString("wallet_amount"));
        assertEquals("0.000", tx.getJSONObject(0).getString("closing_balance"));
    }

    @Test
    public void subscriptionDetailsShowTheActivePackAndItsDialogs() throws Exception {
        signIn("55512345");
        backend.creditWallet("55512345", "15");
        api("ACTIVE_AMC", session().put("amc_pack_id", "21"));
        Dashboard dashboard = accountTab("55512345");
        click(dashboard, R.id.linear_subscribed);
        SubscriptionDetailsScreen details = launch(SubscriptionDetailsScreen.class, started(dashboard, SubscriptionDetailsScreen.class));
        assertEquals("25.000 KWD / YEAR", ((TextView) details.findViewById(R.id.price)).getText().toString());
        assertEquals("SrvMe Plus\nStarted on " + LocalDate.now() + "\nValid till " + LocalDate.now().plusYears(1),
                ((TextView) details.findViewById(R.id.details)).getText().toString());

        press(details, "Cancel subscription");
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        cancel.findViewById(R.id.yes).performClick();
        idleUntil("the notice", () -> snackbar(details) != null);
        assertEquals("Coming soon", snackbar(details));
        assertTrue(!cancel.isShowing());

        press(details, "Renew");
        Dialog renew = ShadowDialog.getLatestDialog();
        assertTrue(renew != cancel && renew.isShowing());
        renew.findViewById(R.id.yes).performClick();
        assertTrue(!renew.isShowing());
        assertTrue(!details.isFinishing());
    }

    @Test
    public void aSignedOutCustomerMustGiveAValidNumberBeforeBuying() throws Exception {
        Dashboard dashboard = StartApp.start();
        idleUntil("the Plus banner", () -> !GM.get(dashboard, "AMC_BANNER").isEmpty());
        click(dashboard, R.id.navigation_account);
        SubscribePlusScreen plus = plusFromAccount(dashboard);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        EditText mobile = sheet.findViewById(R.id.e_mob_no);

        mobile.setText("5551234");
        sheet.findViewById(R.id.txt_save).performClick();
        assertTrue(sheet.isShowing());
        assertNull(nextStarted());

        mobile.setText("55512345");
        sheet.findViewById(R.id.txt_save).performClick();
        Intent otp = started(plus, VerifyOTP.class);
        assertEquals("55512345", otp.getStringExtra("mobile_number"));
        assertEquals("+965", otp.getStringExtra("code"));
        assertTrue(!sheet.isShowing());
    }
}
