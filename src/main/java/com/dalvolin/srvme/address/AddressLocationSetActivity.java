/*
 * Collects a latitude, longitude, area, city and governorate for a new address and hands them back
 * through GM storage. onCreate prefills the coordinate fields with the device's last known
 * position when GPSTrack yields numbers that parse, and otherwise with the fixed pair below.
 * confirm() checks that both coordinates parse and joins the non-empty place parts into one
 * address line. It then saves all six values before finishing with RESULT_OK.
 */
package com.dalvolin.srvme.address;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.fcm.GPSTrack;
import com.dalvolin.srvme.utitlities.GM;

/**
 * Sets the location of a new address for AddAddressScreen: latitude and longitude (from the
 * device's location, or Kuwait City when there is none) with the area, city and governorate. On
 * confirm it saves GM "temp_address_latitude", "temp_address_longitude", "area", "city", "state"
 * and "address", then returns RESULT_OK; leaving it returns RESULT_CANCELED.
 */
public class AddressLocationSetActivity extends AppCompatActivity {

    /**
     * Fallback coordinates are kept as strings so they can go straight into the EditTexts.
     */
    private static final String KUWAIT_CITY_LATITUDE = "29.3759";
    private static final String KUWAIT_CITY_LONGITUDE = "47.9774";

    private EditText latitude, longitude, area, city, state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_location_set);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        latitude = findViewById(R.id.latitude);
        longitude = findViewById(R.id.longitude);
        area = findViewById(R.id.area);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.txt_confirm).setOnClickListener(v -> confirm());

        // Starts from the fallback; the GPS values replace it only if both of them parse as
        // doubles.
        String lat = KUWAIT_CITY_LATITUDE, lng = KUWAIT_CITY_LONGITUDE;
        try {
            GPSTrack gpsTrack = new GPSTrack(this);
            // Parsing only checks the values. A null field makes parseDouble throw
            // NullPointerException and a malformed one NumberFormatException; either skips the
            // assignments below, so lat and lng keep the fallback.
            Double.parseDouble(gpsTrack.currentLatitude);
            Double.parseDouble(gpsTrack.currentLongitude);
            lat = gpsTrack.currentLatitude;
            lng = gpsTrack.currentLongitude;
        } catch (Exception e) {
            e.printStackTrace();
        }
        latitude.setText(lat);
        longitude.setText(lng);
    }

    /**
     * Checks latitude, then longitude, and stops at the first one that fails with an error on that
     * field; nothing is saved unless both parse.
     */
    private void confirm() {
        try {
            Double.parseDouble(latitude.getText().toString().trim());
        } catch (Exception e) {
            latitude.setError(getString(R.string.required));
            return;
        }
        try {
            Double.parseDouble(longitude.getText().toString().trim());
        } catch (Exception e) {
            longitude.setError(getString(R.string.required));
            return;
        }
        // Example: area "Salmiya", an empty city and state "Hawalli" give the address "Salmiya,
        // Hawalli"; the separator goes only before a part that follows one already written.
        String areaText = area.getText().toString().trim();
        String cityText = city.getText().toString().trim();
        String stateText = state.getText().toString().trim();
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{areaText, cityText, stateText}) {
            if (!part.isEmpty()) {
                address.append(address.length() == 0 ? "" : ", ").append(part);
            }
        }
        // The coordinates are saved as the trimmed text, not the parsed double, so "29.3759 " is
        // stored as "29.3759".
        GM.save(this, "temp_address_latitude", latitude.getText().toString().trim());
        GM.save(this, "temp_address_longitude", longitude.getText().toString().trim());
        GM.save(this, "area", areaText);
        GM.save(this, "city", cityText);
        GM.save(this, "state", stateText);
        GM.save(this, "address", address.toString());
        setResult(RESULT_OK);
        finish();
    }
}
