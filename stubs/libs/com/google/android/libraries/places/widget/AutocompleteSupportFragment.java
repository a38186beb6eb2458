// Stand-in for the Places SDK (com.google.android.libraries.places; only 6.x is served, which this build cannot use): only the members this project calls.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

/**
 * A search box: the text entered, confirmed with the Search button or the keyboard's search
 * action, is reported to the listener as a Place of that name.
 */
public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;
    private EditText query;

    /**
     * The fields are ignored here, while the real widget returns only the fields requested.
     */
    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> fields) {
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout box = new LinearLayout(requireContext());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        query = new EditText(requireContext());
        query.setHint("Search a place");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> confirm());
        box.addView(query, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(requireContext());
        search.setText("Search");
        search.setOnClickListener(v -> confirm());
        box.addView(search);
        return box;
    }

    private boolean confirm() {
        String name = query.getText().toString().trim();
        if (name.isEmpty() || listener == null) {
            return false;
        }
        listener.onPlaceSelected(new Place(name));
        return true;
    }
}
