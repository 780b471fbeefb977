/*
 * Collects card details, charges them through the Paystack SDK, then asks the app's server to
 * verify the payment by reference, and returns RESULT_OK with an "isSuccess" extra when that
 * verification succeeds. onCreate initialises the SDK and then reads the intent extras: a
 * PaystackReference carrying the public key, amount and reference id, and UserData carrying the
 * email and form id. A pay tap runs isValidate, prepareCard, performCharge and verifyPayment in
 * that order, each step starting only if the one before it passed. Throughout, mLlContent is
 * hidden while work is in progress and shown again on each failure path, and progressBar is
 * toggled alongside it.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.paystack.paystackreference.PaystackReference;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

public class PaystackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {


    private Button mBtnPay;
    private TextView mTvEmail;
    private TextView mTvAmount;
    private EditText mEtCardNumber;
    private EditText mEtCardExpiryMonth;
    private EditText mEtCardExpiryYear;
    private EditText mEtCardCvv;
    private Button mBtnCancel;
    private LinearLayout mLlContent;
    /**
     * Built in prepareCard and read by performCharge, so it always holds the card from the latest
     * pay attempt.
     */
    private Card mCard;
    private LinearLayout mLlCardNumber;
    private LinearLayout mLLCardExpiry;
    private LinearLayout mLlCvv;
    private ProgressBar progressBar;
    /**
     * Read from the intent extras in setData; its data supplies the public key, the amount in
     * minor units and the reference id sent with the charge.
     */
    private PaystackReference paystackReference;
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paystack);
        // The SDK is initialised before setData, because setData sets the public key on it.
        PaystackSdk.initialize(getApplicationContext());
        initFields();
        setData();
        // llCardNumber, llCardExpiry and llCvv are the rows around the inputs; clicking them
        // focuses the matching field.
        Utils.setOnClickListener(this, mLlCardNumber, mLLCardExpiry, mLlCvv, mBtnPay, mBtnCancel, mEtCardNumber);
        // All four inputs share one watcher, so afterTextChanged tells them apart by which field
        // has focus.
        mEtCardNumber.addTextChangedListener(this);
        mEtCardExpiryMonth.addTextChangedListener(this);
        mEtCardExpiryYear.addTextChangedListener(this);
        mEtCardCvv.addTextChangedListener(this);
    }

    private void initFields() {
        mTvEmail = findViewById(R.id.tvEmail);
        mTvAmount = findViewById(R.id.tvAmount);
        mLlCardNumber = findViewById(R.id.llCardNumber);
        mLLCardExpiry = findViewById(R.id.llCardExpiry);
        mLlCvv = findViewById(R.id.llCvv);
        mEtCardNumber = findViewById(R.id.etCardNumber);
        mEtCardExpiryMonth = findViewById(R.id.etCardExpiryMonth);
        mEtCardExpiryYear = findViewById(R.id.etCardExpiryYear);
        mEtCardCvv = findViewById(R.id.etCardCvv);
        mBtnPay = findViewById(R.id.btnPay);
        mBtnCancel = findViewById(R.id.btnCancel);
        mLlContent = findViewById(R.id.llContent);
        progressBar = findViewById(R.id.pbPaystack);
    }

    private void setData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paystackReference = bundle.getParcelable("paystack_reference");
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
        }

        if(paystackReference.getData() != null && !Utils.isEmpty(paystackReference.getData().getPublicKey())){
            PaystackSdk.setPublicKey(paystackReference.getData().getPublicKey());
        }

        // The stored amount is in minor units, so 150000 is shown as 1500.0; the raw value is what
        // performCharge sends.
        double amount = paystackReference.getData() != null ? paystackReference.getData().getAmount().longValue() / 100d : 0;
        // A zero amount, as for a reference without data, leaves the amount label and the pay
        // button text unchanged.
        if (Utils.getCurrencyCode() != null && amount != 0) {
            mTvAmount.setText(Utils.getCurrencyCode() + amount);
            mBtnPay.setText(mBtnPay.getText().toString() + " " + Utils.getCurrencyCode() + amount);
        }
        if (userData != null) {
            mTvEmail.setText(userData.getData().getVendorDetails().getEmail());
        }
        ((TextView)findViewById(com.gokada.userapp.R.id.tvHeading)).setText(getString(R.string.Cardnet));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCardNumber:
                // Moves the cursor to the end of the existing number so that typing appends to it.
                mEtCardNumber.setSelection(mEtCardNumber.getText().toString().length());
                mEtCardNumber.requestFocus();
                Utils.showSoftKeyboard(this, mEtCardNumber);
                break;

            case R.id.llCardExpiry:
                mEtCardExpiryMonth.requestFocus();
                Utils.showSoftKeyboard(this, mEtCardExpiryMonth);
                break;

            case R.id.llCvv:
                mEtCardCvv.requestFocus();
                Utils.showSoftKeyboard(this, mEtCardCvv);
                break;

            case R.id.etCardNumber:
                mEtCardNumber.setSelection(mEtCardNumber.getText().toString().length());
                break;

            case R.id.btnPay:
                Utils.hideSoftKeyboard(PaystackActivity.this);
                // Presence checks run first; prepareCard then checks format, and it parses the
                // expiry fields as integers.
                if (isValidate()) {
                    prepareCard();
                }
                break;

            case R.id.btnCancel:
            case R.id.llBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Moves focus forward once two digits are typed: for example, entering "07" in the month
        // field jumps to the year field, and "27" in the year field jumps to the CVV field.
        if (mEtCardExpiryMonth.isFocused()) {
            if (editable.toString().length() == 2) {
                mEtCardExpiryYear.requestFocus();
                Utils.showSoftKeyboard(this, mEtCardExpiryYear);
            }
        } else if (mEtCardExpiryYear.isFocused()) {
            if (editable.toString().length() == 2) {
                mEtCardCvv.requestFocus();
                Utils.showSoftKeyboard(this, mEtCardCvv);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void prepareCard() {
        // The form is hidden before validation and shown again by each failing branch below, so it
        // stays hidden only on the path that goes on to charge.
        mLlContent.setVisibility(View.GONE);
        mCard = new Card(Utils.get(mEtCardNumber),
                Integer.parseInt(Utils.get(mEtCardExpiryMonth)),
                Integer.parseInt(Utils.get(mEtCardExpiryYear)),
                Utils.get(mEtCardCvv));
        progressBar.setVisibility(View.GONE);
        // The specific checks come first so the user sees which part is wrong; isValid is checked
        // last, and any remaining failure gets the generic message.
        if (!mCard.validNumber()) {
            Utils.snackBar(PaystackActivity.this, getString(R.string.invalid_card_number));
            mLlContent.setVisibility(View.VISIBLE);
        } else if (!mCard.validExpiryDate()) {
            Utils.snackBar(this, getString(R.string.invalid_card_expiry));
            mLlContent.setVisibility(View.VISIBLE);
        } else if (!mCard.validCVC()) {
            Utils.snackBar(this, getString(R.string.invalid_cvv));
            mLlContent.setVisibility(View.VISIBLE);
        } else if (mCard.isValid()) {
            progressBar.setVisibility(View.VISIBLE);
            performCharge();
        } else {
            Utils.snackBar(this, getString(R.string.invalid_card));
            mLlContent.setVisibility(View.VISIBLE);
        }
    }

    private void performCharge() {
        Charge charge = new Charge();
        charge.setCard(mCard); // sets the card to charge
        charge.setEmail(userData.getData().getVendorDetails().getEmail());

        try {
            // intValue passes the minor-unit amount unchanged. If reading it throws, the form is
            // restored and no charge is made.
            charge.setAmount(paystackReference.getData().getAmount().intValue());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.wrong_amount));
            mLlContent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The app's own reference id is attached so the charge can be matched to it when it is
        // verified later.
        charge.setReference(paystackReference.getData().getReferenceId().toString());

        PaystackSdk.chargeCard(this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                Log.e(TAG, "payment success : transaction_reference : " + transaction.getReference());
                // Verification uses the reference reported by the SDK transaction.
                verifyPayment(transaction.getReference());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void beforeValidate(Transaction transaction) {
                Log.e(TAG, "payment before validate response : " + transaction.getReference());
                // Keeps the spinner visible while the SDK runs its extra validation step.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                Log.e(TAG, "payment error response : " + error.getMessage());
                Utils.snackBar(PaystackActivity.this, error.getMessage());
                mLlContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Even after an error, the payment is verified using the app's own reference id,
                // so the server can settle the outcome; on error the form is already visible
                // again.
                verifyPayment(paystackReference.getData().getReferenceId().toString());
            }

        });

    }


    /**
     * Sends the access token, device type, card payment method, the first form setting's form id
     * and the given reference to the verify endpoint.
     */
    private void verifyPayment(String transactionId) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("payment_method", Constants.PaymentValue.CARD.value)
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("reference_id", transactionId);


        RestClient.getApiInterface(this).verifyPayment(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // The caller gets RESULT_OK with isSuccess true, and the activity closes.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void failure(APIError error) {
                // On a failed verification the activity stays open with the form shown, so the
                // user can try again.
                mLlContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Checks presence only, in field order, and reports the first empty field. Format and validity
     * checks happen in prepareCard(). Returns true only when all fields are filled, the
     * reference has data and the user data is there.
     */
    private boolean isValidate() {
        if (Utils.isEmpty(mEtCardNumber)) {
            Utils.snackBar(this, getString(R.string.card_empty));
        } else if (Utils.isEmpty(mEtCardExpiryMonth)) {
            Utils.snackBar(this, getString(R.string.expiry_month_empty));
        } else if (Utils.isEmpty(mEtCardExpiryYear)) {
            Utils.snackBar(this, getString(R.string.expiry_year_empty));
        } else if (Utils.isEmpty(mEtCardCvv)) {
            Utils.snackBar(this, getString(R.string.cvv_empty));
        } else if (paystackReference == null || paystackReference.getData() == null || userData == null) {
            Utils.snackBar(this, getString(R.string.something_went_wrong));
        } else
            return true;
        return false;
    }
}
