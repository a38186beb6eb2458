/*
 * Collects one address of type apartment, home or office, checks its required fields and posts it
 * with mod ADD_ADDRESS to the customer-address-detail endpoint. On creation it loads a state and
 * city list, from the cache GM keeps by URL or from the master-list endpoint, into a map from city
 * name to "stateId-cityId". Unless the launch extra add_flag is "1", it also clears the stored
 * location values and starts AddressLocationSetActivity; if that screen does not return RESULT_OK,
 * this one closes too. Values saved with GM.save move data between screens: area and city prefill
 * the block and avenue fields, selected_city fills the city label, and the temporary latitude and
 * longitude are sent with the address. On success the new address id is stored and the screen
 * closes with RESULT_OK after 1.5 s.
 */
package com.dalvolin.srvme.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three forms share one city label and one address-name field, while address_type decides
 * which form is visible and which one the shared save button checks.
 */
public class AddAddressScreen extends AppCompatActivity {

    /**
     * governates shows the chosen city name, and saveAddress uses that text as the key into
     * citiesMap, so it must match a city name exactly as handleResponse stored it.
     */
    private TextView governates, add_apt_address, add_home_address, add_off_address,txtAppartment,txtHome,txtOffice;
    /**
     * A flat list of display names in which each state entry, prefixed with five spaces, is
     * followed by its cities; it is used only to skip names already seen.
     */
    private ArrayList<String> citiesList = new ArrayList<>();
    /**
     * Maps a city display name to "stateId-cityId", for example "3-11"; saveAddress splits that
     * value on "-" into state_id and city_id.
     */
    private Map<String, String> citiesMap = new HashMap<>();
    /**
     * One set of input fields per address type (apt_, hm_, off_); saveAddress gets their values by
     * position, not by name.
     */
    private EditText address_name,apt_street_no,apt_building_name,apt_building_no,apt_apt_no,apt_block,apt_avenue,
            apt_floor,apt_additional,hm_building_name,hm_street_no,hm_house,hm_block,hm_avenue,hm_additional,
            off_street_no,off_building_name,off_building_no,off_office,off_block,off_avenue,off_floor,off_additional;
    /**
     * Set by the click handlers to "1" (apartment), "2" (home) or "3" (office); it picks the
     * validation branch and is sent as address_type.
     */
    private String address_type = "1";

    RadioButton mApartMent,mHOME, mOffice;
    ImageView close_screen;
    /**
     * The three cards hold the type choices; the *Content views below are the forms that are shown
     * or hidden when the type changes.
     */
    private CardView viewAppartment,viewHome,viewOffice;

    private ImageView imgAppartment,imgHome,imgOffice;
    private View locationSetView,viewAppartmentContent,viewHomeContent,viewOfficeContent;
    /**
     * Held in a field so onDestroy can flush the events queued by updateMixPanel.
     */
    private MixpanelAPI mixpanel;
    /**
     * Created lazily by whichever request needs it first and shared by both requests on this
     * screen; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);

        // A white status bar with the light-status-bar flag, which makes the system draw dark
        // status icons so they stay visible.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        governates = findViewById(R.id.governates);
        address_name = findViewById(R.id.address_name);
        mHOME = findViewById(R.id.radio_home);
        mApartMent = findViewById(R.id.radio_apart);
        mOffice = findViewById(R.id.radio_office);
        close_screen = findViewById(R.id.close_screen);
        // Request code 100 ties this launch to onActivityResult, which then reads the city name
        // stored under selected_city.
        governates.setOnClickListener(view ->{
            Intent intent = new Intent(this,SelectCityActivity.class);
            startActivityForResult(intent, 100);
        });
        close_screen.setOnClickListener(view ->
            finish()
        );
        // This can finish at once from the cache, before the views below are bound; that is fine
        // because handleResponse only fills citiesList and citiesMap.
        getGovernatesList();

        viewAppartment = findViewById(R.id.view_add_address_appartment);
        viewHome= findViewById(R.id.view_add_address_home);
        viewOffice= findViewById(R.id.view_add_address_office);

        imgAppartment= findViewById(R.id.img_add_address_appartment);
        imgHome= findViewById(R.id.img_add_address_home);
        imgOffice= findViewById(R.id.img_add_address_office);

        txtAppartment=findViewById(R.id.txt_add_address_appartment);
        txtHome=findViewById(R.id.txt_add_address_home);
        txtOffice=findViewById(R.id.txt_add_address_office);

        viewAppartmentContent= findViewById(R.id.view_add_address_content_appartment);
        viewHomeContent= findViewById(R.id.view_add_address_content_home);
        viewOfficeContent= findViewById(R.id.view_add_address_content_office);

        apt_street_no = findViewById(R.id.apt_street_no);
        apt_building_name = findViewById(R.id.apt_building_name);
        apt_building_no = findViewById(R.id.apt_building_number);
        apt_apt_no = findViewById(R.id.apt_apt_no);
        apt_block = findViewById(R.id.apt_block);
        apt_avenue = findViewById(R.id.apt_avenue);
        apt_floor = findViewById(R.id.apt_floor);
        apt_additional = findViewById(R.id.apt_additional);
        add_apt_address = findViewById(R.id.add_apt_address);

        hm_building_name = findViewById(R.id.hm_building_name);
        hm_street_no = findViewById(R.id.hm_street_no);
        hm_house = findViewById(R.id.hm_house);
        hm_block = findViewById(R.id.hm_block);
        hm_avenue = findViewById(R.id.hm_avenue);
        hm_additional = findViewById(R.id.hm_additional);
        add_home_address = findViewById(R.id.add_home_address);

        off_street_no = findViewById(R.id.off_street_no);
        off_building_name = findViewById(R.id.off_building_name);
        off_building_no = findViewById(R.id.off_building_number);
        off_office = findViewById(R.id.off_office);
        off_block = findViewById(R.id.off_block);
        off_avenue = findViewById(R.id.off_avenue);
        off_floor = findViewById(R.id.off_floor);
        off_additional = findViewById(R.id.off_additional);
        add_off_address = findViewById(R.id.add_off_address);

        // Prefills block and avenue from the last stored area and city. GM.get failures are
        // swallowed so the form still opens, and onActivityResult fills the fields again after the
        // location screen returns.
        try {
            off_block.setText(GM.get(AddAddressScreen.this, "area"));
            hm_block.setText(GM.get(AddAddressScreen.this, "area"));
            apt_block.setText(GM.get(AddAddressScreen.this, "area"));
            apt_additional.setText("");
            hm_additional.setText("");
            off_additional.setText("");
            apt_avenue.setText(GM.get(AddAddressScreen.this, "city"));
            hm_avenue.setText(GM.get(AddAddressScreen.this, "city"));
            off_avenue.setText(GM.get(AddAddressScreen.this, "city"));
        }catch (Exception e){}

        // This shared save button branches on address_type, so it checks and saves whichever form
        // is visible. The home and office branches repeat the checks done by add_home_address and
        // add_off_address.
        add_apt_address.setOnClickListener(view -> {
            if(address_type.equals("1")){
                // Each field gets its normal background back before the checks, so a highlight
                // left by an earlier try does not stay.
                apt_street_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_building_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_building_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_apt_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_block.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_avenue.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_floor.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                apt_additional.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));

                // The label still holds the select_city prompt (compared without case) until a
                // city has been picked, and without a city no state or city id can be looked up.
                if(governates.getText().toString().equalsIgnoreCase(getString(R.string.select_city))){
                    GM.showError(governates, getString(R.string.select_city));
                    return;
                }
                // Checks run in a fixed order: block, street, building number, floor, apartment
                // number. Only the first empty field gets the error and focus, and the click ends
                // there.
                if(apt_block.getText().toString().isEmpty()){
                    apt_block.setError(getString(R.string.required));
                    apt_block.requestFocus();
                    return;
                }
                if(apt_street_no.getText().toString().isEmpty()){
                    apt_street_no.setError(getString(R.string.required));
                    apt_street_no.requestFocus();
                    return;
                }
                if(apt_building_no.getText().toString().isEmpty()){
                    apt_building_no.setError(getString(R.string.required));
                    apt_building_no.requestFocus();
                    return;
                }
                if(apt_floor.getText().toString().isEmpty()){
                    apt_floor.setError(getString(R.string.required));
                    apt_floor.requestFocus();
                    return;
                }
                if(apt_apt_no.getText().toString().isEmpty()){
                    apt_apt_no.setError(getString(R.string.required));
                    apt_apt_no.requestFocus();
                    return;
                }
                // Arguments follow saveAddress's positional order: unit number, street, building
                // name, block, avenue, floor, landmark (the additional field), building number.
                saveAddress(apt_apt_no.getText().toString(), apt_street_no.getText().toString(),apt_building_name.getText().toString(),
                        apt_block.getText().toString(),apt_avenue.getText().toString(),apt_floor.getText().toString(),
                        apt_additional.getText().toString(),apt_building_no.getText().toString());
            }else if(address_type.equals("2")){
                hm_building_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                hm_street_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                hm_house.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                hm_block.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                hm_avenue.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                hm_additional.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));

                if(governates.getText().toString().equalsIgnoreCase(getString(R.string.select_city))){
                    GM.showError(governates, getString(R.string.select_city));
                    return;
                }
                if(hm_block.getText().toString().isEmpty()){
                    hm_block.setError(getString(R.string.required));
                    hm_block.requestFocus();
                    return;
                }
                if(hm_street_no.getText().toString().isEmpty()){
                    hm_street_no.setError(getString(R.string.required));
                    hm_street_no.requestFocus();
                    return;
                }
                if(hm_house.getText().toString().isEmpty()){
                    hm_house.setError(getString(R.string.required));
                    hm_house.requestFocus();
                    return;
                }
                // A home has no floor or building number, so empty strings fill positions 5 and 7
                // to keep the eight-slot order saveAddress reads.
                saveAddress(hm_house.getText().toString(), hm_street_no.getText().toString(),hm_building_name.getText().toString(),
                        hm_block.getText().toString(),hm_avenue.getText().toString(),"",
                        hm_additional.getText().toString(),"");
            }else if(address_type.equals("3")){
                off_street_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_building_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_building_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_office.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_block.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_avenue.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_floor.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                off_additional.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));

                if(governates.getText().toString().equalsIgnoreCase(getString(R.string.select_city))){
                    GM.showError(governates, getString(R.string.select_city));
                    return;
                }
                if(off_block.getText().toString().isEmpty()){
                    off_block.setError(getString(R.string.required));
                    off_block.requestFocus();
                    return;
                }
                if(off_street_no.getText().toString().isEmpty()){
                    off_street_no.setError(getString(R.string.required));
                    off_street_no.requestFocus();
                    return;
                }
                if(off_building_no.getText().toString().isEmpty()){
                    off_building_no.setError(getString(R.string.required));
                    off_building_no.requestFocus();
                    return;
                }
                if(off_floor.getText().toString().isEmpty()){
                    off_floor.setError(getString(R.string.required));
                    off_floor.requestFocus();
                    return;
                }
                if(off_office.getText().toString().isEmpty()){
                    off_office.setError(getString(R.string.required));
                    off_office.requestFocus();
                    return;
                }
                // For an office the office number goes in slot 0, the slot an apartment uses for
                // its apartment number.
                saveAddress(off_office.getText().toString(), off_street_no.getText().toString(),off_building_name.getText().toString(),
                        off_block.getText().toString(),off_avenue.getText().toString(),off_floor.getText().toString(),
                        off_additional.getText().toString(),off_building_no.getText().toString());
            }

        });
        // Save button inside the home form; it checks block, street and house in that order, then
        // sends the same arguments as the home branch above.
        add_home_address.setOnClickListener(view -> {
            hm_building_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            hm_street_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            hm_house.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            hm_block.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            hm_avenue.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            hm_additional.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));

            if(governates.getText().toString().equalsIgnoreCase(getString(R.string.select_city))){
                GM.showError(governates, getString(R.string.select_city));
                return;
            }
            if(hm_block.getText().toString().isEmpty()){
                hm_block.setError(getString(R.string.required));
                hm_block.requestFocus();
                return;
            }
            if(hm_street_no.getText().toString().isEmpty()){
                hm_street_no.setError(getString(R.string.required));
                hm_street_no.requestFocus();
                return;
            }
            if(hm_house.getText().toString().isEmpty()){
                hm_house.setError(getString(R.string.required));
                hm_house.requestFocus();
                return;
            }
            saveAddress(hm_house.getText().toString(), hm_street_no.getText().toString(),hm_building_name.getText().toString(),
                    hm_block.getText().toString(),hm_avenue.getText().toString(),"",
                    hm_additional.getText().toString(),"");
        });
        // Save button inside the office form; its checks and arguments match the office branch of
        // the shared button.
        add_off_address.setOnClickListener(view -> {
            off_street_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_building_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_building_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_office.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_block.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_avenue.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_floor.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
            off_additional.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));

            if(governates.getText().toString().equalsIgnoreCase(getString(R.string.select_city))){
                GM.showError(governates, getString(R.string.select_city));
                return;
            }
            if(off_block.getText().toString().isEmpty()){
                off_block.setError(getString(R.string.required));
                off_block.requestFocus();
                return;
            }
            if(off_street_no.getText().toString().isEmpty()){
                off_street_no.setError(getString(R.string.required));
                off_street_no.requestFocus();
                return;
            }
            if(off_building_no.getText().toString().isEmpty()){
                off_building_no.setError(getString(R.string.required));
                off_building_no.requestFocus();
                return;
            }
            if(off_floor.getText().toString().isEmpty()){
                off_floor.setError(getString(R.string.required));
                off_floor.requestFocus();
                return;
            }
            if(off_office.getText().toString().isEmpty()){
                off_office.setError(getString(R.string.required));
                off_office.requestFocus();
                return;
            }
            saveAddress(off_office.getText().toString(), off_street_no.getText().toString(),off_building_name.getText().toString(),
                    off_block.getText().toString(),off_avenue.getText().toString(),off_floor.getText().toString(),
                    off_additional.getText().toString(),off_building_no.getText().toString());
        });


        /**
         * Location set activity
         */
        try {
            // A missing extras bundle, or a missing add_flag, throws here or on the next line. The
            // catch below then does the same work as the branch for any value other than "1".
            String add_flag = getIntent().getExtras().getString("add_flag");
            if(!add_flag.equalsIgnoreCase("1")){

                // The temporary coordinates and the area, city, state and address values are
                // emptied before AddressLocationSetActivity runs, and saveAddress later posts
                // whatever that screen stores under the temporary keys.
                GM.save(AddAddressScreen.this,"temp_address_latitude","");
                GM.save(AddAddressScreen.this,"temp_address_longitude","");
                GM.save(AddAddressScreen.this,"city","");
                GM.save(AddAddressScreen.this,"state","");
                GM.save(AddAddressScreen.this,"area","");
                GM.save(AddAddressScreen.this,"address","");

                Intent intent = new Intent(this,AddressLocationSetActivity.class);
                // Request code 632: in onActivityResult, any result other than RESULT_OK closes
                // this screen.
                startActivityForResult(intent, 632);
            }
        }catch (Exception e){
            GM.save(AddAddressScreen.this,"temp_address_latitude","");
            GM.save(AddAddressScreen.this,"temp_address_longitude","");
            GM.save(AddAddressScreen.this,"city","");
            GM.save(AddAddressScreen.this,"state","");
            GM.save(AddAddressScreen.this,"area","");
            GM.save(AddAddressScreen.this,"address","");

            Intent intent = new Intent(this,AddressLocationSetActivity.class);
            startActivityForResult(intent, 632);
        }

        // Every launch starts on the apartment form, matching the initial address_type of "1".
        mApartMent.setChecked(true);
        mHOME.setChecked(false);
        mOffice.setChecked(false);
        address_type = "1";
        viewAppartmentContent.setVisibility(View.VISIBLE);
        viewHomeContent.setVisibility(View.GONE);
        viewOfficeContent.setVisibility(View.GONE);
        // Sends one "Address Details" analytics event with the customer properties built in
        // updateMixPanel.
        updateMixPanel("Address Details");
    }

    /**
     * The three type handlers each tick one radio button, clear the other two, set address_type
     * and show only the matching form.
     */
    public void onAppartmentClick(View view) {
        mApartMent.setChecked(true);
        mHOME.setChecked(false);
        mOffice.setChecked(false);

        address_type = "1";
        viewAppartmentContent.setVisibility(View.VISIBLE);
        viewHomeContent.setVisibility(View.GONE);
        viewOfficeContent.setVisibility(View.GONE);
    }

    public void onHomeClick(View view) {
        mApartMent.setChecked(false);
        mHOME.setChecked(true);
        mOffice.setChecked(false);

        address_type = "2";
        // The home form hides its building-name field, but saveAddress is still passed its text in
        // slot 2.
        hm_building_name.setVisibility(View.GONE);
        viewHomeContent.setVisibility(View.VISIBLE);
        viewAppartmentContent.setVisibility(View.GONE);
        viewOfficeContent.setVisibility(View.GONE);
    }

    public void onOfficeClick(View view) {
        mApartMent.setChecked(false);
        mHOME.setChecked(false);
        mOffice.setChecked(true);

        address_type = "3";
        viewOfficeContent.setVisibility(View.VISIBLE);
        viewAppartmentContent.setVisibility(View.GONE);
        viewHomeContent.setVisibility(View.GONE);


    }
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Returns an empty string when no customer is stored or reading it throws, so the request
     * bodies always carry a customer_id key.
     */
    private String getCustomerId() {
        String customerId = "";
        try {
            Customer customer = GM.getCustomer(this);
            if(customer != null){
                customerId = customer.getCustomer_id();
            }
        }catch (Exception e){}
        return customerId;
    }

    /**
     * Expects at least eight values in the order unit, street, building name, block, avenue,
     * floor, landmark, building number. Fewer values throw ArrayIndexOutOfBoundsException, which
     * the outer catch shows as a toast.
     */
    private void saveAddress(String... s) {
        try {
            // If the label text is not a key in citiesMap, for example because the list failed to
            // load, a null reaches the tokenizer and it throws. The catch at the end then shows
            // the exception message and nothing is sent.
            StringTokenizer stringTokenizer = new StringTokenizer(citiesMap.get(governates.getText().toString()), "-");
            JSONObject params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id",getCustomerId());
            data_arr.put("address_name",address_name.getText().toString());
            data_arr.put("address_language",InfoHelperKt.getLanguage(this));
            data_arr.put("address_type",address_type);
            // The first token is the state id and the second is the city id, as handleResponse
            // wrote them; "3-11" gives state_id "3" and city_id "11".
            data_arr.put("state_id",stringTokenizer.nextToken());
            data_arr.put("city_id",stringTokenizer.nextToken());
            data_arr.put("appartement",s[0]);
            data_arr.put("street",s[1]);
            data_arr.put("building_name",s[2]);
            data_arr.put("block",s[3]);
            data_arr.put("avenue",s[4]);
            data_arr.put("floor",s[5]);
            data_arr.put("landmark",s[6]);
            data_arr.put("building_number",s[7]);

            // Coordinates come from the temporary keys that the location screen is expected to
            // fill; after a reset with no new values they are empty strings.
            data_arr.put("latitude",GM.get(AddAddressScreen.this,"temp_address_latitude"));
            data_arr.put("longitude",GM.get(AddAddressScreen.this,"temp_address_longitude"));

            params.put("mod", "ADD_ADDRESS");
            params.put("data_arr", data_arr);

            String url = Constants.API_DOMAIN + "customer-address-detail";

            // The progress dialog is created here but shown only after the request is queued; both
            // listeners dismiss it.
            CustomDialog customDialog = new CustomDialog(this);
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            // Volley's constructor without a method argument sends POST when the body is not null,
            // so this request is a POST of params.
            JsonObjectRequest postRequest = new JsonObjectRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            customDialog.dismiss();
                            try {
                                // The server reports the outcome in status_message, not in the
                                // HTTP status; "success" is matched without case.
                                if (jsonObject.optString("status_message").equalsIgnoreCase("success")) {
                                    GM.showSuccess(add_apt_address, getString(R.string.popup_8));
                                    // If data or data.success is missing, this chain throws after
                                    // the success message is already shown. The catch then shows a
                                    // toast and the screen stays open.
                                    GM.save(AddAddressScreen.this, "NewAddressId",
                                            jsonObject.optJSONObject("data").optJSONObject("success").optString("address_id"));
                                    // The Handler with no arguments uses the current thread's
                                    // looper, and Volley delivers responses on the main thread. So
                                    // the screen closes 1500 ms later on the main thread, with
                                    // RESULT_OK telling the caller an address was added.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                           setResult(RESULT_OK);
                                           finish();
                                        }
                                    }, 1500);
                                }else {
                                    // Any failure message containing "customer id", in any case,
                                    // is handled as a lost session; other messages are shown as
                                    // they are.
                                    if (jsonObject.optString("status_message").toLowerCase().contains("Customer Id".toLowerCase())) {
                                        showSessionExpiredDialog();
                                    } else {
                                        Toast.makeText(AddAddressScreen.this, jsonObject.optString("status_message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(AddAddressScreen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors and timeouts end here after the retry policy below is
                            // used up; the message is shown and the dialog closed.
                            VolleyLog.e("Error: ", error.getMessage());
                            Toast.makeText(AddAddressScreen.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            customDialog.dismiss();
                        }
                    }
            ) {

                // Each request carries an authorization header and fixed caller-identification
                // headers; getGovernatesList sends the same set.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_API_AUTHORIZATION");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // A 30 s timeout with Volley's default retry count and backoff multiplier, so a server
            // that never answers ends in the error listener.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Responses are delivered later on the main thread, so the dialog shown on the next
            // line is always shown before a listener can dismiss it.
            requestQueue.add(postRequest);
            customDialog.show();
        }catch (Exception e){
            Toast.makeText(AddAddressScreen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The cached response comes first, so the network is used only when GM has nothing stored for
     * this URL.
     */
    private void getGovernatesList(){
        /**
         * API - master-list
         * mod - "ALL_GOVERNATE_CITY"
         */
        JSONObject params = null;
        try {
            // The language comes from default shared preferences, with its key and fallback value
            // taken from string resources; it is sent as lang_type.
            String locale = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id",getCustomerId());
            data_arr.put("lang_type",locale);
            params.put("mod", "ALL_GOVERNATE_CITY");
            params.put("data_arr", data_arr);
        }catch (Exception e){}

        String url = Constants.API_DOMAIN + "master-list";
        // The cache is keyed by the URL alone; a non-null result is parsed at once and no request
        // is made.
        String response = GM.getResponse(url, this);
        if(response != null){
            handleResponse(response);
        }else {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest postRequest = new JsonObjectRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The raw response is stored before parsing, so later visits use
                                // it through the cache branch above.
                                GM.saveResponse(url, response.toString(), AddAddressScreen.this);
                                handleResponse(response.toString());
                            } catch (Exception e) {}
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failure is only logged, so citiesMap stays empty and saveAddress
                            // cannot resolve the chosen city.
                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_API_AUTHORIZATION");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // A 5 s timeout with zero retries and no backoff gives exactly one attempt.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
            requestQueue.add(postRequest);
        }
    }

    /**
     * Flattens data.success, a list of states each with a city_list, into citiesList and
     * citiesMap, using the name field whose key comes from R.string.address_lang_name. For example
     * [{id:"3", name:"A", city_list:[{id:"11", name:"B"}]}] gives citiesList ["     A","B"] and
     * citiesMap {"B":"3-11"}.
     */
    private void handleResponse(String response){
        /**
         * City state Json
         */
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("success");
            for (int i =0;i<jsonArray.length();i++){
                // A repeated state name skips that whole state with its cities. The five-space
                // prefix keeps a state apart from a city with the same text.
                if(!citiesList.contains("     "+jsonArray.optJSONObject(i).optString(getResources().getString(R.string.address_lang_name)))) {
                    citiesList.add("     "+jsonArray.optJSONObject(i).optString(getResources().getString(R.string.address_lang_name)));
                    Log.d("===if========","===if===="+jsonArray.optJSONObject(i).optString(getResources().getString(R.string.address_lang_name)));
                    String stateId = jsonArray.optJSONObject(i).optString("id");
                    JSONArray cityArrayObject = jsonArray.optJSONObject(i).optJSONArray("city_list");
                    for (int k =0;k<cityArrayObject.length();k++){
                        // A city name already seen under an earlier state is skipped, so citiesMap
                        // keeps the first state's ids for that name.
                        if(!citiesList.contains(cityArrayObject.optJSONObject(k).optString(getResources().getString(R.string.address_lang_name)))) {
                            citiesList.add(cityArrayObject.optJSONObject(k).optString(getResources().getString(R.string.address_lang_name)));
                            Log.d("for==lang===","==forloop===="+cityArrayObject.optJSONObject(k).optString(getResources().getString(R.string.address_lang_name)));
                            String cityId = cityArrayObject.optJSONObject(k).optString("id");
                            citiesMap.put(cityArrayObject.optJSONObject(k).optString(getResources().getString(R.string.address_lang_name)), stateId + "-" + cityId);
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result updates the label, using the name stored under selected_city; a
        // cancelled pick keeps the label as it was.
        if(requestCode == 100 && resultCode==RESULT_OK) {
            governates.setText(GM.get(AddAddressScreen.this,"selected_city"));
        }
        // Leaving the location screen without RESULT_OK closes this screen too, so no address is
        // saved without a location step.
        if (requestCode == 632) {
            if(resultCode != RESULT_OK){
                finish();
            }else {
                try {
                    // The location screen stores area and city again, so the block and avenue
                    // fields of all three forms are refilled and the additional fields cleared.
                    off_block.setText(GM.get(AddAddressScreen.this, "area"));
                    hm_block.setText(GM.get(AddAddressScreen.this, "area"));
                    apt_block.setText(GM.get(AddAddressScreen.this, "area"));
                    apt_additional.setText("");
                    hm_additional.setText("");
                    off_additional.setText("");
                    apt_avenue.setText(GM.get(AddAddressScreen.this, "city"));
                    hm_avenue.setText(GM.get(AddAddressScreen.this, "city"));
                    off_avenue.setText(GM.get(AddAddressScreen.this, "city"));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Whether the user taps Ok or dismisses the dialog another way, the dismiss listener logs an
     * event, opens SplashActivity and closes this screen.
     */
    private void showSessionExpiredDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.login_again))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(AddAddressScreen.this);
                        logger.logEvent("Forced Sign up shown");
                        startActivity(new Intent(AddAddressScreen.this, SplashActivity.class));
                        finish();
                    }
                })
                .show();
    }

    /**
     * Builds six fixed property slots and passes them with the event name to MixpanelHelper; the
     * customer getters below give empty strings when no customer is stored.
     */
    private void updateMixPanel(String EVENT_NAME) {
        MixpanelHelper mpHelper = new MixpanelHelper();
        MixItem[] mixArray = new MixItem[6];
        mixArray[0] = new MixItem("s_language", InfoHelperKt.getLanguage(this));
        mixArray[1] = new MixItem("s_platform", InfoHelperKt.getPlatform());
        mixArray[2] = new MixItem("s_ga_id", GM.get(AddAddressScreen.this,"GAID"));
        mixArray[3] = new MixItem("s_userPhoneNumber", getPhoneNumber());
        mixArray[4] = new MixItem("s_name", getName());
        mixArray[5] = new MixItem("s_email", getEmail());
        mpHelper.update(mixpanel, EVENT_NAME, mixArray);
    }

    /**
     * Returns "" when GM.getCustomer returns null or throws, because the resulting exception is
     * caught here.
     */
    private String getEmail() {
        String email = "";
        try {
            email = GM.getCustomer(this).getEmail();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Flushing sends queued analytics events before the screen goes away. Stopping the shared
     * queue stops pending requests from being dispatched to their listeners.
     */
    @Override
    protected void onDestroy() {
        if (mixpanel != null)
            mixpanel.flush();
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Same fallback as getEmail: an empty string when no customer can be read.
     */
    private String getPhoneNumber() {
        String phoneNumber = "";
        try {
            phoneNumber = GM.getCustomer(this).getMobile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Reads the customer twice and joins the first and last names with one space; any exception
     * gives "".
     */
    private String getName() {
        String name = "";
        try {
            name = GM.getCustomer(this).getFirst_name() + " " + GM.getCustomer(this).getLast_name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
    /**
     * finish runs after the default back handling.
     */
    @Override public void onBackPressed() { super.onBackPressed(); finish();}
}
