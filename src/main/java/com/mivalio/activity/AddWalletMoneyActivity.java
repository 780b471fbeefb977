/*
 * Adds money to the customer's wallet in two steps: a Paystack card payment, then a wallet credit.
 * When Confirm is tapped, the entered amount is checked against a minimum taken from the user
 * options. initiatePaystack then asks the server for a Paystack reference and opens
 * PaystackActivity with it. Only when that screen returns success does addMoney post the same
 * amount to the wallet, open CustomerWalletActivity and close this screen. The amount is read from
 * the input field again at each step, so the value sent to the server is whatever the field holds
 * at that moment.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.paystack.paystackreference.Data;
import com.mivalio.models.paystack.paystackreference.PaystackReference;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

public class AddWalletMoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAddMoneyBalance;
    private MaterialEditText metMoneyAmount;
    private Datum cardData;
    /**
     * Not used here except to be handed on unchanged to CustomerWalletActivity under the same
     * "VALUE_PAYMENT" key after a successful top-up.
     */
    private long valueEnabledPayment;
    private UserData userData;
    /**
     * minAmount stays "0" unless a user option labelled "minimum_amount" is found, so by default
     * any amount above zero passes the check in onClick.
     */
    private String minAmount = "0",paymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_wallet_add_money);
        initView();
        if (getIntent() != null) {
            // When the extra is missing, the balance line shows the default -1.
            double walletBalance = getIntent().getDoubleExtra("wallet_balance",-1);
            String walletBalanceText = getString(R.string.wallet_balance_info) + " " + walletBalance;
            tvAddMoneyBalance.setText(walletBalanceText);
            cardData = getIntent().getParcelableExtra("card_data");
            valueEnabledPayment = getIntent().getLongExtra("VALUE_PAYMENT", 0);
            userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
            paymentMethod=getIntent().getStringExtra("payment_method");
            // Every item is scanned and not stopped early, so if several items carry the
            // "minimum_amount" label, the last one sets minAmount.
            for(Item item:userData.getData().getUserOptions().getItems())
            {
                if(item.getLabel().equalsIgnoreCase("minimum_amount"))
                    minAmount=item.getData().toString();
            }
        }
    }

    private void initView() {
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(R.string.add_money);
        findViewById(R.id.header_option).setVisibility(View.GONE);
        ImageButton ivBack = findViewById(com.gokada.userapp.R.id.ibBack);
        tvAddMoneyBalance = findViewById(R.id.tvAddMoneyBalance);
        metMoneyAmount = findViewById(R.id.metWalletAddMoneyAmount);
        Utils.setOnClickListener(this, ivBack, findViewById(R.id.tvConfirm));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.gokada.userapp.R.id.ibBack:
                finish();
                break;
            case R.id.tvConfirm:
                // A blank amount makes the tap do nothing, with no message shown.
                if(Utils.isEmpty(Utils.get(metMoneyAmount)))
                    return;
                else
                {
                    try {
                        // The amount must be strictly greater than the minimum. For example, with
                        // minAmount "100", entering 100 shows the minimum error and entering 101
                        // passes.
                        if(Long.parseLong(Utils.get(metMoneyAmount))<=Long.parseLong(minAmount)){
                            Utils.snackBar(this, getString(R.string.min_wallet_error)+Utils.getCurrencyCode()+minAmount);
                            return;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Utils.snackBar(this, getString(R.string.invalid_amount));
                        return;
                    }
                }
                initiatePaystack();
                break;
        }
    }

    /**
     * Reached only from onActivityResult after PaystackActivity reports success. It credits the
     * wallet with the amount currently in the field, with card_id fixed to "PAYSTACK_WALLET" and
     * the payment_method extra received at start.
     */
    private void addMoney() {

        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("currency_id", Utils.getCurrencyId())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("card_id", "PAYSTACK_WALLET")
                .add("payment_method", paymentMethod)
                .add("amount", Utils.get(metMoneyAmount))
                .build();
        RestClient.getApiInterface(this)
                .addMoneyToWallet(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_updated", true);
                        bundle.putSerializable(UserData.class.getName(), userData);
                        bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
                        // On success the wallet screen is opened with is_updated set and this
                        // activity finishes. Nothing is returned through setResult.
                        Intent intent = new Intent(AddWalletMoneyActivity.this.getApplicationContext(),CustomerWalletActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });

    }

    private void initiatePaystack() {

        // Needs userData to hold at least one form setting, because the form_id comes from the
        // first entry. The payment method is always the CARD constant, whatever payment_method
        // extra was passed in.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("currency_id", Utils.getCurrencyId())
                .add("amount", Utils.get(metMoneyAmount))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("payment_method", Constants.PaymentValue.CARD.value)
                .build();

        RestClient.getApiInterface(this).initiatePayment(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel response) {
                PaystackReference paystackReference = new PaystackReference();
                // The generic response is converted into a Paystack reference Data object. A null
                // result means no usable reference, and the invalid-key snackbar is shown instead
                // of opening the payment screen.
                paystackReference.setData(response.toResponseModel(Data.class));
                if (paystackReference.getData() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putParcelable("paystack_reference",paystackReference);
                    bundle.putString("amount", Utils.get(metMoneyAmount));
                    bundle.putBoolean("from_wallet", true);
                    Intent intent = new Intent(AddWalletMoneyActivity.this, PaystackActivity.class);
                    intent.putExtras(bundle);
                    // Request code 550 is what onActivityResult checks for before crediting the
                    // wallet.
                    startActivityForResult(intent, 550);
                }
                else Utils.snackBar(AddWalletMoneyActivity.this, getString(R.string.invalid_public_key));
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 550 && resultCode == RESULT_OK) {
            // Both the OK result code and an "isSuccess" extra set to true are required. A
            // cancelled or failed payment leaves the wallet untouched.
            if (data.getExtras() != null && data.getExtras().getBoolean("isSuccess")) {
                addMoney();
            }
        }
    }
}
