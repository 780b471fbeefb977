/*
 * Shows a web page or inline HTML in a WebView for a card or payment flow and reports the result
 * to the caller through extras. The URL or HTML, the heading, and the terms-and-conditions flag
 * come from the starting intent. On the request-based path, MyWebViewClient sends tel: links to
 * the dialer. It then checks the address for "success", "close", "three_d_response" and "error" in
 * that order and returns matching extras, and loads any other address in the same view. Leaving by
 * the back row or back key, or after the error alert, returns RESULT_CANCELED with
 * hitFetchMerchantCard set to false.
 */
package com.mivalio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivalio.R;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

public class WebViewActivity2 extends AppCompatActivity implements Keys.Extras, View.OnClickListener {
    private Activity mActivity;
    /**
     * When true, url holds HTML markup to render instead of an address to fetch.
     */
    private boolean isTNC;
    /**
     * May become null from getStringExtra, which is why the load below is guarded.
     */
    private String url = "";
    private String headerString = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mActivity = this;

        if (getIntent() != null) {
            url = getIntent().getStringExtra("url_webview");
            headerString = getIntent().getStringExtra("header_webview");
            isTNC = getIntent().getBooleanExtra("isTNC", false);
        }
        Log.e("URL", "" + url);
        // The back row is handled in onClick.
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(headerString != null ? headerString : "");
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
            // A plain exit reports RESULT_CANCELED, while the outcomes from the web page report
            // RESULT_OK.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hitFetchMerchantCard", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Returns true from both overloads, so the WebView never follows a link itself. Each
     * navigation is either acted on here or loaded explicitly.
     */
    private class MyWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Phone links open the dialer with the number, and the page stays where it is.
                if (request.getUrl().toString().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    startActivity(intent);
                    return true;
                }
                // The order of checks decides the outcome. For example, an address containing both
                // "success" and "three_d_response" returns only hitFetchMerchantCard as true,
                // without the URL.
                if (request.getUrl().toString().contains("success")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hitFetchMerchantCard", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (request.getUrl().toString().contains("close")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hitFetchMerchantCard", true);
                    bundle.putBoolean("isClose", true);
                    bundle.putBoolean("three_d_response", false);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (request.getUrl().toString().contains("three_d_response")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hitFetchMerchantCard", true);
                    bundle.putBoolean("isClose", false);
                    bundle.putBoolean("three_d_response", true);
                    // The full address is handed back under "url" so that the caller can read the
                    // 3-D response from it.
                    bundle.putString("url", request.getUrl().toString());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (request.getUrl().toString().contains("error")) {
                    // The activity stays open behind the alert. RESULT_CANCELED with the flag
                    // false is set only when the alert's action runs.
                    new AlertDialog.Builder(mActivity)
                            .message(getString(R.string.card_cannot_be_added2))
                            .listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle bundle) {
                                    Bundle resultBundle = new Bundle();
                                    resultBundle.putBoolean("hitFetchMerchantCard", false);
                                    Intent intent = new Intent();
                                    intent.putExtras(resultBundle);
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            }).build().show();
                } else {
                    // Only addresses that match none of the words above are loaded in this view.
                    view.loadUrl(request.getUrl().toString());
                    Log.e("URL", "" + request.getUrl().toString());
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
                        .message(getString(R.string.card_cannot_be_added2))
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle bundle) {
                                Bundle resultBundle = new Bundle();
                                resultBundle.putBoolean("hitFetchMerchantCard", false);
                                Intent intent = new Intent();
                                intent.putExtras(resultBundle);
                                setResult(RESULT_CANCELED, intent);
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
