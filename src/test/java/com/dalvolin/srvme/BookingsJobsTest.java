/*
 * Robolectric tests for a customer's bookings: the current and past lists in the bookings tab,
 * pull to refresh, the running-booking header and cards on the home screen, the tracking and
 * summary screens, cancelling and rating. Each test signs in, creates tickets with book, moves
 * them through states with the backend object, then drives the dashboard and reads results back
 * through api. The step methods at the end find the tab's pages, lay out list rows and tap them
 * with raw touch events, trigger a refresh through the layout's listener, and check which screen
 * was started and for which ticket. Views are read only after idle or idleUntil, so pending
 * main-thread work has run.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.activities.RateService;
import com.dalvolin.srvme.activities.ServiceChargesScreen;
import com.dalvolin.srvme.activities.TrackServiceScreen;
import com.dalvolin.srvme.fragments.BookingFragment;
import com.dalvolin.srvme.fragments.CancelBottomSheetFragment;
import com.dalvolin.srvme.fragments.CurrentFragment;
import com.dalvolin.srvme.fragments.PastFragment;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the bookings tab, the running-bookings header, details, tracking, cancelling, rating. */
public class BookingsJobsTest extends AppTestBase {

    // fixtures: AppTestBase.api, session, book

    // ---- jobs ----

    @Test
    public void bookingsTabListsCurrentAndPastAndOpensEachByItsStatus() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        // Four tickets: one is moved to done, one gets an estimate, one is moved to track, and the
        // fourth stays booked.
        String done = book("103"), booked = book("202"), estimate = book("201"), running = book("401");
        backend.moveTicket(done, "done");
        backend.sendEstimate(estimate);
        backend.moveTicket(running, "track");

        click(dashboard, R.id.navigation_booking);
        RecyclerView current = page(dashboard, CurrentFragment.class).current_orders;
        idleUntil("the current bookings", () -> current.getAdapter() != null);
        // Three current rows, newest first (running, estimate, booked); the done ticket goes to
        // the past list. Each status opens its own screen: tracking, charges or summary.
        assertEquals(3, current.getAdapter().getItemCount());
        assertEquals("On the way", rowText(current, 0, R.id.current_status));
        assertEquals("Track", rowText(current, 0, R.id.track_status));
        tapRow(current, 0);
        assertStarted(dashboard, TrackServiceScreen.class, running);
        tapRow(current, 1);
        assertStarted(dashboard, ServiceChargesScreen.class, estimate);
        tapRow(current, 2);
        assertStarted(dashboard, PastBookingSummary.class, booked);

        RecyclerView past = page(dashboard, PastFragment.class).getView().findViewById(R.id.past_orders);
        idleUntil("the past bookings", () -> past.getAdapter() != null);
        assertEquals(1, past.getAdapter().getItemCount());
        assertEquals("Completed", rowText(past, 0, R.id.current_status));
        tapRow(past, 0);
        assertStarted(dashboard, PastBookingSummary.class, done);
    }

    @Test
    public void pullToRefreshReloadsTheCurrentList() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        String first = book("202");
        click(dashboard, R.id.navigation_booking);
        CurrentFragment page = page(dashboard, CurrentFragment.class);
        idleUntil("the current bookings", () -> page.current_orders.getAdapter() != null);
        assertEquals(1, page.current_orders.getAdapter().getItemCount());

        backend.moveTicket(first, "done");
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.swipeRefresh);
        View empty = page.getView().findViewById(R.id.noContent);
        // After the only booking is done, a pull must empty the list, show noContent and stop the
        // spinner.
        pull(refresh);
        idleUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertFalse(refresh.isRefreshing());

        // A second pull picks up the new booking and hides noContent again. Tapping its row proves
        // the adapter holds the new ticket and not the old one.
        String second = book("103");
        pull(refresh);
        idleUntil("the new booking", () -> empty.getVisibility() == View.GONE);
        assertEquals(1, page.current_orders.getAdapter().getItemCount());
        tapRow(page.current_orders, 0);
        assertStarted(dashboard, PastBookingSummary.class, second);
    }

    /** The session ends elsewhere: both pulled reloads fail, and no stale row is left to tap. */
    @Test
    public void aFailedRefreshLeavesNoStaleRowToTap() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        backend.moveTicket(book("103"), "done");
        book("202");
        click(dashboard, R.id.navigation_booking);
        CurrentFragment current = page(dashboard, CurrentFragment.class);
        PastFragment past = page(dashboard, PastFragment.class);
        RecyclerView pastOrders = past.getView().findViewById(R.id.past_orders);
        idleUntil("both lists", () -> current.current_orders.getAdapter() != null && pastOrders.getAdapter() != null);
        // Rows are captured before the logout so that their old positions can be tapped after the
        // lists reload.
        View currentRow = row(current.current_orders, 0), pastRow = row(pastOrders, 0);

        // Logging the session out through the API makes the next reloads fail for this customer.
        api("CUSTOMER_LOGOUT", session());
        for (Fragment page : new Fragment[] {current, past}) {
            pull(page.getView().findViewById(R.id.swipeRefresh));
        }
        idleUntil("both empty states", () -> current.getView().findViewById(R.id.noContent).getVisibility() == View.VISIBLE
                && past.getView().findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        advance(100);
        // tapAt uses the old row bounds with no new layout, so a stale row left in place would
        // receive the tap. The test then expects nothing to have started.
        tapAt(current.current_orders, currentRow);
        tapAt(pastOrders, pastRow);
        assertNull(nextStarted());
    }

    /** The home polls keep the running card the user moved to, and drop the scheduled strip once its booking is done. */
    @Test
    public void homePollsKeepTheShownCardAndDropAFinishedScheduledBooking() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        String scheduled = book("202"), first = book("103"), second = book("401");
        backend.moveTicket(first, "track");
        backend.moveTicket(second, "track");
        // advance(4000) moves the clock so the home screen's periodic fetch runs again.
        advance(4000);
        View strip = shown(dashboard, R.id.scheduled_layout);
        RecyclerView cards = (RecyclerView) shown(dashboard, R.id.orderstatus_recyclerView);
        idleUntil("two running bookings", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Opening the panel and laying out row 1 scrolls the cards to the second running booking.
        click(dashboard, R.id.panelHandler);
        advance(500);
        row(cards, 1);

        backend.moveTicket(scheduled, "done");
        advance(4000);
        idleUntil("the strip to go", () -> strip.getVisibility() == View.GONE);
        advance(100);
        // After the next poll drops the finished scheduled strip, the first visible card must
        // still be at position 1, so the refresh keeps the user's scroll.
        assertEquals(1, ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void homeHeaderFollowsTheRunningBookingToTrackAndAccept() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        String first = book("202");
        advance(4000);
        TextView time = (TextView) shown(dashboard, R.id.time_duration), button = (TextView) shown(dashboard, R.id.txt_status);
        idleUntil("the scheduled booking", () -> shown(dashboard, R.id.scheduled_layout).getVisibility() == View.VISIBLE);
        // A fresh booking shows as Pending, with the as-soon-as-possible time and no action
        // button.
        assertEquals("Pending", ((TextView) shown(dashboard, R.id.current_status)).getText().toString());
        assertEquals("As soon as possible", time.getText().toString());
        assertEquals(View.GONE, button.getVisibility());

        backend.moveTicket(first, "track");
        advance(4000);
        // Once the ticket is in track, the button appears with Track and the time hides, and
        // tapping it opens tracking for that ticket.
        idleUntil("the track button", () -> button.getVisibility() == View.VISIBLE);
        click(dashboard, R.id.panelHandler);
        assertEquals("Track", button.getText().toString());
        assertEquals(View.GONE, time.getVisibility());
        click(dashboard, R.id.txt_status);
        assertStarted(dashboard, TrackServiceScreen.class, first);

        // With the first ticket done and a second one given an estimate, the same button changes
        // to Accept and opens the service charges screen.
        backend.moveTicket(first, "done");
        String second = book("201");
        backend.sendEstimate(second);
        advance(4000);
        idleUntil("the accept button", () -> button.getText().toString().equals("Accept"));
        click(dashboard, R.id.txt_status);
        assertStarted(dashboard, ServiceChargesScreen.class, second);
    }

    @Test
    public void detailsAndTrackingShowWhatTheProviderSideDid() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        String ticket = book("202");
        backend.moveTicket(ticket, "track");
        click(dashboard, R.id.navigation_booking);
        RecyclerView current = page(dashboard, CurrentFragment.class).current_orders;
        idleUntil("the current bookings", () -> current.getAdapter() != null);
        tapRow(current, 0);
        TrackServiceScreen track = follow(dashboard, TrackServiceScreen.class);
        TextView provider = track.findViewById(R.id.provider_name);
        idleUntil("the ticket", () -> provider.getText().length() > 0);
        // The expected provider name is read from the server's ticket detail, so the check does
        // not depend on a fixed name.
        String name = api("TICKET_DETAIL", session().put("ticket_id", ticket)).getJSONObject("data").getJSONArray("success")
                .getJSONObject(0).getJSONObject("provider_info").getString("provider_name");
        assertEquals(name, provider.getText().toString());
        LinearLayout steps = track.findViewById(R.id.steps_layout);
        // For a tracked ticket the third step starts with a check mark and the fourth with an open
        // circle, and the cancel action is hidden.
        assertTrue(((TextView) steps.getChildAt(2)).getText().toString().startsWith("✔"));
        assertTrue(((TextView) steps.getChildAt(3)).getText().toString().startsWith("○"));
        assertEquals(View.GONE, track.findViewById(R.id.txt_cancel).getVisibility());

        backend.moveTicket(ticket, "done");
        click(dashboard, R.id.navigation_booking);
        RecyclerView past = page(dashboard, PastFragment.class).getView().findViewById(R.id.past_orders);
        idleUntil("the past bookings", () -> past.getAdapter() != null);
        tapRow(past, 0);
        PastBookingSummary summary = follow(dashboard, PastBookingSummary.class);
        TextView status = summary.findViewById(R.id.txt_status);
        idleUntil("the ticket", () -> status.getText().length() > 0);
        assertEquals("Completed", status.getText().toString());
        // A completed ticket's summary shows the total, makes the closed row's parent visible and
        // hides the cancel action.
        assertEquals("12.000 KWD", ((TextView) summary.findViewById(R.id.txt_total)).getText().toString());
        assertEquals(View.VISIBLE, ((View) summary.findViewById(R.id.txt_closed).getParent()).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.txt_cancel).getVisibility());
    }

    @Test
    public void cancellingNeedsAReasonIsRefusedOnceStartedAndTakesTheBookingOffTheList() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        // Current rows come newest first, so row 1 is the ticket started below and row 0 is the
        // one that gets cancelled.
        String started = book("202"), cancelled = book("103");
        click(dashboard, R.id.navigation_booking);
        RecyclerView current = page(dashboard, CurrentFragment.class).current_orders;
        idleUntil("the current bookings", () -> current.getAdapter() != null);

        tapRow(current, 1);
        PastBookingSummary summary = follow(dashboard, PastBookingSummary.class);
        idleUntil("the ticket", () -> summary.findViewById(R.id.txt_cancel).getVisibility() == View.VISIBLE);
        View sheet = openCancelSheet(summary);
        // The sheet offers four reasons. Confirming with none chosen shows a toast and nothing
        // else happens.
        assertEquals(4, ((RecyclerView) sheet.findViewById(R.id.reasonsRecyclerView)).getAdapter().getItemCount());
        sheet.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("Please select reason for cancellation!", ShadowToast.getTextOfLatestToast());
        // the provider starts while the sheet is open: the cancel is refused and the sheet stays
        backend.moveTicket(started, "track");
        pickReasonAndConfirm(sheet, 1);
        idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The provider has already started this booking, it is too late to cancel",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal keeps both the summary screen and the sheet open.
        assertFalse(summary.isFinishing());
        assertTrue(sheet.isAttachedToWindow());

        backend.moveTicket(started, "done");
        tapRow(current, 0);
        PastBookingSummary other = follow(dashboard, PastBookingSummary.class);
        idleUntil("the ticket", () -> other.findViewById(R.id.txt_cancel).getVisibility() == View.VISIBLE);
        pickReasonAndConfirm(openCancelSheet(other), 2);
        // A successful cancel finishes the summary. The toast quotes the ticket's number, which is
        // looked up through the ticket detail.
        idleUntil("the cancellation", other::isFinishing);
        assertEquals("Your booking #" + number(cancelled) + " has been cancelled", ShadowToast.getTextOfLatestToast());

        Dashboard again = follow(other, Dashboard.class);
        click(again, R.id.navigation_booking);
        CurrentFragment page = page(again, CurrentFragment.class);
        idleUntil("the empty state", () -> page.getView().findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        RecyclerView past = page(again, PastFragment.class).getView().findViewById(R.id.past_orders);
        idleUntil("the past bookings", () -> past.getAdapter() != null);
        // The cancelled and the completed ticket both end up in the past list, with the cancelled
        // one on top.
        assertEquals("Cancelled", rowText(past, 0, R.id.current_status));
        assertEquals("Completed", rowText(past, 1, R.id.current_status));
    }

    @Test
    public void ratingACompletedServiceNeedsStarsThenConfirmsAndReturnsToDashboard() throws Exception {
        Dashboard dashboard = signedInDashboard("55512345");
        String ticket = book("202");
        backend.moveTicket(ticket, "done");
        click(dashboard, R.id.navigation_booking);
        RecyclerView past = page(dashboard, PastFragment.class).getView().findViewById(R.id.past_orders);
        idleUntil("the past bookings", () -> past.getAdapter() != null);
        // The rate action in the past row opens RateService, which must show the provider named in
        // the ticket detail.
        row(past, 0).findViewById(R.id.rate_service).performClick();
        RateService rate = follow(dashboard, RateService.class);
        JSONObject detail = api("TICKET_DETAIL", session().put("ticket_id", ticket)).getJSONObject("data").getJSONArray("success").getJSONObject(0);
        assertEquals(detail.getJSONObject("provider_info").getString("provider_name"), ((TextView) rate.findViewById(R.id.provider_name)).getText().toString());

        click(rate, R.id.txt_save_rating);
        idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please select a rating", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal dialog is dismissed so that the next dialog found is the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4f);
        // Four stars set the label below the rating bar to the super_good string.
        assertEquals(rate.getString(R.string.super_good), ((TextView) rate.findViewById(R.id.rating_text)).getText().toString());
        ((EditText) rate.findViewById(R.id.rate_description)).setText("Quick and tidy");
        click(rate, R.id.txt_save_rating);
        idleUntil("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for your feedback", ((TextView) confirmation.findViewById(R.id.message)).getText().toString());
        confirmation.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(rate).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // Confirming returns to a new dashboard with CLEAR_TASK. The rating and feedback are then
        // read back from the server, with the rating as the string 4.0.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        JSONObject after = api("TICKET_DETAIL", session().put("ticket_id", ticket)).getJSONObject("data").getJSONArray("success").getJSONObject(0);
        assertEquals("4.0", after.getString("rating"));
        assertEquals("Quick and tidy", after.getString("feedback"));
    }

    // ---- steps ----

    static String number(String ticket) throws Exception {
        // Looks up the visible booking number for a ticket id through the ticket detail, for
        // messages that quote that number.
        return api("TICKET_DETAIL", session().put("ticket_id", ticket)).getJSONObject("data").getJSONArray("success")
                .getJSONObject(0).getJSONObject("ticket_info").getString("ticket_number");
    }

    /** The Bookings tab lists the signed-in customer's booking (the list needs the live session). */
    static void assertBookingsTabLists(Dashboard dashboard, String ticket) throws Exception {
        click(dashboard, R.id.navigation_booking);
        RecyclerView current = page(dashboard, CurrentFragment.class).current_orders;
        idleUntil("the current bookings", () -> current.getAdapter() != null);
        // Expects exactly one current booking, so callers must have booked only this ticket.
        assertEquals(1, current.getAdapter().getItemCount());
        tapRow(current, 0);
        assertStarted(dashboard, PastBookingSummary.class, ticket);
    }

    static Dashboard signedInDashboard(String mobile) {
        // Signs in and follows the started screen to the dashboard.
        return follow(signIn(mobile), Dashboard.class);
    }

    static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static <F extends Fragment> F page(Dashboard dashboard, Class<F> cls) {
        // Idles first so a tab that was just clicked has committed its fragments. It then finds
        // the BookingFragment among the dashboard's fragments and the wanted page in that
        // fragment's child manager; if there are several BookingFragments, the last one found is
        // used.
        idle();
        BookingFragment tab = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookingFragment) tab = (BookingFragment) f;
        }
        assertNotNull("the bookings tab is not shown", tab);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Scrolls to the row, then measures and lays out the list at its current size so the row
        // is bound and placed. Without this, findViewByPosition would not find a row that was off
        // screen or just added.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** A tap on row {@code position} of a list, as a finger gives it (down, then up). */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // Touches 10 px inside the row's top-left corner, in list coordinates. Down and up 50 ms
        // apart, well under the long-press timeout, count as a tap.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A tap where {@code row} was last laid out, with no layout of the list first. */
    static void tapAt(RecyclerView list, View row) {
        // Unlike tapRow, there is no scroll or layout, so the tap lands where the row last was,
        // whatever is there now.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The pull of a user on the list: the refresh layout tells its listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener sits in a private field, so it is read by reflection. setRefreshing(true)
        // first shows the spinner a real pull shows, so tests can check it is turned off again.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        idle();
    }

    /** The screen started last is {@code cls}, for the ticket the caller saved. */
    static void assertStarted(android.app.Activity from, Class<?> cls, String ticket) {
        // Takes the next started intent, so each call uses up one. The ticket is checked through
        // GM's getTicket_id, which must already hold it when the screen starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(ticket, GM.get(from, "getTicket_id"));
    }

    static View openCancelSheet(PastBookingSummary summary) {
        click(summary, R.id.txt_cancel);
        // The sheet is found by the tag the summary gives it. Tapping cancel inside it must reveal
        // the reasons view.
        CancelBottomSheetFragment sheet = (CancelBottomSheetFragment) summary.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        assertNotNull("no cancel sheet", sheet);
        View view = sheet.getView();
        view.findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.cancelReasonsView).getVisibility());
        return view;
    }

    static void pickReasonAndConfirm(View sheet, int position) {
        RecyclerView reasons = sheet.findViewById(R.id.reasonsRecyclerView);
        // Selects the reason through the row's item view and adds a comment before confirming.
        row(reasons, position).findViewById(R.id.item).performClick();
        ((EditText) sheet.findViewById(R.id.comment)).setText("Sorry");
        sheet.findViewById(R.id.ok).performClick();
        idle();
    }
}
