/*
 * Lets the customer pay an amount by card, with either a newly typed card or a saved one, and
 * lists and deletes saved cards. onCreate reads the amount and payment kind from the launching
 * intent, asks the server for saved cards and wires the card form. The add button sends the typed
 * card to be tokenized, and showCardDetails shows the result. The user then either stores the
 * token through saveCard or goes straight to showCardWithPaymentDetails, which leads to
 * createChargesOnCard and the returned payment link in WebViewScreen. Each server call is a Volley
 * JSON POST carrying a "mod" name and a "data_arr" object with the customer id and token, and it
 * shows a CustomDialog until the answer arrives.
 */
package com.dalvolin.srvme.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CardForm;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.CountryAdapter;
import com.dalvolin.srvme.custom.NoDefaultSpinner;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.models.SavedCard;
import com.dalvolin.srvme.pojo.GlobalPojo;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCreditCardActivity extends AppCompatActivity {


    private TextView add;
    private RecyclerView recyclerView;
    private CheckBox saveCard;
    private CardForm cardForm;

    /**
     * Mirrors the save-card checkbox. It is read when the add button is pressed, to choose the
     * "saved_card" flag ("1" or "0"), and again when the card sheet's button is tapped, to decide
     * whether the token is stored before paying.
     */
    private boolean save_card = false;
    private NoDefaultSpinner select_country;
    /**
     * Spinner data; onCreate rebuilds it with one entry that holds only the prompt name taken from
     * the string resources.
     */
    private ArrayList<GlobalPojo> countrylist = new ArrayList<>();
    private String countryID = "";
    private TextView noContent;
    private String id;
    private String customer_phone;
    private String customer_email;
    private CardEditText e_cardno;
    private CvvEditText e_cvv;
    private EditText e_expires;
    private ProgressDialog progressDialog;
    private PreferenceUtils pref;
    private ExpirationDateEditText expirationDateEditText;
    private String customer_name;
    private String amount;
    /**
     * Backing list of the saved-card adapter. getSavedCards appends to it and deleteCardfromList
     * removes from it by position; each change is followed by notifyDataSetChanged and an update
     * of the empty-state text.
     */
    private ArrayList<SavedCard> savedCards;
    private LinearLayoutManager linearLayoutManager;
    private SavedCardViewAdapter savedCardViewAdapter;
    /**
     * Payment kind, taken from the intent's "title" extra. paywithCardID and createChargesOnCard
     * ignore case and map "BookService" to "Booking Amount" and "Service Charges" to itself; any
     * other value maps to "Wallet TopUp".
     */
    private String screenFrom = "";
    /**
     * Amount from the intent's "charges_value" extra, kept as text. It is parsed as a float for
     * the payment sheet and sent unchanged as "amount" in the charge request.
     */
    private String charges_value;
    private String respRegData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);

        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pref = new PreferenceUtils(this);
        expirationDateEditText = new ExpirationDateEditText(this);

        select_country = findViewById(R.id.select_country);
        e_cardno = findViewById(R.id.e_cardno);
        e_expires = findViewById(R.id.e_expires);
        noContent = findViewById(R.id.noContent);
        e_cvv = findViewById(R.id.e_cvv);

        // Called for its side effect of filling customer_email, customer_phone and customer_name;
        // the returned id is not used here.
        getCustomerId();

        screenFrom = "";
        countrylist = new ArrayList<>();
        GlobalPojo countryName = new GlobalPojo();
        countryName.setCountry_name(getResources().getString(R.string.country_name));
        countrylist.add(countryName);

        // Without extras, charges_value stays null and screenFrom keeps the empty string set
        // above.
        if (getIntent().getExtras() != null) {
            charges_value = getIntent().getExtras().getString("charges_value");
            screenFrom = getIntent().getExtras().getString("title");

        }

        savedCards = new ArrayList<>();
        add = findViewById(R.id.add);
        recyclerView = findViewById(R.id.recyclerView);
        saveCard = findViewById(R.id.saveCard);


        linearLayoutManager = new LinearLayoutManager(this);
        // The adapter holds this same list object, so later adds and removes on savedCards appear
        // once notifyDataSetChanged is called.
        savedCardViewAdapter = new SavedCardViewAdapter(this, savedCards);


        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(savedCardViewAdapter);

        // Starts the saved-card request at once; its answer arrives later on the main thread and
        // fills the list then.
        getSavedCards();


        // Inserts the "/" after the month and removes it again on backspace
        e_expires.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {

                // Only a two-character text is acted on. Typing "1" then "2" gives "12" with start
                // 1 and before 0, so "/" is appended and the cursor placed after it, giving "12/".
                // Backspacing from "12/" gives "12" with start 2, before 1 and no slash, so the
                // text is cut to "1" with the cursor at 1; the second month digit goes with the
                // slash. Each setText fires this listener again, but the new length is 3 or 1, so
                // it does not loop.
                if (str.length() == 2) {
                    if (start == 2 && before == 1 && !str.toString().contains("/")) {
                        e_expires.setText(str.toString().charAt(0) + "");
                        e_expires.setSelection(1);
                    } else {
                        e_expires.setText(str + "/" );
                        e_expires.setSelection(3);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        add.setOnClickListener(view -> {
            // The expiry must be complete ("MM/YY", its five characters) as well as the number.
            if (e_cardno.isValid() && e_expires.getText().length() == 5) {
                // Both branches send the same fields and differ only in the saved_card flag.
                if (save_card) {
                    Log.d("===save===","===if==" + save_card);
                    // The expiry is read as fixed positions of "MM/YY": characters 0-1 are the
                    // month and 3-4 the year.
                    saveCardDetails(e_expires.getText().toString().substring(0, 2), e_expires.getText().toString().substring(3, 5), e_cardno.getText().toString().trim(), e_cvv.getText().toString(),"1");
                } else {
                    Log.d("===save===","==else==" + save_card);
                    saveCardDetails(e_expires.getText().toString().substring(0, 2), e_expires.getText().toString().substring(3, 5), e_cardno.getText().toString().trim(), e_cvv.getText().toString(),"0");
                }
            } else {
                Snackbar.make(add, "Please add valid card", Snackbar.LENGTH_LONG).show();
            }
        });

        // The lambda only records the state; nothing is sent until the add button or the card
        // sheet's button reads it.
        saveCard.setOnCheckedChangeListener((buttonView, isChecked) -> save_card = isChecked);

        select_country.setPrompt(getResources().getString(R.string.select_country));

        // At this point the list holds the single prompt entry, so the check passes and the
        // adapter is attached with that entry selected.
        if (countrylist.size() != 0) {
            CountryAdapter countryAdapter = new CountryAdapter(this, countrylist);
            select_country.setAdapter(countryAdapter);
            select_country.setSelection(0);
        }

        select_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GlobalPojo temp = countrylist.get(position);
                // Position indexes countrylist directly, so this relies on the adapter showing
                // that same list in the same order.
                countryID = temp.getCountry_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up the stored customer through GM.getCustomer. When one is present, it copies the
     * email, mobile and first name into fields and returns the customer id. A null customer or any
     * exception leaves those fields unchanged and returns "", which then goes out as the
     * "customer_id" of requests. Every request builder calls this again, so the fields are
     * refreshed on each call.
     */
    private String getCustomerId() {
        String customerId = "";
        try {

            Customer customer = GM.getCustomer(this);
            if (customer != null) {
                customer_email = customer.getEmail();
                customer_phone = customer.getMobile();
                customer_name = customer.getFirst_name();
                customerId = customer.getCustomer_id();
            }
        } catch (Exception ex) {
        }

        return customerId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of an activity started with code 125 or 537. Only a successful result passes
        // OK back to the caller and closes this screen.
        if (requestCode == 125) {
            if (resultCode == Activity.RESULT_OK) {

                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if(requestCode == 537){
            if (resultCode == Activity.RESULT_OK) {

                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }


    /**
     * Sends the typed card to the card-token endpoint with mod CARD_TOKEN_CREATE. Month and year
     * arrive as two-character strings cut from the expiry field. When status_message equals
     * "Success" in any case, the data.success object goes to showCardDetails; otherwise the
     * message is shown as an alert. A missing data object makes that call throw, and the catch
     * turns it into an error toast.
     */
    private void saveCardDetails(String exp_month, String exp_year, String card_no, String cvc,String saved_card) {
        try {

            String url = Constants.cardtoken;
            JSONObject map = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(AddCreditCardActivity.this);
            map.put("mod", "CARD_TOKEN_CREATE");
            JSONObject data_arr = new JSONObject();
            data_arr.put("exp_month", exp_month);
            data_arr.put("exp_year", exp_year);
            data_arr.put("card_number", card_no);
            data_arr.put("card_cvc", cvc);
            data_arr.put("saved_card", saved_card);
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("customer_id", getCustomerId());

            map.put("data_arr", data_arr);

            Log.d("AddCreditCardActivity",url);
            RequestQueue queue = Volley.newRequestQueue(this);


            CustomDialog customDialog = new CustomDialog(this);

            // A JSON body makes this constructor send a POST. Both listeners run on the main
            // thread and dismiss the progress dialog.
            JsonObjectRequest request = new JsonObjectRequest(url, map,
                    response -> {

                        Log.i("saveCardDetails===", "===responce==" + response.toString());
                        try {

                            if(response.optString("status_message").equalsIgnoreCase("Success")){
                                showCardDetails(response.optJSONObject("data").optJSONObject("success"));

                            } else {
                                GM.showAlert(AddCreditCardActivity.this,response.optString("status_message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddCreditCardActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Runs after the handler, so the dialog stays up while the card sheet is
                        // built. An exception inside the handler is caught above, so this line
                        // still runs.
                        customDialog.dismiss();
                    }, error -> {
                        customDialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(AddCreditCardActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }) {
                // Each request in this class sends the same four headers.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // 180000 ms is a three-minute timeout. With a retry count below zero Volley makes no
            // second attempt, so a timed-out request goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(180000, -1, 1.0F));
            queue.add(request);
            // show runs right after queueing. Volley posts its answer to the main thread, so the
            // dialog is already up before either listener can dismiss it.
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the payment-methods endpoint for the customer's saved cards (mod CARD_SAVED_LIST). It
     * appends one SavedCard for each element of data.success, with last_four, card_id and the
     * current customer id. The list is not cleared first, so each call adds to what is already
     * shown. A network error only closes the dialog.
     */
    public void getSavedCards() {

        String url;
        final CustomDialog customDialog = new CustomDialog(this);
        try {

            url = Constants.paymentmethods;
            PreferenceManager.getDefaultSharedPreferences(AddCreditCardActivity.this);

            JSONObject map = new JSONObject();
            map.put("mod", "CARD_SAVED_LIST");

            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", getCustomerId());
            data_arr.put("customer_token", pref.getUserToken());

            map.put("data_arr", data_arr);

            Log.i("clickPaymentMethod== ", map.toString());

            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url, map,
                    response -> {
                        Log.d("=clickPaymentMethod==", response.toString());
                        customDialog.dismiss();
                        // Only the status text is checked, and "success" in any case counts, as in
                        // the create and save calls.
                        if(response.optString("status_message").equalsIgnoreCase("Success")){
                            JSONArray array = response.optJSONObject("data").optJSONArray("success");
                            try {
                                // A missing or non-array success value makes array.length() throw,
                                // and the catch takes it; cards added before the failure stay.
                                // notifyDataSetChanged runs once per card.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    SavedCard savedCard = new SavedCard();
                                    savedCard.setLast4(obj.optString("last_four"));
                                    savedCard.setCard_id(obj.optString("card_id"));
                                    savedCard.setCustomer_id(getCustomerId());
                                    savedCards.add(savedCard);
                                    savedCardViewAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Log.i("Service", e.getMessage());

                            }
                        }
                        // This also runs when the status is not a success, so a failed first load
                        // shows the empty-state text.
                        if (savedCards.isEmpty()) {
                            noContent.setVisibility(View.VISIBLE);
                        } else {
                            noContent.setVisibility(View.GONE);
                        }

                    }, error -> {
                        customDialog.dismiss();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };

            queue.add(jsonObjRequest);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks the card-token endpoint to delete cardId (mod DELETE_CARD). Here success is a "status"
     * of "200", not the status_message that the create and save calls check. On success the card
     * at position is removed from savedCards. A position of -1 skips the local removal, although
     * the toast still shows. position must index savedCards as it stands when the answer arrives.
     */
    public void deleteCardfromList(final String cardId, int position) {

        try {
            String url;
            final CustomDialog customDialog = new CustomDialog(this);

            url = Constants.cardtoken;
            JSONObject map = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(AddCreditCardActivity.this);
            map.put("mod", "DELETE_CARD");
            JSONObject data_arr = new JSONObject();
            data_arr.put("card_id", cardId);
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("customer_id", getCustomerId());
            map.put("data_arr", data_arr);
            Log.i("deleteCardfromList=== ", map.toString());
            Log.d("AddCreditCardActivity",map.toString());
            Log.d("AddCreditCardActivity",url);
            RequestQueue queue = Volley.newRequestQueue(AddCreditCardActivity.this);
            JsonObjectRequest req = new JsonObjectRequest(url, map,
                    response -> {
                        Log.i("deleteCardfromList===", "===responce==" + response.toString());
                        Log.i("deleteCardfromList===", "===responce==" + response.toString());

                        try {
                            if (response.optString("status").equalsIgnoreCase("200")) {
                                Toast.makeText(AddCreditCardActivity.this, "Card removed successfully!", Toast.LENGTH_SHORT).show();
                                // The local list changes only after the server confirms, so a
                                // failed delete leaves the card shown.
                                if (position > -1) {
                                    savedCards.remove(position);
                                    savedCardViewAdapter.notifyDataSetChanged();
                                }

                            }
                        } catch (Exception ignored) {
                        }

                        if (savedCards.isEmpty()) {
                            noContent.setVisibility(View.VISIBLE);
                        } else {
                            noContent.setVisibility(View.GONE);
                        }
                        customDialog.hide();

                    }, error -> {
                        customDialog.hide();
                        error.printStackTrace();
                        Toast.makeText(AddCreditCardActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            queue.add(req);
            customDialog.show();

        } catch (Exception e) {
        }


    }

    /**
     * Requests a payable token for a saved card (mod SAVED_CARD_TOKEN) from the payment-methods
     * endpoint, with pay_desc chosen from screenFrom. On a "status" of "200", the data.success
     * object opens the payment sheet together with charges_value. Any other status only closes the
     * progress dialog.
     */
    public void paywithCardID(final String CardId) {
        PreferenceManager.getDefaultSharedPreferences(AddCreditCardActivity.this)
                .getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

        try {
            String url;
            final CustomDialog customDialog = new CustomDialog(this);

            url = Constants.paymentmethods;
            JSONObject map = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(AddCreditCardActivity.this);
            map.put("mod", "SAVED_CARD_TOKEN");
            JSONObject data_arr = new JSONObject();
            data_arr.put("card_id", CardId);
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("customer_id", getCustomerId());

            // equalsIgnoreCase makes "bookservice" match the first branch; an empty title falls
            // through to "Wallet TopUp".
            if (screenFrom.equalsIgnoreCase("BookService")){
                data_arr.put("pay_desc", "Booking Amount");
            } else if (screenFrom.equalsIgnoreCase("Service Charges")){
                data_arr.put("pay_desc", "Service Charges");
            }else {
                data_arr.put("pay_desc", "Wallet TopUp");
            }

            map.put("data_arr", data_arr);

            Log.i("paywithCardID=== ", map.toString());
            Log.d("AddCreditCardActivity",map.toString());
            Log.d("AddCreditCardActivity",url);

            RequestQueue queue = Volley.newRequestQueue(AddCreditCardActivity.this);
            JsonObjectRequest req = new JsonObjectRequest(url, map,
                    response -> {
                        Log.i("paywithCardID===", "===responce==" + response.toString());
                        Log.i("paywithCardID===", "===responce==" + response.toString());
                        try {
                            if (response.optString("status").equalsIgnoreCase("200")) {
                                showCardWithPaymentDetails(response.optJSONObject("data").optJSONObject("success"), charges_value);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddCreditCardActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        customDialog.dismiss();
                    }, error -> {
                        customDialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(AddCreditCardActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            queue.add(req);
            customDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Shows the tokenized card in a bottom sheet that is not cancelable, so it closes through its
     * own two controls. The number comes from the typed field, while the expiry, name and brand
     * come from the server object; the CVV is shown only as "XXX". Its button either stores the
     * token first (saveCard) or goes straight to the payment sheet, depending on save_card at the
     * moment of the tap.
     */
    private void showCardDetails(JSONObject object) {

        View view = getLayoutInflater().inflate(R.layout.card_save, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetThemewhite);

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

        // Views are looked up on the dialog after setContentView because they belong to the
        // inflated sheet, not to the activity layout.
        TextView txt_save = dialog.findViewById(R.id.txt_save);
        CardEditText cardEditText = dialog.findViewById(R.id.cardEditText);
        EditText expiryEditText = dialog.findViewById(R.id.e_expires);
        CvvEditText cvvEditText = dialog.findViewById(R.id.e_cvv);
        EditText name = dialog.findViewById(R.id.name);
        EditText card_name = dialog.findViewById(R.id.card_name);

        cardEditText.setText(e_cardno.getText().toString());
        expiryEditText.setText(e_expires.getText().toString());
        // Pads a one-digit month: exp_month "3" with exp_year "27" gives "03/27", while "11" with
        // "27" gives "11/27". This replaces the expiry copied on the line above.
        if (object.optString("exp_month").length() == 1)
            expiryEditText.setText("0"+object.optString("exp_month") + "/" + object.optString("exp_year"));
        else
            expiryEditText.setText(object.optString("exp_month") + "/" + object.optString("exp_year"));

        cvvEditText.setText("XXX");
        name.setText(object.optString("name"));
        card_name.setText(object.optString("brand"));

        RelativeLayout close = dialog.findViewById(R.id.close_dialog);
        txt_save.setOnClickListener(v -> {
            if(save_card)
                saveCard(object, charges_value);
            else
                showCardWithPaymentDetails(object, charges_value);
            dialog.dismiss();
        });
        close.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows the payment sheet for a card token: a masked number built from first_six and
     * last_four, and the amount with three decimals plus the currency string. Its pay button
     * passes token_id to createChargesOnCard, and the close control dismisses the sheet without
     * charging. charges_value must parse as a float; a null or non-numeric value makes
     * Float.parseFloat throw here.
     */
    private void showCardWithPaymentDetails(JSONObject object, final String charges_value) {

        View view = getLayoutInflater().inflate(R.layout.card_save_payment, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetThemewhite);

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

        TextView txt_save = dialog.findViewById(R.id.txt_save);
        TextView txt_amt = dialog.findViewById(R.id.amount);
        EditText cardEditText = dialog.findViewById(R.id.cardEditText);

        // For example, first_six "411111" and last_four "1111" give "411111XXXXXX1111", since six
        // X characters are always placed between the two parts.
        cardEditText.setText(object.optString("first_six")+"XXXXXX" + object.optString("last_four"));

        // The "0.000" pattern always shows three decimals: "12.5" becomes "12.500" and "7" becomes
        // "7.000".
        DecimalFormat formatter = new DecimalFormat("0.000");
        String formattedRate = formatter.format(Float.parseFloat(charges_value));

        txt_amt.setText(formattedRate + " " + getString(R.string.kwd));

        RelativeLayout close = dialog.findViewById(R.id.close_dialog);
        txt_save.setOnClickListener(v -> {
            createChargesOnCard(object.optString("token_id"));
            dialog.dismiss();
        });
        close.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Stores the token of a new card on the server (mod CARD_TOKEN_SAVE). On a "Success"
     * status_message, the payment sheet opens with the object returned by this call rather than
     * the one passed in, so the later charge uses the token_id from this response. Other messages
     * are shown as an alert. The charges_value parameter shadows the field; showCardDetails passes
     * the field itself.
     */
    private void saveCard(JSONObject object, final String charges_value) {

        try {

            String url;
            final CustomDialog customDialog = new CustomDialog(this);
            url = Constants.cardtoken;

            PreferenceUtils pref = new PreferenceUtils(AddCreditCardActivity.this);
            JSONObject map = new JSONObject();
            map.put("mod", "CARD_TOKEN_SAVE");
            JSONObject data_arr = new JSONObject();
            data_arr.put("token_id", object.optString("token_id"));
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("customer_id", getCustomerId());
            map.put("data_arr", data_arr);

            Log.i("saveCardDetails=== ", map.toString());
            Log.d("AddCreditCardActivity",map.toString());
            Log.d("AddCreditCardActivity",url);
            RequestQueue queue = Volley.newRequestQueue(this);


            JsonObjectRequest request = new JsonObjectRequest(url, map,
                    response -> {

                        Log.i("saveCardDetails===", "===responce==" + response.toString());
                        Log.i("saveCardDetails===", "===responce==" + response.toString());
                        try {

                            if(response.optString("status_message").equalsIgnoreCase("Success")){
                                showCardWithPaymentDetails(response.optJSONObject("data").optJSONObject("success"), charges_value);
                            } else {
                                GM.showAlert(AddCreditCardActivity.this,response.optString("status_message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddCreditCardActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        customDialog.dismiss();
                    }, error -> {
                        customDialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(AddCreditCardActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(180000, -1, 1.0F));
            queue.add(request);
            customDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Asks the wallet top-up endpoint for a payment link (mod RECHARGE_LINK) for token_id. It
     * sends the raw charges_value text as the amount and "Card" as payment_mode. On a "Success"
     * status_message, data.success is read as a string and opened in WebViewScreen with request
     * code 537. onActivityResult turns an OK result from there into RESULT_OK for this screen's
     * caller.
     */
    private void createChargesOnCard(String token_id) {

        try {

            String url;
            final CustomDialog customDialog = new CustomDialog(this);
            url = Constants.wallettopup;

            PreferenceUtils pref = new PreferenceUtils(AddCreditCardActivity.this);
            JSONObject map = new JSONObject();
            map.put("mod", "RECHARGE_LINK");
            JSONObject data_arr = new JSONObject();
            data_arr.put("token_id", token_id);
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("customer_id", getCustomerId());
            data_arr.put("amount", charges_value);
            data_arr.put("payment_mode", "Card");

            if (screenFrom.equalsIgnoreCase("BookService")){
                data_arr.put("pay_desc", "Booking Amount");
            } else if (screenFrom.equalsIgnoreCase("Service Charges")){
                data_arr.put("pay_desc", "Service Charges");
            }else {
                data_arr.put("pay_desc", "Wallet TopUp");
            }

            map.put("data_arr", data_arr);

            Log.i("saveCardDetails=== ", map.toString());
            Log.d("AddCreditCardActivity",map.toString());
            Log.d("AddCreditCardActivity",url);
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest request = new JsonObjectRequest(url, map,
                    response -> {

                        Log.i("saveCardDetails===", "===responce==" + response.toString());
                        Log.i("saveCardDetails===", "===responce==" + response.toString());
                        try {
                            if(response.optString("status_message").equalsIgnoreCase("Success")){

                                String paymentLink=response.optJSONObject("data").optString("success");
                                Log.d("===toast==",  "===toast====="  +  paymentLink);

                                // Open the returned payment link in the web view
                                Intent it = new Intent(AddCreditCardActivity.this, WebViewScreen.class);
                                // The same link goes into both the "payment" and "url" extras, and
                                // customer_id is read fresh through getCustomerId.
                                it.putExtra("payment", paymentLink);
                                it.putExtra("url", paymentLink);
                                it.putExtra("title",  getResources().getString(R.string.payment));
                                it.putExtra("customer_id", getCustomerId());
                                startActivityForResult(it, 537);

                            } else {
                                GM.showAlert(AddCreditCardActivity.this,response.optString("status_message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddCreditCardActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        customDialog.dismiss();
                    }, error -> {
                        customDialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(AddCreditCardActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // The same three-minute, single-attempt policy as the token calls; getSavedCards,
            // deleteCardfromList and paywithCardID keep Volley's default policy.
            request.setRetryPolicy(new DefaultRetryPolicy(180000, -1, 1.0F));
            queue.add(request);
            customDialog.show();
        } catch (Exception e) {
        }
    }


}
