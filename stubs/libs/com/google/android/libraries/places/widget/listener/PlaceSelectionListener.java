// Stand-in for the Places SDK (com.google.android.libraries.places; only 6.x is served, which this build cannot use): only the members this project calls.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
