/*
 * Shows a web page or inline HTML in a WebView and tells the caller whether a card was added. The
 * caller's extras give the URL or HTML, the heading text, and whether the content is
 * terms-and-conditions HTML. MyWebViewClient takes every navigation, loads it in the same view and
 * checks the address. An address containing "success" returns hitFetchMerchantCard as true, and
 * one containing "error" shows an alert and returns false once the alert is dismissed. Leaving by
 * the back row or the back key returns RESULT_OK with the flag set to false.
 */
package com.mivalio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivalio.R;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

public class WebViewActivity extends AppCompatActivity implements Keys.Extras, View.OnClickListener {
    private Activity mActivity;
    /**
     * When true, url holds HTML markup to render instead of an address to fetch.
     */
    private boolean isTNC;
    /**
     * getStringExtra may put null here, which is why the load below is guarded.
     */
    private String url = "";
    private String headerString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mActivity = this;

        ImageView ivBack = findViewById(R.id.ivBack);
        TextView tvHeading = findViewById(com.gokada.userapp.R.id.tvHeading);

        if (getIntent() != null) {
            url = getIntent().getStringExtra("url_webview");
            headerString = getIntent().getStringExtra("header_webview");
            isTNC = getIntent().getBooleanExtra("isTNC", false);
        }
        Log.e("URL", "" + url);
        tvHeading.setTextColor(ContextCompat.getColor(this, R.color.white_100));
        ivBack.setImageResource(R.drawable.ic_back);
        // The back row is handled in onClick.
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
        // A missing heading extra shows empty text instead of null.
        tvHeading.setText(headerString != null ? headerString : "");
        WebView webView = findViewById(R.id.wvWebsite);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (url != null) {
            // Terms and conditions arrive as inline HTML rather than a URL
            if (isTNC) {
                // With a null base URL, relative links inside the HTML have no page to resolve
                // against.
                webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeat taps that preventMultipleClicks rejects are ignored.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        if (v.getId() == R.id.llBack) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hitFetchMerchantCard", false);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The result code is RESULT_OK even on a plain exit, so the caller has to read
            // hitFetchMerchantCard to tell whether a card was added.
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hitFetchMerchantCard", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Returns true from both shouldOverrideUrlLoading overloads, so the WebView never follows a
     * link itself. Each target is loaded explicitly and then matched against the result words.
     */
    private class MyWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The target starts loading in this view before the address is checked, so the
                // page can begin to load even when the activity is about to finish.
                view.loadUrl(request.getUrl().toString());
                Log.e("URL", "" + request.getUrl().toString());
                // "success" is checked before "error", so an address that contains both counts as
                // success.
                if (request.getUrl().toString().contains("success")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hitFetchMerchantCard", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (request.getUrl().toString().contains("error")) {
                    // The activity stays open behind the alert, and the result is set only when
                    // the alert's action runs.
                    new AlertDialog.Builder(mActivity)
                            .message(getString(R.string.card_cannot_be_added))
                            .listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle bundle) {
                                    Bundle resultBundle = new Bundle();
                                    resultBundle.putBoolean("hitFetchMerchantCard", false);
                                    Intent intent = new Intent();
                                    intent.putExtras(resultBundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).build().show();
                }
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.e("URL", "" + url);
            if (url.contains("success")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hitFetchMerchantCard", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else if (url.contains("error")) {
                new AlertDialog.Builder(mActivity)
                        .message(getString(R.string.card_cannot_be_added))
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle bundle) {
                                Bundle resultBundle = new Bundle();
                                resultBundle.putBoolean("hitFetchMerchantCard", false);
                                Intent intent = new Intent();
                                intent.putExtras(resultBundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).build().show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dismiss is skipped once the activity is finishing.
            if (!isFinishing()) {
                ProgressDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A progress dialog is shown at every page start, including the pages loaded from
            // intercepted links.
            ProgressDialog.show(mActivity);

            super.onPageStarted(view, url, favicon);
        }
    }
}
