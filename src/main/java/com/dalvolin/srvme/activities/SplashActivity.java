package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;

import java.util.Locale;

/**
 * The launcher. Logout, session expiry, a language change and the Plus purchase restart the app
 * here; it applies the saved language and moves on to the dashboard after a short pause.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.locale), getString(R.string.default_locale)));
        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, Dashboard.class));
            finish();
        }, 1000);
    }

    /**
     * Sets the saved language ("en" or "ar") on the app's resources, so that every screen opened
     * after this one shows in it (right-to-left for Arabic).
     */
    private void applyLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
