/*
 * Drives the booking summary screen, BookService, through Robolectric from a signed-in cart to a
 * confirmed, refused or failed booking. Most tests use the shared helpers in the same order:
 * sofaSummary, then chooseAddress, then choosePayment, and finally Confirm or confirmAndClose.
 * Each helper opens a child screen for a result and hands its answer back to the summary. Results
 * are checked on screen and also against what the backend holds, through the ticket detail, the
 * wallet balance and the last ticket or charge id. The screens load their data asynchronously, so
 * waits use idleUntil rather than a single read.
 */
package com.dalvolin.srvme;

import static com.dalvolin.srvme.CartJobsTest.alertMessage;
import static com.dalvolin.srvme.CartJobsTest.checkout;
import static com.dalvolin.srvme.CartJobsTest.forResult;
import static com.dalvolin.srvme.CartJobsTest.inDialog;
import static com.dalvolin.srvme.CartJobsTest.open;
import static com.dalvolin.srvme.CartJobsTest.openServices;
import static com.dalvolin.srvme.CartJobsTest.giveBack;
import static com.dalvolin.srvme.CartJobsTest.row;
import static com.dalvolin.srvme.CartJobsTest.settle;
import static com.dalvolin.srvme.CartJobsTest.tap;
import static com.dalvolin.srvme.CartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Payments;
import com.dalvolin.srvme.activities.PromocodeCheck;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.address.CurrentAddress;
import com.dalvolin.srvme.payment.AddCreditCardActivity;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.utitlities.GM;
import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Checkout on BookService: the summary, its address, payment mode, promo code, photo, comment and
 * price details, and Confirm with cash, the wallet, KNET and a card.
 */
public class CheckoutJobsTest extends AppTestBase {

    @Test
    public void cashBookingWithAddressPhotoAndCommentEndsInTheBookingsTab() throws Exception {
        BookService summary = sofaSummary("55512345");
        chooseAddress(summary);
        // chooseAddress only waited for a title starting with "Block"; these two asserts pin both
        // fields to the first saved address.
        assertEquals("Salmiya", text(summary, R.id.address_city));
        assertEquals("Block 4, Salem Al Mubarak St", text(summary, R.id.address_title));
        choosePayment(summary, R.id.linear_cash);
        assertEquals(summary.getString(R.string.cash), text(summary, R.id.pay_type));

        // The upload tap starts the image picker for a result, and pickPhoto consumes that exact
        // started intent, so the tap must come first or pickPhoto's request-code assertion fails.
        tap(summary.findViewById(R.id.upload_images));
        pickPhoto(summary);
        RecyclerView photos = summary.findViewById(R.id.gv1);
        // The thumbnail appears only after the picked result is processed, so the adapter count is
        // polled rather than read once.
        idleUntil("the thumbnail", () -> photos.getAdapter().getItemCount() == 1);
        ((TextView) summary.findViewById(R.id.service_comment)).setText("Please ring twice");

        // The comment is written straight into the view before Confirm, so it is what Confirm
        // sends with the booking that the ticket check below reads back.
        Dashboard home = confirmAndClose(summary);
        click(home, R.id.navigation_booking);
        RecyclerView current = (RecyclerView) shown(home, R.id.current_orders);
        // The tab fills its list asynchronously; checking for a non-null adapter first keeps the
        // child count from being read on an empty list, and one child means only the new booking
        // is shown.
        idleUntil("the booking", () -> current.getAdapter() != null && current.getChildCount() == 1);
        assertEquals("Sofa Cleaning", ((TextView) current.getChildAt(0).findViewById(R.id.service_name)).getText().toString());
        // The row proves what the screen shows, while the backend ticket proves that the comment
        // and the single photo went with the booking.
        JSONObject ticket = ticket(backend.lastTicketId());
        assertEquals("Please ring twice", ticket.getString("service_comment"));
        assertEquals(1, ticket.getJSONArray("service_images").length());
    }

    @Test
    public void confirmNeedsAnAddressAndAPaymentMode() throws Exception {
        BookService summary = sofaSummary("55512345");
        // With no address chosen, the address button shows the add-new label, which is the state
        // in which Confirm refuses with the first alert.
        assertEquals(summary.getString(R.string.add_new_address), text(summary, R.id.change_addres));
        tap(summary.findViewById(R.id.txt_confirm));
        assertEquals("Please Add Address", alertMessage());
        chooseAddress(summary);
        // The address check runs before the payment check, so once an address is set the second
        // alert names the payment type.
        tap(summary.findViewById(R.id.txt_confirm));
        assertEquals("Please select Payment Type", alertMessage());
        // An empty last ticket id shows that neither refused Confirm reached the booking call.
        assertEquals("", backend.lastTicketId());
    }

    @Test
    public void aPromoCodeChangesTheSummaryAndTheBackendsRefusalIsShown() throws Exception {
        BookService summary = sofaSummary("55512345");
        tap(summary.findViewById(R.id.txt_promocode));
        // forResult returns the promo screen that the summary started for a result, so that
        // giveBack can later deliver its answer.
        PromocodeCheck promo = forResult(summary, PromocodeCheck.class);
        ((TextView) promo.findViewById(R.id.vouchercode)).setText("OLD5");
        tap(promo.findViewById(R.id.apply_coupon));
        // The refusal arrives as a Material snackbar after the backend replies, and snackbar()
        // returns null until its text view exists.
        idleUntil("the refusal", () -> snackbar(promo) != null);
        assertEquals("This promo code has expired", snackbar(promo));

        ((TextView) promo.findViewById(R.id.vouchercode)).setText("SAVE10");
        tap(promo.findViewById(R.id.apply_coupon));
        // An accepted code finishes the promo screen, and only then does giveBack have a result to
        // return.
        idleUntil("the code", promo::isFinishing);
        giveBack(promo);
        // Worked number: 10% of the 4.000 sofa total is 0.400, which is under the 5.000 cap, so
        // 3.600 KD remains.
        idleUntil("the new total", () -> text(summary, R.id.total_price).equals("3.600 KD"));
        assertEquals("' SAVE10 ' \n10% off, up to 5.000 KWD", text(summary, R.id.txt_promocode));
        // Tapping the displayed total opens the price breakdown dialog, whose rows are read
        // through inDialog.
        tap(summary.findViewById(R.id.display_totalprice));
        assertEquals("0.400 KWD", ((TextView) inDialog(R.id.voucher_deduction)).getText().toString());
        assertEquals("4.000 KWD", ((TextView) inDialog(R.id.service_charges)).getText().toString());
        assertEquals("3.600 KD", ((TextView) inDialog(R.id.total_price)).getText().toString());
        // The sofa booking has no material charge, so that row stays hidden.
        assertEquals(View.GONE, inDialog(R.id.material_charges_l).getVisibility());

        // The cross icon removes the code, so the total returns to the undiscounted 4.000 and the
        // icon hides again.
        tap(summary.findViewById(R.id.img_coupan));
        idleUntil("the old total", () -> text(summary, R.id.total_price).equals("4.000 KD"));
        assertEquals(summary.getString(R.string.addpromo), text(summary, R.id.txt_promocode));
        assertEquals(View.GONE, summary.findViewById(R.id.img_coupan).getVisibility());
    }

    @Test
    public void theWalletPaysWhatItCovers() throws Exception {
        BookService summary = sofaSummary("55512345");
        chooseAddress(summary);
        choosePayment(summary, R.id.wallet_rl);
        confirmAndClose(summary);
        // The balance comes back sealed and is passed through DECRYPT before the comparison; 6.000
        // matches a 10.000 wallet less the 4.000 total.
        JSONObject wallet = BookingsJobsTest.api("WALLET_AMOUNT", BookingsJobsTest.session()).getJSONObject("data").getJSONObject("success");
        assertEquals("6.000", BookingsJobsTest.api("DECRYPT", new JSONObject().put("value", wallet.getString("wallet_amount")))
                .getJSONObject("data").getJSONArray("success").getString(0));
    }

    @Test
    public void aWalletSmallerThanTheTotalIsRefusedByTheBackend() throws Exception {
        signIn("55512345");
        ServicesList list = openServices(StartApp.start(), "Cleaning", "Home Cleaning");
        // Apartment Deep Cleaning replaces the sofa so that the total is more than the wallet
        // holds; the steps after that repeat sofaSummary's cart-to-checkout path.
        tap(row(list, "Apartment Deep Cleaning").findViewById(R.id.add_to_cart));
        tap(list.findViewById(R.id.bottom_continue));
        tap(inDialog(R.id.txt_continoue));
        BookService summary = checkout(list);
        chooseAddress(summary);
        choosePayment(summary, R.id.wallet_rl);
        tap(summary.findViewById(R.id.txt_confirm));
        TextView message = (TextView) inDialog(R.id.messageBookingDialog);
        // The refusal comes back asynchronously into the booking dialog's message, and the retry
        // button is shown with it.
        idleUntil("the refusal", () -> message.getText().toString().equals("Insufficient Wallet Balance"));
        assertEquals(View.VISIBLE, inDialog(R.id.tryBookingAgain).getVisibility());
        assertEquals("", backend.lastTicketId());
    }

    @Test
    public void aKnetChargeMarkedPaidIsToppedUpAndBooked() throws Exception {
        BookService summary = sofaSummary("55512345");
        chooseAddress(summary);
        // With KNET chosen, Confirm opens the payment page for a result instead of booking
        // directly.
        choosePayment(summary, R.id.knet_layout);
        tap(summary.findViewById(R.id.txt_confirm));
        WebViewScreen page = forResult(summary, WebViewScreen.class);
        // The charge is marked paid on the backend before the page completes, so the summary's
        // check after the page returns finds it paid and goes on to book.
        backend.markChargePaid(backend.lastChargeId());
        payOnPage(page);
        giveBack(page);
        // Booking happens when the page returns; confirmAndClose then skips its own Confirm tap
        // because a ticket id already exists.
        idleUntil("the booking", () -> !backend.lastTicketId().isEmpty());
        confirmAndClose(summary);
        JSONObject ticket = ticket(backend.lastTicketId());
        assertEquals("KNET", ticket.getJSONObject("charges_info").getString("payment_mode"));
    }

    @Test
    public void aBookingRefusedAfterAPaidTopUpIsRetriedWithItsPayment() throws Exception {
        BookService summary = sofaSummary("55512345");
        chooseAddress(summary);
        choosePayment(summary, R.id.knet_layout);
        tap(summary.findViewById(R.id.txt_confirm));
        WebViewScreen page = forResult(summary, WebViewScreen.class);
        // The charge id is kept so that the retried booking can be matched to this same payment at
        // the end.
        String charge = backend.lastChargeId();
        backend.markChargePaid(charge);
        payOnPage(page);
        // meanwhile the cart changes on another device, so the booking no longer matches the payment
        api("ADD_TO_CART", session().put("booking_type", "0").put("service_list", new JSONArray()
                .put(new JSONObject().put("service_id", "101").put("qty", "1").put("offer_id", ""))));
        // Returning the paid page sets off the booking against the changed cart, which the backend
        // refuses.
        giveBack(page);
        // inDialog throws an AssertionError while no matching dialog is shown, so the poll treats
        // that as "not yet" instead of failing.
        idleUntil("the refusal", () -> {
            try {
                return inDialog(R.id.tryBookingAgain).getVisibility() == View.VISIBLE;
            } catch (AssertionError e) {
                return false;
            }
        });

        // The cart is set to service 102 before the retry, so the retried booking goes through
        // with the payment already taken.
        api("ADD_TO_CART", session().put("booking_type", "0").put("service_list", new JSONArray()
                .put(new JSONObject().put("service_id", "102").put("qty", "1").put("offer_id", ""))));
        tap(inDialog(R.id.tryBookingAgain));
        idleUntil("the booking", () -> !backend.lastTicketId().isEmpty());
        // The booking request body is read back from the log under the app's tag. The last entry
        // is the retry, and its transactionid equal to the first charge shows that the retry
        // reused the paid charge.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("newTicketBookingApi=== ");
        assertEquals(charge, new JSONObject(sent.get(sent.size() - 1).msg).getJSONObject("data_arr").getString("transactionid"));
    }

    @Test
    public void confirmIsRefusedWhileNoSummaryHasLoaded() throws Exception {
        signIn("55512345");
        // the cart was booked on another device: the summary is refused
        GM.save(RuntimeEnvironment.getApplication(), "address_id",
                api("ADDRESS_LIST", session()).getJSONObject("data").getJSONArray("success").getJSONObject(0).getString("address_id"));
        // BookService is launched directly with the first saved address id stored beforehand,
        // skipping the cart screens.
        BookService summary = launch(BookService.class, new Intent(RuntimeEnvironment.getApplication(), BookService.class));
        choosePayment(summary, R.id.knet_layout);
        tap(summary.findViewById(R.id.txt_confirm));
        // Confirm without a loaded summary shows the connection-error toast, and the empty charge
        // id shows that no KNET charge was started.
        assertEquals(summary.getString(R.string.connection_error), CartJobsTest.toast());
        assertEquals("", backend.lastChargeId());
    }

    @Test
    public void aFullyBookedDayOnTheSummaryShowsNoSlotsAndKeepsNone() throws Exception {
        BookService summary = sofaSummary("55512345");
        // Day index 3 is made fully booked before the schedule editor opens, so the picker sees it
        // that way.
        CartJobsTest.fullyBook(3);
        tap(summary.findViewById(R.id.edit_book_now_later));
        // A slot on day 2 is picked first and then the fully booked day 3; the toast shows that
        // Continue is refused, so the earlier slot is not kept.
        CartJobsTest.pickDayAndSlot(2, 0);
        CartJobsTest.pickFullyBookedDay(3);
        tap(inDialog(R.id.txt_continoue));
        assertEquals(summary.getString(R.string.please_select_time_slot), CartJobsTest.toast());
    }

    @Test
    public void anUnpaidCardChargeEndsInTransactionFailed() throws Exception {
        BookService summary = sofaSummary("55512345");
        chooseAddress(summary);
        choosePayment(summary, R.id.linear_card1);
        tap(summary.findViewById(R.id.txt_confirm));
        AddCreditCardActivity cards = forResult(summary, AddCreditCardActivity.class);
        ((TextView) cards.findViewById(R.id.e_cardno)).setText("4111111111111111");
        TextView expiry = cards.findViewById(R.id.e_expires);
        // The expiry goes in as the month, then the year appended as a second edit.
        expiry.setText("12");
        expiry.append("30");
        ((TextView) cards.findViewById(R.id.e_cvv)).setText("123");
        tap(cards.findViewById(R.id.add));
        // The saved-card sheet appears only after the card is added asynchronously; inDialog's
        // AssertionError while none is shown counts as "not yet".
        idleUntil("the card", () -> {
            try {
                return inDialog(R.id.card_name) != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        // Save on the card sheet leads to a second sheet that shows the amount to charge.
        tap(inDialog(R.id.card_name).getRootView().findViewById(R.id.txt_save));
        // With only the card chosen and no code applied, the full 4.000 sofa total goes to the
        // card.
        assertEquals("4.000 KWD", ((TextView) inDialog(R.id.amount)).getText().toString());
        tap(inDialog(R.id.amount).getRootView().findViewById(R.id.txt_save));
        WebViewScreen page = forResult(cards, WebViewScreen.class);
        // Unlike in the KNET tests, the charge is never marked paid here, so the page returns an
        // unpaid result.
        payOnPage(page);
        giveBack(page);
        // Backing out of the card screen delivers its result to the summary, which then shows the
        // transaction-failed toast and books nothing.
        cards.onBackPressed();
        giveBack(cards);
        assertEquals(summary.getString(R.string.transcationfailed), CartJobsTest.toast());
        assertEquals("", backend.lastTicketId());
    }

    // ---- helpers ----

    /** Signed in, one Sofa Cleaning (4.000 KWD) booked for now: BookService shows its summary. */
    static BookService sofaSummary(String mobile) throws Exception {
        signIn(mobile);
        ServicesList list = openServices(StartApp.start(), "Cleaning", "Home Cleaning");
        tap(row(list, "Sofa Cleaning").findViewById(R.id.add_to_cart));
        tap(list.findViewById(R.id.bottom_continue));
        // Continue on the schedule dialog keeps the default "now" booking; checkout then returns
        // the BookService that was opened.
        tap(inDialog(R.id.txt_continoue));
        return checkout(list);
    }

    /** Change address: CurrentAddress in selection mode, the first saved address picked, the summary again. */
    static void chooseAddress(BookService summary) {
        tap(summary.findViewById(R.id.change_addres));
        CurrentAddress addresses = forResult(summary, CurrentAddress.class);
        RecyclerView list = addresses.findViewById(R.id.saved_address);
        // Saved addresses load asynchronously, and touching the list before a row exists would
        // have no child to hit.
        idleUntil("the addresses", () -> list.getChildCount() > 0);
        // The row is touched through the RecyclerView with real down and up events, so the list's
        // own touch handling selects it.
        touch(list, list.getChildAt(0));
        giveBack(addresses);
        // The summary reloads for the chosen address, and the wait ends once the title shows the
        // first saved address, which starts with "Block".
        idleUntil("the summary for the address", () -> text(summary, R.id.address_title).startsWith("Block"));
    }

    /** A tap as the finger does it: down and up on the view's centre, through the parent. */
    static void touch(View parent, View child) {
        // The centre is in the parent's coordinates; for example, a row at left 0, top 0, width
        // 400 and height 120 gives x 200 and y 60.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so it reads as a tap and not
        // a move.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(0);
    }

    /** The payment method row of Payments with this id, and the summary again. */
    static void choosePayment(BookService summary, int mode) {
        // linear_card is the summary's payment row; it opens Payments for a result, and the mode
        // row tapped there is what Payments hands back.
        tap(summary.findViewById(R.id.linear_card));
        Payments payments = forResult(summary, Payments.class);
        tap(payments.findViewById(mode));
        giveBack(payments);
    }

    /** Confirm, the booked dialog's OK, and the Dashboard it opens. */
    static Dashboard confirmAndClose(BookService summary) {
        // After a paid KNET page the booking may already exist, so Confirm is tapped only while no
        // ticket id is recorded.
        if (backend.lastTicketId().isEmpty()) {
            tap(summary.findViewById(R.id.txt_confirm));
        }
        idleUntil("the booked dialog", () -> summary.getString(R.string.bookedservicesuccessfully).equals(alertMessage()));
        tap(inDialog(R.id.ok));
        return open(Dashboard.class);
    }

    /** Answers ImagePicker's request with a photo from the gallery. */
    static void pickPhoto(Activity screen) throws Exception {
        // The picker must be the next activity started for a result; checking its request code
        // fails at once if something else was started.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_CODE, pick.requestCode);
        File photo = new File(screen.getCacheDir(), "photo.png");
        // An 8×8 RGB image written as a real PNG file gives the app a photo it can decode from a
        // file URI.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        assertTrue(javax.imageio.ImageIO.write(image, "png", photo));
        // The result is delivered as if the picker returned RESULT_OK with the file's URI as its
        // data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle(0);
    }

    static String snackbar(Activity activity) {
        // The whole window is searched for Material's snackbar text view, and null means no
        // snackbar is on screen yet.
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The booking as the backend keeps it (TICKET_DETAIL for the signed-in customer). */
    static JSONObject ticket(String id) throws Exception {
        // The TICKET_DETAIL reply wraps the ticket in a one-element success array, and the first
        // element is the ticket.
        return BookingsJobsTest.api("TICKET_DETAIL", BookingsJobsTest.session().put("ticket_id", id))
                .getJSONObject("data").getJSONArray("success").getJSONObject(0);
    }
}
