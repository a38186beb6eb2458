/*
 * Robolectric tests of business sign-in. One test goes through the username-and-key form reached
 * from the account tab's login sheet, trying an empty form, a wrong key and an accepted key. The
 * other signs in by QR code, first asking for the camera, being refused, and asking again. Both
 * end in assertSignedIn, which checks the stored customer and branch values and that the screen
 * replaced the task with a Dashboard. snackbar and withText find views anywhere under the window's
 * decor view.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvolin.srvme.activities.BusinessLogin;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import me.sudar.zxingorient.ZxingOrient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Business login: username and key (ENCRYPT, BUSINESS_LOGIN) and the QR code through the scanner. */
public class BusinessLoginJobsTest extends AppTestBase {

    /** From the login sheet's business link; gulfco's contract note is shown before the Dashboard. */
    @Test
    public void usernameAndKeyLogInToTheDashboard() throws Exception {
        Dashboard dashboard = StartApp.start();
        click(dashboard, R.id.navigation_account);
        // In the account tab, the mobile login link opens a sheet, and that sheet's business link
        // starts BusinessLogin.
        click(dashboard, R.id.t_login_mobno);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_business_login).performClick();
        BusinessLogin screen = follow(dashboard, BusinessLogin.class);
        // The login button has no id used here, so it is found by its shown label.
        View login = withText(screen.getWindow().getDecorView(), "Login");
        assertNotNull(login);
        EditText username = screen.findViewById(R.id.username);
        EditText password = screen.findViewById(R.id.password);

        login.performClick();
        // An empty form marks the username with the error background.
        assertEquals(R.drawable.bg_white_edittext_error, shadowOf(username.getBackground()).getCreatedFromResId());
        username.setText("gulfco");
        login.performClick();
        // Once the username is filled in, the error moves to the empty password.
        assertEquals(R.drawable.bg_white_edittext_radius, shadowOf(username.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_white_edittext_error, shadowOf(password.getBackground()).getCreatedFromResId());

        password.setText("gulf2023");
        login.performClick();
        assertEquals("Invalid username or password", snackbar(screen));
        // A wrong key shows a snackbar and stores no signed-in user.
        assertFalse(GM.isUserLoggedIn(screen));

        password.setText("gulf2024");
        login.performClick();
        // The sign-in finishes after the click returns, so the test waits for the stored user.
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(screen));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your company contract ends on 2026-12-31.",
                ((TextView) note.findViewById(android.R.id.message)).getText().toString());
        // The contract note must be confirmed before the screen finishes and starts the Dashboard.
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the Dashboard", screen::isFinishing);
        Dashboard signedIn = assertSignedIn(screen, "Gulf Services Co.", "B7", "Gulf Salmiya Branch");
        // the guest start's cached sections were drawn first; the dashboard's replies carry the session
        idleUntil("the session", () -> !new PreferenceUtils(screen).getUserToken().isEmpty());
        // An address is added with the new session, and then the bookings tab must list a booking
        // of service 202.
        api("ADD_ADDRESS", session().put("state_id", "1").put("city_id", "2").put("address_name", "Salmiya"));
        BookingsJobsTest.assertBookingsTabLists(signedIn, book("202"));
    }

    /** The scanner answers with the account's QR text "user@@@@key"; the camera is asked for first. */
    @Test
    public void scannedQrCodeLogsInToTheDashboard() {
        // The screen is launched directly, without going through the dashboard.
        BusinessLogin screen = launch(BusinessLogin.class, new Intent(RuntimeEnvironment.getApplication(), BusinessLogin.class));
        click(screen, R.id.scanqrcode);
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // A denied camera request brings up a dialog explaining why it is needed. Its positive
        // button asks again.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) again.findViewById(android.R.id.message)).getText().toString().startsWith("Camera Permission required"));
        ((AlertDialog) again).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the second request", () -> true);
        // Granting on the application lets the second request's granted result take effect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // a code that is not an account's (no "@@@@" part) is dropped
        scan(screen, "acme");
        // The rejected code leaves the screen open, with no user stored.
        assertFalse(GM.isUserLoggedIn(screen));
        assertFalse(screen.isFinishing());

        // Each scan consumes its request, so a second scan must be asked for again.
        click(screen, R.id.scanqrcode);
        scan(screen, "acme@@@@YWNtZTEyMw==");
        idleUntil("the sign-in", () -> GM.isUserLoggedIn(screen));
        assertSignedIn(screen, "ACME Trading", "B1", "ACME Sharq Office");
    }

    /** The scanner the screen asked for answers with this text. */
    private static void scan(Activity screen, String text) {
        // The next for-result intent must be the scanner's, and it carries the scanner's request
        // code.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no scanner asked for", request);
        assertEquals(ZxingOrient.REQUEST_CODE, request.requestCode);
        // The result comes back as RESULT_OK, with the code's text in the "SCAN_RESULT" extra.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idleUntil("the scan", () -> true);
    }

    private static Dashboard assertSignedIn(BusinessLogin screen, String name, String branchId, String branchName) {
        assertEquals(name, GM.getCustomer(screen).getFirst_name());
        assertTrue(GM.getB(screen, "business_profile"));
        // The three stored values are joined into one string, so a mismatch shows all of them.
        // Every business sign-in here expects customer type "2".
        assertEquals(branchId + " " + branchName + " 2", GM.get(screen, "branch_id") + " " + GM.get(screen, "branch_name")
                + " " + GM.get(screen, "customer_type"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity(); // the scanner, the permission requests
        }
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // The Dashboard clears the task, so BusinessLogin does not stay under it, and the screen
        // finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        return launch(Dashboard.class, next);
    }

    /** The text of the snackbar the screen shows (GM.showError / showSuccess). */
    static String snackbar(Activity screen) {
        // A snackbar is added to the window only after it is shown, so the test waits until its
        // text view exists.
        idleUntil("the snackbar", () -> screen.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) screen.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** The button (a view with a click handler) showing this text. */
    static View withText(View view, String text) {
        // A match must be a clickable TextView, so a label showing the same text is skipped.
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first in child order, and the first match wins. null means
                // no such view.
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
