/*
 * Lets the user confirm a chosen address, fill in name, phone, flat, landmark and a type (Home,
 * Work or Other), and returns these to the launching screen as a RESULT_OK intent. onCreate copies
 * the caller's extras into fields, init binds the views, pre-fills them and applies the starting
 * type, and onClick either changes the type or validates and submits. The state shared by these
 * steps is locationType plus the added and update flags. Together they decide which row is
 * highlighted, whether a confirmation dialog appears, and which update flags performBackAction
 * sends back. Each select method calls unselectAll first, so only one row ever looks active.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.mivalio.R;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

public class ConfirmAddressActivity extends BaseActivity implements View.OnClickListener {

    private UserData userData;
    private EditText etName, etPhone, etFlat, etAddress, etLabel, etLandmark;
    private TextView tvHome, tvWork, tvConfirm, tvOther, tvLabel, tvHeading;
    private RelativeLayout rlHome, rlWork, rlOther;
    private View vwLabel;
    /**
     * True when the caller already holds a Home or Work address; tapping that type then asks for
     * confirmation instead of switching at once.
     */
    private boolean isHomeAdded = false, isWorkAdded = false;
    /**
     * Compared against the SELECTION_ constants; any other value, including the default -1 when
     * the extra is missing, is handled as Other by init and performBackAction.
     */
    private int locationType;//0 home,1 work,2 other
    /**
     * Read from extras when an existing entry is being edited; the Home and Work flags can also be
     * set later by accepting the confirmation dialog.
     */
    private boolean isHomeUpdate = false,isWorkUpdate = false, isOtherUpdate = false ;
    private final int SELECTION_HOME = 0;
    private final int SELECTION_WORK = 1;
    private final int SELECTION_OTHER =2;
    private String name,phone,otherLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_address);
        mActivity = ConfirmAddressActivity.this;
        // getExtras() must not be null, so the caller has to send a bundle holding the serialized
        // UserData under its class name; the object goes back unchanged in the result.
        userData = (UserData) getIntent().getExtras().getSerializable(UserData.class.getName());
        locationType = getIntent().getIntExtra("locationType", -1);
        int otherListSize = getIntent().getIntExtra("otherListSize", 0);
        isHomeAdded = getIntent().getBooleanExtra("isHomeAdded", false);
        isWorkAdded = getIntent().getBooleanExtra("isWorkAdded", false);
        isHomeUpdate = getIntent().getBooleanExtra("isHomeUpdate", false);
        isWorkUpdate = getIntent().getBooleanExtra("isWorkUpdate", false);
        isOtherUpdate = getIntent().getBooleanExtra("isOtherUpdate",false);
        name=  getIntent().getStringExtra("name");
        phone=  getIntent().getStringExtra("phone");
        otherLabel=  getIntent().getStringExtra("otherLabel");
        // Must run after the extras are read, because it pre-fills name, phone and label and picks
        // the highlighted type from these fields, and before the code below, which uses the row
        // views it binds.
        init();
        if(otherListSize>=8)
        {
            rlOther.setVisibility(View.VISIBLE);
        }else {
            rlOther.setVisibility(View.VISIBLE);
        }
        // When editing, the other two rows are disabled so the entry cannot be moved to a
        // different type.
        if(isHomeUpdate){
            rlHome.setVisibility(View.VISIBLE);
            rlWork.setEnabled(false);
            rlOther.setEnabled(false);
        }else if(isWorkUpdate){
            rlWork.setVisibility(View.VISIBLE);
            rlHome.setEnabled(false);
            rlOther.setEnabled(false);
        }else if(isOtherUpdate){
            rlOther.setVisibility(View.VISIBLE);
            rlHome.setEnabled(false);
            rlWork.setEnabled(false);
        }
        // Any update flag means an existing entry is being edited, so the heading and button read
        // as edit and save instead of save and done.
        if(isHomeUpdate || isWorkUpdate || isOtherUpdate){
            tvHeading.setText(R.string.edit_address);
            tvConfirm.setText(R.string.save);
        }else {
            tvHeading.setText(R.string.save_address);
            tvConfirm.setText(R.string.done);
        }
    }

    private void init() {
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        tvHome = findViewById(R.id.tvHome);
        tvWork = findViewById(R.id.tvWork);
        tvOther = findViewById(R.id.tvOther);
        rlHome = findViewById(R.id.rlHome);
        rlWork = findViewById(R.id.rlWork);
        rlOther = findViewById(R.id.rlOther);
        tvLabel = findViewById(R.id.tvLabel);
        etLabel = findViewById(R.id.etLabel);
        etAddress = findViewById(R.id.etAddress);
        etFlat = findViewById(R.id.etFlat);
        tvHeading = findViewById(com.gokada.userapp.R.id.tvHeading);
        etLandmark = findViewById(R.id.etLandmark);

        AppCompatImageButton ibBackDetails = findViewById(com.gokada.userapp.R.id.ibBack);
        tvConfirm = findViewById(R.id.tvConfirm);
        vwLabel = findViewById(R.id.vwLabel);

        etAddress.setText(getIntent().getStringExtra("address"));
        etName.setText(name);
        etPhone.setText(phone);
        // The label box is pre-filled only when an Other entry is being edited.
        if(isOtherUpdate){etLabel.setText(otherLabel);}
        etFlat.setText(getIntent().getStringExtra("flat"));
        etLandmark.setText(getIntent().getStringExtra("landmark"));


        Utils.setOnClickListener(this, ibBackDetails,rlHome,rlWork,rlOther,tvConfirm);

        // Sets the starting highlight, for example locationType 1 highlights Work, while -1 or any
        // other value highlights Other and shows the label input.
        switch (locationType){
            case SELECTION_HOME:
                setHomeSelected();
                break;
            case SELECTION_WORK:
                setWorkSelected();
                break;
            default:
                setOtherSelected();
                break;
        }



    }

    /**
     * Resets all rows, then highlights Home; it does not change locationType, so each caller sets
     * it.
     */
    private void setHomeSelected(){
        unselectAll();
        rlHome.setBackground(getResources().getDrawable(R.drawable.background_address_selected));
        tvHome.setTextColor(getResources().getColor(R.color.white));
        tvHome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_page_home_active,0,0,0);
    }

    private void setWorkSelected() {
        unselectAll();
        rlWork.setBackground(getResources().getDrawable(R.drawable.background_address_selected));
        tvWork.setTextColor(getResources().getColor(R.color.white));
        tvWork.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_page_work_active,0,0,0);
    }

    private void setOtherSelected() {
        unselectAll();
        rlOther.setBackground(getResources().getDrawable(R.drawable.background_address_selected));
        tvOther.setTextColor(getResources().getColor(R.color.white));
        tvOther.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_page_other_active,0,0,0);
        // Only the Other type shows the label input; unselectAll hides it again, so its visibility
        // always follows the selection.
        Utils.setVisibility(View.VISIBLE, tvLabel, etLabel, vwLabel);
    }

    /**
     * Returns all three rows to the inactive look (no background, black text, inactive icon) and
     * hides the label input.
     */
    private void unselectAll(){
        rlHome.setBackground(null);
        tvHome.setTextColor(getResources().getColor(R.color.black));
        tvHome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_page_home_inactive,0,0,0);
        rlWork.setBackground(null);
        tvWork.setTextColor(getResources().getColor(R.color.black));
        tvWork.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_page_work_inactive,0,0,0);
        rlOther.setBackground(null);
        tvOther.setTextColor(getResources().getColor(R.color.black));
        tvOther.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_page_other_inactive,0,0,0);

        Utils.setVisibility(View.GONE, tvLabel, etLabel, vwLabel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.gokada.userapp.R.id.ibBack:
                super.onBackPressed();
                break;
            case R.id.rlHome:
                // If Home already exists and is not the current type, the dialog asks first;
                // confirming marks a Home update so the caller replaces the stored Home, while
                // cancelling keeps the current selection. Tapping Home when it is already selected
                // does nothing.
                if (isHomeAdded) {
                    if (locationType != SELECTION_HOME){
                        new OptionsDialog.Builder(mActivity).listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int dialogAction, Bundle bundle) {
                                isHomeUpdate= true;
                                setHomeSelected();
                                locationType = SELECTION_HOME;
                            }

                            @Override
                            public void performNegativeAction(int dialogAction, Bundle bundle) {

                            }
                        }).message(R.string.home_address_already_selected).build().show();
                    }
                } else {
                    setHomeSelected();
                    locationType = SELECTION_HOME;
                }
                break;
            case R.id.rlWork:
                // Same flow as Home, using the Work flag and its own message.
                if (isWorkAdded) {
                    if (locationType != SELECTION_WORK) {
                        new OptionsDialog.Builder(mActivity).listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int dialogAction, Bundle bundle) {
                                isWorkUpdate= true;
                                setWorkSelected();
                                locationType = SELECTION_WORK;
                            }

                            @Override
                            public void performNegativeAction(int dialogAction, Bundle bundle) {

                            }
                        }).message(R.string.work_address_already_selected).build().show();
                    }
                } else {
                    setWorkSelected();
                    locationType = SELECTION_WORK;
                }
                break;

            case R.id.rlOther:
                // Other never asks for confirmation; tapping it while already selected does
                // nothing.
                if(locationType != SELECTION_OTHER) {
                    setOtherSelected();
                    locationType = SELECTION_OTHER;
                }
                break;

            case R.id.tvConfirm:
                // The checks run in order and the first failure stops the submit, so a fast double
                // tap, a missing connection or an empty field each return before any result is
                // set.
                if (!Utils.preventMultipleClicks()) {
                    return;
                }
                if (!Utils.internetCheck(this)) {
                    new AlertDialog.Builder(this).message(getString(com.mivalio.R.string.no_internet_try_again)).build().show();
                    return;
                }
                // The label is required only while its input is visible, that is while Other is
                // selected.
                if (etLabel.getVisibility() ==View.VISIBLE && Utils.get(etLabel).isEmpty()) {
                    Utils.snackBar(mActivity, getString(R.string.please_add_a_label_for_this_address), etLabel);
                    return;
                }
                // An empty address shows the message and then closes the screen without setting a
                // result.
                if(Utils.get(etAddress).isEmpty()){
                    Utils.snackBar(mActivity, getString(R.string.please_select_address), etAddress);
                    finish();
                    return;
                }
                if (Utils.get(etName).isEmpty()) {
                    Utils.snackBar(mActivity, getString(R.string.edit_address_name_empty), etName);
                    return;
                }
                if (Utils.get(etPhone).isEmpty()) {
                    Utils.snackBar(mActivity, getString(R.string.edit_address_phone_empty), etPhone);
                    return;
                }else if(Utils.get(etPhone).length() != 10){
                    Utils.snackBar(mActivity, getString(R.string.invalid_phone_number), etPhone);
                    return;
                }
                performBackAction();
                break;
        }
    }

    /**
     * Packs the form into a result bundle and closes the screen; it is only reached after every
     * check in onClick has passed.
     */
    private void performBackAction(){
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putInt("locationType", locationType);
        // Home and Work send a fixed label; any other type sends the text typed by the user.
        switch (locationType){
            case SELECTION_HOME:
                bundle.putString("label","Home");
                break;
            case SELECTION_WORK:
                bundle.putString("label","Work");
                break;
            default:
                bundle.putString("label",Utils.get(etLabel));
                break;
        }
        // Builds one display string, for example name "Ada", phone "0801234567" and address "12
        // Main St" give "Ada,\n0801234567,\n12 Main St"; name and phone are skipped when empty.
        String location = "";
        if(!Utils.isEmpty(etName)) {
            location = location.concat(etName.getText().toString());
        }
        if(!Utils.isEmpty(etPhone)) {
            location = location.concat(",\n"+etPhone.getText().toString());
        }
        bundle.putString("flat", Utils.get(etFlat));
        location = location.concat(",\n"+Utils.get(etAddress));
        bundle.putString("address", location);
        // The update flags are returned so the caller knows whether to replace an existing Home,
        // Work or Other entry rather than add a new one. A Home or Work flag counts only while that
        // type is still the one selected.
        bundle.putBoolean("isHomeUpdate", isHomeUpdate && locationType == SELECTION_HOME);
        bundle.putBoolean("isWorkUpdate", isWorkUpdate && locationType == SELECTION_WORK);
        // Sent as received, because while an Other entry is edited the Home and Work rows are
        // disabled, so the type cannot have changed.
        bundle.putBoolean("isOtherUpdate",isOtherUpdate);
        bundle.putString("landmark",Utils.get(etLandmark));

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The result must be set before finish so the launching screen receives the bundle with
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

}
