/*
 * Plain holder for one offer's id, name, adoffer_arabic, sequence and icon path, built with the
 * implicit no-argument constructor and filled through the setters.
 */
package com.dalvolin.srvme.models;

public class OffersDiscounts {

    String adofferid;
    String adoffer_arabic;
    /**
     * Stored as a String, so ordering offers by it needs a numeric parse first; compared as text,
     * 10 sorts before 9.
     */
    String adoffer_sequence;
    String adoffer_name;
    String adoffer_icon_path;

    public String getAdofferid() {
        return adofferid;
    }

    public void setAdofferid(String adofferid) {
        this.adofferid = adofferid;
    }

    public String getAdoffer_arabic() {
        return adoffer_arabic;
    }

    public void setAdoffer_arabic(String adoffer_arabic) {
        this.adoffer_arabic = adoffer_arabic;
    }

    public String getAdoffer_sequence() {
        return adoffer_sequence;
    }

    public void setAdoffer_sequence(String adoffer_sequence) {
        this.adoffer_sequence = adoffer_sequence;
    }

    public String getAdoffer_name() {
        return adoffer_name;
    }

    public void setAdoffer_name(String adoffer_name) {
        this.adoffer_name = adoffer_name;
    }

    public String getAdoffer_icon_path() {
        return adoffer_icon_path;
    }

    public void setAdoffer_icon_path(String adoffer_icon_path) {
        this.adoffer_icon_path = adoffer_icon_path;
    }
}
