/*
 * Tests the account tab's profile and logout screens against the backend replacement. The first
 * test shows and updates the profile, with a blank name marked as an error and a saved name kept
 * by the backend across a fresh login. The second logs out a customer and then a business account
 * and checks that the device registration, the login state and the saved token and branch are all
 * gone. The third makes the backend forget the session and checks that the profile update and the
 * logout each show the expired dialog and restart the app. It reuses helpers from other test
 * classes for snackbars, text lookup and started screens.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvolin.srvme.activities.BusinessLogin;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.PersonalData;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile (PersonalData, UPDATE_PROFILE) and the logout of the Account tab. */
public class ProfileJobsTest extends AppTestBase {

    @Test
    public void personalDataShowsAndSavesTheProfile() throws Exception {
        signIn("55512345");
        PersonalData profile = openPersonalData(StartApp.start());
        EditText name = profile.findViewById(R.id.full_name);
        assertEquals("Sara Ahmed sara@example.com 55512345", name.getText() + " "
                + ((TextView) profile.findViewById(R.id.email)).getText() + " " + ((TextView) profile.findViewById(R.id.mobile)).getText());

        // A name of only a space is refused, and the field's background is switched to the error
        // drawable; getCreatedFromResId tells which resource it came from.
        name.setText(" ");
        click(profile, R.id.onUpdateClick);
        assertEquals(R.drawable.bg_white_edittext_error, shadowOf(name.getBackground()).getCreatedFromResId());

        name.setText("Sara Al-Sabah");
        click(profile, R.id.onUpdateClick);
        assertEquals(profile.getString(R.string.popup_7), BusinessLoginJobsTest.snackbar(profile));
        assertEquals("Sara Al-Sabah", GM.getCustomer(profile).getFirst_name());
        // the backend keeps it: the next login brings it back
        android.preference.PreferenceManager.getDefaultSharedPreferences(profile).edit().clear().commit();
        assertEquals("Sara Al-Sabah", GM.getCustomer(signIn("55512345")).getFirst_name());
    }

    /** CUSTOMER_LOGOUT for a customer, BUSINESS_LOGOUT with the branch for a business account. */
    @Test
    public void logoutClearsTheSessionAndRestartsTheApp() throws Exception {
        signIn("55512345");
        // The signed-in customer is registered under id 1001.
        logOut(StartApp.start(), "1001");

        BusinessLogin business = launch(BusinessLogin.class, new Intent(RuntimeEnvironment.getApplication(), BusinessLogin.class));
        ((EditText) business.findViewById(R.id.username)).setText("acme");
        ((EditText) business.findViewById(R.id.password)).setText("acme123");
        // Earlier started intents are discarded, so the Dashboard opened next is the one this
        // business login starts.
        CartJobsTest.clearStarted();
        BusinessLoginJobsTest.withText(business.getWindow().getDecorView(), "Login").performClick();
        // The business account is registered under id 2001 and logs out through BUSINESS_LOGOUT
        // with its branch.
        logOut(CartJobsTest.open(Dashboard.class), "2001");
    }

    /** A reply naming the customer id (the backend no longer knows the session) restarts the app. */
    @Test
    public void aSessionTheBackendForgotLeadsBackToTheStart() throws Exception {
        signIn("55512345");
        Dashboard dashboard = StartApp.start();
        PersonalData profile = openPersonalData(dashboard);
        // After the reset the backend no longer knows the session, so each request made next meets
        // the expired reply.
        backend.reset();

        click(profile, R.id.onUpdateClick);
        expiredThenSplash(profile);

        // cardc is the logout card; its confirmation also reaches the backend with the forgotten
        // session.
        click(dashboard, R.id.cardc);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        expiredThenSplash(dashboard);
    }

    private static PersonalData openPersonalData(Dashboard dashboard) {
        click(dashboard, R.id.navigation_account);
        click(dashboard, R.id.linear_personal);
        return follow(dashboard, PersonalData.class);
    }

    /** Account tab, log out, confirm: the saved state is gone and SplashActivity starts. */
    private static void logOut(Dashboard dashboard, String customerId) {
        // Waiting for the device to be registered first means the assertNull below proves the
        // logout removed it, not that it was never added.
        idleUntil("the device registration", () -> backend.deviceOf(customerId) != null);
        click(dashboard, R.id.navigation_account);
        click(dashboard, R.id.cardc);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.are_you_sure_to_log_out),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        idleUntil("the restart", dashboard::isFinishing);
        assertNull(backend.deviceOf(customerId));
        assertFalse(GM.isUserLoggedIn(dashboard));
        // The two values are joined, so the check passes only when both the token and branch_id
        // are empty.
        assertEquals("", new PreferenceUtils(dashboard).getUserToken() + GM.get(dashboard, "branch_id"));
        follow(dashboard, SplashActivity.class);
    }

    private static void expiredThenSplash(Activity screen) {
        // Requiring an androidx AlertDialog tells the expired dialog apart from the app's other
        // dialogs, such as the logout confirmation.
        idleUntil("the session-expired dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog expired = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.login_again), ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
        expired.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the restart", screen::isFinishing);
        assertTrue(screen.isFinishing());
        follow(screen, SplashActivity.class);
    }
}
