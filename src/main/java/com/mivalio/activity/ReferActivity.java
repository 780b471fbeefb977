/*
 * Shows the referral code from the UserData passed in the intent. The share button sends a
 * plain-text message with the app name and the code through the system chooser.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * Shows the user's referral code (opened from the side menu) and shares it through any app.
 */
public class ReferActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and reused for the share text.
     */
    private String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        mActivity = this;
        UserData userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // The extra must hold UserData under its class name, because it is dereferenced right
        // away.
        referralCode = userData.getData().getVendorDetails().getReferralCode();
        ((TextView) findViewById(R.id.tvReferralCode)).setText(referralCode);
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnShareCode));
    }

    @Override
    public void onClick(View v) {
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnShareCode:
                // ACTION_SEND with text/plain reaches any app that accepts text; the string
                // resource takes the app name and the code as its two format arguments.
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_share_message, getString(R.string.app_name), referralCode));
                startActivity(Intent.createChooser(intent, getString(R.string.share_referral_code)));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
