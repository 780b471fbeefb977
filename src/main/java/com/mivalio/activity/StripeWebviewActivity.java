package com.mivalio.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivalio.R;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card issuer's authentication page for a charge the server answered with STRIPE_ERROR.
 * "stripe_data" is that answer's data: {"url": the page, ...}. Started with request 521; a
 * redirect carrying three_d_response ends with is_stripe_auth_success true and the address in
 * url_data (its query is the gateway response), a close or error page ends with false.
 */
public class StripeWebviewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_webview);
        mActivity = this;
        Utils.setOnClickListener(this, findViewById(R.id.ibBack));
        WebView webView = findViewById(R.id.wvCardAuthentication);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AuthenticationClient());
        try {
            webView.loadUrl(new JSONObject(getIntent().getStringExtra("stripe_data")).getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Ends the screen when the page reached a result address; true when it did.
     */
    private boolean finishOnResult(String url) {
        Log.e("URL", url);
        boolean isSuccess = url.contains("three_d_response");
        if (!isSuccess && !url.contains("close") && !url.contains("error"))
            return false;
        setResult(RESULT_OK, new Intent().putExtra("is_stripe_auth_success", isSuccess).putExtra("url_data", url));
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBack)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private class AuthenticationClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return finishOnResult(request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return finishOnResult(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (finishOnResult(url))
                return;
            ProgressDialog.show(mActivity);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ProgressDialog.dismiss();
            super.onPageFinished(view, url);
        }
    }
}
