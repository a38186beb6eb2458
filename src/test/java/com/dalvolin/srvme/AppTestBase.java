package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

/**
 * Base of the job tests: the backend replacement runs in-process (one per test JVM, reset before
 * each test) and the app's Constants point at it; the app's screens are driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class AppTestBase {

    /**
     * This is static, so one backend serves every test in the JVM.
     */
    protected static Backend backend;

    @Before
    public void startBackend() throws IOException {
        if (backend == null) {
            // Port 0 lets the system pick a free port.
            backend = Backend.start(0);
            // read once by Constants when the app first touches it
            System.setProperty("srvme.domain", backend.domain());
        }
        // The backend is reset before each test, so no test sees another's data.
        backend.reset();
        // Android creates the manifest's providers as the app starts; Robolectric only on demand
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.dalvolin.srvme.com.squareup.picasso");
        // and Firebase's and Facebook's (their SDKs find the app through them)
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        // Each test has a new Application; after the clear, Firebase is set up on this test's.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.dalvolin.srvme.firebaseinitprovider");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.dalvolin.srvme.FacebookInitProvider");
    }

    /** Runs the main looper (where Volley delivers replies) until the condition holds. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // The limit is on the wall clock, since replies come from real network threads.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs only tasks already due and does not move the looper's clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still passes.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep lets Volley's threads post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for delayed posts (splash, countdowns). */
    protected static void advance(long millis) {
        // Unlike idle(), this moves the clock forward and runs posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, to visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that {@code from} started last, started in turn; it must be of class {@code cls}. */
    protected static <A extends Activity> A follow(Activity from, Class<A> cls) {
        Intent next = nextStarted();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Forgets the screens started so far, so that the next ones are the last action's. */
    static void clearStarted() {
        // The empty bodies only drain both queues.
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) {
        }
    }

    /** The next screen of the app that was started (the system's permission requests are passed over), or null. */
    static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * The view with this id on the screen the user sees: in the last fragment the activity added
     * that has it (Dashboard puts its tabs over the navigation host's own), else the activity's.
     */
    protected static View shown(Activity activity, int id) {
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            java.util.List<androidx.fragment.app.Fragment> fragments =
                    ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // The search goes from the last fragment back, so a fragment added later hides the
            // same id in earlier ones.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                View root = fragments.get(i).getView();
                View view = root == null ? null : root.findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        return activity.findViewById(id);
    }

    /**
     * Signs a customer in as the app does: VerifyOTP has the OTP sent, the code the backend
     * logged is typed in, and Verify logs in. Returns the VerifyOTP screen.
     */
    protected static com.dalvolin.srvme.activities.VerifyOTP signIn(String mobile) {
        android.content.Intent intent = new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(),
                com.dalvolin.srvme.activities.VerifyOTP.class)
                .putExtra("mobile_number", mobile).putExtra("code", "+965");
        // Earlier starts are drained, so the check below sees only this sign-in's.
        clearStarted();
        com.dalvolin.srvme.activities.VerifyOTP screen = launch(com.dalvolin.srvme.activities.VerifyOTP.class, intent);
        // The OTP is sent asynchronously, so the backend logs it only after a reply.
        idleUntil("the OTP", () -> backend.lastOtp(mobile) != null);
        typeOtp(screen, backend.lastOtp(mobile));
        click(screen, R.id.txt_verify);
        // done when the screen goes on: back to its caller, or to the Dashboard
        idleUntil("the sign-in", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            // && binds tighter than ||, so the test passes if the screen finished or the Dashboard
            // was started.
            return screen.isFinishing() || next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(com.dalvolin.srvme.activities.Dashboard.class.getName());
        });
        return screen;
    }

    protected static void typeOtp(Activity screen, String code) {
        // This needs a code of at least four characters and puts one in each box; any further
        // characters are ignored.
        int[] boxes = {R.id.e_otp1, R.id.e_otp2, R.id.e_otp3, R.id.e_otp4};
        for (int i = 0; i < boxes.length; i++) {
            ((android.widget.EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    protected static void click(Activity activity, int id) {
        View view = shown(activity, id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // The looper runs after the click, so the work the click posted is done on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The browser's part on a WebViewScreen (Robolectric's WebView loads nothing): fetches the
     * page it loaded, without following the redirect, and hands the gateway's Location to the
     * screen's WebViewClient.
     */
    protected static void payOnPage(Activity webViewScreen) throws IOException {
        android.webkit.WebView web = webViewScreen.findViewById(R.id.webView);
        java.net.HttpURLConnection page = (java.net.HttpURLConnection)
                new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302's Location reaches the screen's WebViewClient as
        // a browser would pass it.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result {@code callee} finished with to {@code caller}, which started it with {@code started}. */
    protected static void returnResult(Activity caller, Intent started, Activity callee) {
        assertTrue(callee.getClass().getSimpleName() + " is still open", callee.isFinishing());
        // The result goes to the caller under the intent that started the callee.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- fixtures: state made through the backend's HTTP API with the mods the app sends ----

    static org.json.JSONObject api(String mod, org.json.JSONObject data) throws Exception {
        // The fixture endpoint takes the same mods the app sends.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.domain() + "api/fixture").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = c.getOutputStream()) {
            // The body is {"mod": mod, "data_arr": data}.
            out.write(new org.json.JSONObject().put("mod", mod).put("data_arr", data).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a rejected fixture fails the test.
        try (java.io.InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The signed-in customer's id and token, as the app stored them. */
    static org.json.JSONObject session() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // The id and token are read back from where the app stored them at sign-in.
        return new org.json.JSONObject().put("customer_id", com.dalvolin.srvme.utitlities.GM.getCustomerId(ctx))
                .put("customer_token", new com.dalvolin.srvme.utitlities.PreferenceUtils(ctx).getUserToken());
    }

    /** Books one service for now, paid in cash, at the customer's first address; returns the ticket id. */
    static String book(String serviceId) throws Exception {
        api("ADD_TO_CART", session().put("booking_type", "0").put("service_list", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("service_id", serviceId).put("qty", "1").put("offer_id", ""))));
        // The booking goes to the first address in the list.
        String address = api("ADDRESS_LIST", session()).getJSONObject("data").getJSONArray("success").getJSONObject(0).getString("address_id");
        String due = api("BOOKING_SUMMARY", session().put("address_id", address)).getJSONObject("data").getJSONObject("success").getString("due_amount");
        // The whole due amount is paid in cash, with wallet, KNET and card at "0".
        org.json.JSONObject r = api("FRESH_BOOKING", session().put("payment_mode", "Cash").put("address_info", new org.json.JSONObject().put("address_id", address))
                .put("payment_info", new org.json.JSONObject().put("wallet", "0").put("knet", "0").put("card", "0").put("cash", due)));
        // The status is a string, and the whole reply is shown if the booking fails.
        assertEquals(r.toString(), "200", r.getString("status"));
        return r.getJSONObject("data").getJSONObject("success").getString("ticket_id");
    }
}
