/*
 * Shows a Places autocomplete search, asking only for each place's coordinates, and returns the
 * chosen place through the shared GM.place field with RESULT_OK before closing.
 */
package com.dalvolin.srvme.activities;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.utitlities.GM;

import java.util.Arrays;
import java.util.Locale;

public class SearchPlace extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_place);
        // The Places client is set up once per process, with the maps key and the device locale.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(),
                    getString(R.string.google_maps_key), Locale.getDefault());
        }
        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG));
        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The place is stored before the result is set and the activity finishes, so the
                // value is in place once this screen closes.
                GM.place = place;
                SearchPlace.this.setResult(RESULT_OK);
                SearchPlace.this.finish();
            }

            // Errors are ignored: the screen stays open and sets no result.
            @Override
            public void onError(Status status) {

            }
        });

    }
}
