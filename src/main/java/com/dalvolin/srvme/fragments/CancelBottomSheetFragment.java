/*
 * Shows a two-step booking cancellation sheet. A first panel offers cancel or keep, and choosing
 * cancel swaps in a panel of reasons loaded from the JSON stored under "reasonList". Ok passes the
 * typed comment and the selected reason id to the host screen's cancelService, while keep and
 * close call its hideBS. The host is matched against PastBookingSummary, TrackServiceScreen and
 * Dashboard in that order, and any other host gets no action. The dialog opens fully expanded.
 */
package com.dalvolin.srvme.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.activities.TrackServiceScreen;
import com.dalvolin.srvme.adapters.CancelReasonAdapter;
import com.dalvolin.srvme.models.CancelReason;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Both are built in onCreateView, and the adapter is given the same list object, so reasons
     * added to cancelReasons appear once the adapter is notified.
     */
    private CancelReasonAdapter cancelReasonAdapter;
    private ArrayList<CancelReason> cancelReasons;

    public static CancelBottomSheetFragment newInstance() {
        return new CancelBottomSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog is created, which is why it runs
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cancel_bottom_sheet_fragment, null);
        View cancel = v.findViewById(R.id.cancel);
        View keep = v.findViewById(R.id.keep);
        View ok = v.findViewById(R.id.ok);
        View close = v.findViewById(R.id.close);
        View cancelView = v.findViewById(R.id.cancelView);
        View cancelReasonsView = v.findViewById(R.id.cancelReasonsView);
        EditText comment = v.findViewById(R.id.comment);
        RecyclerView reasonsRecyclerView = v.findViewById(R.id.reasonsRecyclerView);

        // Cancel only swaps panels: the confirmation hides and the reason list shows, and nothing
        // is sent until ok is pressed.
        cancel.setOnClickListener(v1 -> {
            cancelView.setVisibility(View.GONE);
            cancelReasonsView.setVisibility(View.VISIBLE);
        });

        keep.setOnClickListener(v1 -> {
            if (getContext() instanceof PastBookingSummary) {
                ((PastBookingSummary) getContext()).hideBS();
            } else if (getContext() instanceof TrackServiceScreen) {
                ((TrackServiceScreen) getContext()).hideBS();
            } else if (getContext() instanceof Dashboard) {
                ((Dashboard) getContext()).hideBS();
            }
        });

        ok.setOnClickListener(v1 -> {
            // Scans every reason and keeps the id of the last selected one, so if more than one
            // were selected the later one wins; with none selected the id stays empty and only the
            // toast is shown.
            String cancelReasonId = "";
            for (int i = 0; i < cancelReasons.size(); i++) {
                if (cancelReasons.get(i).isSelected()) {
                    cancelReasonId = cancelReasons.get(i).getId();
                }
            }
            if (cancelReasonId.isEmpty()) {
                Toast.makeText(getContext(), "Please select reason for cancellation!", Toast.LENGTH_SHORT).show();
            } else {
                // The comment may be empty; only a reason is required before the host is called.
                if (getContext() instanceof PastBookingSummary) {
                    ((PastBookingSummary) getContext()).cancelService(comment.getText().toString(), cancelReasonId);
                } else if (getContext() instanceof TrackServiceScreen) {
                    ((TrackServiceScreen) getContext()).cancelService(comment.getText().toString(), cancelReasonId);
                } else if (getContext() instanceof Dashboard) {
                    ((Dashboard) getContext()).cancelService(comment.getText().toString(), cancelReasonId);
                }
            }
        });

        close.setOnClickListener(v1 -> {
            if (getContext() instanceof PastBookingSummary) {
                ((PastBookingSummary) getContext()).hideBS();
            } else if (getContext() instanceof TrackServiceScreen) {
                ((TrackServiceScreen) getContext()).hideBS();
            } else if (getContext() instanceof Dashboard) {
                ((Dashboard) getContext()).hideBS();
            }
        });

        // The list is built after the listeners are set, but they read cancelReasons only on
        // click, by which time it exists.
        cancelReasons = new ArrayList<>();
        cancelReasonAdapter = new CancelReasonAdapter(getContext(), cancelReasons);
        reasonsRecyclerView.setAdapter(cancelReasonAdapter);
        try {
            // Each element of the stored array becomes an unselected reason from its id and name;
            // any exception stops loading and keeps the reasons added so far, possibly none.
            JSONArray array = new JSONArray(GM.get(getContext(), "reasonList"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                cancelReasons.add(new CancelReason(jsonObject.optString("id"), jsonObject.optString("name"), false));
            }
            cancelReasonAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet's frame can be found only once the dialog is shown, so the state is set in the
        // show listener; STATE_EXPANDED opens it at full height instead of its collapsed peek
        // height.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }
}
