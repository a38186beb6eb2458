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

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.activities.ChildCategoriesList;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.activities.VerifyOTP;
import com.dalvolin.srvme.horizontalpicker.HorizontalPicker;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart: from the home tab's categories to ServicesList, services added (quantities, price
 * types), book now or later with a day and a time slot, ADD_TO_CART and BookService.
 */
public class CartJobsTest extends AppTestBase {

    @Test
    public void servicesWithQuantityAndSlotOpenTheBookingSummary() throws Exception {
        signIn("55512345");
        ServicesList list = openServices(StartApp.start(), "Cleaning", "Home Cleaning");

        tap(row(list, "Apartment Deep Cleaning").findViewById(R.id.add_to_cart));
        // One Apartment Deep Cleaning costs 15.000 KWD.
        assertEquals("15.000 KWD", text(list, R.id.items_price).trim());
        // a per-unit service does not mix with a per-visit one: the app asks to replace the cart
        tap(row(list, "Sofa Cleaning").findViewById(R.id.add_to_cart));
        // OK accepts the replacement, so the cart then holds only Sofa Cleaning.
        tap(inDialog(R.id.ok));
        tap(row(list, "Sofa Cleaning").findViewById(R.id.plus_cart));
        tap(row(list, "Sofa Cleaning").findViewById(R.id.plus_cart));
        // One add and two plus taps make a quantity of 3, and 3 × 4.000 gives the 12.000 KWD
        // below.
        assertEquals("3", ((TextView) row(list, "Sofa Cleaning").findViewById(R.id.cart_qtny)).getText().toString());
        assertEquals("12.000 KWD", text(list, R.id.items_price).trim());

        tap(list.findViewById(R.id.bottom_continue));
        // Two days after today, first slot; the summary below expects that slot to be 08:00 AM -
        // 10:00 AM.
        String day = pickDayAndSlot(2, 0);
        tap(inDialog(R.id.txt_continoue));
        BookService summary = checkout(list);

        RecyclerView lines = summary.findViewById(R.id.book_services);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Sofa Cleaning", ((TextView) lines.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals("3", ((TextView) lines.getChildAt(0).findViewById(R.id.item_quantity)).getText().toString());
        // The summary writes "KD", while the services list writes "KWD".
        assertEquals("12.000 KD", text(summary, R.id.total_price));
        assertEquals(summary.getString(R.string.t_book_later) + "(" + day + ")\n(08:00 AM - 10:00 AM)", text(summary, R.id.t_book_now_later));
    }

    @Test
    public void bookLaterWithoutATimeSlotIsRefused() throws Exception {
        signIn("55512345");
        ServicesList list = openServices(StartApp.start(), "Cleaning", "Home Cleaning");
        tap(row(list, "Apartment Deep Cleaning").findViewById(R.id.add_to_cart));
        tap(list.findViewById(R.id.bottom_continue));
        tap(inDialog(R.id.book_later));
        RecyclerView slots = (RecyclerView) inDialog(R.id.timeRecyclerView);
        tap(dayCell((HorizontalPicker) inDialog(R.id.datePicker), 2));
        idleUntil("the day's slots", () -> slots.getAdapter().getItemCount() > 0);

        // The slots have loaded but none is picked, so Continue must be refused.
        tap(inDialog(R.id.txt_continoue));
        assertEquals(list.getString(R.string.please_select_time_slot), alertMessage());
        assertNull("no cart is sent", nextStarted());
    }

    @Test
    public void aGuestIsAskedToLogInFirst() throws Exception {
        ServicesList list = openServices(StartApp.start(), "Cleaning", "Home Cleaning");
        tap(row(list, "Apartment Deep Cleaning").findViewById(R.id.add_to_cart));
        tap(list.findViewById(R.id.bottom_continue));
        // A guest gets the mobile number dialog here instead of a booking.
        tap(inDialog(R.id.txt_continoue));

        EditText mobile = (EditText) inDialog(R.id.e_mob_no);
        mobile.setText("1234");
        tap(inDialog(R.id.txt_save));
        // A 4-digit number is refused without starting anything; the 8-digit one opens VerifyOTP.
        assertNull("a short number is not sent", nextStarted());
        mobile.setText("55512345");
        tap(inDialog(R.id.txt_save));
        Intent otp = nextStarted();
        assertEquals(VerifyOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals("55512345", otp.getStringExtra("mobile_number"));
        // The saved screen-from value is what brings the app back to the booking once the OTP is
        // verified.
        assertEquals("BookService", new PreferenceUtils(list).getScreenFrom());
    }

    @Test
    public void theServicesBookingTypeDecidesNowOrLater() throws Exception {
        signIn("55512345");
        Dashboard home = StartApp.start();
        // Car Wash at Home: booking type "2", now only
        ServicesList carWash = openServices(home, "Cleaning", "Car Wash");
        tap(row(carWash, "Car Wash at Home").findViewById(R.id.add_to_cart));
        tap(carWash.findViewById(R.id.bottom_continue));
        assertEquals(View.GONE, inDialog(R.id.book_later).getVisibility());
        // This screen is finished so the next openServices starts again from the home tab.
        carWash.finish();

        // Light Fitting: booking type "3" with one overload day, later only, from tomorrow
        ServicesList electrical = openServices(home, "Electrical", null);
        tap(row(electrical, "Light Fitting").findViewById(R.id.add_to_cart));
        tap(electrical.findViewById(R.id.bottom_continue));
        assertEquals(View.GONE, inDialog(R.id.book_now).getVisibility());
        assertEquals(View.VISIBLE, inDialog(R.id.book_laterlayout).getVisibility());
        idleUntil("the first day's slots", () -> ((RecyclerView) inDialog(R.id.timeRecyclerView)).getAdapter().getItemCount() > 0);
        // booking_date is a static field on ServicesList; for a later-only service it starts at
        // tomorrow, in the same yyyy-MM-dd form.
        assertEquals(new org.joda.time.LocalDate().plusDays(1).toString(), ServicesList.booking_date);
    }

    @Test
    public void aFullyBookedDayShowsNoSlotsAndKeepsNoneFromTheDayBefore() throws Exception {
        signIn("55512345");
        // The day is booked through the backend before the app starts, so its slot list is empty
        // from the first request.
        fullyBook(3);
        ServicesList list = openServices(StartApp.start(), "Cleaning", "Home Cleaning");
        tap(row(list, "Apartment Deep Cleaning").findViewById(R.id.add_to_cart));
        tap(list.findViewById(R.id.bottom_continue));
        // A slot is picked on day 2 first, so the test can check that choosing the full day 3
        // drops that slot.
        pickDayAndSlot(2, 0);
        pickFullyBookedDay(3);

        tap(inDialog(R.id.txt_continoue));
        assertEquals(list.getString(R.string.please_select_time_slot), alertMessage());
        assertNull("no cart is sent", nextStarted());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ar-w360dp-h640dp-hdpi")
    public void inArabicTheCartTotalReadsTheDotDecimalPrices() throws Exception {
        // The locale is stored before StartApp; commit() writes at once, so the app reads "ar"
        // when it starts.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.locale), "ar").commit();
        ServicesList list = openServices(StartApp.start(), "الكهرباء", null);
        // Light Fitting, at 2.500 KWD
        tap(row(list, "تركيب إنارة").findViewById(R.id.add_to_cart));
        // The dot-decimal 2.500 is parsed and then shown with Arabic-Indic digits and the Arabic
        // decimal sign.
        assertEquals("٢٫٥٠٠ " + list.getString(R.string.kwd), text(list, R.id.items_price).trim());
    }

    // ---- helpers shared by the job tests of this issue ----

    /** Books every slot of the day `days` after today up to its capacity, through the backend's own calls. */
    static void fullyBook(int days) throws Exception {
        String day = new org.joda.time.LocalDate().plusDays(days).toString();
        String address = api("ADDRESS_LIST", session()).getJSONObject("data").getJSONArray("success").getJSONObject(0).getString("address_id");
        JSONArray free;
        // Each FRESH_BOOKING uses up one free slot, and the loop stops when TIME_SLOT lists none.
        // Any status other than 200 fails the test instead of looping.
        while ((free = api("TIME_SLOT", new JSONObject().put("date_value", day)).getJSONObject("data").getJSONArray("success")).length() > 0) {
            api("ADD_TO_CART", session().put("booking_type", "1").put("booking_date", day)
                    .put("slot_start", free.getJSONObject(0).getString("start_time")).put("slot_end", free.getJSONObject(0).getString("end_time"))
                    .put("service_list", new JSONArray().put(new JSONObject().put("service_id", "102").put("qty", "1").put("offer_id", ""))));
            // The cash amount equals the due amount, so each booking is paid in full.
            String due = api("BOOKING_SUMMARY", session().put("address_id", address)).getJSONObject("data").getJSONObject("success").getString("due_amount");
            JSONObject r = api("FRESH_BOOKING", session().put("payment_mode", "Cash").put("address_info", new JSONObject().put("address_id", address))
                    .put("payment_info", new JSONObject().put("wallet", "0").put("knet", "0").put("card", "0").put("cash", due)));
            assertEquals(r.toString(), "200", r.getString("status"));
        }
    }

    /** In the open book-later sheet: taps the day `days` after today, which has no free slot, and waits for its empty list. */
    static void pickFullyBookedDay(int days) {
        RecyclerView slots = (RecyclerView) inDialog(R.id.timeRecyclerView);
        // The old adapter is kept so the wait ends only on the new day's list, not on an earlier
        // list that was already empty.
        Object before = slots.getAdapter();
        tap(dayCell((HorizontalPicker) inDialog(R.id.datePicker), days));
        idleUntil("the fully booked day's empty list", () -> slots.getAdapter() != before && slots.getAdapter().getItemCount() == 0);
    }

    /** From the home tab: taps the category, then (if given) the sub-category, until ServicesList shows. */
    static ServicesList openServices(Dashboard home, String category, String sub) {
        tap(rowWith((RecyclerView) shown(home, R.id.dash_categories), R.id.category_name, category).findViewById(R.id.catView));
        if (sub != null) {
            ChildCategoriesList level = open(ChildCategoriesList.class);
            tap(rowWith(level.findViewById(R.id.recyclerView), R.id.name, sub).findViewById(R.id.subCategoryView));
        }
        ServicesList list = open(ServicesList.class);
        // the category's offers tile comes with a second reply and moves the rows down
        long end = System.currentTimeMillis() + 3000;
        idleUntil("the offers", () -> System.currentTimeMillis() > end
                || !ServicesList.subservices.isEmpty() && ServicesList.subservices.get(0).getIcon().equals("cat_offer"));
        // This lays out the rows again after the tile has moved them.
        settle(0);
        return list;
    }

    /** In the open book-now/later sheet: book later, the day `days` after today, and the slot at `slot`. Returns the day. */
    static String pickDayAndSlot(int days, int slot) {
        tap(inDialog(R.id.book_later));
        HorizontalPicker picker = (HorizontalPicker) inDialog(R.id.datePicker);
        RecyclerView slots = (RecyclerView) inDialog(R.id.timeRecyclerView);
        View cell = dayCell(picker, days);
        tap(cell);
        // Both checks are needed: getChildAt only reaches rows that are laid out, not every
        // adapter item.
        idleUntil("the day's slots", () -> slots.getAdapter().getItemCount() > slot && slots.getChildCount() > slot);
        tap(slots.getChildAt(slot).findViewById(R.id.cardView));
        return new org.joda.time.LocalDate().plusDays(days).toString();
    }

    static View dayCell(HorizontalPicker picker, int daysFromToday) {
        // In the picker, the second child's first child holds the day cells, and each cell's
        // second child shows the day number. Only the day of the month is matched, so the first
        // cell with that number is returned.
        ViewGroup cells = (ViewGroup) ((ViewGroup) picker.getChildAt(1)).getChildAt(0);
        String wanted = String.valueOf(new org.joda.time.LocalDate().plusDays(daysFromToday).getDayOfMonth());
        for (int i = 0; i < cells.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) cells.getChildAt(i);
            if (((TextView) cell.getChildAt(1)).getText().toString().equals(wanted)) {
                return cell;
            }
        }
        throw new AssertionError("no day " + wanted);
    }

    /** ServicesList has sent the cart; BookService opens and shows its summary. */
    static BookService checkout(Activity from) {
        BookService summary = open(BookService.class);
        // The total stays empty until the summary reply has been bound.
        idleUntil("the summary", () -> text(summary, R.id.total_price).length() > 0);
        return summary;
    }

    /** The service row of ServicesList named so (rows bound as the offers tile keep an old name, hidden). */
    static View row(ServicesList list, String name) {
        return rowWith(list.findViewById(R.id.subservices_recyclerView), R.id.service_name, name);
    }

    static View rowWith(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            // isShown skips recycled rows that still hold an old, hidden name.
            if (t != null && t.isShown() && t.getText().toString().equals(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    static void tap(View view) {
        assertNotNull(view);
        // Clearing first means the nextStarted checks after a tap see only what this tap started.
        clearStarted();
        view.performClick();
        settle(0);
    }

    /** Runs the main looper, letting its clock run on for the frames (layout), for at least `millis` of real time. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while always runs at least one round; with millis 0 it neither sleeps nor
        // repeats.
        do {
            advance(20);
            advance(20);
            if (millis > 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for the app to start a screen, which must be of class `cls`, and starts it. */
    static <A extends Activity> A open(Class<A> cls) {
        // An array holds the intent, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        idleUntil(cls.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        A screen = launch(cls, next[0]);
        settle(0);
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view with this id in the newest dialog on screen that has it. */
    static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest dialog is checked first. Dismissed dialogs stay in the shown list, so
        // isShowing filters them out.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** The message of the newest alert on screen (GM.showAlert or the app's info dialogs). */
    static String alertMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Both the platform's message id and the app's own layout id are tried; empty texts
            // are skipped.
            for (int id : new int[] {android.R.id.message, R.id.message}) {
                TextView m = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
                if (m != null && m.getText().length() > 0) {
                    return m.getText().toString();
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each child maps to its starter and the intent it was started with, and giveBack removes the
     * entry. The map is static, so a child that is never given back stays in it.
     */
    private static final Map<Activity, Object[]> requests = new HashMap<>();

    /** Waits for the activity `from` starts for a result (after a reply, maybe), and starts it in turn. */
    static <A extends Activity> A forResult(Activity from, Class<A> cls) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        idleUntil(from.getClass().getSimpleName() + " starting " + cls.getSimpleName() + " for a result", () -> {
            // Started intents without a component are skipped until one naming a screen turns up.
            do {
                started[0] = shadowOf(from).getNextStartedActivityForResult();
            } while (started[0] != null && started[0].intent.getComponent() == null);
            return started[0] != null;
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult next = started[0];
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        A child = launch(cls, next.intent);
        requests.put(child, new Object[] {from, next.intent});
        return child;
    }

    /** The finished `child` hands its result back to the screen that started it. */
    static void giveBack(Activity child) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // r is null for a child not opened by forResult, and the next line then fails.
        Object[] r = requests.remove(child);
        shadowOf((Activity) r[0]).receiveResult((Intent) r[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idleUntil("the result", () -> true);
    }
}
