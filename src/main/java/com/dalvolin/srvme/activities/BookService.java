/*
 * Runs the booking checkout for a cart of services. The server returns a booking summary, and the
 * customer then picks an address, payment method, promo code, schedule and photos before placing
 * the booking. Most server calls post a mod name and a data_arr object as a Volley JSON request.
 * Each response handler writes fields that later steps read: the summary fills due_amount,
 * totalCharges, walletPoint and the address keys, which the confirm handlers and
 * newTicketBookingApi depend on. Cash and wallet book at once; KNET, card and Google Pay first go
 * through a payment step and a wallet top-up, then book with a transaction id.
 */
package com.dalvolin.srvme.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.BookServicesAdapter;
import com.dalvolin.srvme.adapters.TimeSlotAdapter;
import com.dalvolin.srvme.address.CurrentAddress;
import com.dalvolin.srvme.custom.BetterActivityResult;
import com.dalvolin.srvme.custom.CustomEditText;
import com.dalvolin.srvme.custom.FileAdapter;
import com.dalvolin.srvme.custom.FilePath;
import com.dalvolin.srvme.custom.Utility;
import com.dalvolin.srvme.horizontalpicker.HorizontalPicker;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.models.TimeSlot;
import com.dalvolin.srvme.payment.AddCreditCardActivity;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.pojo.ServiceBook;
import com.dalvolin.srvme.pojo.Services;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.GPayHelperKt;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import company.tap.google.pay.internal.api.responses.Token;
import company.tap.google.pay.open.DataConfiguration;
import company.tap.google.pay.open.GooglePayButton;
import company.tap.google.pay.open.SDKDelegate;
import company.tap.google.pay.open.enums.GooglePayButtonType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookService extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Assigned in onMapReady and showlocationonmap and null until then; bookserviceResponce and
     * the address result move its camera.
     */
    GoogleMap mMap;
    MapView mapView;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Free text sent as service_comment with the booking.
     */
    CustomEditText service_comment;
    ImageView pay_icon;
    TextView pay_type;
    RelativeLayout book_now_later, display_totalprice;
    TextView change_addres, tryAgain, messageDialog;
    TextView address_city, address_title, txt_confirm;
    RecyclerView book_services, gv1;
    private ImageView upload_images;
    /**
     * Holds the last path resolved by FilePath.getPath for a picked image; each gallery pick and
     * each RESULT_OK in onActivityResult overwrite it.
     */
    String selectedFilePath;
    ImageView img_coupan,close_img;
    TextView t_book_now_later, edit_book_now_later, txt_promocode,title;
    private TextView titleBookingDialog, messageBookingDialog, tryBookingAgain;
    LinearLayout linear_card;
    /**
     * Holds the MediaStore entry that cameraIntent creates for the camera to write into. It must
     * keep its value until the camera result arrives, because onCaptureImageResult reads it back.
     */
    Uri fileUri;
    private String mobileNumberValue;
    private GooglePayButton googlePayView;
    TextView total_price;
    private TextView amcMessage;
    /**
     * Copied from the summary on each response, like the charge fields below.
     */
    String material_charges;
    private View amcView;
    private CustomDialog gPayProgressDialog;

    /**
     * service_charges, estimated_time and mtotal_price hold summary text for the price sheet and
     * are refreshed on every summary response.
     */
    String service_charges;
    String estimated_time;
    String mtotal_price;
    /**
     * Created at construction; launch pairs an intent with a callback that receives that
     * activity's result.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    /**
     * Thumbnails shown in gv1. Local gallery and camera picks and the server URLs of uploaded
     * images all go into this one list.
     */
    ArrayList<Uri> mArrayUri = new ArrayList<>();
    /**
     * Files picked from the gallery or camera; its size caps local picks at three.
     */
    ArrayList<File> photolist = new ArrayList<>();
    String imageEncoded;
    FileOutputStream fileOutputStream;
    /**
     * Analytics client used by updateMixPanel; registerMixpanelEvent fetches its own instance.
     */
    private MixpanelAPI mixpanel;
    List<String> imagesEncodedList;
    File img_1;
    /**
     * Request codes for the camera and gallery intents; onActivityResult checks them after its
     * other codes.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String userChoosenTask;
    Context mContext;
    /**
     * Wraps mArrayUri itself, so uploadTempImage only has to append to the list and notify.
     */
    private FileAdapter fileAdapter;
    /**
     * Permission request code that onRequestPermissionsResult handles; the other code used in
     * requestPermission is not matched there.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private ArrayList<Services> bookServicesList = new ArrayList<>();
    /**
     * Voucher and far-city charge text from the summary, shown by displayPriceDetails;
     * additional_charge starts as an empty string, mvoucher_deduction as null.
     */
    String mvoucher_deduction, additional_charge = "";
    /**
     * Progress sheets for the booking request and for the wallet top-up; they are kept in fields
     * so later callbacks can reach their views and dismiss them.
     */
    private BottomSheetDialog ticketBookingDialog, paymentDialog;
    private ProgressBar progressbarBooking, progressbarPayment;
    /**
     * Polling parts created by startStatusChecker; handleStatusCheckData cancels the timer once a
     * final status arrives.
     */
    private Handler handler;
    private Timer timer;
    private TimerTask doAsynchronousTask;
    /**
     * Text view whose wording startStatusChecker rotates; confirm_order assigns it.
     */
    private TextView message;
    private View closeBookingDialog, closePaymentDialog;
    /**
     * Empty means no method chosen, and the confirm handler then refuses to go on. Values compared
     * elsewhere are Cash, KNET, Card, Wallet and GPAY. It is set from the summary when isPayment
     * is true, or from the paymentMode key after the payment screen.
     */
    String paymentMode = "";
    PreferenceUtils pref;
    /**
     * Summary flag passed on to the payment method screen; it starts as No.
     */
    String cash_payment = "No";
    /**
     * Number of polling ticks since startStatusChecker began; certain counts swap the waiting
     * message.
     */
    private int counter = 0;
    private Double walletBalance = 0.0;
    /**
     * Ids returned by the image upload endpoint, in upload order; newTicketBookingApi sends the
     * whole array as service_image.
     */
    private JSONArray service_image = new JSONArray();
    /**
     * Lets the city alert appear once per address change. It starts true, so the first summary
     * carrying an alert shows it too.
     */
    private boolean fromAddressChange = true;
    /**
     * Wallet balance as text, from the summary's wallet_amount or from decrypt; the payment split
     * parses it as a float.
     */
    private String walletPoint = "0";
    /**
     * Amount still to pay in the server's format. The confirm paths treat exactly 0.000, or any
     * value starting with a minus, as nothing to pay.
     */
    String due_amount;
    /**
     * The value 0 means the wallet is off, so the payment split puts the whole due_amount on the
     * chosen method.
     */
    private String walletStatus = "0";
    /**
     * Summary total_price without its " KD" suffix, so "12.500 KD" becomes "12.500" and can be
     * parsed.
     */
    private String totalCharges = "0";
    /**
     * Total as displayed, taken from total_price_arb when the language equals GM.ar; it is passed
     * to the price sheet.
     */
    private String displayedTotalPrice = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White status bar with the light-status flag for dark icons, and a transparent window
        // background behind the layout.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_book_service);
        hideSoftKeyboard();
        pref = new PreferenceUtils(BookService.this);
        // Analytics instance used by updateMixPanel for the login submit event.
        mixpanel = MixpanelAPI.getInstance(this, "MIXPANEL_TOKEN_PLACEHOLDER");
        // Clears the screen-from marker; phoneLogin sets it to BookService just before OTP
        // verification.
        pref.setScreenFrom("");
        mContext = this;
        mapView = findViewById(R.id.mapView);
        service_comment = findViewById(R.id.service_comment);
        pay_icon = findViewById(R.id.pay_icon);
        pay_type = findViewById(R.id.pay_type);
        book_now_later = findViewById(R.id.book_now_later);
        change_addres = findViewById(R.id.change_addres);
        // Starts with the add label; bookserviceResponce switches it to the change label or the
        // add-new label once the summary reports on the address.
        change_addres.setText(getString(R.string.add_address));
        address_city = findViewById(R.id.address_city);
        address_title = findViewById(R.id.address_title);

        linear_card = findViewById(R.id.linear_card);
        display_totalprice = findViewById(R.id.display_totalprice);
        close_img = findViewById(R.id.close_img);
        total_price = findViewById(R.id.total_price);
        book_services = findViewById(R.id.book_services);
        gv1 = findViewById(R.id.gv1);
        upload_images = findViewById(R.id.upload_images);
        t_book_now_later = findViewById(R.id.t_book_now_later);
        edit_book_now_later = findViewById(R.id.edit_book_now_later);
        googlePayView = findViewById(R.id.googlePayView);
        amcMessage = findViewById(R.id.amcMessage);
        amcView = findViewById(R.id.amcView);

        // A one-column grid lists the cart's services; nested scrolling is off so the list moves
        // with the page.
        book_services.setLayoutManager(new GridLayoutManager(BookService.this, 1));
        book_services.setNestedScrollingEnabled(false);
        fileAdapter = new FileAdapter(this, mArrayUri);

        // Four attached-photo thumbnails per row.
        gv1.setLayoutManager(new GridLayoutManager(BookService.this, 4));
        gv1.setAdapter(fileAdapter);

        // MapView needs its own lifecycle calls; onCreate and onResume are given here before
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // The map arrives later in onMapReady, so mMap stays null until then.
        mapView.getMapAsync(this);
        // Fine location is requested twice: once with code 1, and once with
        // MY_PERMISSIONS_REQUEST_LOCATION through checkLocationPermission, which only asks while
        // the permission is missing.
        requestPermission();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        checkLocationPermission();
        // An empty customer id means nobody is logged in: guest keys are reset and the login sheet
        // opens instead of the summary. Otherwise the summary loads with isPayment true, which
        // also sets the payment mode.
        if (getCustomerId(this).isEmpty()) {
            initParams();
            loginDialog();
        } else {
            paymentMode = "";
            hideSoftKeyboard();
            bookingSummary(true);
        }

        txt_promocode = findViewById(R.id.txt_promocode);
        img_coupan = findViewById(R.id.img_coupan);
        // The label doubles as state: it equals addpromo only while no coupon is applied, so only
        // then does the promo screen open, with request 908.
        txt_promocode.setOnClickListener(v -> {
            if (txt_promocode.getText().toString().equals(getResources().getString(R.string.addpromo))) {
                Intent intent = new Intent(getApplicationContext(), PromocodeCheck.class);
                intent.putExtra("screenfrom", "BookService");
                startActivityForResult(intent, 908);
            }
        });
        // The coupon icon removes the applied coupon and does nothing while the label still reads
        // addpromo.
        img_coupan.setOnClickListener(v -> {
            if (!txt_promocode.getText().toString().equals(getResources().getString(R.string.addpromo))) {
                removeCoupon();
            }
        });

        txt_confirm = findViewById(R.id.txt_confirm);
        // Checks run in order: address, payment mode, loaded summary; then the mode picks the
        // flow. For KNET, Card and GPAY, a due_amount of 0.000 or one starting with a minus books
        // at once with an empty transaction id. For example, 3.250 with KNET goes to
        // createRechargeLink, and with Card to AddCreditCardActivity.
        txt_confirm.setOnClickListener(v -> {
            hideSoftKeyboard();
            Log.d("==paymentMode==", "==paymentMode===" + paymentMode);
            // address_id is written by bookserviceResponce through GM.save; empty means no address
            // is chosen.
            if (GM.get(BookService.this, "address_id").isEmpty()) {
                GM.showAlert(BookService.this, "Please Add Address");
            } else if (paymentMode.equalsIgnoreCase("")) {
                GM.showAlert(BookService.this, "Please select Payment Type");
            } else if (due_amount == null) {
                // No summary has loaded yet, so there is no amount to pay or book.
                GM.showNetworkError(BookService.this);
            } else {
                if (paymentMode.equalsIgnoreCase("KNET")) {
                    if (due_amount.equalsIgnoreCase("0.000")) {
                        newTicketBookingApi("");
                    } else if (due_amount.startsWith("-")) {
                        newTicketBookingApi("");
                    } else {
                        // KNET pays through a recharge link page; its result comes back as request
                        // 125 and leads to callTopUp, then the booking.
                        createRechargeLink(paymentMode, due_amount);
                    }
                } else if (paymentMode.equalsIgnoreCase("Card")) {
                    if (due_amount.equalsIgnoreCase("0.000")) {
                        newTicketBookingApi("");
                    } else if (due_amount.startsWith("-")) {
                        newTicketBookingApi("");
                    } else {
                        {
                            Log.d("==paymentMode==", "==paymentMode===" + paymentMode);
                            // The card screen gets the due amount; RESULT_OK on 125 records a
                            // wallet top-up and then books.
                            Intent in = new Intent(BookService.this, AddCreditCardActivity.class);
                            in.putExtra("charges_value", due_amount);
                            in.putExtra("title", "BookService");
                            startActivityForResult(in, 125);
                        }
                    }

                } else if (paymentMode.equalsIgnoreCase("GPAY")) {
                    // With GPAY, initGPAY hides this button and shows the Google Pay button, whose
                    // handler covers positive amounts; here only zero or negative amounts book.
                    if (due_amount.equalsIgnoreCase("0.000")) {
                        newTicketBookingApi("");
                    } else if (due_amount.startsWith("-")) {
                        newTicketBookingApi("");
                    }
                } else {
                    // Cash, Wallet and any other mode book at once; newTicketBookingApi puts the
                    // whole total under wallet for Wallet and under cash otherwise.
                    hideSoftKeyboard();
                    newTicketBookingApi("");
                }
            }
        });

        close_img.setOnClickListener(v -> finish());
        // Opens the price breakdown with the total text chosen for the current language.
        display_totalprice.setOnClickListener(v -> displayPriceDetails(displayedTotalPrice));

        change_addres.setOnClickListener(v -> {
            // Raised so the next summary may show the city alert again.
            fromAddressChange = true;
            // The add-new label appears when the summary had no address. Every address key is then
            // blanked with GM.save before the picker opens, so nothing from an earlier address
            // remains. Both branches open CurrentAddress in selection mode with request 632.
            if (change_addres.getText().toString().equals(getResources().getString(R.string.add_new_address))) {
                GM.save(BookService.this, "temp_address_latitude", "");
                GM.save(BookService.this, "temp_address_longitude", "");
                GM.save(BookService.this, "state", "");
                GM.save(BookService.this, "address", "");
                GM.save(BookService.this, "full_address", "");
                GM.save(BookService.this, "address_latitude", "");
                GM.save(BookService.this, "address_longitude", "");
                GM.save(BookService.this, "city", "");
                GM.save(BookService.this, "address_id", "");
                GM.save(BookService.this, "area", "");
                GM.save(BookService.this, "city_id", "");
                Intent intent = new Intent(BookService.this, CurrentAddress.class);
                intent.putExtra("mode", "selection");
                startActivityForResult(intent, 632);
            } else {
                Intent intent = new Intent(BookService.this, CurrentAddress.class);
                intent.putExtra("mode", "selection");
                startActivityForResult(intent, 632);
            }
        });


        // The payment method screen gets the summary's cash flag; onActivityResult reads the
        // chosen mode from the paymentMode key under request 636.
        linear_card.setOnClickListener(v -> {
            Intent intent = new Intent(BookService.this, Payments.class);
            intent.putExtra("cash_payment", cash_payment);
            startActivityForResult(intent, 636);

        });

        edit_book_now_later.setOnClickListener(v -> {
            // Opens the now-or-later sheet, which can change the cart's schedule and reload the
            // summary.
            bookService();
        });

        upload_images.setOnClickListener(v -> {
            // The cropped and compressed image comes back through onActivityResult, where the
            // closing RESULT_OK block encodes and uploads it.
            ImagePicker.with(BookService.this)
                    .crop()
                    .compress(512)
                    .maxResultSize(480, 720)
                    .start();
        });
    }

    /**
     * Switches the screen to Google Pay. It initialises the SDK, swaps the confirm button for the
     * Google Pay button and routes taps by due_amount the same way the confirm handler does. Any
     * exception is shown in a long toast and printed.
     */
    private void initGPAY() {
        try {
            GPayHelperKt.initSDK(BookService.this);


            googlePayView.setVisibility(View.VISIBLE);
            txt_confirm.setVisibility(View.GONE);
            googlePayView.setGooglePayButtonType(GooglePayButtonType.BOOK_WITH_GOOGLE_PAY);
            googlePayView.buttonView.setOnClickListener(v -> {

                // A null due_amount means no summary has loaded, as in the confirm handler.
                if (due_amount == null) {
                    GM.showNetworkError(BookService.this);
                } else if (due_amount.equalsIgnoreCase("0.000")) {
                    newTicketBookingApi("");
                } else if (due_amount.startsWith("-")) {
                    newTicketBookingApi("");
                } else {
                    // Only a positive amount opens Google Pay; for example 2.000 starts the
                    // payment, while 0.000 books at once.
                    startGooglePayPayment(googlePayView);
                }

            });
        } catch (Exception e) {
            Toast.makeText(mContext, "Error ::\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Starts the Google Pay flow for the due amount.
     *
     * @param view is the button view
     */
    private void startGooglePayPayment(GooglePayButton view) {

        // A delegate is registered on every tap. onGooglePayToken passes the token string to
        // startGPayPayment, which starts the server exchange, and onFailed shows the error text.
        DataConfiguration.INSTANCE.addSDKDelegate(new SDKDelegate() {
            @Override
            public void onGooglePayToken(String strToken) {
                //Token generated from Google Pay
                startGPayPayment(strToken);
            }

            // Left empty; only the Google Pay token path carries the flow on.
            @Override
            public void onTapToken(Token token) {
            }


            @Override
            public void onFailed(String strErrorMessage) {
                //Get the Google Pay API error message
                GM.showAlert(BookService.this, "Error:\n" + strErrorMessage);
            }
        });

        // due_amount is parsed as a float and widened to double before becoming the BigDecimal
        // amount; it is set before getGooglePayToken asks for the token.
        DataConfiguration.INSTANCE.setAmount(BigDecimal.valueOf(Float.parseFloat(due_amount)));
        DataConfiguration.INSTANCE.getGooglePayToken(this, view);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("=onResume===", "===onResume==");
    }

    /**
     * Runs after a successful booking. It prepares the confirmation sheet, whose close button
     * dismisses it, finishes this screen and starts Dashboard in a cleared task, and it raises the
     * success alert through ticketBookedAlert.
     */
    private void confirm_order(String ticket_id) {
        View view = getLayoutInflater().inflate(R.layout.confirm_order, null);
        BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetThemewhite);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        RelativeLayout close_dialog = dialog.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
            Intent main = new Intent(BookService.this, Dashboard.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
        });

        // Keeps the sheet's message view in the field that startStatusChecker rotates.
        message = dialog.findViewById(R.id.message);
        ticketBookedAlert(getResources().getString(R.string.bookedservicesuccessfully));


    }

    /**
     * Login sheet for a guest. It cannot be cancelled, so the user either submits a valid number
     * or closes, and closing finishes the activity because booking needs a customer id.
     */
    private void loginDialog() {
        View view = getLayoutInflater().inflate(R.layout.confirmlogin, null);
        BottomSheetDialog dialog = new BottomSheetDialog(BookService.this, R.style.BottomSheetThemewhite);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        EditText e_mob_no = dialog.findViewById(R.id.e_mob_no);
        TextView save_mobile = dialog.findViewById(R.id.txt_save);
        RelativeLayout close_dialog = dialog.findViewById(R.id.close_dialog);
        save_mobile.setOnClickListener(v -> {
            // An invalid number only gets the error background and the sheet stays open; a valid
            // one is stored for analytics, sent to phoneLogin and the sheet closes.
            if (Constants.isValidPhone(e_mob_no.getText().toString())) {
                e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                mobileNumberValue = e_mob_no.getText().toString();
                // A fixed dialling prefix and region code are passed with the typed number.
                phoneLogin("+965", e_mob_no.getText().toString(), "KU");
                dialog.dismiss();
            } else {
                e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
            }
        });
        TextView txt_business_login = dialog.findViewById(R.id.txt_business_login);
        // Business users go to a separate login screen; this sheet stays open behind it.
        txt_business_login.setOnClickListener(v -> startActivity(new Intent(BookService.this, BusinessLogin.class)));
        close_dialog.setOnClickListener(v -> {
            dialog.dismiss();
            BookService.this.finish();
        });
    }

    /**
     * Returns the customer's id, or an empty string when GM.getCustomer gives null or anything
     * throws; every caller treats empty as a guest. It is static, so it can be called without an
     * instance.
     */
    public static String getCustomerId(Context ctx) {
        try {
            Customer customer = GM.getCustomer(ctx);
            if (customer != null) {
                return customer.getCustomer_id();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Logs the submit event, blanks temp_facebook_id, sets the screen-from marker to BookService
     * and opens VerifyOTP with the number and prefix. The result callback is empty, so nothing on
     * this screen reacts to the verification outcome.
     */
    public void phoneLogin(String code, String mobileNumber, String countryCode) {
        updateMixPanel("LogIn Page_Submit");
        GM.save(BookService.this, "temp_facebook_id", "");
        new PreferenceUtils(BookService.this).setScreenFrom("BookService");
        Intent verifyOtpIntent = new Intent(BookService.this, VerifyOTP.class).putExtra("mobile_number", mobileNumber).putExtra("code", code);
        activityLauncher.launch(verifyOtpIntent, result -> {
        });
    }

    /**
     * Sends one named analytics event with language, platform, the GAID value and the number typed
     * in the login sheet; mobileNumberValue stays null until a valid number is entered.
     */
    private void updateMixPanel(String eventName) {
        MixpanelHelper mixpanelHelper = new MixpanelHelper();
        mixpanelHelper.update(mixpanel, eventName,
                new MixItem("s_language", InfoHelperKt.getLanguage(BookService.this)),
                new MixItem("s_platform", InfoHelperKt.getPlatform()),
                new MixItem("s_ga_id", GM.get(BookService.this, "GAID")),
                new MixItem("s_userPhoneNumber", mobileNumberValue));
    }


    /**
     * Resets account keys before login: temp_facebook_id and both branch keys are blanked,
     * customer_type set to 1 and business_profile to false. The summary, the booking and coupon
     * removal later send customer_type or branch_id.
     */
    private void initParams() {
        GM.save(BookService.this, "temp_facebook_id", "");
        GM.save(BookService.this, "customer_type", "1");
        GM.save(BookService.this, "branch_id", "");
        GM.save(BookService.this, "branch_name", "");
        GM.save(BookService.this, "business_profile", false);
    }


    /**
     * Posts BOOKING_SUMMARY with language, token, customer, address and branch, and passes the
     * success object to bookserviceResponce. With isPayment true the server's payment mode
     * replaces the current one. False keeps the user's pick, so refreshes after promo, coupon,
     * payment screen and cart changes pass false.
     */
    public void bookingSummary(boolean isPayment) {
        CustomDialog dialog = new CustomDialog(BookService.this);
        try {
            String url = Constants.bookingsummary;

            // Language comes from default shared preferences under the locale key, falling back to
            // the default_locale string.
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            final JSONObject jsonBody = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(BookService.this);
            jsonBody.put("mod", "BOOKING_SUMMARY");
            JSONObject params = new JSONObject();
            params.put("lang_type", lang_type);
            params.put("customer_token", pref.getUserToken());
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("address_id", GM.get(BookService.this, "address_id"));
            params.put("branch_id", GM.get(BookService.this, "branch_id"));
            jsonBody.put("data_arr", params);

            Log.i("BookServiceApi=== ", jsonBody.toString());

            // Each call makes a new request queue. The response is delivered on the main thread
            // after this method returns, so dialog.show below always runs before the callback's
            // dismiss.
            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonBody, response -> {
                Log.d("==BookService==", response.toString());
                dialog.dismiss();
                try {
                    // Any status other than Success leaves the screen as it was, and exceptions
                    // from a malformed body are swallowed.
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {


                        bookserviceResponce(response.optJSONObject("data").optJSONObject("success"), isPayment);

                    }
                } catch (Exception ex) {

                }

            }, error -> {
                dialog.dismiss();
                // A transport failure calls GM.showNetworkError; bookingSummary is the only
                // summary path that does so.
                GM.showNetworkError(BookService.this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // Every request in this class sends these same four headers.
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            // No retry policy is set here, so Volley's default timeout and retry apply.
            requestQueue.add(jsonRequest);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Applies a summary object to the screen and to the fields the payment and booking steps read.
     */
    private void bookserviceResponce(JSONObject booksummary_obj, boolean isPayment) {

        // Only when isPayment is set does the server's mode replace the current one. The confirm
        // button is shown and Google Pay hidden first, and GPAY flips them back through initGPAY.
        if (isPayment) {
            txt_confirm.setVisibility(View.VISIBLE);
            googlePayView.setVisibility(View.GONE);
            paymentMode = booksummary_obj.optString("payment_mode");
            cash_payment = booksummary_obj.optString("cash_payment");
            // An empty mode shows the select-method prompt; the confirm handler then asks the user
            // to choose.
            if (paymentMode.isEmpty()) {
                pay_type.setText(mContext.getResources().getString(R.string.select_payment_method));
                pay_icon.setImageResource(R.drawable.logo_small);
            } else {
                // These ifs compare against distinct names, so at most one matches; an unknown
                // name leaves the previous label and icon.
                if (paymentMode.equalsIgnoreCase("Cash")) {
                    pay_type.setText(mContext.getResources().getString(R.string.cash));
                    pay_icon.setImageResource(R.drawable.cash);
                }
                if (paymentMode.equalsIgnoreCase("KNET")) {
                    pay_type.setText(mContext.getResources().getString(R.string.knet));
                    pay_icon.setImageResource(R.drawable.knet);
                }
                if (paymentMode.equalsIgnoreCase("Card")) {
                    pay_type.setText(mContext.getResources().getString(R.string.creditordebitcard));
                    pay_icon.setImageResource(R.drawable.card);
                }
                if (paymentMode.equalsIgnoreCase("Wallet")) {
                    pay_type.setText(mContext.getResources().getString(R.string.wallet));
                    pay_icon.setImageResource(R.drawable.ic_wallet);
                }
                if (paymentMode.equalsIgnoreCase("GPAY")) {
                    pay_type.setText(mContext.getResources().getString(R.string.gpay));
                    pay_icon.setImageResource(R.drawable.google_pay);
                    initGPAY();
                }

            }

        }
        // The list is rebuilt each time. booking_type comes from the summary level, so every
        // service row gets the same one.
        bookServicesList = new ArrayList<>();
        try {
            JSONArray jsonArray_success = booksummary_obj.optJSONArray("service_detail");
            if (jsonArray_success.length() > 0) {
                for (int j = 0; j < jsonArray_success.length(); j++) {
                    JSONObject bookServiceobj = jsonArray_success.optJSONObject(j);
                    Services services = new Services();
                    services.setService_id(bookServiceobj.optString("service_id"));
                    services.setService_name(bookServiceobj.optString(getResources().getString(R.string.service_name)));
                    services.setService_icon(bookServiceobj.optString("service_icon"));
                    services.setCategory_name(bookServiceobj.optString(getString(R.string.parent_name)));
                    services.setBooking_type(booksummary_obj.optString("booking_type"));
                    services.setQuantity(bookServiceobj.optString("service_quantity"));
                    bookServicesList.add(services);
                }
            }
            // An empty service_detail leaves the previous adapter and its rows in place.
            if (bookServicesList.size() != 0) {
                BookServicesAdapter bookServicesAdapter = new BookServicesAdapter(BookService.this, bookServicesList);
                book_services.setAdapter(bookServicesAdapter);
            }

            estimated_time = booksummary_obj.optString("estimated_time");
            // walletStatus, walletPoint and totalCharges feed the payment split in
            // newTicketBookingApi.
            walletStatus = booksummary_obj.optString("cust_wallet_on");
            // due_amount stays null until the first successful summary arrives; the confirm
            // handlers refuse to go on until then.
            due_amount = booksummary_obj.optString("due_amount");
            walletPoint = booksummary_obj.optString("wallet_amount");
            totalCharges = booksummary_obj.optString("total_price").replace(" KD", "");

            // The plain total is shown first and replaced by total_price_arb when the language
            // equals GM.ar; mtotal_price always keeps the plain one.
            total_price.setText(booksummary_obj.optString("total_price"));
            mtotal_price = booksummary_obj.optString("total_price");
            service_charges = booksummary_obj.optString("service_charges");
            material_charges = booksummary_obj.optString("material_charges");
            mvoucher_deduction = booksummary_obj.optString("voucher_deduction");
            additional_charge = booksummary_obj.optString("far_city_charge");


            if (InfoHelperKt.getLanguage(this).equalsIgnoreCase(GM.ar)) {
                total_price.setText(booksummary_obj.optString("total_price_arb"));
                displayedTotalPrice = booksummary_obj.optString("total_price_arb");
            } else {
                displayedTotalPrice = booksummary_obj.optString("total_price");
            }

            // The AMC notice shows only when the cart carries a non-empty cart_amc_id.
            if (!booksummary_obj.optString("cart_amc_id").isEmpty()) {
                amcView.setVisibility(View.VISIBLE);
            } else {
                amcView.setVisibility(View.GONE);
            }


            // An empty coupon_code, or the literal text null, means no coupon is applied. The
            // label then returns to addpromo, which re-enables the promo click. Otherwise it shows
            // the code between quote marks and the server's coupon message on the next line.
            if (booksummary_obj.optString("coupon_code").equals("") || booksummary_obj.optString("coupon_code").equalsIgnoreCase("null")) {
                img_coupan.setVisibility(View.GONE);
                txt_promocode.setText(getString(R.string.addpromo));
            } else {
                img_coupan.setVisibility(View.VISIBLE);
                txt_promocode.setText("' " + booksummary_obj.optString("coupon_code") + " ' \n" + booksummary_obj.optString("coupon_msg"));
            }

            // booking_type 0 shows the book-now label. Any other value shows the later label with
            // the date, then the slot start and end in brackets, using the _arb fields when the
            // language equals GM.ar.
            if (booksummary_obj.optString("booking_type").equals("0")) {
                t_book_now_later.setText(getResources().getString(R.string.t_book_now_later));
            } else {
                if (InfoHelperKt.getLanguage(this).equalsIgnoreCase(GM.ar)) {
                    t_book_now_later.setText(getResources().getString(R.string
                            .t_book_later) + "(" + booksummary_obj.optString("booking_date_arb") + ")\n(" + booksummary_obj.optString("slot_start_arb") + " - " + booksummary_obj.optString("slot_end_arb") + ")");
                } else {
                    t_book_now_later.setText(getResources().getString(R.string.t_book_later) + "(" + booksummary_obj.optString("booking_date") + ")\n(" + booksummary_obj.optString("slot_start") + " - " + booksummary_obj.optString("slot_end") + ")");
                }
            }

            // A missing address_detail leaves everything as it was. An empty object blanks the
            // address keys and sets the add-new label, so the next address click blanks the
            // temporary keys too.
            JSONObject address_detail = booksummary_obj.optJSONObject("address_detail");
            if (address_detail != null) {
                if (address_detail.length() == 0) {
                    change_addres.setText(getString(R.string.add_address));
                    change_addres.setText(getResources().getString(R.string.add_new_address));
                    address_city.setText("");
                    address_title.setText("");
                    GM.save(BookService.this, "full_address", "");
                    GM.save(BookService.this, "address_latitude", "");
                    GM.save(BookService.this, "address_longitude", "");
                    GM.save(BookService.this, "city", "");
                    GM.save(BookService.this, "address_id", "");
                    GM.save(BookService.this, "area", "");
                    GM.save(BookService.this, "city_id", "");
                } else {
                    // A present address is written with GM.save so that newTicketBookingApi can
                    // send it and onMapReady can centre on it.
                    change_addres.setText(getResources().getString(R.string.change_address));
                    address_city.setText(address_detail.optString("city_name"));
                    address_title.setText(address_detail.optString("small_address"));
                    GM.save(BookService.this, "city_id", address_detail.optString("city_id"));
                    GM.save(BookService.this, "full_address", address_detail.optString("full_address"));
                    GM.save(BookService.this, "address_id", address_detail.optString("address_id"));
                    GM.save(BookService.this, "address_latitude", address_detail.optString("latitude"));
                    GM.save(BookService.this, "address_longitude", address_detail.optString("longitude"));

                    // An empty latitude, or the literal text null, skips the camera move;
                    // otherwise the camera pans to the point, then zooms to 14.
                    if (!GM.get(BookService.this, "address_latitude").isEmpty() && !GM.get(BookService.this, "address_latitude").equalsIgnoreCase("null")) {
                        LatLng latLng = new LatLng(Double.valueOf(GM.get(BookService.this, "address_latitude")), Double.valueOf(GM.get(BookService.this, "address_longitude")));
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                    }
                    // The city alert shows only when city_alert_status is 1 and the description is
                    // neither empty nor null, and only once per address change through
                    // fromAddressChange.
                    if (booksummary_obj.optString("city_alert_status").equals("1")) {
                        if (!booksummary_obj.optString("city_alert_desc").isEmpty() && !booksummary_obj.optString("city_alert_desc").equalsIgnoreCase("null")) {
                            if (fromAddressChange) {
                                fromAddressChange = false;
                                GM.showAlert(mContext, booksummary_obj.optString("city_alert_desc"));
                            }

                        }
                    }

                }
            }
        } catch (Exception e) {
            // A parsing error stops the update part way; fields already set keep their new values.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Routes results by request code: 908 promo, 125 card or payment page, 632 address, 636
     * payment method, then the gallery and camera codes. Codes that match none of these are
     * checked for the result codes 536, 537 and 538. After that, any RESULT_OK whose intent has a
     * resolvable data URI is treated as a picked image and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A promo from the promo screen changes the totals, so the summary reloads with the mode
        // kept. This check stands apart from the chain below, so 908 also reaches its last branch.
        if (resultCode == RESULT_OK && requestCode == 908) {
            bookingSummary(false);
        }
        if (requestCode == 125) {
            if (resultCode == RESULT_OK) {
                // A finished card entry or payment page becomes a wallet top-up of due_amount;
                // callTopUpApi then books with the charge_id value as the transaction id.
                callTopUp(Constants.wallettopup, due_amount);
            } else {
                Toast.makeText(mContext, getString(R.string.transcationfailed), Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == 632) {
            if (resultCode == RESULT_OK) {
                try {
                    change_addres.setText(getString(R.string.change_address));
                    // The summary is fetched again with isPayment true, so prices for the new city
                    // and the payment mode refresh; meanwhile the labels are filled from the city
                    // and area keys.
                    cityPricebookingsummaryApi(true);
                    address_city.setText(GM.get(mContext, "city"));
                    address_title.setText(GM.get(mContext, "area"));
                    // A missing or unparseable coordinate throws here and the empty catch skips
                    // the camera move.
                    LatLng latLng = new LatLng(Double.valueOf(GM.get(BookService.this, "address_latitude")), Double.valueOf(GM.get(BookService.this, "address_longitude")));
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 636) {
            // Reloaded whether or not a method was chosen. The false flag keeps the response from
            // overwriting the paymentMode set just below.
            bookingSummary(false);
            if (resultCode == RESULT_OK) {
                googlePayView.setVisibility(View.GONE);
                txt_confirm.setVisibility(View.VISIBLE);
                // The payment screen's choice is read from the paymentMode key; each match sets
                // the label and icon, and GPAY switches to the Google Pay button.
                paymentMode = GM.get(BookService.this, "paymentMode");
                if (paymentMode.equals("Cash")) {
                    pay_type.setText(mContext.getResources().getString(R.string.cash));
                    pay_icon.setImageResource(R.drawable.cash);
                }

                if (paymentMode.equals("KNET")) {
                    pay_type.setText(mContext.getResources().getString(R.string.knet));
                    pay_icon.setImageResource(R.drawable.knet);
                }

                if (paymentMode.equals("Card")) {
                    pay_type.setText(mContext.getResources().getString(R.string.creditordebitcard));
                    pay_icon.setImageResource(R.drawable.card);
                }

                if (paymentMode.equals("Wallet")) {
                    pay_type.setText(mContext.getResources().getString(R.string.wallet));
                    pay_icon.setImageResource(R.drawable.ic_wallet);
                }
                if (paymentMode.equals("GPAY")) {
                    pay_type.setText(mContext.getResources().getString(R.string.gpay));
                    pay_icon.setImageResource(R.drawable.google_pay);
                    initGPAY();
                }
            }
        } else if (requestCode == SELECT_FILE) {
            // Gallery picks, single or multiple, go to onSelectFromGalleryResult.
            onSelectFromGalleryResult(data);
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera wrote into fileUri; the result intent itself is not needed there.
            onCaptureImageResult(data);
        } else {

            // Result 536 carries MESSAGE: 0 means the payment failed and shows the failure alert,
            // while any other value is used as the transaction id for the booking.
            if (resultCode == 536) {
                Log.d("====536===", "===536======");
                String msg = data.getStringExtra("MESSAGE");
                Log.d("===msg====", "===" + msg);
                if (msg.equalsIgnoreCase("0")) {
                    ticketBookedAlert(getResources().getString(R.string.transcationfailed));
                } else {
                    newTicketBookingApi(msg);
                }
            }

            // Result 537 carries a payment URL, which opens in WebViewScreen; its result is only
            // logged.
            if (resultCode == 537) {
                Log.d("====537===", "===537======");
                String paymentUrl = data.getStringExtra("payment");
                Log.d("===msg====", "===" + paymentUrl);

                Intent intent = new Intent(BookService.this, WebViewScreen.class);
                intent.putExtra("url", paymentUrl);
                intent.putExtra("title", getString(R.string.payment));
                intent.putExtra("customer_id", getCustomerId(BookService.this));
                activityLauncher.launch(intent, result -> {
                    Log.d("===KNET1====", "===result==" + result.toString());
                });

            }

            // Result 538 rebuilds the activity, which runs onCreate again and reloads the summary.
            if (resultCode == 538) {
                this.recreate();
            }
        }

        // Runs after the routing above for every request code, and this is where an image picker
        // result gets uploaded. The file is decoded, compressed to PNG (the quality value does not
        // apply to PNG), Base64-encoded and sent to uploadTempImage. A result without data throws
        // and the catch prints it.
        if (resultCode == RESULT_OK) {
            try {

                selectedFilePath = FilePath.getPath(BookService.this, data.getData());
                Log.i("-in if---?check--", "Selected File Path:" + selectedFilePath);

                if (selectedFilePath != null && !selectedFilePath.equals("")) {
                    Bitmap thumbnail = BitmapFactory.decodeFile(selectedFilePath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    uploadTempImage(encodedImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the breakdown sheet from the last summary values. The local TextViews shadow fields of
     * the same names, which is why this.service_charges is used for the field's text.
     */
    private void displayPriceDetails(String price) {
        View view = getLayoutInflater().inflate(R.layout.price_details, null);
        BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetThemewhite);
        dialog.setContentView(view);
        dialog.show();
        RelativeLayout material_charges_l = view.findViewById(R.id.material_charges_l);
        RelativeLayout time_layout = view.findViewById(R.id.time_layout);
        // Price type 1 on the first selected service hides the estimated time row.
        if (ServicesList.selectedService.get(0).getService_price_type().equalsIgnoreCase("1")) {
            time_layout.setVisibility(View.GONE);
        }
        TextView total_price = view.findViewById(R.id.total_price);
        TextView voucher_deduction = view.findViewById(R.id.voucher_deduction);
        TextView material_charges = view.findViewById(R.id.material_charges);
        TextView service_charges = view.findViewById(R.id.service_charges);
        TextView time = view.findViewById(R.id.estimated_time);
        total_price.setText(price);
        voucher_deduction.setText(mvoucher_deduction);
        service_charges.setText(this.service_charges);
        time.setText(estimated_time);
        // The far-city charge is shown in the material charges row whenever it is anything other
        // than exactly 0.000 KWD, including the initial empty string.
        if (!additional_charge.equalsIgnoreCase("0.000 KWD")) {
            material_charges_l.setVisibility(View.VISIBLE);
            material_charges.setText(additional_charge);
        }

    }


    /**
     * Places the booking. It posts FRESH_BOOKING with customer, payment split, comment, uploaded
     * image ids, device details and the address keys, then shows the progress sheet. transactionid
     * is empty when nothing had to be paid first, and holds the payment reference otherwise.
     * Success saves ticket_id and ticket_number and runs confirm_order; failure turns the sheet
     * into an error with Try again.
     */
    public void newTicketBookingApi(String transactionid) {
        try {
            String url = Constants.ticketmultibooking;
            Log.d("===URL===", "===" + url);
            String device_model_name = Build.MANUFACTURER + " - " + Build.MODEL;
            final JSONObject jsonBody = new JSONObject();
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            PreferenceUtils pref = new PreferenceUtils(BookService.this);
            jsonBody.put("mod", "FRESH_BOOKING");
            JSONObject params = new JSONObject();
            params.put("lang_type", lang_type);
            params.put("transactionid", transactionid);
            params.put("customer_type", GM.get(BookService.this, "customer_type"));
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("customer_token", pref.getUserToken());
            params.put("branch_id", GM.get(BookService.this, "branch_id"));
            params.put("payment_mode", paymentMode);


            // Splits the amount across wallet, knet, card and cash as strings.
            JSONObject payment_info = new JSONObject();
            // A failure while splitting the amounts still lets the booking go ahead.
            try {
                if (paymentMode.equalsIgnoreCase("KNET")) {
                    // With the wallet on, a total above the balance uses the whole balance plus
                    // due_amount on KNET. For example, a balance of 5.000 against a total of
                    // 12.500 sends wallet 5.000 and knet equal to due_amount. A balance of 20.000
                    // covers it, so wallet is 12.500 and knet is 0.
                    if (walletStatus.equalsIgnoreCase("0")) {
                        payment_info.put("wallet", "0");
                        payment_info.put("knet", due_amount);
                    } else {
                        Float walletTotal = Float.parseFloat(walletPoint);
                        Float grandtotal = Float.parseFloat(totalCharges);
                        if (grandtotal > walletTotal) {
                            payment_info.put("wallet", walletPoint);
                            payment_info.put("knet", due_amount);
                        } else {
                            payment_info.put("wallet", totalCharges);
                            payment_info.put("knet", "0");
                        }
                    }
                    payment_info.put("card", "0");
                    payment_info.put("cash", "0");

                } else if (paymentMode.equalsIgnoreCase("Wallet")) {
                    // The whole total is charged to the wallet with the other three at 0.
                    payment_info.put("wallet", totalCharges);
                    payment_info.put("knet", "0");
                    payment_info.put("card", "0");
                    payment_info.put("cash", "0");
                } else if (paymentMode.equalsIgnoreCase("Card")) {
                    // Card follows the same split as KNET, with the remainder under card.
                    payment_info.put("knet", "0");
                    if (walletStatus.equalsIgnoreCase("0")) {
                        payment_info.put("wallet", "0");
                        payment_info.put("card", due_amount);
                    } else {
                        Float walletTotal = Float.parseFloat(walletPoint);
                        Float grandtotal = Float.parseFloat(totalCharges);
                        if (grandtotal > walletTotal) {
                            payment_info.put("wallet", walletPoint);
                            payment_info.put("card", due_amount);
                        } else {
                            payment_info.put("wallet", totalCharges);
                            payment_info.put("card", "0");
                        }
                    }

                    payment_info.put("cash", "0");
                } else if (paymentMode.equalsIgnoreCase("GPAY")) {
                    // GPAY is recorded under card with the Card split rule.
                    payment_info.put("knet", "0");
                    if (walletStatus.equalsIgnoreCase("0")) {
                        payment_info.put("wallet", "0");
                        payment_info.put("card", due_amount);
                    } else {
                        Float walletTotal = Float.parseFloat(walletPoint);
                        Float grandtotal = Float.parseFloat(totalCharges);
                        if (grandtotal > walletTotal) {
                            payment_info.put("wallet", walletPoint);
                            payment_info.put("card", due_amount);
                        } else {
                            payment_info.put("wallet", totalCharges);
                            payment_info.put("card", "0");
                        }
                    }

                    payment_info.put("cash", "0");
                } else {
                    // Cash and any other mode put the whole total under cash.
                    payment_info.put("wallet", "0");
                    payment_info.put("knet", "0");
                    payment_info.put("card", "0");
                    payment_info.put("cash", totalCharges);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("payment_info", payment_info);
            params.put("service_comment", service_comment.getText().toString());
            params.put("service_image", "");
            params.put("device_type", "Andriod");
            params.put("device_model", device_model_name);
            // This second put replaces the empty string above with the array of uploaded image
            // ids.
            params.put("service_image", service_image);
            params.put("mobile_id", Constants.getSystemId(BookService.this));

            JSONObject address_info = new JSONObject();
            // Address fields come from the keys the last summary or the address screen wrote.
            address_info.put("address_id", GM.get(BookService.this, "address_id"));
            address_info.put("address", GM.get(mContext, "full_address"));
            address_info.put("city_id", GM.get(mContext, "city_id"));
            address_info.put("country", GM.get(mContext, "country"));
            params.put("address_info", address_info);
            jsonBody.put("data_arr", params);

            Log.i("newTicketBookingApi=== ", jsonBody.toString());
            // Each booking gets its own queue; the response arrives on the main thread.
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonBody, response -> {
                Log.d("==newTicketBookingApi==", response.toString());
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        try {
                            String serviceName = "";
                            // Builds a comma-separated list of the selected service names: two
                            // services A and B first give ", A, B", and removing the leading
                            // separator leaves "A, B". Errors here are printed and the booking
                            // still completes.
                            for (int j = 0; j < ServicesList.selectedService.size(); j++) {
                                JSONObject bookServiceobj = ServicesList.selectedService.get(j).rawData;
                                serviceName = serviceName + ", " + bookServiceobj.optString("service_name");
                            }
                            serviceName = serviceName.replaceFirst(", ", "");
                            registerMixpanelEvent(serviceName, paymentMode);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            hideTicketBookingDialog();
                            // Ticket id and number are written with GM.save before confirm_order
                            // shows the result.
                            JSONObject booksummary_obj = response.optJSONObject("data").optJSONObject("success");
                            GM.save(BookService.this, "ticket_id", booksummary_obj.optString("ticket_id"));
                            GM.save(BookService.this, "ticket_number", booksummary_obj.optString("ticket_number"));
                            confirm_order(booksummary_obj.optString("ticket_id"));
                        } catch (Exception ex) {
                            titleBookingDialog.setText(getString(R.string.error));
                            messageBookingDialog.setText(ex.getMessage());
                            tryBookingAgain.setVisibility(View.VISIBLE);
                            closeBookingDialog.setVisibility(View.VISIBLE);
                            progressbarBooking.setVisibility(View.GONE);
                        }


                    } else {
                        // Both branches show the server's status message with Try again and close,
                        // and hide the spinner.
                        if (response.optString("status_message").equalsIgnoreCase("Insufficient Wallet Balance")) {
                            titleBookingDialog.setText(getString(R.string.error));
                            messageBookingDialog.setText(response.optString("status_message"));
                            tryBookingAgain.setVisibility(View.VISIBLE);
                            closeBookingDialog.setVisibility(View.VISIBLE);
                            progressbarBooking.setVisibility(View.GONE);
                        } else {
                            titleBookingDialog.setText(getString(R.string.error));
                            messageBookingDialog.setText(response.optString("status_message"));
                            tryBookingAgain.setVisibility(View.VISIBLE);
                            closeBookingDialog.setVisibility(View.VISIBLE);
                            progressbarBooking.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception ex) {
                    // A malformed success body lands here and shows the exception text in the
                    // sheet.
                    titleBookingDialog.setText(getString(R.string.error));
                    messageBookingDialog.setText(ex.getMessage());
                    tryBookingAgain.setVisibility(View.VISIBLE);
                    closeBookingDialog.setVisibility(View.VISIBLE);
                    progressbarBooking.setVisibility(View.GONE);
                }

            }, error -> {
                // On a transport error the sheet shows the message and Try again.
                titleBookingDialog.setText(getString(R.string.error));
                messageBookingDialog.setText(error.getMessage());
                tryBookingAgain.setVisibility(View.VISIBLE);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            // 60 seconds for the one attempt; with a negative retry count Volley makes no retries,
            // so a timed-out booking is not resent by itself, only by Try again.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            // Shown after queueing. The callbacks run later on the main thread, so the sheet's
            // views are assigned before any callback touches them.
            showTicketBookingDialog(transactionid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Posts REMOVE_PROMOCODE to the promo endpoint. On Success it passes the server message to
     * GM.globalToast and reloads the summary, which puts the label back to addpromo. Errors only
     * dismiss the CustomDialog.
     */
    private void removeCoupon() {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject details = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(BookService.this);
            details.put("customer_id", getCustomerId(BookService.this));
            details.put("customer_type", GM.get(BookService.this, "customer_type"));
            details.put("customer_token", pref.getUserToken());

            inputObject.put("mod", "REMOVE_PROMOCODE");
            inputObject.put("data_arr", details);
            String booking_url = Constants.applypromocode;

            Log.d("==booking_url==", "====booking_url==" + booking_url);
            Log.d("==inputObject==", "====inputObject==" + inputObject.toString());

            CustomDialog dialog = new CustomDialog(BookService.this);

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, inputObject, response -> {
                Log.d("PromocodeCheck", response.toString());
                Log.d("==response==", "====response==" + response.toString());
                dialog.dismiss();
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        GM.globalToast(BookService.this, response.optJSONObject("data").optString("success"));
                        bookingSummary(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                VolleyLog.e("Error: ", error.getMessage());
                dialog.dismiss();

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            // 30 seconds per attempt, and the negative retry count means one timeout ends the
            // request.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsonRequest);
            dialog.show();
        } catch (Exception ex1) {
            Toast.makeText(this, "Error" + ex1.getMessage(), Toast.LENGTH_SHORT).show();
            ex1.printStackTrace();

        }
    }

    /**
     * Final alert for both success and failure messages. Its OK button starts Dashboard with flags
     * that clear the whole task, removing this screen and any below it. Inflation or show errors
     * are printed and swallowed.
     */
    private void ticketBookedAlert(String msg) {
        try {
            View dialogView = View.inflate(BookService.this, R.layout.dialog_alert_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(BookService.this);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            TextView errmessage = dialogView.findViewById(R.id.message);
            errmessage.setText(msg);
            dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent main = new Intent(BookService.this, Dashboard.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(main);
                    alertDialog.dismiss();
                }
            });
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }


    /**
     * Posts PAYMENT_METHODS with the current mode and opens the returned success URL through
     * openKNETActivityForResult; failures only close the dialog.
     */
    public void clickPaymentMethod() {
        CustomDialog dialog = new CustomDialog(BookService.this);
        try {
            String booking_url = Constants.paymentmethods;
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "PAYMENT_METHODS");
            JSONObject params = new JSONObject();
            params.put("customer_token", pref.getUserToken());
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("payment_mode", paymentMode);
            params.put("lang_type", lang_type);
            jsonBody.put("data_arr", params);

            Log.i("clickPaymentMethod== ", jsonBody.toString());
            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                Log.d("=clickPaymentMethod==", response.toString());
                dialog.dismiss();
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {

                        JSONObject data = response.optJSONObject("data");
                        openKNETActivityForResult(data.optString("success"));
                    }
                } catch (Exception ignored) {
                }

            }, error -> {
                dialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a payment URL in WebViewScreen with a title and the customer id; the result callback
     * only logs.
     */
    public void openKNETActivityForResult(String url) {
        Intent intent = new Intent(BookService.this, WebViewScreen.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.payment));
        intent.putExtra("customer_id", getCustomerId(BookService.this));
        activityLauncher.launch(intent, result -> {
            result.getData();
            Log.d("===KNET1====", "===result==" + result.toString());
        });
    }

    /**
     * Opens the card screen with the total as displayed, text and suffix included, as
     * charges_value; the result callback only logs, and a failure to start is swallowed.
     */
    public void openCreditCardActivityForResult() {
        try {
            Intent in = new Intent(BookService.this, AddCreditCardActivity.class);
            in.putExtra("charges_value", total_price.getText().toString());
            in.putExtra("title", "BookService");
            activityLauncher.launch(in, result -> {
                result.getData();
                Log.d("===CreditCard====", "===result==");
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Fetches the map again, enables the my-location layer when a location permission is held, and
     * moves the camera to the last known device location at zoom 14.
     */
    private void showlocationonmap() {
        mapView.getMapAsync(mMap -> {
            this.mMap = mMap;
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.mMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Without fine or coarse permission nothing more happens; setMyLocationEnabled throws
            // a SecurityException without one.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.mMap.setMyLocationEnabled(true);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                checkLocationPermission();
            }
            if (this.mMap != null) {

                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                try {
                    mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Location mLastKnownLocation = task.getResult();
                            if (mLastKnownLocation != null) {
                                LatLng latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                this.mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));

                                if (this.mMap != null) {
                                    showlocationonmap();
                                }
                            }
                        } else {
                            Toast.makeText(BookService.this, "Unable to get current location", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (SecurityException e) {
                    Toast.makeText(this, "+SecurityException", Toast.LENGTH_SHORT).show();
                }
            }


        });
    }


    /**
     * Asks for fine location with request code 1.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    private void requestLocationPermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * Requests fine location with code 99 only when it is not granted. Both the rationale branch
     * and the plain branch make the same request, and no rationale text is shown.
     */
    private void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationPermission();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MY_PERMISSIONS_REQUEST_LOCATION is handled; a denial or a cancelled request shows a
        // toast and a grant needs no further step here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /**
     * Stores the map and returns early without location permission, so the camera stays where it
     * is. With permission, a saved address position wins; if address_latitude is empty or the text
     * null, the camera goes to the last known device location instead, at zoom 14 in both cases.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkLocationPermission();
        }
        if (GM.get(BookService.this, "address_latitude").isEmpty() || GM.get(BookService.this, "address_latitude").equalsIgnoreCase("null")) {
            if (mMap != null) {
                mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                try {
                    // getLastLocation can succeed with a null location; the camera then stays
                    // where it is.
                    mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Location mLastKnownLocation = task.getResult();
                            if (mLastKnownLocation != null) {
                                LatLng latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                            }
                        } else {
                            Toast.makeText(BookService.this, "Unable to get current location", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (SecurityException e) {
                    Toast.makeText(this, "+SecurityException", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Both saved strings are parsed with Double.valueOf; the keys come from the summary's
            // address_detail or the address screen.
            LatLng latLng = new LatLng(Double.valueOf(GM.get(BookService.this, "address_latitude")), Double.valueOf(GM.get(BookService.this, "address_longitude")));
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
        }

    }


    /**
     * Sends the same BOOKING_SUMMARY request as bookingSummary and is used after an address
     * change. Unlike bookingSummary, a transport error only closes the dialog, and one 30-second
     * attempt is set.
     */
    private void cityPricebookingsummaryApi(boolean isPayment) {
        CustomDialog dialog = new CustomDialog(BookService.this);
        try {
            String url = Constants.bookingsummary;

            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            final JSONObject jsonBody = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(BookService.this);
            jsonBody.put("mod", "BOOKING_SUMMARY");
            JSONObject params = new JSONObject();
            params.put("lang_type", lang_type);
            params.put("customer_token", pref.getUserToken());
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("branch_id", GM.get(BookService.this, "branch_id"));
            params.put("lang_type", lang_type);
            params.put("address_id", GM.get(BookService.this, "address_id"));
            jsonBody.put("data_arr", params);

            Log.i("cityPricebookingApi=== ", jsonBody.toString());

            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonBody, response -> {
                Log.d("==cityPricebooking==", response.toString());
                dialog.dismiss();
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {

                        bookserviceResponce(response.optJSONObject("data").optJSONObject("success"), isPayment);
                    }
                } catch (Exception ex) {
                }

            }, error -> {
                dialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Offers camera, gallery or cancel by comparing the tapped label with the resource strings;
     * userChoosenTask records which one was picked.
     */
    private void selectImage() {
        final CharSequence[] items = {getResources().getString(R.string.takefromcamera), getResources().getString(R.string.choosefromgallery), getResources().getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.selectanaction));
        builder.setItems(items, (dialog, item) -> {
            boolean result = Utility.checkPermission(BookService.this);
            if (items[item].equals(getResources().getString(R.string.takefromcamera))) {
                userChoosenTask = getResources().getString(R.string.takefromcamera);
                cameraIntent();
            } else if (items[item].equals(getResources().getString(R.string.choosefromgallery))) {
                userChoosenTask = getResources().getString(R.string.choosefromgallery);
                galleryIntent();
            } else if (items[item].equals(getResources().getString(R.string.cancel))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Lets the user pick one or more images under SELECT_FILE; several picks arrive as ClipData
     * and a single pick as the data URI.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Inserts an empty MediaStore entry first and passes its URI as EXTRA_OUTPUT, so the camera
     * writes the full image there; fileUri is what onCaptureImageResult reads.
     */
    private void cameraIntent() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Resolves fileUri to a path and adds it when fewer than three photos are held; a fourth
     * capture is dropped but the grid still gets a fresh adapter.
     */
    private void onCaptureImageResult(Intent data) {
        Log.d("--------------", String.valueOf(fileUri));
        try {
            String path = getRealPathFromURI(fileUri);
            File file = new File(path);
            if (photolist.size() < 3) {
                photolist.add(file);
                mArrayUri.add(fileUri);
                img_1 = file;
            }
            Log.d("------------222--", path);

            gv1.setAdapter(new FileAdapter(this, mArrayUri));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles single and multiple picks; a null intent, as from a cancelled picker, returns at
     * once.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (null == data) return;
        try {


            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            imagesEncodedList = new ArrayList<String>();

            if (data.getData() != null) {
                Uri mImageUri = data.getData();
                // The DATA column sets imageEncoded; the file added to the lists comes from
                // FilePath.getPath.
                Cursor cursor = getContentResolver().query(mImageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imageEncoded = cursor.getString(columnIndex);
                cursor.close();

                selectedFilePath = FilePath.getPath(BookService.this, mImageUri);
                Log.i("-in if---?check--", "Selected File Path:" + selectedFilePath);

                if (selectedFilePath != null && !selectedFilePath.equals("")) {
                    Bitmap thumbnail = BitmapFactory.decodeFile(selectedFilePath);
                    File file = new File(selectedFilePath);
                    // A single pick is added only while fewer than three photos are held.
                    if (photolist.size() < 3) {
                        img_1 = file;
                        mArrayUri.add(mImageUri);
                        photolist.add(file);

                    }
                    gv1.setAdapter(new FileAdapter(this, mArrayUri));
                } else {
                    Toast.makeText(BookService.this,
                            "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                }

            } else if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                // A multiple pick is taken only if all of it fits. With one photo held, a pick of
                // two is added, but a pick of three would make four and the whole selection is
                // skipped without a message.
                if (photolist.size() + mClipData.getItemCount() <= 3) {
                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        selectedFilePath = FilePath.getPath(BookService.this, uri);
                        Log.i("-in  else---?--", "Selected File Path:" + selectedFilePath);
                        // An item whose path cannot be resolved shows a toast and is left out
                        // while the rest go on.
                        if (selectedFilePath != null && !selectedFilePath.equals("")) {
                            Bitmap thumbnail = BitmapFactory.decodeFile(selectedFilePath);
                            File file = new File(selectedFilePath);

                            if (photolist.size() < 3) {
                                img_1 = file;
                                mArrayUri.add(uri);
                                photolist.add(file);

                            }
                            gv1.setAdapter(new FileAdapter(this, mArrayUri));

                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            imageEncoded = cursor.getString(columnIndex);
                            imagesEncodedList.add(imageEncoded);
                            cursor.close();
                        } else {
                            Toast.makeText(BookService.this,
                                    "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                        }


                    }
                }
                Log.v("LOG_TAG", "Selected Images" + mArrayUri.size());
            }
        } catch (Exception e) {
            // Any failure, such as a null cursor, ends the whole pick with a generic toast.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the DATA column of the first row for the URI through managedQuery, which ties the
     * cursor to the activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);

    }

    /**
     * Returns true only if every listed permission is granted; a null context or array, or an
     * empty list, also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    // Polls the ticket status every 2 seconds and rotates the waiting message.
    private void startStatusChecker(final String id) {
        // The Handler binds to the calling thread's looper, and each Timer tick, which runs on the
        // timer's own thread, posts its network and view work back to that thread.
        handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    try {
                        counter++;
                        String url = Constants.API_DOMAIN + "ticket-detail";
                        statusCheck(url, id);

                        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);

                        anim.setDuration(200);

                        anim.setRepeatCount(0);

                        anim.setRepeatMode(Animation.RESTART);

                        // The first tick runs at once, so counter reaches 10 after 18 seconds and
                        // 40 after 78; the last message then stays while polling goes on.
                        if (counter == 10) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.it_wont_take_too_much_time));
                        }
                        if (counter == 14) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.connecting_to_service_provider));
                        }
                        if (counter == 20) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.for_you_we_are_working_hard));
                        }
                        if (counter == 22) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.connecting_to_service_provider));
                        }
                        if (counter == 30) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.it_wont_take_too_much_time));
                        }
                        if (counter == 35) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.connecting_to_service_provider));
                        }
                        if (counter == 40) {
                            message.startAnimation(anim);
                            message.setText(getString(R.string.for_you_we_are_working_hard));
                        }
                    } catch (Exception error) {
                    }
                });
            }
        };

        // The first tick comes without delay, then one every 2000 ms until handleStatusCheckData
        // cancels the timer.
        timer.schedule(doAsynchronousTask, 0, 2000);
    }


    /**
     * Posts TICKET_DETAIL for one ticket on each tick. Errors are ignored, so the next tick simply
     * asks again.
     */
    private void statusCheck(String url, String ticket_id) {
        try {
            JSONObject object = new JSONObject();
            JSONObject ticket = new JSONObject();
            ticket.put("ticket_id", ticket_id);
            object.put("data_arr", ticket);
            object.put("mod", "TICKET_DETAIL");
            RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                    response -> {
                        Log.d("respoceticket=", response.toString());
                        handleStatusCheckData(response.toString());

                    }, error -> {
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads ticket_info.status from the first success entry. A status of 2 ends polling with the
     * success alert, 9 ends it with the failure alert, and any other value keeps polling.
     * Malformed bodies are ignored.
     */
    private void handleStatusCheckData(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.optString("status_message").equalsIgnoreCase("success")) {
                JSONObject data = jsonObj.optJSONObject("data");
                JSONArray success = data.optJSONArray("success");
                JSONObject success_data = success.optJSONObject(0);
                JSONObject ticket_info = success_data.optJSONObject("ticket_info");
                String status = ticket_info.optString("status");

                if (status.equalsIgnoreCase("2")) {
                    timer.cancel();
                    ticketBookedAlert(getResources().getString(R.string.bookedservicesuccessfully));
                } else if (status.equalsIgnoreCase("9")) {
                    timer.cancel();

                    ticketBookedAlert(getResources().getString(R.string.transcationfailed));
                }

            }
        } catch (Exception exe) {
        }
    }


    /**
     * Shows the popup_13 HTML text and opens the payment URL only on OK; cancel just closes the
     * dialog.
     */
    private void knetTopUpAlert(String url) {
        View dialogView = View.inflate(BookService.this, R.layout.order_dialog_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(BookService.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        TextView errmessage = dialogView.findViewById(R.id.message);
        errmessage.setText(Html.fromHtml(getResources().getString(R.string.popup_13)));
        dialogView.findViewById(R.id.ok).setOnClickListener(view -> {
            openKNETActivityForResult(url);
            alertDialog.dismiss();

        });

        dialogView.findViewById(R.id.cancel).setOnClickListener(view -> alertDialog.dismiss());
    }

    /**
     * Posts one Base64 image as TEMP_IMAGE_UPLOAD under a random file name. Status 200 returns an
     * image_id, which goes into service_image for the booking, and a full_path URL, which goes
     * into the grid. Other statuses show the server message in a toast.
     */
    private void uploadTempImage(String encodedImage) {
        try {
            CustomDialog dialog = new CustomDialog(BookService.this);
            JSONObject inputObject = new JSONObject();
            inputObject.put("image_type", "ticket_image");
            // A random UUID keeps file names from repeating across uploads.
            inputObject.put("file_name", "ticket_image_fresh_booking_" + UUID.randomUUID() + ".jpg");
            inputObject.put("file_data", encodedImage);
            inputObject.put("mod", "TEMP_IMAGE_UPLOAD");

            RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_DOMAIN + "master-image-upload", inputObject,
                    response -> {
                        dialog.dismiss();
                        if (response.optString("status").equalsIgnoreCase("200")) {
                            String image_id = response.optJSONObject("data").optJSONObject("success").optString("image_id");
                            String full_path = response.optJSONObject("data").optJSONObject("success").optString("full_path");
                            Uri uri = Uri.parse(full_path);
                            mArrayUri.add(uri);
                            service_image.put(image_id);
                            // fileAdapter wraps mArrayUri, so notifying it shows the new URL.
                            fileAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(mContext, response.optString("status_message"), Toast.LENGTH_SHORT).show();
                        }

                    }, error -> {
                dialog.dismiss();
                error.printStackTrace();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            // 60 seconds for the one attempt, since the body carries a whole image.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens the now-or-later sheet using the first selected service's booking_type and
     * overload_days, collects a date and slot, and sends the cart through addToCart. One-element
     * arrays let the lambdas change the time slot list, date and type, because Java lets lambdas
     * capture only effectively final locals.
     */
    private void bookService() {
        String booking_type = ServicesList.selectedService.get(0).rawData.optString("booking_type");
        String overload_days = ServicesList.selectedService.get(0).rawData.optString("overload_days");
        final ArrayList<TimeSlot>[] timeSlots = new ArrayList[]{new ArrayList<>()};
        TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(BookService.this, timeSlots[0]);
        final String[] date = {""};
        final String[] chosen_booking_type = {"0"};

        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.booknowlater, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(BookService.this, R.style.BottomSheetThemewhite);
        dialog.setContentView(bottomSheetLayout);
        dialog.show();
        // The static slot fields are blanked so a slot from an earlier sheet cannot be sent.
        slot_start = "";
        slot_end = "";
        HorizontalPicker horizontalPicker = dialog.findViewById(R.id.datePicker);
        RecyclerView recyclerView = dialog.findViewById(R.id.timeRecyclerView);
        RelativeLayout close = dialog.findViewById(R.id.close_dialog);
        TextView txt_continue = dialog.findViewById(R.id.txt_continoue);
        TextView book_now = dialog.findViewById(R.id.book_now);
        TextView book_later = dialog.findViewById(R.id.book_later);
        LinearLayout book_nowlayout = dialog.findViewById(R.id.book_nowlayout);
        LinearLayout book_laterlayout = dialog.findViewById(R.id.book_laterlayout);
        close.setOnClickListener(v -> dialog.dismiss());
        // A touch on close dismisses at once and returns false, so the click listener still gets
        // the event.
        close.setOnTouchListener((v, event) -> {
            dialog.dismiss();
            return false;
        });
        // Book now blanks the date and slot, so the cart goes in as type 0 with empty schedule
        // values.
        book_now.setOnClickListener(view -> {
            chosen_booking_type[0] = "0";
            date[0] = "";
            slot_start = "";
            slot_end = "";
            book_laterlayout.setVisibility(View.GONE);
            book_nowlayout.setVisibility(View.VISIBLE);
            book_now.setTextColor(getResources().getColor(R.color.appcolor));
            book_later.setTextColor(getResources().getColor(R.color.gray));
            book_now.setBackgroundResource(R.drawable.buttonshape_white);
            book_later.setBackgroundResource(0);
        });

        book_later.setOnClickListener(view -> {
            chosen_booking_type[0] = "1";
            book_laterlayout.setVisibility(View.VISIBLE);
            book_nowlayout.setVisibility(View.GONE);
            book_later.setBackgroundResource(R.drawable.buttonshape_white);
            book_now.setBackgroundResource(0);
            book_now.setTextColor(getResources().getColor(R.color.gray));
            book_later.setTextColor(getResources().getColor(R.color.appcolor));

            // The picker listener is set again on every Book later tap. Each date pick blanks
            // date[0] first, saves new_ticket_date as yyyy-MM-dd and loads that day's slots.
            horizontalPicker.setListener(dateSelected -> {
                        date[0] = "";
                        // A slot picked on the previous date does not carry over to this one.
                        slot_start = "";
                        slot_end = "";
                        Log.d("===dateSelected==","==="+String.valueOf(dateSelected));
                        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Log.d("===selectedDate=====","selectedDate=========="+dateFormat.format(dateSelected.toDate()));
                        GM.save(BookService.this, "new_ticket_date", dateFormat.format(dateSelected.toDate()));
                        date[0] = dateFormat.format(dateSelected.toDate());
                        getTimeSlots(dateFormat.format(dateSelected.toDate()), timeSlots[0], timeSlotAdapter, recyclerView);
                    })
                    .setDays(120)

                    .setOffset(-Integer.parseInt(overload_days))

                    .setDateSelectedColor(Color.GREEN)
                    .setDateSelectedTextColor(Color.WHITE)
                    .setMonthAndYearTextColor(Color.DKGRAY)
                    .setDateSelectedColor(getResources().getColor(R.color.app_green))
                    .setTodayDateBackgroundColor(getResources().getColor(R.color.white))
                    .setDateSelectedTextColor(getResources().getColor(R.color.app_green))
                    .setTodayButtonTextColor(getResources().getColor(R.color.colorPrimary))

                    .setUnselectedDayTextColor(Color.DKGRAY)
                    .setDayOfWeekTextColor(Color.DKGRAY)
                    .setUnselectedDayTextColor(getResources().getColor(R.color.primaryTextColor))

                    .showTodayButton(false)
                    .init();
            horizontalPicker.setBackgroundColor(Color.WHITE);
            // Starts the picker at the current date and time.
            horizontalPicker.setDate(new DateTime());
            recyclerView.setLayoutManager(new LinearLayoutManager(BookService.this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(timeSlotAdapter);


        });
        // booking_type 1 shows both options. With overload_days above 0 the sheet opens on Book
        // later, and Book now only toasts fully_booked. Type 2 shows only now, and any other value
        // shows only later, opened at once.
        if (booking_type.equalsIgnoreCase("1")) {
            book_now.setVisibility(View.VISIBLE);
            book_later.setVisibility(View.VISIBLE);
            if (Integer.parseInt(overload_days) > 0) {
                book_later.callOnClick();
                book_now.setOnClickListener(v -> Toast.makeText(mContext, getString(R.string.fully_booked), Toast.LENGTH_SHORT).show());
            }
        } else if (booking_type.equalsIgnoreCase("2")) {
            book_now.setVisibility(View.VISIBLE);
            book_later.setVisibility(View.GONE);
        } else {
            book_now.setVisibility(View.GONE);
            book_later.setVisibility(View.VISIBLE);
            book_later.callOnClick();

        }

        // A guest is sent to the login sheet and this sheet closes. A later booking needs both
        // slot ends: picking a date without tapping a slot shows please_select_time_slot and keeps
        // the sheet open.
        txt_continue.setOnClickListener(v -> {
            Log.d("====1===", "====1===" + new PreferenceUtils(BookService.this).getUserToken());
            if (getCustomerId(BookService.this).isEmpty()) {
                initParams();
                loginDialog();
                dialog.dismiss();
            } else {
                if (chosen_booking_type[0].equalsIgnoreCase("1")) {
                    if (!slot_start.isEmpty() && !slot_end.isEmpty()) {
                        addToCart(ServicesList.selectedService, date[0], chosen_booking_type[0], slot_start, slot_end);

                        dialog.dismiss();

                    } else {
                        Toast.makeText(mContext, getString(R.string.please_select_time_slot), Toast.LENGTH_LONG).show();
                    }

                } else {
                    addToCart(ServicesList.selectedService, date[0], chosen_booking_type[0], slot_start, slot_end);
                    dialog.dismiss();
                }
            }

        });
    }




    /**
     * Posts TIME_SLOT for one date and passes the body to handleResponse, which sets a new adapter
     * on the recycler. Errors only close the dialog.
     */
    public void getTimeSlots(String date_value, ArrayList<TimeSlot> timeSlots, TimeSlotAdapter timeSlotAdapter, RecyclerView recyclerView) {
        String lang = PreferenceManager.getDefaultSharedPreferences(BookService.this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
        CustomDialog dialog = new CustomDialog(BookService.this);
        try {

            String booking_url = Constants.getTimeSlots;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "TIME_SLOT");
            JSONObject params = new JSONObject();
            params.put("lang_type", lang);
            params.put("date_value", date_value);
            jsonBody.put("data_arr", params);

            Log.i("getTimeSlots====== ", jsonBody.toString());
            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                Log.d("====getTimeSlots==", response.toString());
                dialog.dismiss();
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        JSONObject data = response.optJSONObject("data");
                        data.optJSONObject("success");
                        handleResponse(response.toString(), timeSlots, timeSlotAdapter, recyclerView, 0);
                    }
                } catch (Exception ignored) {
                }
            }, error -> {
                dialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds TimeSlot rows from the success array's start_time and end_time, each keeping its raw
     * object. A missing array throws and is ignored, leaving the previous adapter.
     */
    private void handleResponse(String response, ArrayList<TimeSlot> timeSlots, TimeSlotAdapter timeSlotAdapter, RecyclerView recyclerView, int serviceLocaltion) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("success");
            Log.d("timeslots====", "==handleResponse===" + response.toString());

            // A fresh list is built, so the caller's list and its adapter are left as they were.
            // The list is shown even when empty, so a day with no slots clears the previous day's.
            timeSlots = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.optJSONObject(i);
                TimeSlot timeSlot = new TimeSlot();
                timeSlot.setTimeFrom(data.optString("start_time"));
                timeSlot.setTimeTo(data.optString("end_time"));
                timeSlot.setRawData(data);
                timeSlots.add(timeSlot);
            }


            TimeSlotAdapter mAdapter = new TimeSlotAdapter(BookService.this, timeSlots);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        } catch (Exception ignore) {

        }
    }

    /**
     * Price types 1 and 2 both use min_visit_charge; anything else, including an empty value, uses
     * per_hour_charge.
     */
    private String getPriceKey(String priceType) {
        if (priceType.equalsIgnoreCase("1")) {
            return "min_visit_charge";
        }
        if (priceType.equalsIgnoreCase("2")) {
            return "min_visit_charge";
        }
        return "per_hour_charge";
    }

    /**
     * Posts ADD_TO_CART to service-city-price with each service's unit price, line price,
     * quantity, id and offer, plus the chosen schedule. Success reloads the summary with isPayment
     * false, so the chosen payment method stays.
     */
    private void callAddToCartApi(ArrayList<ServiceBook> serviceList, String booking_date, String booking_type, String slot_start, String slot_end) {
        try {
            CustomDialog dialog = new CustomDialog(BookService.this);
            String url = Constants.API_DOMAIN + "service-city-price";
            Log.d("====url===", "====add==" + url);

            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            final JSONObject jsonBody = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(BookService.this);
            jsonBody.put("mod", "ADD_TO_CART");
            JSONObject params = new JSONObject();
            JSONArray serviceArr = new JSONArray();

            params.put("lang_type", lang_type);
            params.put("customer_token", pref.getUserToken());
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("branch_id", GM.get(BookService.this, "branch_id"));
            String price;
            for (int i = 0; i < serviceList.size(); i++) {
                JSONObject service = new JSONObject();
                price = serviceList.get(i).getRawData().optString(getPriceKey(serviceList.get(i).getRawData().optString("service_price_type")));
                // Line price is unit price times quantity: 4.500 with qty 3 gives 13.5, sent as
                // the string 13.5. A price or quantity that does not parse ends the whole request
                // in the outer catch.
                float final_price = Float.parseFloat(price) * Integer.parseInt(serviceList.get(i).getService_Qty());
                service.put("item_price", price);
                service.put("price", String.valueOf(final_price));
                service.put("qty", serviceList.get(i).getService_Qty());
                service.put("service_id", serviceList.get(i).getService_id());
                service.put("offer_id", serviceList.get(i).getRawData().optString("offer_id"));
                serviceArr.put(service);
            }
            params.put("service_list", serviceArr);
            params.put("booking_type", booking_type);
            params.put("booking_date", booking_date);
            params.put("slot_start", slot_start);
            params.put("slot_end", slot_end);
            jsonBody.put("data_arr", params);

            Log.i("addtoCartApi=== ", jsonBody.toString());

            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, jsonBody, response -> {
                Log.d("==addtoCartResponce==", response.toString());
                dialog.dismiss();
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        JSONObject data = response.optJSONObject("data");
                        bookingSummary(false);

                    }
                } catch (Exception ignored) {
                }

            }, error -> {
                dialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * For a later booking the cart is sent only when both slot ends are set, otherwise the user is
     * told to pick a slot; a now booking goes through with whatever date and slot values it got.
     */
    public void addToCart(ArrayList<ServiceBook> serviceList, String booking_date, String booking_type, String slot_start, String slot_end) {

        try {
            if (booking_type.equalsIgnoreCase("1")) {
                if (!slot_start.isEmpty() && !slot_end.isEmpty()) {
                    callAddToCartApi(serviceList, booking_date, booking_type, slot_start, slot_end);
                } else {
                    GM.showAlert(this, getString(R.string.please_select_time_slot));
                }

            } else {
                callAddToCartApi(serviceList, booking_date, booking_type, slot_start, slot_end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Saves the amount as amount_to_recharge, posts RECHARGE_LINK for it and opens the returned
     * URL in WebViewScreen with request 125, whose RESULT_OK tops up and books. charge_id is
     * blanked before the page opens, so a value left from an earlier payment is not reused.
     */
    public void createRechargeLink(String payment_mode, String amount) {
        GM.save(this, "amount_to_recharge", amount);
        CustomDialog dialog = new CustomDialog(BookService.this);
        try {
            String booking_url = Constants.wallettopup;
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "RECHARGE_LINK");
            JSONObject params = new JSONObject();
            params.put("customer_token", pref.getUserToken());
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("amount", amount);
            params.put("payment_mode", payment_mode);
            params.put("pay_desc", "Booking Amount");
            params.put("lang_type", lang_type);
            jsonBody.put("data_arr", params);

            Log.i("clickwallettopup== ", jsonBody.toString());
            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                Log.d("=clickwallettopup==", response.toString());
                dialog.dismiss();
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        GM.save(BookService.this, "charge_id", "");
                        JSONObject data = response.optJSONObject("data");
                        String url = data.optString("success");
                        Intent intent = new Intent(BookService.this, WebViewScreen.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", getString(R.string.payment));
                        intent.putExtra("customer_id", getCustomerId(BookService.this));
                        startActivityForResult(intent, 125);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> {
                dialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a WALLET_TOPUP for the amount, with the charge_id value as the transaction id, the
     * customer as the one adding it and the current payment mode. It saves the amount as
     * amount_pending, then sends the request.
     */
    private void callTopUp(String url, String amount) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject details = new JSONObject();
            details.put("customer_id", getCustomerId(BookService.this));
            details.put("transaction_id", GM.get(BookService.this, "charge_id"));
            details.put("added_by", getCustomerId(BookService.this));
            details.put("added_type", "Customer");
            details.put("amount", amount);
            details.put("payment_mode", paymentMode);
            GM.save(this, "amount_pending", amount);

            inputObject.put("mod", "WALLET_TOPUP");
            inputObject.put("data_arr", details);
            callTopUpApi(url, inputObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the processing sheet, then posts the top-up. On success the booking goes out with
     * charge_id as its transaction id before charge_id and total_amount_to_top_up are blanked;
     * blanking first would book with an empty id.
     */
    private void callTopUpApi(String url, JSONObject inputObject) {
        showPaymentProcessing(url, inputObject);
        RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, inputObject, response -> {
            try {
                if (response.optString("status_message").equalsIgnoreCase("success")) {
                    hidePaymentProcessing();

                    newTicketBookingApi(GM.get(BookService.this, "charge_id"));
                    GM.save(BookService.this, "charge_id", "");
                    GM.save(BookService.this, "total_amount_to_top_up", "");
                } else {
                    // Failures turn the processing sheet into an error with Try again, which
                    // dismisses it and reposts the same top-up.
                    title.setText(getString(R.string.error));
                    messageDialog.setText(response.optString("status_message"));
                    tryAgain.setVisibility(View.VISIBLE);
                    closePaymentDialog.setVisibility(View.VISIBLE);
                    progressbarPayment.setVisibility(View.GONE);
                }
            } catch (Exception exe) {
                exe.printStackTrace();
                title.setText(getString(R.string.error));
                messageDialog.setText(exe.getMessage());
                tryAgain.setVisibility(View.VISIBLE);
                closePaymentDialog.setVisibility(View.VISIBLE);
                progressbarPayment.setVisibility(View.GONE);
            }

        }, error -> {
            title.setText(getString(R.string.error));
            messageDialog.setText(error.getMessage());
            tryAgain.setVisibility(View.VISIBLE);
            closePaymentDialog.setVisibility(View.VISIBLE);
            progressbarPayment.setVisibility(View.GONE);
            VolleyLog.e("Error: ", error.getMessage());
            error.printStackTrace();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                params.put("calling_app", "SrvMeCustomer");
                params.put("calling_source", "Android");
                params.put("app_version", "2.4.7");
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    /**
     * The sheet cannot be cancelled, so the user waits for the top-up. url and inputObject are
     * kept for Try again, and the views go into fields for callTopUpApi's callbacks.
     */
    private void showPaymentProcessing(String url, JSONObject inputObject) {
        try {
            View processingView = getLayoutInflater().inflate(R.layout.payment_processing, null);
            paymentDialog = new BottomSheetDialog(mContext, R.style.BottomSheetThemewhite);
            paymentDialog.setCancelable(false);
            paymentDialog.setContentView(processingView);
            paymentDialog.show();
            title = paymentDialog.findViewById(R.id.title);
            messageDialog = paymentDialog.findViewById(R.id.messageDialog);
            tryAgain = paymentDialog.findViewById(R.id.tryAgain);
            progressbarPayment = paymentDialog.findViewById(R.id.progressbar);
            closePaymentDialog = paymentDialog.findViewById(R.id.close_dialog);
            title.setText(getString(R.string.onemoment));
            messageDialog.setText(getString(R.string.processing_payment));
            tryAgain.setVisibility(View.GONE);
            closePaymentDialog.setVisibility(View.GONE);
            progressbarPayment.setVisibility(View.VISIBLE);
            tryAgain.setOnClickListener(v -> {
                paymentDialog.dismiss();
                callTopUpApi(url, inputObject);
            });

            closePaymentDialog.setOnClickListener(v -> paymentDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hidePaymentProcessing() {
        // Does nothing when the sheet was never created or is already closed.
        if (paymentDialog != null) {
            if (paymentDialog.isShowing()) {
                paymentDialog.dismiss();
            }
        }
    }

    /**
     * Builds the booking progress sheet, which cannot be cancelled, and keeps its views in fields
     * for newTicketBookingApi's callbacks. Close and Try again stay hidden until an error.
     */
    private void showTicketBookingDialog(String transactionid) {
        try {
            View processingView = getLayoutInflater().inflate(R.layout.booking_processing, null);
            ticketBookingDialog = new BottomSheetDialog(mContext, R.style.BottomSheetThemewhite);
            ticketBookingDialog.setCancelable(false);
            ticketBookingDialog.setContentView(processingView);
            ticketBookingDialog.show();
            titleBookingDialog = ticketBookingDialog.findViewById(R.id.titleBookingDialog);
            messageBookingDialog = ticketBookingDialog.findViewById(R.id.messageBookingDialog);
            tryBookingAgain = ticketBookingDialog.findViewById(R.id.tryBookingAgain);
            progressbarBooking = ticketBookingDialog.findViewById(R.id.progressbar);
            closeBookingDialog = ticketBookingDialog.findViewById(R.id.close_dialog);
            titleBookingDialog.setText(getString(R.string.onemoment));
            messageBookingDialog.setText(getString(R.string.booking_request));
            tryBookingAgain.setVisibility(View.GONE);
            closeBookingDialog.setVisibility(View.GONE);
            progressbarBooking.setVisibility(View.VISIBLE);
            closeBookingDialog.setOnClickListener(v -> ticketBookingDialog.dismiss());
            // Retrying resends the transaction id this booking was sent with, so a payment already
            // taken is attached to the retried booking and not charged again, even though
            // "charge_id" is cleared once the top-up has gone through.
            tryBookingAgain.setOnClickListener(v -> {
                ticketBookingDialog.dismiss();
                newTicketBookingApi(transactionid);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideTicketBookingDialog() {
        // Does nothing when no booking sheet exists or it is already closed.
        if (ticketBookingDialog != null) {
            if (ticketBookingDialog.isShowing()) {
                ticketBookingDialog.dismiss();
            }
        }
    }

    /**
     * Sends the Service Booked event with the guest customer's email and mobile. Any exception is
     * printed and swallowed, so analytics never stops the confirmation.
     */
    private void registerMixpanelEvent(String serviceName, String paymentMode) {
        try {

            MixpanelHelper mixpanelHelper = new MixpanelHelper();
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, "MIXPANEL_TOKEN_PLACEHOLDER");

            mixpanelHelper.update(mixpanelAPI, "Service Booked",
                    new MixItem("s_language", InfoHelperKt.getLanguage(this)),
                    new MixItem("s_platform", InfoHelperKt.getPlatform()),
                    new MixItem("s_ga_id", GM.get(this, "GAID")),
                    new MixItem("s_email", GM.getGuestCustomer(BookService.this).getEmail()),
                    new MixItem("s_userPhoneNumber", GM.getGuestCustomer(BookService.this).getMobile()),
                    new MixItem("service_name", serviceName),
                    new MixItem("payment_mode", paymentMode));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so one pair is shared by every instance. changeTime writes them, bookService blanks
     * them on each open, and the continue button reads them.
     */
    public static String slot_start = "";
    public static String slot_end = "";

    /**
     * Stores a slot's start and end in the static fields and also writes them with GM.save under
     * new_ticket_slot_start and new_ticket_slot_end.
     */
    public void changeTime(TimeSlot timeSlot) {
        slot_start = timeSlot.getTimeFrom();
        slot_end = timeSlot.getTimeTo();
        GM.save(BookService.this, "new_ticket_slot_start", timeSlot.getTimeFrom());
        GM.save(BookService.this, "new_ticket_slot_end", timeSlot.getTimeTo());
    }


    /*Google pay*/
    private void startGPayPayment(String token) {
        try {
            // One CustomDialog covers both the token exchange and the recharge step;
            // getTransactionId dismisses it on every outcome.
            gPayProgressDialog = new CustomDialog(BookService.this);
            String booking_url = Constants.wallettopup;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "GPAY_GOTAP_TOKEN");
            JSONObject params = new JSONObject();
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("amount", due_amount);
            params.put("pay_desc", "Booking Amount");
            // The token string is parsed so it is sent as a nested JSON object rather than as
            // text; a token that is not JSON throws before any request is sent.
            params.put("gpay_token", new JSONObject(token));
            jsonBody.put("data_arr", params);
            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        JSONObject data = response.optJSONObject("data");
                        JSONObject success = data.optJSONObject("success");
                        String token_id = success.optString("token_id");

                        // The token_id from this step is exchanged next for a transaction id.
                        getTransactionId(token_id);
                    } else {
                        gPayProgressDialog.dismiss();
                        GM.showAlert(BookService.this, response.optString("status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gPayProgressDialog.dismiss();
                    GM.showAlert(BookService.this, "Error " + e.getMessage());
                }

            }, error -> {
                gPayProgressDialog.dismiss();
                GM.showAlert(BookService.this, "Error " + error.getMessage());
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            gPayProgressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts GOOGLE_RECHARGE_PAY with token_id and due_amount. On Success the transaction_id is
     * saved as charge_id and the wallet top-up runs, which then books. Failures close the dialog
     * and show the message.
     */
    private void getTransactionId(String token_id) {
        try {
            String booking_url = Constants.wallettopup;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "GOOGLE_RECHARGE_PAY");
            JSONObject params = new JSONObject();
            params.put("token_id", token_id);
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("amount", due_amount);
            params.put("pay_desc", "Booking Amount");

            jsonBody.put("data_arr", params);
            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                try {
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        gPayProgressDialog.dismiss();
                        JSONObject data = response.optJSONObject("data");
                        GM.save(BookService.this, "charge_id", data.optString("transaction_id"));
                        callTopUp(Constants.wallettopup, due_amount);
                    } else {
                        gPayProgressDialog.dismiss();
                        GM.showAlert(BookService.this, response.optString("status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gPayProgressDialog.dismiss();
                    GM.showAlert(BookService.this, "Error " + e.getMessage());
                }

            }, error -> {
                gPayProgressDialog.dismiss();
                GM.showAlert(BookService.this, "Error " + error.getMessage());
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts WALLET_AMOUNT. On Success it sets walletStatus and passes the wallet_amount value to
     * decrypt, which sets walletPoint. Errors are ignored, so both keep their previous values.
     */
    public void getWalletDetails() {
        try {
            String booking_url = Constants.walletamount;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "WALLET_AMOUNT");
            JSONObject params = new JSONObject();
            params.put("customer_token", pref.getUserToken());
            params.put("customer_id", getCustomerId(BookService.this));
            params.put("branch_id", GM.get(BookService.this, "branch_id"));
            jsonBody.put("data_arr", params);

            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                try {


                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        JSONObject success = jsonObject.optJSONObject("success");
                        walletStatus = success.optString("wallet_status");
                        decrypt(success.optString("wallet_amount"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }, error -> {

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts DECRYPT with the value and takes the first element of the success array as
     * walletPoint; a malformed body shows the error in a toast.
     */
    private void decrypt(String value) {
        try {
            String booking_url = Constants.encrypt_decrypt;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "DECRYPT");
            JSONObject params = new JSONObject();
            params.put("value", value);
            jsonBody.put("data_arr", params);

            final RequestQueue requestQueue = Volley.newRequestQueue(BookService.this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(booking_url, jsonBody, response -> {
                try {

                    if (response.optString("status_message").equalsIgnoreCase("Success")) {

                        try {
                            JSONObject data = response.optJSONObject("data");
                            JSONArray success = data.optJSONArray("success");
                            walletPoint = success.optString(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BookService.this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(BookService.this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }, error -> {
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "AUTHORIZATION_KEY_PLACEHOLDER");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
