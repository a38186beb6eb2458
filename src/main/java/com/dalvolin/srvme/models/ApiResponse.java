/*
 * Holds a request url with its response text and caches the pair in the app's default
 * SharedPreferences as one JSON entry per url; save writes the pair and getResponse reads it back
 * into this instance.
 */
package com.dalvolin.srvme.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

public class ApiResponse {
    private String url;
    private String response;

    public ApiResponse(String url, String response) {
        this.url = url;
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ApiResponse() {
    }

    public void save(Context context) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("url", url);
            jsonObject.put("response", response);

            // Keying by url keeps one entry per url, so saving the same url again replaces the
            // earlier one. A null field is dropped from the JSON by put and reads back as an empty
            // string.
            editor.putString("ApiResponse_" + url, jsonObject.toString());
            editor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Fills this object from the entry stored for url and returns this, not a new object. Any read
     * or parse failure returns null instead of throwing.
     */
    public ApiResponse getResponse(Context context, String url) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            JSONObject jsonObject = new JSONObject(pref.getString("ApiResponse_" + url, ""));

            this.setUrl(jsonObject.optString("url"));
            this.setResponse(jsonObject.optString("response"));

            return this;

        } catch (Exception e) {
            return null;
        }
    }
}
