package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;

/**
 * Customer care contacts. The number opens the dialer filled in (as VerifyOTP does) and the
 * address opens a mail app.
 */
public class ContactUsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        // Uri.fromParts encodes the number, so characters such as "+" or spaces reach the dialer
        // as written.
        findViewById(R.id.contact_phone).setOnClickListener(v ->
                open(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.ccare_number), null))));
        // SENDTO with a mailto URI offers only apps that handle mail, with the address filled in.
        findViewById(R.id.contact_email).setOnClickListener(v ->
                open(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.scr_contact_email), null))));
    }

    /** A device with no dialer or mail app gets a toast instead of a crash. */
    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
