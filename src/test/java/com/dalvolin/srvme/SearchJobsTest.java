/*
 * Tests the Search screen opened from the home tab's search box. Typing a query lists the matching
 * services in place of the categories, and a query that matches nothing shows a toast and keeps
 * the categories. The clear button empties the box and brings the categories back. Tapping a
 * result opens that service's list; tapping a category opens its next level, or its services
 * directly when it has none. The services come from a saved list on the second tap, and the later
 * fresh reply must not open a second screen.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.ChildCategoriesList;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Search;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.utitlities.GM;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search: typing lists the matching services; a tap opens the next level or the services. */
public class SearchJobsTest extends AppTestBase {

    @Test
    public void typingListsTheMatchingServicesAndATapOpensOne() throws Exception {
        Search search = searchFromHome();
        type(search, "ac");
        RecyclerView results = search.findViewById(R.id.search_services);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.categories).getVisibility());
        // "ac" matches three names, listed in the order the adapter holds them.
        assertEquals(Arrays.asList("AC Repair", "AC Gas Refill", "AC Gas Refill Deal"), BrowseJobsTest.texts(results, R.id.item_name));
        assertEquals("Service - 10.000 KWD", BrowseJobsTest.texts(results, R.id.item_description).get(0));

        // The first result opens ServicesList for that single service only.
        BrowseJobsTest.tap(results, 0, R.id.item_click);
        ServicesList services = BrowseJobsTest.next(search, ServicesList.class);
        assertEquals("AC Repair", ((TextView) services.findViewById(R.id.name_subcategory)).getText().toString());
        assertEquals(Arrays.asList("AC Repair"), BrowseJobsTest.serviceNames(services));
    }

    @Test
    public void aQueryThatMatchesNothingSaysSoAndKeepsTheCategories() throws Exception {
        Search search = searchFromHome();
        type(search, "xyz");
        // With no match, the categories stay shown and the results list stays hidden.
        assertEquals("No Services Found..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.categories).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_services).getVisibility());

        type(search, "sofa");
        assertEquals(Arrays.asList("Sofa Cleaning", "Sofa Cleaning Offer"),
                BrowseJobsTest.texts(search.findViewById(R.id.search_services), R.id.item_name));
        // the clear button empties the box and brings the categories back
        click(search, R.id.close_search);
        assertEquals("", ((EditText) search.findViewById(R.id.search_bar)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.categories).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_services).getVisibility());
    }

    @Test
    public void theCategoriesOpenTheirNextLevelOrTheirServicesOnceFromTheCache() throws Exception {
        Search search = searchFromHome();
        RecyclerView categories = search.findViewById(R.id.categories);
        // The first category has a next level, so it opens ChildCategoriesList with its three
        // children.
        BrowseJobsTest.tap(categories, 0, R.id.catView);
        assertEquals(Arrays.asList("Offers & Promotions", "Home Cleaning", "Car Wash"), BrowseJobsTest.texts(
                BrowseJobsTest.next(search, ChildCategoriesList.class).findViewById(R.id.recyclerView), R.id.name));

        // The second category has no next level, so it opens ServicesList with its two services
        // directly.
        BrowseJobsTest.tap(categories, 1, R.id.catView);
        assertEquals(Arrays.asList("AC Repair", "AC Gas Refill"), BrowseJobsTest.serviceNames(BrowseJobsTest.opened(search)));
        // the second time the saved list opens at once, and the fresh reply opens no second screen
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.catView).performClick();
        assertEquals(ServicesList.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // 1500 ms of wall-clock time are left for the fresh reply. Any intents started after that
        // must have no component, which means no second screen was opened.
        long later = System.currentTimeMillis() + 1500;
        idleUntil("the fresh reply", () -> System.currentTimeMillis() > later);
        for (Intent next; (next = shadowOf(search).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    /** Home's search box opens Search, which shows the categories and fetches every service. */
    private static Search searchFromHome() throws Exception {
        Dashboard dashboard = StartApp.start();
        click(dashboard, R.id.e_search);
        Search search = BrowseJobsTest.next(dashboard, Search.class);
        assertEquals(4, ((RecyclerView) search.findViewById(R.id.categories)).getAdapter().getItemCount());
        // The wait lasts until GM holds a non-empty serviceList, so the queries typed in the tests
        // run against the fetched services.
        idleUntil("the services", () -> !GM.get(search, "serviceList").isEmpty());
        return search;
    }

    private static void type(Search search, String text) {
        ((EditText) search.findViewById(R.id.search_bar)).setText(text);
        // The main looper is idled so the work that the text change triggers finishes before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
