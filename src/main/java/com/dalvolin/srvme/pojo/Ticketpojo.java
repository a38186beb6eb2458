/*
 * Models a service ticket as a flat set of string values plus its source JSON object. The strings
 * cover ids, number, price, payment mode, status, scheduling, denial details, estimates and close
 * time. A ticket can also hold a list of other Ticketpojo objects in servicesList, giving a nested
 * shape in which each child carries the same fields, so one ticket can describe several services.
 * All accessors store and return values unchanged, with no parsing or checks.
 */
package com.dalvolin.srvme.pojo;

import java.util.ArrayList;

import org.json.JSONObject;

public class Ticketpojo {

    /**
     * These fields are package-private, so classes in this package may write them directly and
     * skip the setters.
     */
    String ticket_id;
    String service_id;
    String ticket_type;
    String ticket_number;
    /**
     * Money and duration fields such as total_price, hold_duration and time_duration are plain
     * strings. Callers must parse them, so a value like "3.5" is never checked here.
     */
    String total_price;
    String payment_mode;
    String service_name;
    String category_name;
    String category_icon;
    String date_slot;
    String title_address;
    String status_name;
    String hold_duration;
    /**
     * status_id and status_name are set separately, and nothing here keeps them consistent with
     * each other.
     */
    String status_id;
    String deny_comment;
    String deny_reason;
    String estimation_time;
    String planned_status;
    String planned_title;
    String planned_tag;
    String time_duration;

    String service_icon;

    /**
     * Holds nested tickets of this same type. It is null until setServicesList is called, so
     * readers must check it before iterating.
     */
    ArrayList<Ticketpojo> servicesList;
    /**
     * Holds whatever JSONObject was passed to setRawData. Nothing here keeps it in sync with the
     * separate string fields.
     */
    JSONObject rawData;
    String job_close_time;
    String service_charge;
    /**
     * service_estimation_time is separate from estimation_time. Each has its own accessor, and
     * neither is derived from the other.
     */
    String service_estimation_time;

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(String ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getTicket_number() {
        return ticket_number;
    }

    public void setTicket_number(String ticket_number) {
        this.ticket_number = ticket_number;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public void setCategory_icon(String category_icon) {
        this.category_icon = category_icon;
    }

    public String getDate_slot() {
        return date_slot;
    }

    public void setDate_slot(String date_slot) {
        this.date_slot = date_slot;
    }

    public String getTitle_address() {
        return title_address;
    }

    public void setTitle_address(String title_address) {
        this.title_address = title_address;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getHold_duration() {
        return hold_duration;
    }

    public void setHold_duration(String hold_duration) {
        this.hold_duration = hold_duration;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getDeny_comment() {
        return deny_comment;
    }

    public void setDeny_comment(String deny_comment) {
        this.deny_comment = deny_comment;
    }

    public String getDeny_reason() {
        return deny_reason;
    }

    public void setDeny_reason(String deny_reason) {
        this.deny_reason = deny_reason;
    }

    public String getEstimation_time() {
        return estimation_time;
    }

    public void setEstimation_time(String estimation_time) {
        this.estimation_time = estimation_time;
    }

    public String getPlanned_status() {
        return planned_status;
    }

    public void setPlanned_status(String planned_status) {
        this.planned_status = planned_status;
    }

    public String getPlanned_title() {
        return planned_title;
    }

    public void setPlanned_title(String planned_title) {
        this.planned_title = planned_title;
    }

    public String getPlanned_tag() {
        return planned_tag;
    }

    public void setPlanned_tag(String planned_tag) {
        this.planned_tag = planned_tag;
    }

    public String getTime_duration() {
        return time_duration;
    }

    public void setTime_duration(String time_duration) {
        this.time_duration = time_duration;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this ticket's
     * contents.
     */
    public ArrayList<Ticketpojo> getServicesList() {
        return servicesList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits by the caller show
     * through getServicesList.
     */
    public void setServicesList(ArrayList<Ticketpojo> servicesList) {
        this.servicesList = servicesList;
    }

    public String getService_icon() {
        return service_icon;
    }

    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    public String getJob_close_time() {
        return job_close_time;
    }

    public void setJob_close_time(String job_close_time) {
        this.job_close_time = job_close_time;
    }

    public String getService_charge() {
        return service_charge;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    public String getService_estimation_time() {
        return service_estimation_time;
    }

    public void setService_estimation_time(String service_estimation_time) {
        this.service_estimation_time = service_estimation_time;
    }
}
