package com.dalvolin.srvme.payment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.utitlities.GM;

/**
 * Shows a gateway payment page (extra "url", or "payment" as AddCreditCardActivity also sends).
 * The gateway ends on DOMAIN + "pay/result?status=...&charge_id=...": CAPTURED saves the charge id
 * as GM "charge_id" (the callers send it next as transaction_id) and returns RESULT_OK; any other
 * status, or leaving the page, returns RESULT_CANCELED.
 */
public class WebViewScreen extends AppCompatActivity {

    /**
     * The result page can reach checkResult from both callbacks below, so this keeps setResult and
     * finish to a single run.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty()) {
            url = getIntent().getStringExtra("payment");
        }
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.txt_title)).setText(title == null ? getString(R.string.payment) : title);
        findViewById(R.id.img_back).setOnClickListener(v -> onBackPressed());
        View progress = findViewById(R.id.progress);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True stops the WebView from loading the result page itself.
                return checkResult(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
                // Also checked here because the first loadUrl and some redirects do not pass
                // through shouldOverrideUrlLoading.
                checkResult(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        // With neither extra set the page stays blank, and only back (RESULT_CANCELED) leaves.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * True (and the screen closes with its result) when the URL is the gateway's result page.
     */
    private boolean checkResult(String url) {
        // Matched by path, so that the backend's host may be spelled differently from DOMAIN.
        Uri uri = url == null ? null : Uri.parse(url);
        // For example, both /pay/result and /api/pay/result match, while /pay/results does not.
        if (uri == null || uri.getPath() == null || !uri.getPath().endsWith("/pay/result")) {
            return false;
        }
        if (!finished) {
            finished = true;
            if ("CAPTURED".equalsIgnoreCase(uri.getQueryParameter("status"))) {
                String chargeId = uri.getQueryParameter("charge_id");
                // A missing charge_id is saved as "", so GM.get returns "" whether or not the
                // gateway sent one.
                GM.save(this, "charge_id", chargeId == null ? "" : chargeId);
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Once checkResult has set a result, back must not overwrite it with RESULT_CANCELED.
        if (!finished) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
