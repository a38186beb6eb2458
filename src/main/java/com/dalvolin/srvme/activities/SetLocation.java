package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.address.SelectCityActivity;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

/**
 * A guest's location (opened from the home header with extras mode "selection" and title
 * "DashBoard"). The guest picks a city from the governorates and cities the backend serves; it is
 * saved as GM "city" with the "SetLocation" marker that HomeFragment reads to show it.
 */
public class SetLocation extends AppCompatActivity {

    private static final int SELECT_CITY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        TextView city = findViewById(R.id.txt_city);
        if (!GM.get(this, "city").isEmpty()) {
            city.setText(GM.get(this, "city"));
        }
        city.setOnClickListener(v -> startActivityForResult(new Intent(this, SelectCityActivity.class), SELECT_CITY));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CITY && resultCode == RESULT_OK) {
            GM.save(this, "city", GM.get(this, "selected_city"));
            new PreferenceUtils(this).setScreenFrom("SetLocation");
            setResult(RESULT_OK);
            finish();
        }
    }
}
