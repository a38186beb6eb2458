/*
 * Shows the about layout under a white status bar whose icons the light-status-bar flag darkens so
 * they stay visible on white; tapping the back image finishes the activity, returning to the
 * screen beneath.
 */
package com.dalvolin.srvme.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;

/**
 * The app's about page; its text comes from the resources.
 */
public class AboutSrvme extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
    }
}
