// Stand-in for the chat SDK's (com.sydedex, not served here) payment screen: no payment page to load; back or the cancel button asks through PaymentCancelDialog whether to cancel.
package com.sydedex.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sydedex.R;
import com.sydedex.fragment.PaymentCancelDialog;

public class PrePaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_payment);
        findViewById(R.id.btnCancelPayment).setOnClickListener(v -> showCancelDialog());
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    private void showCancelDialog() {
        PaymentCancelDialog.newInstance().show(getSupportFragmentManager(), "PaymentCancelDialog");
    }

    public void cancelPayment() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
