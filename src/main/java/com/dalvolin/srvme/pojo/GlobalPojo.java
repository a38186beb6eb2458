package com.dalvolin.srvme.pojo;

/**
 * One country row of the card screen's country spinner.
 */
public class GlobalPojo {
    private String country_id;
    private String country_name;

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    /**
     * Only the name can be set from outside; the id has no setter in this class.
     */
    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }
}
