/*
 * Robolectric tests drive the Dashboard home tab against the backend: a guest start, a customer
 * with a Plus pack and a booking, a section cache seeded before launch, a session ended on the
 * server, and the back key. Each test launches the screen, then waits on a condition before
 * asserting: a saved preference such as AMC_BANNER, a filled list, or a poll's text. The static
 * home() waits until the categories, the popular services and the banner pager are all filled, and
 * text() reads one label from a row. plusCardShows scans the pager's page views for a visible Plus
 * card.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Search;
import com.dalvolin.srvme.activities.SetLocation;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.address.CurrentAddress;
import com.dalvolin.srvme.utitlities.GM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: its sections, the Plus banner rule, the polled bookings header, the cache and the session check. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void aGuestSeesTheCatalogueWithThePlusBannerAndReachesSearchAndSetLocation() throws Exception {
        Dashboard dashboard = StartApp.start();

        // two banners from the backend and the Plus card in front of them, one dot each
        idleUntil("every section's reply", () -> !GM.get(dashboard, "AMC_BANNER").isEmpty());
        // Three pages are the two backend banners plus the Plus card, and the dot strip must hold
        // the same count.
        ViewPager pager = (ViewPager) shown(dashboard, R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) shown(dashboard, R.id.SliderDots);
        assertEquals(3, dots.getChildCount());
        // The scan only covers the pages the ViewPager has already created as children, so this
        // holds only while the Plus card's page is among them.
        assertTrue(plusCardShows(pager, "SrvMe Plus"));
        // the slider moves on by itself and marks the dot of the page it shows
        int first = pager.getCurrentItem();
        // The page is captured before waiting, so the wait ends on any move of the slider,
        // whichever page it reaches.
        idleUntil("the slider to move", () -> pager.getCurrentItem() != first);
        // The dot is taken at the new current index, so this checks that the marked dot follows
        // the page.
        ImageView dot = (ImageView) dots.getChildAt(pager.getCurrentItem());
        // Drawables are compared by constant state, because two loads of the same resource give
        // different objects that share one constant state.
        assertEquals(ContextCompat.getDrawable(dashboard, R.drawable.active_dot).getConstantState(), dot.getDrawable().getConstantState());

        RecyclerView offers = (RecyclerView) shown(dashboard, R.id.offers_recyclerView);
        assertEquals(2, offers.getAdapter().getItemCount());
        assertEquals("Amazing Offers", ((TextView) shown(dashboard, R.id.amazing_txt)).getText().toString());
        assertEquals("Sofa Cleaning Offer", text(offers.getChildAt(0), R.id.offer_name));
        // The offer price is shown as the bare number, while a popular service row carries the
        // currency and unit, as in "15 KWD / visit".
        assertEquals("3", text(offers.getChildAt(0), R.id.offer_price));
        RecyclerView popular = (RecyclerView) shown(dashboard, R.id.popular_services);
        assertEquals("Apartment Deep Cleaning", text(popular.getChildAt(0), R.id.service_name));
        assertEquals("15 KWD / visit", text(popular.getChildAt(0), R.id.type_price));
        RecyclerView categories = (RecyclerView) shown(dashboard, R.id.dash_categories);
        // Index 3 depends on the backend's category order and on at least four category rows being
        // laid out.
        assertEquals("Electrical", text(categories.getChildAt(3), R.id.category_name));

        click(dashboard, R.id.e_search);
        // The search field must start Search, and the location row must start SetLocation while no
        // one is signed in.
        assertEquals(Search.class.getName(), BrowseJobsTest.started(dashboard).getComponent().getClassName());
        click(dashboard, R.id.linear_location);
        assertEquals(SetLocation.class.getName(), BrowseJobsTest.started(dashboard).getComponent().getClassName());
    }

    @Test
    public void aSubscribedCustomerGetsNoPlusBannerHisAddressesAndAPolledBookingsHeader() throws Exception {
        signIn("55512345");
        backend.creditWallet("55512345", "25.000");
        // Pack 21 is paid from the 25.000 just credited, so the purchase succeeds.
        assertEquals("Success", api("ACTIVE_AMC", session().put("amc_pack_id", "21")).optString("status_message"));
        // Signing in again after the purchase makes the screens below start from a session in
        // which the pack is already active.
        signIn("55512345");
        String ticket = book("303");

        Dashboard dashboard = home();
        idleUntil("the Plus packs' reply", () -> !GM.get(dashboard, "AMC_BANNER").isEmpty());
        ViewPager pager = (ViewPager) shown(dashboard, R.id.viewPager);
        // A subscriber gets only the two backend banners, because the Plus card is dropped from
        // the pager.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(!plusCardShows(pager, "SrvMe Plus"));

        // the bookings header is asked for every 4 s while the tab shows
        TextView status = (TextView) shown(dashboard, R.id.current_status);
        // One 4 s step of the clock reaches the first poll of the bookings header.
        advance(4000);
        idleUntil("the booking in the header", () -> status.getText().length() > 0);
        assertEquals(GM.getStatusName(dashboard, "1"), status.getText().toString());
        assertEquals("As soon as possible", ((TextView) shown(dashboard, R.id.time_duration)).getText().toString());
        assertEquals(View.VISIBLE, shown(dashboard, R.id.scheduled_layout).getVisibility());
        backend.moveTicket(ticket, "track");
        advance(4000);
        // Moving the ticket to "track" changes its status to "3", and the status shows up only
        // after the next 4 s poll.
        idleUntil("the next poll", () -> status.getText().toString().equals(GM.getStatusName(dashboard, "3")));
        TextView action = (TextView) shown(dashboard, R.id.txt_status);
        assertEquals(View.VISIBLE, action.getVisibility());
        // Once the ticket can be tracked, the header's action label appears with the track text.
        assertEquals(dashboard.getString(R.string.track), action.getText().toString());

        click(dashboard, R.id.linear_location);
        Intent next = BrowseJobsTest.started(dashboard);
        assertEquals(CurrentAddress.class.getName(), next.getComponent().getClassName());
        // When signed in, the location row opens the saved addresses in "selection" mode instead
        // of SetLocation.
        assertEquals("selection", next.getStringExtra("mode"));
    }

    @Test
    public void cachedSectionsShowAtOnceAndTheReplyRefreshesTheCacheWithoutDoublingThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the POPULAR_SERVICE cache with one section, labelled "Yesterday" with a single
        // service, before the Dashboard starts.
        JSONObject old = new JSONObject().put("popular_label", "Yesterday").put("popular", new JSONArray()
                .put(new JSONObject().put("service_id", "999").put("service_name", "Old Service").put("service_title_added", "1.000 KWD")));
        GM.save(app, "POPULAR_SERVICE", old.toString());

        Dashboard dashboard = launch(Dashboard.class, new Intent(app, Dashboard.class));
        RecyclerView popular = (RecyclerView) shown(dashboard, R.id.popular_services);
        // The cached section is drawn before any reply arrives: one row and the cached label.
        assertEquals(1, popular.getAdapter().getItemCount());
        assertEquals("Yesterday", ((TextView) shown(dashboard, R.id.popular_txt)).getText().toString());
        idleUntil("the fresh sections in the cache", () -> GM.get(app, "POPULAR_SERVICE").contains("AC Repair"));
        // The reply rewrites the cache, adding "AC Repair", but the open list still holds one row,
        // so the fresh reply is not appended to the cached one.
        assertEquals(1, popular.getAdapter().getItemCount());

        Dashboard again = home();
        // A new Dashboard reads the refreshed cache and shows its three popular services.
        assertEquals(3, ((RecyclerView) shown(again, R.id.popular_services)).getAdapter().getItemCount());
    }

    @Test
    public void aSessionEndedElsewhereSendsTheCustomerBackToTheSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signIn("66654321");
        // Logging out through the API ends the session on the server, while the app still keeps
        // the customer id.
        api("CUSTOMER_LOGOUT", session());

        Dashboard dashboard = launch(Dashboard.class, new Intent(app, Dashboard.class));
        // The session check at launch finishes the Dashboard, so the wait ends on isFinishing.
        idleUntil("the session check", dashboard::isFinishing);
        assertEquals("Session expired!", ShadowToast.getTextOfLatestToast());
        // The stored customer id is cleared before the splash opens.
        assertTrue(GM.getCustomerId(app).isEmpty());
        assertEquals(SplashActivity.class.getName(), BrowseJobsTest.started(dashboard).getComponent().getClassName());
    }

    /** Back on the first Dashboard, after a second one was opened and closed: the exit question is the first's. */
    @Test
    public void backAsksToExitOnTheDashboardWhereItIsPressed() throws Exception {
        Dashboard first = StartApp.start();
        // A second Dashboard is driven through its whole lifecycle, up to destroy, before back is
        // pressed on the first.
        Robolectric.buildActivity(Dashboard.class, new Intent(first, Dashboard.class)).setup().pause().stop().destroy();
        first.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && exit.findViewById(R.id.btn_no) != null);
        // The dialog's context is a wrapper, so its base context is compared, which shows the exit
        // dialog was built on the first Dashboard and not on the destroyed one.
        assertEquals(first, ((ContextWrapper) exit.getContext()).getBaseContext());
    }

    /** A Dashboard launched as after the splash, once its home tab shows the catalogue. */
    static Dashboard home() {
        Dashboard dashboard = launch(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        // All three must hold together, because the categories, the popular services and the
        // banners fill from separate replies.
        idleUntil("the home tab", () -> StartApp.filled(dashboard, R.id.dash_categories)
                && StartApp.filled(dashboard, R.id.popular_services) && StartApp.filled(dashboard, R.id.viewPager));
        return dashboard;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean plusCardShows(ViewGroup pager, String heading) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts only when its Plus card is visible and its header equals the given
            // heading.
            if (page.findViewById(R.id.amcCardView).getVisibility() == View.VISIBLE
                    && heading.equals(text(page, R.id.bannerAmcHeader1))) {
                return true;
            }
        }
        return false;
    }
}
