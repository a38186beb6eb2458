/*
 * Robolectric tests that drive a signed-in customer's account screens: notifications, switching
 * the language, the about, contact and FAQ entries, and two screens launched straight from an
 * intent. Most tests click a view on the dashboard and then launch the activity from the intent
 * the dashboard started, so the click must come before the launch. Server-side state is set up
 * through api, book and backend before a screen opens. Lists are read only after idleUntil has
 * seen their rows. The static helpers text, swipeLeft and findEditText read and drive views for
 * these tests and for others that import them.
 */
package com.dalvolin.srvme;

import static com.dalvolin.srvme.PlusJobsTest.accountTab;
import static com.dalvolin.srvme.PlusJobsTest.snackbar;
import static com.dalvolin.srvme.PlusJobsTest.started;
import static com.dalvolin.srvme.PlusJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.AboutSrvme;
import com.dalvolin.srvme.activities.ContactUsScreen;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Language;
import com.dalvolin.srvme.activities.Notifications;
import com.dalvolin.srvme.activities.SearchPlace;
import com.dalvolin.srvme.activities.ServiceList;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.GM;

import com.google.android.libraries.places.api.model.Place;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 11: notifications, the account's pages, and the two screens that nothing in the app starts. */
public class AccountPagesJobsTest extends AppTestBase {

    /**
     * Reads the text of the view with this id under root. The cast throws if the id is missing or
     * is not a TextView, so callers must pass an id that the row or screen really holds.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The finger's part of a swipe to the left: the list's ItemTouchHelper reports the row as swiped. */
    static void swipeLeft(RecyclerView list, int position) throws Exception {
        // Takes the list's first item decoration as its ItemTouchHelper, so the screen must attach
        // the helper before any other decoration or the cast fails. The callback is read by
        // reflection because ItemTouchHelper keeps it in a private field with no getter.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(helper);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Checks first that the row allows only a left swipe and no drag, so a callback with other
        // directions fails here instead of being swiped anyway.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT), callback.getMovementFlags(list, row));
        // Calls onSwiped directly, with no touch gesture and no animation; only the screen's
        // reaction to a swiped row is tested.
        callback.onSwiped(row, ItemTouchHelper.LEFT);
        // The condition already holds, so this call is there for the idling it does and not for
        // any wait.
        idleUntil("the swipe", () -> true);
    }

    @Test
    public void notificationsAreListedAndSwipedAway() throws Exception {
        Dashboard dashboard = accountTab("55512345");
        // Gives the customer wallet credit, an active plus pack and one booking. The checks below
        // expect exactly two notifications, with the booking's on top.
        backend.creditWallet("55512345", "15");
        api("ACTIVE_AMC", session().put("amc_pack_id", "21"));
        book("202");
        click(dashboard, R.id.linear_notifications);
        Notifications screen = launch(Notifications.class, started(dashboard, Notifications.class));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits on the child count rather than the adapter count, so the rows are laid out before
        // their text is read.
        idleUntil("the notifications", () -> list.getChildCount() == 2);
        assertTrue(text(list.getChildAt(0), R.id.txtTitle).matches("Your booking #SRV\\d+ is confirmed\\."));
        assertTrue(text(list.getChildAt(1), R.id.txtTitle).startsWith("SrvMe Plus is active until "));

        swipeLeft(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Notification was removed from the list.", snackbar(screen));
        // Reads the notifications back through the API, so the test proves the swipe deleted the
        // row on the server and not only in the adapter.
        JSONArray left = api("CUSTOMER", session()).getJSONObject("data").getJSONArray("success");
        assertEquals(1, left.length());
        assertTrue(left.getJSONObject(0).getString("notification_text").startsWith("SrvMe Plus is active"));
    }

    @Test
    public void noNotificationsIsSaidAndShown() {
        // A different customer with nothing booked, so the list stays empty. The screen must both
        // show noContent and raise a dialog whose message is the no_notifications string.
        Dashboard dashboard = accountTab("66654321");
        click(dashboard, R.id.linear_notifications);
        Notifications screen = launch(Notifications.class, started(dashboard, Notifications.class));
        idleUntil("the empty state", () -> screen.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_notifications), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void choosingArabicRestartsTheAppInArabic() {
        Dashboard dashboard = accountTab("55512345");
        click(dashboard, R.id.linear_language);
        Language language = launch(Language.class, started(dashboard, Language.class));
        // At the start English is the chosen language: its TextView carries a drawable at index 2,
        // the right-hand one.
        assertNotNull(((TextView) language.findViewById(R.id.txt_english)).getCompoundDrawables()[2]);

        click(language, R.id.txt_arabic);
        // Choosing Arabic must restart from the splash screen with CLEAR_TASK and finish the
        // language screen, so no English activity stays on the back stack.
        Intent restart = started(language, SplashActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(language.isFinishing());
        Activity splash = launch(SplashActivity.class, restart);
        // Moves the clock 1500 ms so the splash screen goes on to the dashboard that follow
        // expects.
        advance(1500);
        Dashboard arabic = follow(splash, Dashboard.class);
        // the requests say lang_type "ar": the replies, cached for the next start, are in Arabic
        idleUntil("the Arabic replies", () -> GM.get(arabic, "POPULAR_SERVICE").contains("الخدمات الأكثر طلبا"));
        // and the screens read the Arabic names through the Arabic resources
        RecyclerView categories = (RecyclerView) shown(arabic, R.id.dash_categories);
        idleUntil("the categories", () -> categories.getChildCount() > 0);
        assertEquals("التنظيف", text(categories.getChildAt(0), R.id.category_name));
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getResources().getConfiguration().getLayoutDirection());
        // In the Arabic resources the string service_name holds the JSON key service_name_ar, so
        // code that reads a field by this string gets the Arabic name.
        assertEquals("service_name_ar", arabic.getString(R.string.service_name));
        // the screens are mirrored, and the app's own labels are Arabic: a layout's and one the code sets
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        click(arabic, R.id.navigation_account);
        // The label is the first child of the personal-data row, so this check depends on that
        // row's child order.
        View personal = ((android.view.ViewGroup) shown(arabic, R.id.linear_personal)).getChildAt(0);
        assertEquals("البيانات الشخصية", ((TextView) personal).getText().toString());
        click(arabic, R.id.navigation_booking);
        assertEquals("الحالية", ((com.google.android.material.tabs.TabLayout) shown(arabic, R.id.tabs)).getTabAt(0).getText().toString());
    }

    @Test
    public void aboutContactUsAndFaqOpenFromTheAccountTab() throws Exception {
        Dashboard dashboard = accountTab("55512345");
        click(dashboard, R.id.about);
        AboutSrvme about = launch(AboutSrvme.class, started(dashboard, AboutSrvme.class));
        // withText searches the about screen's view tree for the scr_about_text string, and
        // assertNotNull fails if no view shows it.
        assertNotNull(withText(about.getWindow().getDecorView(), about.getString(R.string.scr_about_text)));

        click(dashboard, R.id.contact_us_ll);
        ContactUsScreen contact = launch(ContactUsScreen.class, started(dashboard, ContactUsScreen.class));
        // Tapping the phone line must start a dial intent and not a call, so no call permission is
        // needed. The number is compared after decoding because the tel URI may percent-encode
        // characters.
        click(contact, R.id.contact_phone);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.ccare_number), Uri.decode(dial.getData().toString()));

        click(dashboard, R.id.faq);
        Intent tab = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The custom tabs library puts the SESSION extra on its view intent, which tells a custom
        // tab apart from a plain browser intent.
        assertTrue("a custom tab", tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(Constants.DOMAIN + "faq.php", tab.getDataString());
        // Fetches the FAQ page over HTTP, so this test needs the configured domain to be reachable
        // and to answer 200 with that heading.
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Frequently asked questions"));
    }

    @Test
    public void serviceListShowsTheServicesItIsGiven() throws Exception {
        // Takes the full English service list from the API and passes it, with a dataObject that
        // names the category, as the two extras the screen reads.
        JSONArray services = api("ALL_SERVICE", new JSONObject().put("lang_type", "en"))
                .getJSONObject("data").getJSONObject("success").getJSONArray("serviceInfo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceList.class)
                .putExtra("serviceInfo", services.toString())
                .putExtra("dataObject", new JSONObject().put("category_name", "All services").toString());
        ServiceList screen = launch(ServiceList.class, intent);
        assertEquals("All services", text(screen.getWindow().getDecorView(), R.id.category_name));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // One row per service given, and the first row shows the first service's name, so the
        // order of the input is kept.
        assertEquals(services.length(), list.getAdapter().getItemCount());
        assertEquals(services.getJSONObject(0).getString("service_name"), text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void searchPlaceReturnsThePlaceFound() {
        // The found place is read from the static GM.place, which must be set before the screen
        // finishes with RESULT_OK.
        SearchPlace screen = launch(SearchPlace.class, new Intent(RuntimeEnvironment.getApplication(), SearchPlace.class));
        EditText query = findEditText(screen.getWindow().getDecorView());
        query.setText("Salmiya");
        withText(screen.getWindow().getDecorView(), "Search").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("Salmiya", ((Place) GM.place).getName());
    }

    /**
     * Searches the tree depth-first and returns the first EditText in child order. It returns null
     * when there is none, so a caller fails with a NullPointerException at first use and not with
     * an assertion.
     */
    static EditText findEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
