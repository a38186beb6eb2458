package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.utitlities.GM;

/**
 * Language chooser. The choice is saved under R.string.locale ("locale") in the default
 * SharedPreferences, the key both the requests' lang_type and InfoHelperKt.getLanguage read, and
 * the app restarts through the splash screen, which applies it.
 */
public class Language extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.txt_english).setOnClickListener(v -> setLanguage("en"));
        findViewById(R.id.txt_arabic).setOnClickListener(v -> setLanguage("ar"));
        // The language in use carries a tick.
        TextView current = findViewById(GM.get(this, getString(R.string.locale)).equals("ar") ? R.id.txt_arabic : R.id.txt_english);
        current.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_check_15, 0);
    }

    private void setLanguage(String language) {
        GM.save(this, getString(R.string.locale), language);
        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task drops every open screen, so nothing drawn in the old language stays on
        // the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
