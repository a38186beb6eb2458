// Stand-in for the Places SDK (com.google.android.libraries.places; only 6.x is served, which this build cannot use): only the members this project calls.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

/** Keeps the API key it is initialised with; there is no Places service behind it. */
public final class Places {
    private static String apiKey;

    private Places() {
    }

    /**
     * The locale is ignored here, unlike the real SDK.
     */
    public static void initialize(Context context, String key, Locale locale) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
