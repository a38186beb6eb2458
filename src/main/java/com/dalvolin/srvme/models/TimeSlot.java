/*
 * Holds one time slot's start and end text, its status and the JSON it came from, with no parsing
 * or checks between them.
 */
package com.dalvolin.srvme.models;

import org.json.JSONObject;

public class TimeSlot {

    public TimeSlot() {
    }

    private String timeFrom;
    private String timeTo;
    String slot_status;

    /**
     * Fills start, end and rawData; slot_status stays null until setSlot_status is called. rawData
     * is declared at the bottom of the class but is still a field this constructor assigns.
     */
    public TimeSlot(String timeFrom, String timeTo, JSONObject rawdata) {
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.rawData = rawdata;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public String getSlot_status() {
        return slot_status;
    }

    public void setSlot_status(String slot_status) {
        this.slot_status = slot_status;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    private JSONObject rawData;
}
