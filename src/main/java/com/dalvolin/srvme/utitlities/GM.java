package com.dalvolin.srvme.utitlities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.ApiResponse;
import com.dalvolin.srvme.models.Customer;
import com.google.android.material.snackbar.Snackbar;

/**
 * Global helpers. Every value lives in the app's default SharedPreferences, the same store that
 * Customer.save writes its "Customer" entry to, so a logout that clears that store clears all of
 * it.
 */
public class GM {

    /** The language code that InfoHelperKt.getLanguage returns for Arabic. */
    public static final String ar = "ar";

    /** Category ids handed from one screen to the next; each screen reads what the last tap set. */
    public static String category_id = "";
    public static String parent_id = "";
    public static String cate_child_id = "";

    /** The Places result of SearchPlace (a com.google.android.libraries.places Place). */
    public static Object place;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Returns "" for a key that was never saved. */
    public static String get(Context context, String key) {
        // A key saved with the boolean overload must be read with getB; getString on a boolean
        // entry throws ClassCastException.
        return prefs(context).getString(key, "");
    }

    public static void save(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread, so the value is stored by the time
        // this returns. Callers may read it straight after, as WebViewScreen does with charge_id.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /** Returns false for a key that was never saved. */
    public static boolean getB(Context context, String key) {
        // Likewise, calling this on a key saved as a string throws ClassCastException.
        return prefs(context).getBoolean(key, false);
    }

    /** Caches a response text under key (kept through ApiResponse). */
    public static void saveResponse(String key, String json, Context context) {
        new ApiResponse(key, json).save(context);
    }

    /** The text cached under key, or null when nothing is cached. */
    public static String getResponse(String key, Context context) {
        ApiResponse apiResponse = new ApiResponse().getResponse(context, key);
        return apiResponse == null ? null : apiResponse.getResponse();
    }

    /** The signed-in customer, or null when none is saved. */
    public static Customer getCustomer(Context context) {
        // Reads the store afresh on every call; nothing is cached in memory here.
        return new Customer().getCustomer(context);
    }

    /**
     * The signed-in customer, or an empty Customer (all fields null) for a guest, so that callers
     * can read getEmail()/getMobile() without a null check.
     */
    public static Customer getGuestCustomer(Context context) {
        Customer customer = getCustomer(context);
        return customer == null ? new Customer() : customer;
    }

    /** The signed-in customer's id, or "" when signed out. */
    public static String getCustomerId(Context context) {
        Customer customer = getCustomer(context);
        return customer == null ? "" : customer.getCustomer_id();
    }

    public static boolean isUserLoggedIn(Context context) {
        // Signed in means a saved customer whose id is not empty.
        return !getCustomerId(context).isEmpty();
    }

    /**
     * True when the customer has an active Plus (AMC) pack: the logins and ALL_CUSTOMER_DATA save
     * the reply's amc_pack_id under "amc_pack_id", "" when there is none.
     */
    public static boolean isSubscribed(Context context) {
        // A key never saved also reads "", so a fresh install counts as not subscribed.
        return !get(context, "amc_pack_id").isEmpty();
    }

    /**
     * Display label of a ticket status code, from what the screens do with each code: 1 and 2 are
     * scheduled (2 is "booked" once paid), 3 can be tracked, 6 waits for the customer to accept
     * the estimate, 9 failed or was cancelled, 10 can be rated. An unknown code is shown as it is.
     */
    public static String getStatusName(Context context, String code) {
        // A switch on a null String throws NullPointerException, so callers must pass a code.
        switch (code) {
            case "1":
                return context.getString(R.string.status_name_1);
            case "2":
                return context.getString(R.string.status_name_2);
            case "3":
                return context.getString(R.string.status_name_3);
            case "6":
                return context.getString(R.string.status_name_6);
            case "9":
                return context.getString(R.string.status_name_9);
            case "10":
                return context.getString(R.string.status_name_10);
            default:
                return code;
        }
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showError(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setBackgroundTint(Color.rgb(198, 40, 40)).show();
    }

    public static void showSuccess(View view, String message) {
        // Success and error differ only in this tint.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setBackgroundTint(Color.rgb(46, 125, 50)).show();
    }

    public static void globalToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showNetworkError(Context context) {
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
    }

    /** True when the field holds nothing but blanks. */
    public static boolean isEmpty(EditText editText) {
        // For example, "  " counts as empty, while " a " does not.
        return editText.getText().toString().trim().isEmpty();
    }
}
