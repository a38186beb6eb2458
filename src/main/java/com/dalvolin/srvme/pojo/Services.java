/*
 * Plain holder for one service line; each field is set as text and read back unchanged.
 */
package com.dalvolin.srvme.pojo;

/**
 * One service line of the BOOKING_SUMMARY reply's service_detail, as the booking summary list
 * shows it.
 */
public class Services {
    private String service_id;
    private String service_name;
    /**
     * An icon reference stored as a string; this class does not load or check it.
     */
    private String service_icon;
    private String category_name;
    private String booking_type;
    /**
     * Kept as text as it arrives, so "2" and "02" stay distinct; the code does no number parsing
     * here.
     */
    private String quantity;

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_icon() {
        return service_icon;
    }

    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
