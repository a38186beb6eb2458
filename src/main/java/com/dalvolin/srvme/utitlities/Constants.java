package com.dalvolin.srvme.utitlities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Backend addresses and small shared checks. The server is set by the "srvme.domain" system
 * property (tests point it at their in-process backend); every call posts {"mod", "data_arr"} and
 * the backend dispatches on "mod", so each endpoint is API_DOMAIN plus its own name.
 */
public class Constants {

    /**
     * Read once when the class loads, so the property must be set before Constants is first used.
     * It must end in "/" because paths are appended without one.
     */
    public static final String DOMAIN = System.getProperty("srvme.domain", "http://127.0.0.1:8080/");
    public static final String API_DOMAIN = DOMAIN + "api/";

    public static final String dashboard = API_DOMAIN + "dashboard";
    public static final String customerlogin = API_DOMAIN + "customerlogin";
    public static final String customerlogout = API_DOMAIN + "customerlogout";
    public static final String encrypt_decrypt = API_DOMAIN + "encrypt_decrypt";
    public static final String walletamount = API_DOMAIN + "walletamount";
    public static final String wallettopup = API_DOMAIN + "wallettopup";
    public static final String paymentmethods = API_DOMAIN + "paymentmethods";
    public static final String cardtoken = API_DOMAIN + "cardtoken";
    public static final String amc_detail = API_DOMAIN + "amc_detail";
    public static final String bookingsummary = API_DOMAIN + "bookingsummary";
    public static final String ticketmultibooking = API_DOMAIN + "ticketmultibooking";
    public static final String applypromocode = API_DOMAIN + "applypromocode";
    public static final String acceptdenied = API_DOMAIN + "acceptdenied";
    public static final String getTimeSlots = API_DOMAIN + "getTimeSlots";
    public static final String tickethistory = API_DOMAIN + "tickethistory";
    public static final String orderdetail = API_DOMAIN + "orderdetail";
    public static final String servicecancelled = API_DOMAIN + "servicecancelled";
    public static final String rating = API_DOMAIN + "rating";
    public static final String appnotification = API_DOMAIN + "appnotification";

    /**
     * A Kuwaiti mobile number as typed after the fixed "+965": 8 digits starting with 5, 6 or 9.
     */
    public static boolean isValidPhone(String phone) {
        // matches() tests the whole string: "51234567" passes, while "5123456" and "+96551234567"
        // fail. A null phone throws.
        return phone.matches("[569][0-9]{7}");
    }

    /** The device's ANDROID_ID, or an id derived from the build when the system has none. */
    public static String getSystemId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            // A name-based UUID from build values is the same on every device of one model and
            // build, so it does not tell those devices apart.
            id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
        }
        return id;
    }
}
