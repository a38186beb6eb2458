/*
 * Lists the services for a category, a search hit or an offer, and drives booking one of them.
 * onCreate fills the shared static subservices list, either from intent extras or from the cached
 * "serviceList" JSON, and loadOffers() may add an offers row at its head. The continue button
 * opens the bookService sheet, where the user picks book now or book later. For later,
 * onDateSelected fetches slots through getTimeSlots and handleResponse, and changeTime stores the
 * chosen slot. The sheet's continue sends a guest to phone login, and a logged-in customer through
 * addToCart to the ADD_TO_CART request, which opens BookService on success.
 */
package com.dalvolin.srvme.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.OfferServicesAdapter;
import com.dalvolin.srvme.adapters.SubServicesAdapter;
import com.dalvolin.srvme.adapters.TimeSlotAdapter;
import com.dalvolin.srvme.horizontalpicker.DatePickerListener;
import com.dalvolin.srvme.horizontalpicker.HorizontalPicker;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.models.TimeSlot;
import com.dalvolin.srvme.pojo.ServiceBook;
import com.dalvolin.srvme.request.CustomVolleyPostRequest;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is held in public static fields, so it outlives a single instance and is reachable
 * from other classes. onCreate resets the lists before anything reads them.
 */
public class ServicesList extends AppCompatActivity implements DatePickerListener {
    /**
     * These bottom-bar views are reassigned in every onCreate, so they always point at the views
     * of the most recently created instance.
     */
    public static LinearLayout bottom_continue;
    public static TextView txt_continue;
    public static RelativeLayout rl_continue, bottom_pricedetails;
    public static TextView items_price;
    /**
     * subServiceAdapter is built over this same list object. loadOffers(String, String) and
     * loadSubServices clear and refill it, and loadOffers() inserts the offers row at index 0.
     */
    public static ArrayList<SrvMeService> subservices = new ArrayList<>();
    /**
     * level_allowed is overwritten from extras in onCreate and selects the fill path:
     * "searchservice", "offersDiscounts", or any other value for a serviceInfo array.
     */
    public static String level_allowed = "1", intentServiceNAME = "", cartPrice = "";
    public static ArrayList<String> addtocartList = new ArrayList<>();
    public static ArrayList<String> addtocartPriceList = new ArrayList<>();
    /**
     * bookService reads only element 0, while callAddToCartApi sends every entry. It is replaced
     * by a new empty list each time a services adapter is attached.
     */
    public static ArrayList<ServiceBook> selectedService = new ArrayList<>();
    /**
     * booking_type is "0" for book now and "1" for book later. booking_date is yyyy-MM-dd, and the
     * slot fields come from changeTime. All four go into the ADD_TO_CART body.
     */
    public static String booking_date = "", booking_type = "", slot_start = "", slot_end = "";
    String customer_id;
    /**
     * Set only on the searchservice path. loadSubServices reads its comma-separated sub_services,
     * so it must be set before that method runs.
     */
    public static JSONObject servicePrevObject;
    ImageView img_back, img_refresh;
    TextView name_subcategory;
    RecyclerView subservices_recyclerView;
    public static String alertcategory_id = "";
    PreferenceUtils pref;
    private String mobileNumberValue;
    private TimeSlotAdapter timeSlotAdapter;
    /**
     * Bound only inside bookService, so handleResponse needs the booking sheet to have been opened
     * first.
     */
    private RecyclerView timeRecyclerView;
    private ArrayList<TimeSlot> timeSlots;
    private boolean times_loaded = false;
    private boolean timeSelected = false;
    private String overload_date = "";
    private MixpanelAPI mixpanel;
    /**
     * On the default path this holds the id of the last parsed entry. The searchservice path uses
     * a local of the same name instead.
     */
    private String service_id = "";
    private SubServicesAdapter subServiceAdapter;
    private String overload_date_view = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The lists are static and survive from a previous instance, so they are cleared before
        // the adapter is built and the branches below refill them.
        subservices.clear();
        selectedService.clear();
        addtocartList.clear();
        addtocartPriceList.clear();

        // The adapter gets the same list object that the branches fill afterwards. Later adds show
        // once the list is laid out or notified.
        subServiceAdapter = new SubServicesAdapter(ServicesList.this, subservices);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.serviceslist);
        pref = new PreferenceUtils(ServicesList.this);
        mixpanel = MixpanelAPI.getInstance(ServicesList.this, "YOUR_MIXPANEL_TOKEN");

        name_subcategory = findViewById(R.id.name_subcategory);
        subservices_recyclerView = findViewById(R.id.subservices_recyclerView);
        // A span count of 1 lays the grid out as a single column.
        subservices_recyclerView.setLayoutManager(new GridLayoutManager(ServicesList.this, 1));
        subservices_recyclerView.setNestedScrollingEnabled(false);
        items_price = findViewById(R.id.items_price);
        bottom_continue = findViewById(R.id.bottom_continue);
        txt_continue = findViewById(R.id.txt_continue);
        rl_continue = findViewById(R.id.rl_continue);
        bottom_pricedetails = findViewById(R.id.bottom_pricedetails);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(view -> finish());
        // The intent must carry extras with a "level_allowed" value. This catch covers only
        // malformed JSON, not missing extras.
        try {
            level_allowed = getIntent().getExtras().getString("level_allowed");
            intentServiceNAME = getIntent().getExtras().getString("intentServiceNAME");
            name_subcategory.setText(intentServiceNAME);
            // Search path: one service comes from the JSON object serialized in the
            // "serviceObject" extra.
            if (level_allowed.equals("searchservice")) {
                servicePrevObject = new JSONObject(getIntent().getExtras().getString("serviceObject"));
                Log.d("=searchservice===", "===servicePrevObject==" + servicePrevObject);
                selectedService = new ArrayList<>();
                subservices_recyclerView.setAdapter(subServiceAdapter);
                JSONObject aObject = servicePrevObject;
                String service_id = aObject.optString("service_id");
                // The JSON key for the name comes from a string resource, so the field that is
                // read depends on the active resources.
                String service_name = aObject.optString(getResources().getString(R.string.service_name));
                String display_status = aObject.optString("display_status");
                String min_visit_charge = aObject.optString("min_visit_charge");
                String service_icon = aObject.optString("service_icon");
                String has_sub_service = aObject.optString("has_sub_service");
                String sub_services = aObject.optString("sub_services");
                alertcategory_id = aObject.optString("alertcategory_id");

                // The service id is passed as both of the first two constructor arguments. The
                // whole JSON object is kept as raw data for later price and booking lookups.
                SrvMeService subservice = new SrvMeService(service_id, service_id, service_name, display_status, min_visit_charge,
                        service_icon, has_sub_service, sub_services, servicePrevObject);
                subservices.add(subservice);

            } else if (level_allowed.equals("offersDiscounts")) {
                // Offer path: the cached service list is filtered by the comma-separated
                // "offer_ids" and the "getAdofferid" extras.
                loadOffers(getIntent().getExtras().getString("offer_ids"), getIntent().getExtras().getString("getAdofferid"));
            } else {
                // Default path: "serviceInfo" is a JSON array string, and every element becomes
                // one list entry.
                JSONArray serviceInfo = new JSONArray(getIntent().getExtras().getString("serviceInfo"));
                for (int i = 0; i < serviceInfo.length(); i++) {
                    JSONObject aObject = serviceInfo.optJSONObject(i);
                    service_id = aObject.optString("service_id");
                    String service_name = aObject.optString(getResources().getString(R.string.service_name));
                    String display_status = aObject.optString("display_status");
                    String min_visit_charge = aObject.optString("min_visit_charge");
                    String service_icon = aObject.optString("service_icon");
                    String has_sub_service = aObject.optString("has_sub_service");
                    String sub_services = aObject.optString("sub_services");

                    String offer_id = aObject.optString("offer_id");

                    SrvMeService subservice = new SrvMeService(service_id, service_id, service_name, display_status, min_visit_charge, service_icon, has_sub_service, sub_services, aObject);
                    subservices.add(subservice);

                    if (offer_id.isEmpty() && !aObject.optString("level").equalsIgnoreCase("1")) {
                        subservices.contains(subservice);
                    }

                }
                // The adapter is attached only when at least one service was parsed. With an empty
                // array the RecyclerView keeps no adapter, and the later loadOffers() notify has
                // nothing to refresh.
                if (subservices.size() != 0) {
                    selectedService = new ArrayList<>();
                    subservices_recyclerView.setAdapter(subServiceAdapter);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bottom_continue.setEnabled(false);

        // bookService is reached only through this button.
        bottom_continue.setOnClickListener(view -> bookService());
        customer_id = getCustomerId(ServicesList.this);
        // "-1" marks a guest. The login check in bookService re-reads the customer id instead of
        // using this field, so a login done in between is picked up.
        if (customer_id.isEmpty()) customer_id = "-1";

        // When this screen is itself the offers entry, its title matches the offers string, so no
        // further offers row is prepended.
        if (!intentServiceNAME.equalsIgnoreCase(getString(R.string.offers_and_promoions)))
            loadOffers();
    }

    /**
     * Opens the book-now / book-later sheet for the first selected service only. selectedService
     * must hold at least one entry, or get(0) throws. The continue button is disabled in onCreate
     * until something else enables it.
     */
    private void bookService() {

        // optString returns "" for a missing key, so a service without booking_type falls to the
        // later-only branch below.
        String booking_typeId = selectedService.get(0).getRawData().optString("booking_type");
        // overload_days must parse as an integer wherever it is used below. parseInt throws on ""
        // or non-numeric text, and nothing here catches that.
        String overload_day = selectedService.get(0).getRawData().optString("overload_days");
        // Each time the sheet opens, it starts from book-now defaults, so a previous date or slot
        // is not sent by mistake.
        booking_date = "";
        slot_start = "";
        slot_end = "";
        booking_type = "0";

        View sheetView = getLayoutInflater().inflate(R.layout.booknowlater, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ServicesList.this, R.style.BottomSheetThemewhite);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        HorizontalPicker picker = mBottomSheetDialog.findViewById(R.id.datePicker);
        timeRecyclerView = mBottomSheetDialog.findViewById(R.id.timeRecyclerView);
        RelativeLayout close_dialog = mBottomSheetDialog.findViewById(R.id.close_dialog);
        // This local shadows the static txt_continue and refers to the sheet's own continue
        // button.
        TextView txt_continue = mBottomSheetDialog.findViewById(R.id.txt_continoue);
        TextView book_now = mBottomSheetDialog.findViewById(R.id.book_now);
        TextView book_later = mBottomSheetDialog.findViewById(R.id.book_later);
        LinearLayout book_nowlayout = mBottomSheetDialog.findViewById(R.id.book_nowlayout);
        LinearLayout book_laterlayout = mBottomSheetDialog.findViewById(R.id.book_laterlayout);
        close_dialog.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
        });
        // Returning false lets the touch continue, so the click listener above still receives it.
        close_dialog.setOnTouchListener((view, motionEvent) -> {
            mBottomSheetDialog.dismiss();
            return false;
        });
        // Book now clears date and slot, so values picked under book later are not sent with type
        // "0".
        book_now.setOnClickListener(view -> {
            booking_type = "0";
            booking_date = "";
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
            booking_type = "1";
            book_laterlayout.setVisibility(View.VISIBLE);
            book_nowlayout.setVisibility(View.GONE);

            book_later.setBackgroundResource(R.drawable.buttonshape_white);
            book_now.setBackgroundResource(0);
            book_now.setTextColor(getResources().getColor(R.color.gray));
            book_later.setTextColor(getResources().getColor(R.color.appcolor));
            // The picker is rebuilt on each book-later click. With overload_days "2", it shows 120
            // days with setOffset(-2).
            picker.setListener(this)
                    .setDays(120)
                    .setOffset(-Integer.parseInt(overload_day))
                    .setDateSelectedColor(Color.WHITE)
                    .setDateSelectedTextColor(Color.WHITE)
                    .setMonthAndYearTextColor(Color.DKGRAY)
                    .setTodayDateBackgroundColor(Color.WHITE)
                    .setDateSelectedTextColor(getResources().getColor(R.color.app_green))
                    .setTodayButtonTextColor(getResources().getColor(R.color.colorPrimary))
                    .setUnselectedDayTextColor(Color.DKGRAY)
                    .setDayOfWeekTextColor(Color.DKGRAY)
                    .setUnselectedDayTextColor(getResources().getColor(R.color.primaryTextColor))
                    .showTodayButton(false)
                    .init();
            picker.setBackgroundColor(Color.WHITE);
            // Today is set as the initial picker date.
            picker.setDate(new DateTime());
            // A fresh empty slot list and adapter are set up, so slots from an earlier opening of
            // the sheet are not shown.
            timeSlots = new ArrayList<>();
            timeRecyclerView.setLayoutManager(new LinearLayoutManager(ServicesList.this, LinearLayoutManager.HORIZONTAL, false));
            timeSlotAdapter = new TimeSlotAdapter(ServicesList.this, timeSlots);
            timeRecyclerView.setAdapter(timeSlotAdapter);
        });

        // booking_type "1" offers both modes, "2" offers book now only, and any other value
        // (including "") offers only book later and selects it at once.
        if (booking_typeId.equalsIgnoreCase("1")) {
            book_now.setVisibility(View.VISIBLE);
            book_later.setVisibility(View.VISIBLE);
            // With overload_days "3", book later is preselected and book now's click is replaced
            // by a fully-booked toast, so booking_type stays "1".
            if (Integer.parseInt(overload_day) > 0) {
                book_later.callOnClick();
                book_now.setOnClickListener(view -> {
                    Toast.makeText(this, getString(R.string.fully_booked), Toast.LENGTH_SHORT).show();
                });
            }
        } else if (booking_typeId.equalsIgnoreCase("2")) {
            book_now.setVisibility(View.VISIBLE);
            book_later.setVisibility(View.GONE);
        } else {
            book_now.setVisibility(View.GONE);
            book_later.setVisibility(View.VISIBLE);
            book_later.callOnClick();
        }

        // Login is checked fresh on each click: an empty customer id means a guest, who goes to
        // the login sheet instead of the cart request.
        txt_continue.setOnClickListener(v -> {
            Log.d("====1===", "====1===");
            if (getCustomerId(ServicesList.this).isEmpty()) {
                initParams();
                loginDialog();

            } else {
                addToCart();
            }

        });


    }

    /**
     * Resets the stored login context to plain-customer defaults before the login flow:
     * customer_type "1", an empty branch, and business_profile false.
     */
    private void initParams() {
        GM.save(this, "temp_facebook_id", "");
        GM.save(this, "customer_type", "1");
        GM.save(this, "branch_id", "");
        GM.save(this, "branch_name", "");
        GM.save(this, "business_profile", false);

    }

    private void loginDialog() {
        View sheetView = getLayoutInflater().inflate(R.layout.confirmlogin, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ServicesList.this, R.style.BottomSheetThemewhite);
        // The sheet cannot be cancelled, so it can only be left through save, business login, or
        // the close button, which also finishes this activity.
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        EditText mob_no = mBottomSheetDialog.findViewById(R.id.e_mob_no);
        TextView txt_save = mBottomSheetDialog.findViewById(R.id.txt_save);
        RelativeLayout close_dialog = mBottomSheetDialog.findViewById(R.id.close_dialog);
        txt_save.setOnClickListener(view -> {

            // A valid number dismisses the sheet and starts OTP verification. An invalid one
            // switches the field to the error background and keeps the sheet open.
            if (Constants.isValidPhone(mob_no.getText().toString())) {
                mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                mobileNumberValue = mob_no.getText().toString();
                phoneLogin("+965", mob_no.getText().toString(), "KU");
                mBottomSheetDialog.dismiss();
            } else {
                mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
            }


        });
        // Business login starts BusinessLogin on top without dismissing this sheet.
        TextView business_login = mBottomSheetDialog.findViewById(R.id.txt_business_login);
        business_login.setOnClickListener(view -> {
            startActivity(new Intent(ServicesList.this, BusinessLogin.class));

        });
        close_dialog.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            finish();
        });
    }

    /**
     * Marks "BookService" as the origin screen in preferences, then starts VerifyOTP with the
     * number and dialing code as extras.
     */
    public void phoneLogin(String countryCode, String phone, String iso) {

        GM.save(this, "temp_facebook_id", "");
        new PreferenceUtils(this).setScreenFrom("BookService");
        startActivity(new Intent(ServicesList.this, VerifyOTP.class).putExtra("mobile_number", phone).putExtra("code", countryCode));


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same keep-screen-on and turn-screen-on flags set in onCreate are added again on
        // resume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Rebuilds subservices from the cached "serviceList" JSON. It keeps only entries with no
     * offer_id, a level other than "1", and an id listed in servicePrevObject's sub_services. Any
     * exception is swallowed, so a failure partway through leaves the list partly filled.
     */
    private void loadSubServices() {
        try {
            JSONObject aObject = new JSONObject(GM.get(this, "serviceList"));
            if (aObject.optString("status_message").equalsIgnoreCase("Success")) {
                // The path data.success.serviceInfo must exist, otherwise the resulting
                // NullPointerException ends up in the ignored catch.
                JSONArray serviceInfo = aObject.optJSONObject("data").optJSONObject("success").optJSONArray("serviceInfo");
                subservices.clear();
                Gson gson = new Gson();
                Log.d("====clicked====", gson.toJson(servicePrevObject));

                for (int i = 0; i < serviceInfo.length(); i++) {
                    JSONObject jObject = serviceInfo.optJSONObject(i);
                    String service_id = jObject.optString("service_id");
                    String service_name = jObject.optString(getResources().getString(R.string.service_name));
                    String display_status = jObject.optString("display_status");
                    String min_visit_charge = jObject.optString("min_visit_charge");
                    String service_icon = jObject.optString("service_icon");
                    String has_sub_service = jObject.optString("has_sub_service");
                    String sub_services = jObject.optString("sub_services");

                    SrvMeService subservice = new SrvMeService(service_id, service_id, service_name, display_status,
                            min_visit_charge, service_icon, has_sub_service, sub_services, jObject);

                    if (jObject.optString("offer_id").isEmpty() && !jObject.optString("level").equalsIgnoreCase("1")) {
                        // Duplicates are detected through SrvMeService.equals.
                        if (!subservices.contains(subservice)) {
                            // StringTokenizer skips empty tokens, so "12,,15" yields 12 and 15.
                            // Spaces are not trimmed, however, so " 15" does not match "15".
                            StringTokenizer st = new StringTokenizer(servicePrevObject.optString("sub_services"), ",");
                            List<String> ids = new ArrayList<>();
                            while (st.hasMoreTokens()) {
                                ids.add(st.nextToken());
                            }
                            if (ids.contains(subservice.getService_id())) {
                                Log.d("====sub_services====", servicePrevObject.optString("sub_services"));
                                Log.d("====sub_services=one===", gson.toJson(subservice));
                                subservices.add(subservice);
                            }


                        }
                    }

                }
                // The adapter is attached only when at least one entry survived the filter.
                if (subservices.size() != 0) {
                    selectedService = new ArrayList<>();
                    subservices_recyclerView.setAdapter(subServiceAdapter);
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Returns the stored customer's id, or "" when no customer is stored or reading it throws.
     * Callers treat "" as a guest.
     */
    public static String getCustomerId(Context context) {
        try {

            Customer customer = GM.getCustomer(context);
            if (customer != null) {
                return customer.getCustomer_id();
            }

        } catch (Exception ignored) {
        }
        return "";
    }

    @Override
    public void onDateSelected(DateTime dateSelected) {
        // booking_date is cleared first and set again in getTimeSlots, so it stays empty if
        // formatting throws. Locale.ENGLISH keeps the yyyy-MM-dd digits ASCII whatever the device
        // language. A slot picked on the previous date does not carry over to this one.
        booking_date = "";
        slot_start = "";
        slot_end = "";
        Log.d("===dateSelected==", "===" + dateSelected);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Log.d("===selectedDate=====", "selectedDate==========" + dateFormat.format(dateSelected.toDate()));
        // The same date string is stored under new_ticket_date and sent as the request date.
        GM.save(this, "new_ticket_date", dateFormat.format(dateSelected.toDate()));
        getTimeSlots(dateFormat.format(dateSelected.toDate()));

    }

    private void handleResponse(String responseObject, int position) {
        // This replaces the list the current adapter holds. A response with no slots shows an
        // empty list, not the previous date's slots.
        timeSlots = new ArrayList<>();
        try {
            // Each element of data.success becomes a TimeSlot built from start_time and end_time,
            // with its JSON kept as raw data.
            JSONObject mainObject = new JSONObject(responseObject);
            // If data or success is missing, the exception is caught before the adapter is
            // swapped, so the previous slots stay on screen.
            JSONArray successArray = mainObject.optJSONObject("data").optJSONArray("success");
            Log.d("timeslots====", "==handleResponse===" + responseObject.toString());
            for (int i = 0; i < successArray.length(); i++) {
                JSONObject timeSlot = successArray.optJSONObject(i);
                TimeSlot slot = new TimeSlot();
                slot.setTimeFrom(timeSlot.optString("start_time"));
                slot.setTimeTo(timeSlot.optString("end_time"));
                slot.setRawData(timeSlot);
                this.timeSlots.add(slot);
            }
            // A new adapter is bound instead of notifying the old one, because the old adapter
            // still holds the list that was replaced above.
            timeSlotAdapter = new TimeSlotAdapter(this, timeSlots);
            timeRecyclerView.setAdapter(timeSlotAdapter);
            timeSlotAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * The parameter shadows the static field, so the field is qualified to store the requested
     * date before the call.
     */
    public void getTimeSlots(String booking_date) {
        ServicesList.booking_date = booking_date;
        // The language comes from default shared preferences under a resource key, with a resource
        // default when it is unset.
        String locale = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
        CustomDialog progressDialog = new CustomDialog(this);
        try {
            String URL = Constants.getTimeSlots;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "TIME_SLOT");
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", locale);
            data_arr.put("date_value", booking_date);
            jsonBody.put("data_arr", data_arr);
            Log.i("getTimeSlots====== ", jsonBody.toString());
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // JsonObjectRequest with a non-null body sends a POST of
            // {"mod":"TIME_SLOT","data_arr":{lang_type, date_value}}. Only a "Success" status
            // reaches handleResponse, and any other status just closes the dialog.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, jsonBody, response -> {
                try {
                    Log.d("====getTimeSlots==", "" + response.toString());
                    progressDialog.dismiss();
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        response.optJSONObject("data").optJSONObject("success");
                        handleResponse(response.toString(), 0);
                    }
                } catch (Exception e) {
                }
            }, error -> {
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", "YOUR_API_KEY");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            requestQueue.add(jsonObjectRequest);
            // Volley delivers callbacks on the main thread, and this method runs there, so the
            // dismiss in a callback cannot run before this show.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps service_price_type to the raw-data field holding the unit price. For example, "1" or
     * "2" gives min_visit_charge, while "3" or "" gives per_hour_charge.
     */
    private String getPriceKey(String key) {
        if (key.equalsIgnoreCase("1")) {
            return "min_visit_charge";

        } else if (key.equalsIgnoreCase("2")) {
            return "min_visit_charge";

        } else return "per_hour_charge";
    }

    /**
     * Sends every selected service together with the booking fields as one ADD_TO_CART request. On
     * success it opens BookService, and this activity stays underneath.
     */
    private void callAddToCartApi() {
        try {
            CustomDialog mDialog = new CustomDialog(this);
            String URL = Constants.API_DOMAIN + "service-city-price";
            Log.d("====url===", "====add==" + URL);
            String locale = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonBody = new JSONObject();
            PreferenceUtils user = new PreferenceUtils(this);
            jsonBody.put("mod", "ADD_TO_CART");
            JSONObject dataArray = new JSONObject();
            dataArray.put("lang_type", locale);
            dataArray.put("customer_token", user.getUserToken());
            dataArray.put("customer_id", getCustomerId(this));
            dataArray.put("branch_id", GM.get(this, "branch_id"));
            JSONArray service_list = new JSONArray();
            for (int i = 0; i < selectedService.size(); i++) {
                JSONObject serviceobj = new JSONObject();
                // For each item, price is the unit price times qty. With per_hour_charge "2.5" and
                // qty "4", item_price is "2.5" and price is "10.0". A non-numeric price or qty
                // throws into the outer catch, which prints the error and sends nothing.
                serviceobj.put("item_price", selectedService.get(i).getRawData().optString(getPriceKey(selectedService.get(i).getRawData().optString("service_price_type"))));
                serviceobj.put("price", String.valueOf(Float.parseFloat(selectedService.get(i).getRawData().optString(getPriceKey(selectedService.get(i).getRawData().optString("service_price_type")))) * Integer.parseInt(selectedService.get(i).getService_Qty())));
                serviceobj.put("qty", selectedService.get(i).getService_Qty());
                serviceobj.put("service_id", selectedService.get(i).getService_id());
                serviceobj.put("offer_id", selectedService.get(i).getRawData().optString("offer_id"));
                service_list.put(serviceobj);
            }
            dataArray.put("service_list", service_list);
            // For book now these are "0" and empty strings. For book later, addToCart has already
            // ensured both slot values are set.
            dataArray.put("booking_type", booking_type);
            dataArray.put("booking_date", booking_date);
            dataArray.put("slot_start", slot_start);
            dataArray.put("slot_end", slot_end);
            jsonBody.put("data_arr", dataArray);
            Log.i("addtoCartApi=== ", jsonBody.toString());
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, jsonBody, response -> {
                try {
                    Log.d("==addtoCartResponce==", "" + response.toString());
                    mDialog.dismiss();
                    // A non-"Success" status only closes the dialog and does not navigate.
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        response.optJSONObject("data");
                        startActivity(new Intent(ServicesList.this, BookService.class));
                    }
                } catch (Exception e) {
                }
            }, error -> {
                mDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", "YOUR_API_KEY");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            requestQueue.add(jsonObjectRequest);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Book later requires both slot ends. onDateSelected and bookService clear them, so changing
     * the date forces a new slot pick. Every other booking_type goes straight to the request.
     */
    public void addToCart() {

        try {
            if (booking_type.equalsIgnoreCase("1")) {
                if (!slot_start.isEmpty() && !slot_end.isEmpty()) {
                    callAddToCartApi();
                } else {
                    GM.showAlert(this, getString(R.string.please_select_time_slot));
                }

            } else {
                callAddToCartApi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the slot in the static fields for the cart request and in GM under
     * new_ticket_slot_start and new_ticket_slot_end, next to the new_ticket_date saved by
     * onDateSelected.
     */
    public void changeTime(TimeSlot timeSlot) {
        ServicesList.slot_start = timeSlot.getTimeFrom();
        ServicesList.slot_end = timeSlot.getTimeTo();
        GM.save(ServicesList.this, "new_ticket_slot_start", timeSlot.getTimeFrom());
        GM.save(ServicesList.this, "new_ticket_slot_end", timeSlot.getTimeTo());
    }

    /**
     * Keeps the cached services whose offer_id appears in the comma-separated offer_ids and whose
     * adofferid equals adofferid. With offer_ids "7,9" and adofferid "3", an entry with offer_id
     * "9" and adofferid "3" is kept. Both arguments must be non-null, otherwise the exception is
     * swallowed.
     */
    private void loadOffers(String offer_ids, String adofferid) {
        try {
            JSONObject aObject = new JSONObject(GM.get(this, "serviceList"));
            if (aObject.optString("status_message").equalsIgnoreCase("Success")) {
                JSONArray serviceInfo = aObject.optJSONObject("data").optJSONObject("success").optJSONArray("serviceInfo");
                subservices.clear();

                for (int i = 0; i < serviceInfo.length(); i++) {
                    JSONObject jObject = serviceInfo.optJSONObject(i);
                    String service_id = jObject.optString("service_id");
                    // Unlike the other parsers, this one reads the name through service_name_key,
                    // and offer_price fills the constructor's min_visit_charge slot.
                    String service_name = jObject.optString(getResources().getString(R.string.service_name_key));
                    String display_status = jObject.optString("display_status");
                    String min_visit_charge = jObject.optString("offer_price");
                    String service_icon = jObject.optString("service_icon");
                    String has_sub_service = jObject.optString("has_sub_service");
                    String sub_services = jObject.optString("sub_services");

                    SrvMeService subservice = new SrvMeService(service_id, service_id, service_name, display_status,
                            min_visit_charge, service_icon, has_sub_service, sub_services, jObject);

                    // The id list is rebuilt for every entry, but it comes from the same offer_ids
                    // each time, so it is identical on every pass.
                    StringTokenizer st = new StringTokenizer(offer_ids, ",");
                    List<String> offerIDS = new ArrayList<>();
                    while (st.hasMoreTokens()) {
                        offerIDS.add(st.nextToken());
                    }
                    if (offerIDS.contains(jObject.optString("offer_id")) && adofferid.equals(jObject.optString("adofferid"))) {
                        subservices.add(subservice);
                    }

                }
                if (subservices.size() != 0) {
                    selectedService = new ArrayList<>();
                    // This uses a new OfferServicesAdapter, not subServiceAdapter. The notify in
                    // loadOffers() therefore does not refresh this list.
                    subservices_recyclerView.setAdapter(new OfferServicesAdapter(ServicesList.this, subservices));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests CATEGORY_OFFER_LIST for the current category. If the response has offers, it
     * prepends a synthetic row whose raw data is {"offers": [...]}, and an empty array adds
     * nothing.
     */
    public void loadOffers() {
        try {
            String customer_id = GM.getCustomerId(this);
            // A guest is sent as "-1", matching onCreate.
            if (customer_id.isEmpty()) {
                customer_id = "-1";
            }
            String locale = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "CATEGORY_OFFER_LIST");
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", locale);
            data_arr.put("branch_id", GM.get(this, "branch_id"));
            data_arr.put("category_id", GM.category_id);
            data_arr.put("customer_id", customer_id);
            jsonBody.put("data_arr", data_arr);
            String url = Constants.API_DOMAIN + "service-list";
            // The shared category id is cleared right after it is read, so a later call without a
            // fresh value sends "".
            GM.category_id = "";
            CustomVolleyPostRequest request = CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "",
                    url, jsonBody,
                    response -> {
                        try {
                            JSONArray offers = response.optJSONObject("data").optJSONArray("success");
                            if (offers.length() <= 0) {
                                return;
                            }
                            JSONObject offersObject = new JSONObject();
                            offersObject.putOpt("offers", offers);
                            SrvMeService offer = new SrvMeService();
                            offer.setIcon("cat_offer");
                            offer.setService_name(getString(R.string.offers_and_promoions));
                            offer.setRawData(offersObject);
                            // Index 0 puts the offers row at the head of the shared list, ahead of
                            // the parsed services.
                            subservices.add(0, offer);
                            subServiceAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                error.printStackTrace();
            });
            Volley.newRequestQueue(this).add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
