/*
 * Requests the balance and the transaction list together when the screen opens; neither waits for
 * the other. The balance takes two calls, because the WALLET_AMOUNT reply carries an encrypted
 * value that a DECRYPT request turns into the number shown. body adds the shared customer fields
 * to each wallet request. post wraps every call with the same headers, a single-attempt policy and
 * an optional progress dialog. The transaction list is a final list the adapter holds from
 * onCreate, so each reply refills it in place and notifies the adapter.
 */
package com.dalvolin.srvme.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.TransactionsAdapter;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.models.WalletTransaction;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet: its balance (WALLET_AMOUNT, then DECRYPT, as the Payments screen shows it) and its
 * transactions (WALLET_HISTORY).
 */
public class Wallet extends AppCompatActivity {

    private TextView wallet_balance, no_transactions;
    /**
     * Final and handed to the adapter once, so it must be cleared and refilled, never reassigned.
     */
    private final ArrayList<WalletTransaction> transactions = new ArrayList<>();
    private TransactionsAdapter adapter;
    /**
     * Created in onCreate before either request, since body reads the token from it.
     */
    private PreferenceUtils pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        pref = new PreferenceUtils(this);
        wallet_balance = findViewById(R.id.wallet_balance);
        no_transactions = findViewById(R.id.no_transactions);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.transactions_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionsAdapter(this, transactions);
        recyclerView.setAdapter(adapter);

        // The two loads are independent, and either reply may arrive first.
        getWalletAmount();
        getTransactions();
    }

    /**
     * Returns "" when no customer is stored or reading one throws, so the requests still go out
     * with an empty customer_id.
     */
    private String getCustomerId() {
        try {
            Customer customer = GM.getCustomer(this);
            if (customer != null) {
                return customer.getCustomer_id();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private String getLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
    }

    /**
     * Adds the token, customer id and branch id to the given data_arr itself and wraps it as
     * {"mod": mod, "data_arr": ...}. Callers put their own fields in first.
     */
    private JSONObject body(String mod, JSONObject data_arr) throws Exception {
        data_arr.put("customer_token", pref.getUserToken());
        data_arr.put("customer_id", getCustomerId());
        data_arr.put("branch_id", GM.get(this, "branch_id"));
        JSONObject main = new JSONObject();
        main.put("mod", mod);
        main.put("data_arr", data_arr);
        return main;
    }

    /**
     * Only the WALLET_AMOUNT call passes a dialog; the decrypt and history calls pass null, so
     * every dialog step is skipped for them.
     */
    private void post(String url, JSONObject body, com.android.volley.Response.Listener<JSONObject> listener, CustomDialog dialog) {
        JsonObjectRequest request = new JsonObjectRequest(url, body, response -> {
            if (dialog != null) dialog.dismiss();
            listener.onResponse(response);
        }, error -> {
            if (dialog != null) dialog.dismiss();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                headers.put("calling_app", "SrvMeCustomer");
                headers.put("calling_source", "Android");
                headers.put("app_version", "2.4.7");
                return headers;
            }
        };
        // The timeout is 30 seconds, and a retry count of -1 means Volley tries once.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 1.0F));
        // Each call builds its own request queue.
        Volley.newRequestQueue(this).add(request);
        if (dialog != null) dialog.show();
    }

    /** The encrypted balance; DECRYPT turns it into the number shown. */
    private void getWalletAmount() {
        try {
            post(Constants.walletamount, body("WALLET_AMOUNT", new JSONObject()), response -> {
                // Only a Success reply moves on to DECRYPT; otherwise the balance keeps whatever
                // text the layout gave it.
                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                    decrypt(response.optJSONObject("data").optJSONObject("success").optString("wallet_amount"));
                }
            }, new CustomDialog(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decrypt(String encrypttext) {
        try {
            JSONObject main = new JSONObject();
            main.put("mod", "DECRYPT");
            // The encrypted text goes as data_arr.value with no customer fields, because this body
            // is built directly rather than through body().
            main.put("data_arr", new JSONObject().put("value", encrypttext));
            post(Constants.encrypt_decrypt, main, response -> {
                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                    try {
                        JSONArray success = response.optJSONObject("data").optJSONArray("success");
                        // The first element of data.success is the plain amount. A missing or
                        // non-numeric value throws NumberFormatException, which the catch below
                        // turns into an error toast.
                        float amount = Float.parseFloat(success.optString(0));
                        // Formatted as Payments does: three decimals in the saved language.
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(new Locale(getLanguage()));
                        // The pattern keeps a literal leading space, at least one integer digit
                        // and exactly three decimals, using the number symbols of the saved
                        // language's locale. For example, 12.5 formats as " 12.500" and 0 as "
                        // 0.000".
                        formatter.applyPattern(" 0.000");
                        // The formatted number passes through Html.fromHtml, and the kwd string
                        // follows after a space.
                        wallet_balance.setText(Html.fromHtml(formatter.format(amount) + "</b>") + " " + getResources().getString(R.string.kwd));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Wallet.this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The wallet's transactions, newest first as the server sends them. */
    private void getTransactions() {
        try {
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", getLanguage());
            post(Constants.API_DOMAIN + "wallet-transaction", body("WALLET_HISTORY", data_arr), response -> {
                // The list is cleared before the status check, so a non-Success reply leaves it
                // empty with the empty message showing instead of old rows.
                transactions.clear();
                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                    JSONArray success = response.optJSONObject("data").optJSONArray("success");
                    // A missing success array adds nothing, because the null check is part of the
                    // loop condition.
                    for (int i = 0; success != null && i < success.length(); i++) {
                        JSONObject item = success.optJSONObject(i);
                        // Each row also keeps its raw JSON item.
                        transactions.add(new WalletTransaction(item.optString("id"), item.optString("transaction_id"),
                                item.optString("wallet_amount"), item.optString("wallet_action"), item.optString("reference_id"),
                                item.optString("transaction_type"), item.optString("date_added"), item));
                    }
                }
                adapter.notifyDataSetChanged();
                // Visibility follows the list after every reply, so an empty result shows the
                // no-transactions text.
                no_transactions.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
