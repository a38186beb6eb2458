package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.utitlities.GM;

import org.json.JSONObject;

/**
 * A running booking (status "3"): its provider, the status steps it has passed, and below them
 * the same summary as PastBookingSummary, whose loading and cancel handling it shares.
 */
public class TrackServiceScreen extends PastBookingSummary {

    /** The status codes a booking passes through, in order. */
    private static final String[] STEPS = {"1", "2", "3", "6", "10"};

    @Override
    protected int layout() {
        return R.layout.activity_track_service;
    }

    @Override
    protected void showTicket(JSONObject object) {
        // The base summary is filled first, including the cancel button's visibility; the provider
        // and steps are added on top.
        super.showTicket(object);
        JSONObject provider = object.optJSONObject("provider_info");
        // A missing provider_info is treated as empty, so every field below reads as "".
        if (provider == null) {
            provider = new JSONObject();
        }
        String name = provider.optString("provider_name");
        String mobile = provider.optString("provider_mobile");
        // The provider block shows only when the reply names a provider.
        findViewById(R.id.provider_layout).setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.provider_name)).setText(name);
        ((TextView) findViewById(R.id.provider_rating)).setText(provider.optString("provider_rating").isEmpty() ? "" : "★ " + provider.optString("provider_rating"));
        TextView call = findViewById(R.id.provider_call);
        // The call button shows only when there is a number to dial.
        call.setVisibility(mobile.isEmpty() ? View.GONE : View.VISIBLE);
        call.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile, null)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // An empty or failing image URL shows R.drawable.logo_small.
        Glide.with(this).load(provider.optString("provider_image")).error(R.drawable.logo_small)
                .into((ImageView) findViewById(R.id.provider_image));

        // Steps up to the current status are marked done; a status off the list (e.g. cancelled)
        // marks none.
        String status = object.optJSONObject("ticket_info").optString("status");
        // For status "6", current is 3: steps 1, 2, 3 and 6 are ticked and 10 is not. If no step
        // matches, current stays -1 and nothing is ticked.
        int current = -1;
        for (int i = 0; i < STEPS.length; i++) {
            if (STEPS[i].equals(status)) current = i;
        }
        LinearLayout steps = findViewById(R.id.steps_layout);
        // The steps are rebuilt from scratch each time, so a reload does not add a second set.
        steps.removeAllViews();
        for (int i = 0; i < STEPS.length; i++) {
            TextView step = new TextView(this);
            step.setText((i <= current ? "✔  " : "○  ") + GM.getStatusName(this, STEPS[i]));
            step.setTextSize(16);
            // The padding is in pixels, not dp.
            step.setPadding(0, 8, 0, 8);
            step.setTextColor(getResources().getColor(i <= current ? R.color.colorPrimary : R.color.gray));
            steps.addView(step);
        }
    }
}
