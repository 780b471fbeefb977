/*
 * Shows the last four digits of a saved card read from the intent and deletes it after a
 * confirmation dialog. Deletion sends the access token, device type and card id. When the server
 * reports success the screen sets RESULT_OK and leaves through Transition.exit. When the request
 * fails the screen stays open.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * A saved card ("card_data"), opened from the payment list with request 100. Deleting it ends
 * with RESULT_OK; the list fetches the cards again when it shows.
 */
public class ViewCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and used later by deleteCard for the card id; the caller must put a
     * Datum under "card_data", or the card number line in onCreate fails on null.
     */
    private Datum card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_card);
        // The response callback in deleteCard exits through mActivity, so it is set here before
        // any request can start.
        mActivity = this;
        card = getIntent().getParcelableExtra("card_data");
        ((TextView) findViewById(R.id.tvCardNumber)).setText(getString(R.string.card_ending_with, card.getLast4Digits()));
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnDeleteCard));
    }

    private void deleteCard() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("card_id", card.getCardId())
                .build();
        // success runs only after the server accepts the delete. setResult comes before
        // Transition.exit so the result is in place when the screen closes. The empty failure
        // handler leaves the screen as it was, so the user can try again.
        RestClient.getApiInterface(this).deleteMerchantCards(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                setResult(RESULT_OK);
                Transition.exit(mActivity);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click for which Utils.preventMultipleClicks() returns false is ignored.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnDeleteCard:
                // deleteCard is reached only from the dialog's positive action; the negative
                // action does nothing.
                new OptionsDialog.Builder(this)
                        .message(R.string.sure_to_delete_card)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpackData) {
                                deleteCard();
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpackData) {
                            }
                        }).build().show();
                break;
        }
    }

    /**
     * Back leaves through Transition.exit without calling setResult, unlike a successful delete.
     */
    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
