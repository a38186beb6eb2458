/*
 * Carries one dashboard item's offer and service values as strings, together with its source JSON
 * object. The getters and setters store and return values unchanged. Prices and IDs stay as text,
 * so any arithmetic or comparison is left to callers. Any field that is never set reads as null.
 */
package com.dalvolin.srvme.pojo;

import org.json.JSONObject;

public class DashboardPojo {

    /**
     * These fields are package-private, so classes in the same package can set them directly and
     * bypass the setters.
     */
    String offer_id;
    String service_id;
    String category_id;
    String offer_name;
    String service_icon;
    /**
     * Both prices are kept as raw strings, so a value like "12.500" must be parsed by whoever
     * reads it.
     */
    String offer_price;
    String service_name;
    String service_price_type;
    String service_price;
    String offers;
    String adofferid;
    /**
     * Unlike the string fields, this holds a live JSONObject reference; no copy is made here.
     */
    JSONObject rawData;
    /**
     * service_other_icon and serviceoth_icon are two independent fields. Setting one leaves the
     * other unchanged, so readers must use the one that was actually filled.
     */
    String service_other_icon;
    String serviceoth_icon;

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public String getService_icon() {
        return service_icon;
    }

    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_price_type() {
        return service_price_type;
    }

    public void setService_price_type(String service_price_type) {
        this.service_price_type = service_price_type;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }

    public String getOffers() {
        return offers;
    }

    public void setOffers(String offers) {
        this.offers = offers;
    }

    public String getAdofferid() {
        return adofferid;
    }

    public void setAdofferid(String adofferid) {
        this.adofferid = adofferid;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    public String getService_other_icon() {
        return service_other_icon;
    }

    public void setService_other_icon(String service_other_icon) {
        this.service_other_icon = service_other_icon;
    }

    public String getServiceoth_icon() {
        return serviceoth_icon;
    }

    public void setServiceoth_icon(String serviceoth_icon) {
        this.serviceoth_icon = serviceoth_icon;
    }

}
