package com.dalvolin.srvme.fcm;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, read once when built; both fields stay null when there is
 * none or location permission is missing.
 */
public class GPSTrack {

    public String currentLatitude;
    public String currentLongitude;

    public GPSTrack(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            // Only enabled providers are read. The most recent fix wins, whatever its accuracy.
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // No location permission yet: nothing is known.
                }
            }
        }
        // Both fields are set together or stay null together.
        if (best != null) {
            currentLatitude = String.valueOf(best.getLatitude());
            currentLongitude = String.valueOf(best.getLongitude());
        }
    }
}
