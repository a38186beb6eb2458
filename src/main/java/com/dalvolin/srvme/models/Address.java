package com.dalvolin.srvme.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One saved address of the ADDRESS_LIST reply, with the title and icon the list shows for its
 * type. Serializable because it is put in an Intent as extra "address"; the raw JSON is not
 * serializable and does not travel with it.
 */
public class Address implements Serializable {
    private String address_id;
    private String address_name;
    private String address;
    private String latitude;
    private String longitude;
    private String city_name;
    private String title;
    private int icon;
    /**
     * Transient, so an Address read back from an Intent extra has rawData null; code on the
     * receiving side must use the typed fields.
     */
    private transient JSONObject rawData;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    /** The same saved address: CurrentAddress adds a reloaded row only when the list does not contain it. */
    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so an edited copy with the same id counts as already present,
        // and two rows with null ids are equal.
        return o instanceof Address && java.util.Objects.equals(address_id, ((Address) o).address_id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals.
        return java.util.Objects.hashCode(address_id);
    }
}
