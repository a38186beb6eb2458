/*
 * Holds one banner's name, category, subcategory, subsubcategory and service strings, plus the
 * JSON object they came from, through plain getters and setters that do no validation or
 * conversion.
 */
package com.dalvolin.srvme.pojo;

import org.json.JSONObject;

public class BannerPojo {
    /**
     * These fields are package-private, so code in this package can write them directly without
     * going through the setters.
     */
    String banner_name;
    String banner_category;
    String banner_subcategory;
    String banner_subsubcategory;
    String banner_service;

    /**
     * Stores the reference passed in, so later changes to that JSONObject show through getRawData.
     */
    private JSONObject rawData;

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_category() {
        return banner_category;
    }

    public void setBanner_category(String banner_category) {
        this.banner_category = banner_category;
    }

    public String getBanner_subcategory() {
        return banner_subcategory;
    }

    public void setBanner_subcategory(String banner_subcategory) {
        this.banner_subcategory = banner_subcategory;
    }

    public String getBanner_subsubcategory() {
        return banner_subsubcategory;
    }

    public void setBanner_subsubcategory(String banner_subsubcategory) {
        this.banner_subsubcategory = banner_subsubcategory;
    }

    public String getBanner_service() {
        return banner_service;
    }

    public void setBanner_service(String banner_service) {
        this.banner_service = banner_service;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }
}
