package com.dalvolin.srvme.utitlities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The session values kept beside GM's keys in the default SharedPreferences (so a logout clears
 * them too): the customer token, the chosen address id and the screen a login flow started from.
 * Every getter returns "" for a value never set.
 */
public class PreferenceUtils {
    private static final String USER_TOKEN = "pref_user_token";
    private static final String ADDRESS_ID = "pref_address_id";
    private static final String SCREEN_FROM = "pref_screen_from";

    private final SharedPreferences preferences;

    public PreferenceUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getUserToken() {
        return preferences.getString(USER_TOKEN, "");
    }

    public void setUserToken(String userToken) {
        // commit() writes before it returns, so a read right after, even through a new
        // PreferenceUtils, sees the new token. Its boolean result is ignored, so a failed write
        // goes unnoticed.
        preferences.edit().putString(USER_TOKEN, userToken).commit();
    }

    public String getAddressID() {
        return preferences.getString(ADDRESS_ID, "");
    }

    public void setAddressID(String addressID) {
        preferences.edit().putString(ADDRESS_ID, addressID).commit();
    }

    public String getScreenFrom() {
        return preferences.getString(SCREEN_FROM, "");
    }

    public void setScreenFrom(String screenFrom) {
        preferences.edit().putString(SCREEN_FROM, screenFrom).commit();
    }
}
