/*
 * Robolectric tests that start the app as a guest, walk from the dashboard's categories, banners
 * and offer lists into sub-category and service screens, and check what those lists show and what
 * the services cart adds up to. Each step taps a view, then takes the intent the tapped activity
 * started from its shadow and launches that activity by hand, so a step must be read after the tap
 * that caused it. The helpers settle, texts and tap lay a view out and drain the main looper
 * before reading rows, so RecyclerView rows are bound without any scrolling. The cart tests read
 * the static lists selectedService and addtocartList on ServicesList directly.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvolin.srvme.activities.ChildCategoriesList;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.fragments.HomeFragment;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Browsing from the home tab down to a list of services, and that list's cart. */
public class BrowseJobsTest extends AppTestBase {

    /**
     * Cleaning is row 0 of the dashboard's categories, and its sub-category list puts an offers
     * row first, so Home Cleaning is row 1.
     */
    @Test
    public void aCategoryLeadsThroughItsSubCategoriesToItsServicesWithPricesAndAddButtons() throws Exception {
        Dashboard dashboard = StartApp.start();
        tap((RecyclerView) shown(dashboard, R.id.dash_categories), 0, R.id.catView);
        ChildCategoriesList cleaning = next(dashboard, ChildCategoriesList.class);
        assertEquals("Cleaning", ((TextView) cleaning.findViewById(R.id.category_name)).getText().toString());
        RecyclerView rows = cleaning.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Offers & Promotions", "Home Cleaning", "Car Wash"), texts(rows, R.id.name));

        tap(rows, 1, R.id.subCategoryView);
        ServicesList services = opened(cleaning);
        assertEquals("Home Cleaning", ((TextView) services.findViewById(R.id.name_subcategory)).getText().toString());
        RecyclerView list = services.findViewById(R.id.subservices_recyclerView);
        // The list reaches three items only once the offers tile sits before the two services, so
        // the name checks wait for that count.
        idleUntil("the offers tile", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(offersTileFirst(list));
        // texts keeps only shown views, so the tile at position 0 adds no name and the two
        // services give the two names.
        assertEquals(Arrays.asList("Apartment Deep Cleaning", "Sofa Cleaning"), texts(list, R.id.service_name));
        // Each price text joins the amount, with three decimals, to the unit it is charged by.
        assertEquals(Arrays.asList("15.000 KWD / visit", "4.000 KWD / unit"), texts(list, R.id.price_type));
        assertEquals(Arrays.asList("Add", "Add"), texts(list, R.id.add_to_cart));
    }

    /**
     * Plumbing is row 2 and has no offers row: one real sub-category, then the added "Other" row.
     */
    @Test
    public void deeperLevelsTheOtherRowAndTheOffersTileEachOpenTheirOwnServices() throws Exception {
        Dashboard dashboard = StartApp.start();
        tap((RecyclerView) shown(dashboard, R.id.dash_categories), 2, R.id.catView);
        ChildCategoriesList plumbing = next(dashboard, ChildCategoriesList.class);
        RecyclerView rows = plumbing.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Repairs and Installations", "Other"), texts(rows, R.id.name));

        // "Other": the category's own services, under the category's name
        tap(rows, 1, R.id.subCategoryView);
        ServicesList other = opened(plumbing);
        assertEquals("Plumbing", ((TextView) other.findViewById(R.id.name_subcategory)).getText().toString());
        assertEquals(Arrays.asList("Plumber Visit"), serviceNames(other));

        // a sub-category with children opens them in place; a child opens its services
        tap(rows, 0, R.id.subCategoryView);
        // The same RecyclerView now holds the children, so going a level deeper stays in the one
        // activity and starts nothing.
        assertEquals(Arrays.asList("Water Heaters", "Leak Repair", "Other"), texts(rows, R.id.name));
        tap(rows, 0, R.id.subCategoryView);
        // Water Heaters is now row 0, and having no children of its own, it opens a services list.
        assertEquals(Arrays.asList("Water Heater Installation"), serviceNames(opened(plumbing)));

        // the offers tile of a category opens its offers at the offer price
        tap((RecyclerView) shown(dashboard, R.id.dash_categories), 0, R.id.catView);
        ChildCategoriesList cleaning = next(dashboard, ChildCategoriesList.class);
        tap((RecyclerView) cleaning.findViewById(R.id.recyclerView), 0, R.id.subCategoryView);
        ServicesList offers = opened(cleaning);
        assertEquals(Arrays.asList("Sofa Cleaning Offer"), serviceNames(offers));
        // The offers list prices each service at its offer price, not its normal price.
        assertEquals(Arrays.asList("3.000 KWD / offer price"), texts(offers.findViewById(R.id.subservices_recyclerView), R.id.price_type));
    }

    @Test
    @Config(qualifiers = "ar-w360dp-h640dp-hdpi")
    public void inArabicTheAddedRowsAreLabelledAndOtherStillOpensTheCategorysOwnServices() throws Exception {
        // The locale preference is written before the app starts, so the Arabic texts are the ones
        // that are loaded.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.locale), "ar").commit();
        Dashboard dashboard = StartApp.start();
        tap((RecyclerView) shown(dashboard, R.id.dash_categories), 2, R.id.catView);
        ChildCategoriesList plumbing = next(dashboard, ChildCategoriesList.class);
        RecyclerView rows = plumbing.findViewById(R.id.recyclerView);
        // The data-driven row shows its Arabic name, while "Other" takes its label from the app's
        // own string resources.
        assertEquals(Arrays.asList("الإصلاحات والتركيبات", plumbing.getString(R.string.other)), texts(rows, R.id.name));
        tap(rows, 1, R.id.subCategoryView);
        assertEquals(Arrays.asList("زيارة سباك"), serviceNames(opened(plumbing)));
    }

    @Test
    public void bannersOffersAndPopularServicesOpenTheRightServices() throws Exception {
        Dashboard dashboard = StartApp.start();
        // level one: the Cleaning banner opens Cleaning's sub-categories
        ViewPager pager = (ViewPager) shown(dashboard, R.id.viewPager);
        // The pager holds three pages only after the banners have loaded, so bannerImage can then
        // find the one for category "1".
        idleUntil("the Plus banner", () -> pager.getAdapter().getCount() == 3);
        bannerImage(pager, "1").performClick();
        ChildCategoriesList cleaning = next(dashboard, ChildCategoriesList.class);
        assertEquals(Arrays.asList("Offers & Promotions", "Home Cleaning", "Car Wash"), texts(cleaning.findViewById(R.id.recyclerView), R.id.name));
        // level two: a banner of a sub-category opens that sub-category's children
        dashboard.loadBannerSubServices(banner("3", "31", ""));
        ChildCategoriesList repairs = next(dashboard, ChildCategoriesList.class);
        assertEquals("Repairs and Installations", ((TextView) repairs.findViewById(R.id.category_name)).getText().toString());
        assertEquals(Arrays.asList("Water Heaters", "Leak Repair"), texts(repairs.findViewById(R.id.recyclerView), R.id.name));

        tap((RecyclerView) shown(dashboard, R.id.offers_recyclerView), 0, R.id.offer_icon);
        ServicesList offer = next(dashboard, ServicesList.class);
        assertEquals(Arrays.asList("Sofa Cleaning Offer"), serviceNames(offer));
        tap((RecyclerView) shown(dashboard, R.id.popular_services), 1, R.id.offer_icon);
        assertEquals(Arrays.asList("AC Repair"), serviceNames(next(dashboard, ServicesList.class)));

        // level three: straight to the services, and the dashboard gives way to them
        dashboard.loadBannerSubServices(banner("3", "31", "311"));
        idleUntil("the banner's services", dashboard::isFinishing);
        assertEquals(Arrays.asList("Water Heater Installation"), serviceNames(next(dashboard, ServicesList.class)));
    }

    @Test
    public void theCartTotalFollowsAddsQuantitiesAReplacedCartAndRemovals() throws Exception {
        Dashboard dashboard = StartApp.start();
        tap((RecyclerView) shown(dashboard, R.id.dash_categories), 1, R.id.catView);
        ServicesList services = opened(dashboard);
        RecyclerView list = services.findViewById(R.id.subservices_recyclerView);
        // Category row 1 opens its services directly, with no sub-category screen in between.
        idleUntil("the offers tile", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(offersTileFirst(list));
        assertEquals(Arrays.asList("AC Repair", "AC Gas Refill"), texts(list, R.id.service_name));
        TextView total = services.findViewById(R.id.items_price);
        View priceBar = services.findViewById(R.id.bottom_pricedetails);

        // Row 0 is the offers tile, so row 1 is AC Repair and row 2 is AC Gas Refill. Adding row 2
        // puts one unit at 12.000 in the cart.
        tap(list, 2, R.id.add_to_cart);
        assertEquals("12.000 KWD", total.getText().toString().trim());
        assertEquals(View.VISIBLE, priceBar.getVisibility());
        assertEquals("Continue", ((TextView) services.findViewById(R.id.txt_continue)).getText().toString());
        tap(list, 2, R.id.plus_cart);
        tap(list, 2, R.id.plus_cart);
        tap(list, 2, R.id.minus_cart);
        // The quantity goes 1, 2, 3, then back to 2, so the total is 2 × 12.000 = 24.000.
        assertEquals(Arrays.asList("2"), texts(list, R.id.cart_qtny));
        assertEquals("24.000 KWD", total.getText().toString().trim());

        // an hourly service cannot join a visit-priced cart: confirming replaces the cart
        tap(list, 1, R.id.add_to_cart);
        Dialog replace = ShadowDialog.getLatestDialog();
        replace.findViewById(R.id.ok).performClick();
        // The rows are laid out again so their buttons reflect the replaced cart.
        settle(list);
        assertEquals(1, ServicesList.selectedService.size());
        // After the replacement, only service 201 remains, at its one-unit price of 10.000.
        assertEquals("201", ServicesList.selectedService.get(0).getService_id());
        assertEquals("10.000 KWD", total.getText().toString().trim());
        assertEquals(Arrays.asList("Delete", "Add"), texts(list, R.id.add_to_cart));

        // removing the last service empties the cart
        tap(list, 1, R.id.add_to_cart);
        // Row 1 now shows "Delete", so tapping the same button removes the service.
        assertEquals(0, ServicesList.selectedService.size());
        assertEquals(View.GONE, priceBar.getVisibility());
        assertEquals("Your cart is empty", ((TextView) services.findViewById(R.id.txt_continue)).getText().toString());
    }

    @Test
    public void rowsBoundAgainShowTheCartAsItIsAndAddNothing() throws Exception {
        Dashboard dashboard = StartApp.start();
        tap((RecyclerView) shown(dashboard, R.id.dash_categories), 1, R.id.catView);
        ServicesList services = opened(dashboard);
        RecyclerView list = services.findViewById(R.id.subservices_recyclerView);
        idleUntil("the offers tile", () -> list.getAdapter().getItemCount() == 3);

        tap(list, 2, R.id.add_to_cart);
        tap(list, 2, R.id.plus_cart);
        // the rows are bound again, as when a longer list scrolls or the list's data changes
        list.getAdapter().notifyDataSetChanged();
        assertEquals(Arrays.asList("2"), texts(list, R.id.cart_qtny));
        // A second unit raises the quantity but keeps a single entry for service 202 in
        // addtocartList.
        assertEquals(Arrays.asList("202"), ServicesList.addtocartList);

        // the service a replaced cart holds is added once, however often its row is bound
        tap(list, 1, R.id.add_to_cart);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle(list);
        // A rebind right after the replacement must still leave one selected service at one unit's
        // price.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(Arrays.asList("Delete", "Add"), texts(list, R.id.add_to_cart));
        assertEquals(1, ServicesList.selectedService.size());
        assertEquals("10.000 KWD", ((TextView) services.findViewById(R.id.items_price)).getText().toString().trim());
    }

    /** The ServicesList that the screen opened, once it was asked for (from the cache or the reply). */
    static ServicesList opened(Activity from) {
        // The one-element array lets the lambda store the intent it polls. Each poll takes an
        // intent off the queue, so intents without a component are read and dropped while waiting.
        Intent[] next = new Intent[1];
        idleUntil("a services list", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(ServicesList.class.getName(), next[0].getComponent().getClassName());
        // The ServicesList is launched with the started intent, so it receives the same extras the
        // app sent.
        return launch(ServicesList.class, next[0]);
    }

    /** The activity that {@code from} started last with a component (permission requests have none), started in turn. */
    static <A extends Activity> A next(Activity from, Class<A> cls) {
        Intent next = started(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** The next started intent that names an activity (the permission requests name none). */
    static Intent started(Activity from) {
        Intent next = nextStarted();
        // The message names the activity that was expected to start something.
        assertTrue(from.getClass().getSimpleName() + " started nothing", next != null);
        return next;
    }

    static boolean offersTileFirst(RecyclerView list) {
        settle(list);
        // The tile is the only row that shows the sub-category view. settle runs first because
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subCategoryView).isShown();
    }

    static List<String> serviceNames(ServicesList services) {
        RecyclerView list = services.findViewById(R.id.subservices_recyclerView);
        settle(list);
        return texts(list, R.id.service_name);
    }

    /**
     * The three ids pick the banner's level: an empty sub-sub-category stops at level two. The
     * service and service name are fixed for every call.
     */
    private static JSONObject banner(String category, String sub, String subSub) throws Exception {
        return new JSONObject().put("banner_category", category).put("banner_subcategory", sub)
                .put("banner_subsubcategory", subSub).put("banner_service", "").put("service_name", "Plumbing");
    }

    /** The image of the slider page that shows the banner of this category. */
    private static View bannerImage(ViewPager pager, String category) {
        int index = 0;
        // The index is the banner's place in HomeFragment.bannersList. The loop runs past the end
        // and throws if no banner has this category.
        while (!category.equals(HomeFragment.bannersList.get(index).getBanner_category())) {
            index++;
        }
        // the slider's timer may have moved on from this page (its position is static)
        pager.setCurrentItem(index, false);
        settle(pager);
        // pages lie side by side in adapter order
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager's child order need not match adapter order, so the page is found by its
            // left edge. With width W, page 2 starts at 2W.
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.imageView);
            }
        }
        // No child starts where the page should be, so the page was never laid out.
        throw new AssertionError("no page in view");
    }

    /** Lays the list out (bindings happen there) and runs what that posted. */
    static void settle(View list) {
        // Pending posts are run first, so the adapter's latest data is in place before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Views in these tests may have no size, so the view is measured at least 720 wide and
        // 2000 high. That gives the lists room for all their rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 720), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 2000), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        // Layout can bind rows and post more work, which this second idle runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible views with this id, row by row. */
    static List<String> texts(RecyclerView list, int id) {
        settle(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row with no view holder was not laid out and is skipped, as is a view that is
            // missing or hidden.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView view = row == null ? null : row.itemView.findViewById(id);
            if (view != null && view.isShown()) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    static void tap(RecyclerView list, int position, int id) {
        settle(list);
        // The row must already be laid out, because settle has bound it. Otherwise the holder is
        // null and this line throws.
        View view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        assertTrue("row " + position + " cannot be tapped there", view.isShown());
        view.performClick();
        // The click's posted work, such as a started activity or a shown dialog, runs before the
        // caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
