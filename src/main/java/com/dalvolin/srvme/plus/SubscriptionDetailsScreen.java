/*
 * Shows the active yearly plan. onCreate parses the JSON string that GM.get returns for the key
 * amc_pack_details and writes its price and dates into two text views. The click handlers close
 * the screen or open custom dialogs with transparent window backgrounds, whose buttons dismiss the
 * dialog, show a "Coming soon" snackbar or finish the activity. The only state shared across
 * methods is the two view fields, which are set once in onCreate.
 */
package com.dalvolin.srvme.plus;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.BaseActivity;
import com.dalvolin.srvme.utitlities.GM;

import org.json.JSONObject;

public class SubscriptionDetailsScreen extends BaseActivity {

    /**
     * Both are assigned in onCreate after setContentView and are null before that point.
     */
    private TextView details, price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribtion_details);

        getWindow().setStatusBarColor(getResources().getColor(R.color.subscribe_bg));
        details = findViewById(R.id.details);
        price = findViewById(R.id.price);
        // Any exception, including a string that is not valid JSON, skips both setText calls and
        // leaves the layout's own text. optString returns an empty string for a missing key, so an
        // absent amc_price still shows the currency and " / YEAR" suffix.
        try {
            JSONObject amcDetails = new JSONObject(GM.get(this, "amc_pack_details"));
            // For example, an amc_price of "25" renders as "25 " followed by the kwd string
            // resource and then " / YEAR".
            price.setText(amcDetails.optString("amc_price") + " " + getString(R.string.kwd) + " / YEAR");
            details.setText(amcDetails.optString("amc_pack_name") + "\nStarted on " + amcDetails.optString("amc_active_date") + "\nValid till " + amcDetails.optString("amc_deactive_date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onCancelClick(View view) {

        View dialogView = View.inflate(this, R.layout.subscribtion_cancel_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The snackbar is anchored to the clicked activity view rather than the dialog, so it
        // stays visible after dismiss removes the dialog.
        dialogView.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            Snackbar.make(view, "Coming soon", Snackbar.LENGTH_LONG).show();
        });
        dialogView.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());

    }

    public void onRenewClick(View view) {
        View dialogView = View.inflate(this, R.layout.subscribtion_renew_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialogView.findViewById(R.id.yes).setOnClickListener(v -> dialog.dismiss());
    }

    private void cancelledDialog() {
        View view = View.inflate(this, R.layout.subscribtion_cancelled_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Dismissing first and then calling finish closes both the dialog and this screen.
        view.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }

    public void onChangeClick(View view) {
        Snackbar.make(view, "Coming soon", Snackbar.LENGTH_LONG).show();
    }
}
