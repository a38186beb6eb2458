/*
 * Tests for phone login: the confirmlogin sheet opened from the account tab, the bookings tab, the
 * Plus prompt, BookService and ServicesList, then VerifyOTP with its wrong-code refusal, countdown
 * and resend, and finally sign-in. The shared submit() finds the open sheet, checks that a bad
 * number is refused, and launches VerifyOTP from the intent the good number starts. otp() waits
 * for the code the backend recorded for a number. After a successful verify, the tests check the
 * stored customer, the token, the device registration and where control goes next: the Dashboard,
 * the Login registration screen for an unknown number, or a result of 538 back to the caller.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Login;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.activities.VerifyOTP;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone login: the confirmlogin sheet of each screen that offers it, VerifyOTP (otp-verification:
 * send, refuse, resend, verify), CUSTOMER_LOGIN with the device registration, and the registration
 * of an unknown number (status 410, Login).
 */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void accountTabSheetLogsInWithTheCodeTheBackendSent() throws Exception {
        Dashboard dashboard = StartApp.start();
        click(dashboard, R.id.navigation_account);
        click(dashboard, R.id.t_login_mobno);
        // "41234567" is the number the sheet must refuse, and "55512345" is the one that goes on
        // to VerifyOTP.
        VerifyOTP verify = submit(dashboard, "41234567", "55512345");
        String code = otp("55512345");

        // The wrong code is whichever of "0000" and "1111" differs from the real one, so a refusal
        // is certain; with a sent code of "0000", "1111" is typed.
        typeOtp(verify, code.equals("0000") ? "1111" : "0000");
        click(verify, R.id.txt_verify);
        idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(verify.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        // A refused code leaves the user signed out.
        assertFalse(GM.isUserLoggedIn(verify));

        typeOtp(verify, code);
        click(verify, R.id.txt_verify);
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(verify));
        Customer customer = GM.getCustomer(verify);
        assertEquals("1001 Sara Ahmed 55512345 sara@example.com", customer.getCustomer_id() + " "
                + customer.getFirst_name() + " " + customer.getMobile() + " " + customer.getEmail());
        assertFalse(new PreferenceUtils(verify).getUserToken().isEmpty());
        // The saved amc_pack_details belongs to the signed-in customer, and this account holds no
        // active pack.
        assertEquals("1001", new JSONObject(GM.get(verify, "amc_pack_details")).optString("customer_id"));
        assertFalse(GM.isSubscribed(verify));
        // The device is registered after the sign-in, so the test waits until the backend records
        // it for customer 1001.
        idleUntil("the device registration", () -> backend.deviceOf("1001") != null);

        Dashboard signedIn = follow(verify, Dashboard.class);
        click(signedIn, R.id.navigation_account);
        assertEquals("Sara Ahmed", ((TextView) shown(signedIn, R.id.txt_name)).getText().toString());
        // the home tab drew the guest start's cached sections: the session still holds
        BookingsJobsTest.assertBookingsTabLists(signedIn, book("202"));
    }

    /** In Arabic, where the resend label is not "Resend OTP". */
    @Test
    @Config(qualifiers = "+ar")
    public void resendAfterTheCountdownSendsANewCode() {
        VerifyOTP verify = launch(VerifyOTP.class, new Intent(RuntimeEnvironment.getApplication(), VerifyOTP.class)
                .putExtra("mobile_number", "66654321").putExtra("code", "+965"));
        String first = otp("66654321");
        TextView label = verify.findViewById(R.id.otptime);
        // The wait matches the localized seconds suffix and not a literal, so it works under the
        // Arabic qualifier.
        idleUntil("the countdown", () -> label.getText().toString().endsWith(verify.getString(R.string.seconds)));

        // Sixty seconds end the countdown, and the label becomes the resend text.
        advance(60000);
        assertEquals(verify.getString(R.string.resend), label.getText().toString());
        click(verify, R.id.otptime);
        idleUntil("a new countdown", () -> label.getText().toString().endsWith(verify.getString(R.string.seconds)));
        String second = backend.lastOtp("66654321");
        // The resent code can match the first one by chance, so the old code is checked as refused
        // only when the two differ.
        if (!second.equals(first)) {
            typeOtp(verify, first);
            click(verify, R.id.txt_verify);
            idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
            assertEquals(verify.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        }
        typeOtp(verify, second);
        click(verify, R.id.txt_verify);
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(verify));
        assertEquals("Omar Ali", GM.getCustomer(verify).getFirst_name());
    }

    /** A first sign-in on the device: the dashboard request that follows it carries the new customer's id. */
    @Test
    public void firstSignInSendsTheNewCustomersIdWithTheDashboardRequest() throws Exception {
        signIn("55512345");
        // The log tag must match exactly, trailing space included. Entry 0 is the earliest
        // dashboard request logged, and its JSON body carries the customer id under data_arr.
        ShadowLog.LogItem sent = ShadowLog.getLogsForTag("getDashBoardData====== ").get(0);
        assertEquals("1001", new JSONObject(sent.msg).getJSONObject("data_arr").getString("customer_id"));
    }

    /** The Bookings tab's sheet, a number the backend does not know (410): Login registers it. */
    @Test
    public void unknownNumberIsRegisteredAndSignedIn() throws Exception {
        Dashboard dashboard = StartApp.start();
        click(dashboard, R.id.navigation_booking);
        // On the bookings tab sheet, the seven-digit "9123456" is the number that must be refused.
        VerifyOTP verify = submit(dashboard, "9123456", "55599999");
        typeOtp(verify, otp("55599999"));
        // Started intents recorded so far are cleared, so the Login found next is the one the
        // verify click opens.
        clearStarted();
        click(verify, R.id.txt_verify);
        Login login = CartJobsTest.open(Login.class);
        // A number the backend answers with 410 is not signed in; Login receives it instead,
        // already filled in.
        assertFalse(GM.isUserLoggedIn(verify));
        assertEquals("55599999", ((TextView) login.findViewById(R.id.txt_mobile)).getText().toString());

        EditText name = login.findViewById(R.id.full_name);
        // A name of only spaces counts as empty: the field gets the error background and nothing
        // starts.
        name.setText("  ");
        click(login, R.id.txt_register);
        assertEquals(R.drawable.bg_white_edittext_error, shadowOf(name.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(login).getNextStartedActivity());

        name.setText("Noor Saleh");
        ((EditText) login.findViewById(R.id.email)).setText("noor@example.com");
        click(login, R.id.txt_register);
        // Registering with a name and an email signs the new customer in, and the Dashboard
        // follows.
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(login));
        Customer customer = GM.getCustomer(login);
        assertEquals("Noor Saleh 55599999", customer.getFirst_name() + " " + customer.getMobile());
        follow(login, Dashboard.class);
        idleUntil("the device registration", () -> backend.deviceOf(customer.getCustomer_id()) != null);
    }

    /** Dashboard's Plus prompt (at the second start, once the home tab has the Plus banner). */
    @Test
    public void plusPromptSheetLogsInAndReturnsToTheDashboard() throws Exception {
        StartApp.start();
        // The first start only caches the Plus banner. The prompt appears at the second start, as
        // its latest dialog, and its subscribe button opens the login sheet.
        idleUntil("the Plus banner", () -> !GM.get(RuntimeEnvironment.getApplication(), "AMC_BANNER").isEmpty());
        Dashboard dashboard = StartApp.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribe).performClick();
        VerifyOTP verify = submit(dashboard, "5551234", "66654321");
        typeOtp(verify, otp("66654321"));
        click(verify, R.id.txt_verify);
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(verify));

        assertTrue(verify.isFinishing());
        // Logging in from the prompt finishes VerifyOTP with result 538 and starts nothing, so the
        // Dashboard that asked stays open.
        assertEquals(538, shadowOf(verify).getResultCode());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());
    }

    /**
     * BookService (for a guest) and ServicesList's continue have the same sheet; after the login
     * ServicesList goes on to the booking summary.
     */
    @Test
    public void servicesListAndBookServiceSheetsLogInAndGoOn() throws Exception {
        Dashboard home = StartApp.start();
        BookService guest = launch(BookService.class, new Intent(home, BookService.class));
        // An empty number is refused in BookService's sheet. The code fetched next only confirms
        // the send, and its value is not used.
        submit(guest, "", "66654321");
        otp("66654321");

        ServicesList list = CartJobsTest.openServices(home, "Cleaning", "Home Cleaning");
        // the category's offers come as a tile above the rows; the rows are bound again after it
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.subservices_recyclerView);
        // Each round moves the clock 20 ms. The wait ends once the adapter and the laid-out
        // children both count three (the offers tile plus two rows) and no layout is pending, so
        // the rows are stable before one is tapped.
        idleUntil("the offers tile", () -> {
            advance(20);
            return rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3 && !rows.isLayoutRequested();
        });
        CartJobsTest.tap(CartJobsTest.row(list, "Apartment Deep Cleaning").findViewById(R.id.add_to_cart));
        CartJobsTest.tap(list.findViewById(R.id.bottom_continue));
        // Continuing as a guest from the cart dialog opens the same login sheet.
        CartJobsTest.tap(CartJobsTest.inDialog(R.id.txt_continoue));
        VerifyOTP verify = submit(list, "12345678", "55512345");
        typeOtp(verify, otp("55512345"));
        click(verify, R.id.txt_verify);
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(verify));
        assertTrue(verify.isFinishing());
        // As from the Plus prompt, VerifyOTP hands back result 538 to ServicesList.
        assertEquals(538, shadowOf(verify).getResultCode());

        // After the login, the same continue button goes on to checkout, and the summary holds the
        // one service added.
        CartJobsTest.tap(CartJobsTest.inDialog(R.id.txt_continoue));
        BookService summary = CartJobsTest.checkout(list);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) summary.findViewById(R.id.book_services)).getAdapter().getItemCount());
    }

    /**
     * In the open confirmlogin sheet: the bad number is refused (error background, nothing
     * started), the good one opens VerifyOTP with it, which has the OTP sent.
     */
    static VerifyOTP submit(Activity screen, String bad, String good) {
        Dialog sheet = null;
        // When several sheets are open, the last showing one that holds the number field wins.
        for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
            if (shownDialog.isShowing() && shownDialog.findViewById(R.id.e_mob_no) != null) {
                sheet = shownDialog;
            }
        }
        assertNotNull("no login sheet", sheet);
        EditText number = sheet.findViewById(R.id.e_mob_no);
        // Intents queued before the sheet, such as the start's permission requests, are drained so
        // that the next null check sees only what the bad number starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the permission requests made at start
        }
        number.setText(bad);
        sheet.findViewById(R.id.txt_save).performClick();
        assertEquals(R.drawable.bg_white_edittext_error, shadowOf(number.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(screen).getNextStartedActivity());

        number.setText(good);
        sheet.findViewById(R.id.txt_save).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        // The good number is passed on with the fixed "+965" code.
        assertEquals(good + " +965", next.getStringExtra("mobile_number") + " " + next.getStringExtra("code"));
        VerifyOTP verify = launch(VerifyOTP.class, next);
        // VerifyOTP shows the number with one space on each side.
        assertEquals(" " + good + " ", ((TextView) verify.findViewById(R.id.txt_mobile)).getText().toString());
        return verify;
    }

    /** The code the backend sent to that number. */
    static String otp(String mobile) {
        // Returns the code only once the backend has one for this number; the code is read a
        // second time after the wait.
        idleUntil("the OTP", () -> backend.lastOtp(mobile) != null);
        return backend.lastOtp(mobile);
    }
}
