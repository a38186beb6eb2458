/*
 * Holds one customer's id, title, names, email and mobile, and keeps a single copy of them in the
 * app's default SharedPreferences. save serialises all six fields into one JSON string.
 * getCustomer reads that string back into the calling instance, so a Customer made with the empty
 * constructor can be filled from storage.
 */
package com.dalvolin.srvme.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

public class Customer {
    private String customer_id;
    private String title;
    private String first_name;
    private String last_name;
    private String email;
    private String mobile;

    public Customer() {
    }

    public Customer(String customer_id, String title, String first_name, String last_name, String email, String mobile) {
        this.customer_id = customer_id;
        this.title = title;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.mobile = mobile;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void save(Context context) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            JSONObject jsonObject = new JSONObject();

            // Any null field is dropped from the JSON by put and later reads back as an empty
            // string, not null.
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("title", title);
            jsonObject.put("first_name", first_name);
            jsonObject.put("last_name", last_name);
            jsonObject.put("mobile", mobile);
            jsonObject.put("email", email);

            // A fixed key holds one customer only, so saving another customer overwrites the
            // previous one. commit writes to storage before returning.
            editor.putString("Customer", jsonObject.toString());
            editor.commit();

        } catch (Exception e) {

        }
    }


    /**
     * Overwrites all six fields of this object with the stored values and returns this, so the
     * caller and the result are the same instance. A read or parse failure returns null and leaves
     * this object unchanged, because the setters run only after parsing succeeds.
     */
    public Customer getCustomer(Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            JSONObject jsonObject = new JSONObject(pref.getString("Customer", ""));

            this.setCustomer_id(jsonObject.optString("customer_id"));
            this.setFirst_name(jsonObject.optString("first_name"));
            this.setLast_name(jsonObject.optString("last_name"));
            this.setMobile(jsonObject.optString("mobile"));
            this.setEmail(jsonObject.optString("email"));
            this.setTitle(jsonObject.optString("title"));

            return this;

        } catch (Exception e) {
            return null;
        }
    }
}
