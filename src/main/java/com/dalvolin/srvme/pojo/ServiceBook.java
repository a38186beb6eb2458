/*
 * Holds one service line for a booking: service id, quantity, price and price type as strings,
 * plus the source JSON object.
 */
package com.dalvolin.srvme.pojo;

import org.json.JSONObject;

public class ServiceBook {
    String Service_id;
    String Service_Qty;
    String ServicePrice;

    String service_price_type;

    public String getService_id() {
        return Service_id;
    }

    /**
     * The parameter and the field differ only in case, so the plain assignment writes the field
     * without needing this.
     */
    public void setService_id(String service_id) {
        Service_id = service_id;
    }

    public String getService_Qty() {
        return Service_Qty;
    }

    public void setService_Qty(String service_Qty) {
        Service_Qty = service_Qty;
    }

    public String getServicePrice() {
        return ServicePrice;
    }

    public void setServicePrice(String servicePrice) {
        ServicePrice = servicePrice;
    }

    public String getService_price_type() {
        return service_price_type;
    }

    public void setService_price_type(String service_price_type) {
        this.service_price_type = service_price_type;
    }

    /**
     * This field is public as well as exposed through accessors, so it can be replaced without
     * calling setRawData.
     */
    public JSONObject rawData;

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }
}
