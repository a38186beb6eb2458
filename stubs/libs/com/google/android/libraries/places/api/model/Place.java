// Stand-in for the Places SDK (com.google.android.libraries.places; only 6.x is served, which this build cannot use): only the members this project calls.
package com.google.android.libraries.places.api.model;

/** A place found by the search box; it has only the name that was entered. */
public class Place {
    public enum Field {
        LAT_LNG
    }

    private final String name;

    public Place(String name) {
        this.name = name;
    }

    /**
     * Unlike the SDK, this is set even when Field.NAME was not requested.
     */
    public String getName() {
        return name;
    }
}
