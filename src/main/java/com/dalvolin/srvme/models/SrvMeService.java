/*
 * Describes one service with typed String fields that mirror the JSON keys listed below, plus the
 * JSONObject it was parsed from. The nine-argument constructor fills everything in one step, while
 * the empty constructor leaves all fields null for the setters. Equality and hashing read only
 * rawData, so the typed fields never affect membership in a set or map.
 */
package com.dalvolin.srvme.models;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class SrvMeService {
    /*"service_id", "business_id", "service_name", "minimum_visiting_charges", "icon", "has_sub_service", "sub_services", "status" */
    private String service_id;
    private String business_id;
    private String service_name;
    private String status;
    private String minimum_visiting_charges;
    private String icon;
    private String has_sub_service;
    private String sub_services;
    /**
     * Kept alongside the typed fields but never checked against them; it alone decides equals and
     * hashCode.
     */
    private JSONObject rawData;

    public SrvMeService() {
    }

    /**
     * Takes business_id before service_id, the reverse of the field order. Both are Strings, so
     * swapped arguments compile and silently store each id in the other field.
     */
    public SrvMeService(String business_id, String service_id, String service_name, String status,
                        String minimum_visiting_charges, String icon,
                        String has_sub_service, String sub_services, JSONObject rawData) {
        this.business_id = business_id;
        this.service_id = service_id;
        this.service_name = service_name;
        this.status = status;
        this.minimum_visiting_charges = minimum_visiting_charges;
        this.icon = icon;
        this.has_sub_service = has_sub_service;
        this.sub_services = sub_services;
        this.rawData = rawData;
    }

    public String getService_id() {
        return service_id;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMinimum_visiting_charges() {
        return minimum_visiting_charges;
    }

    public void setMinimum_visiting_charges(String minimum_visiting_charges) {
        this.minimum_visiting_charges = minimum_visiting_charges;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHas_sub_service() {
        return has_sub_service;
    }

    public void setHas_sub_service(String has_sub_service) {
        this.has_sub_service = has_sub_service;
    }

    public String getSub_services() {
        return sub_services;
    }

    public void setSub_services(String sub_services) {
        this.sub_services = sub_services;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    /**
     * Compares the raw JSON text ignoring case, so equality depends on rawData alone; two objects
     * with equal typed fields but different rawData are unequal. Null, another type, or a missing
     * rawData on either side is unequal; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SrvMeService) || ((SrvMeService) obj).getRawData() == null || this.getRawData() == null) {
            return false;
        }
        // Compares whole serialised texts, so an extra key or a different key order on either side
        // makes them unequal, for example {"a":1,"b":2} against {"b":2,"a":1}.
        if(((SrvMeService) obj).getRawData().toString().equalsIgnoreCase(this.getRawData().toString())){
            return true;
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Lowercased with the root locale so that JSON texts differing only in letter case hash
        // alike, matching equalsIgnoreCase. A null rawData hashes to 0.
        return Objects.hashCode(rawData == null ? null : rawData.toString().toLowerCase(Locale.ROOT));
    }
}
