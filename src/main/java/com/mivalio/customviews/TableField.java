/*
 * Builds and binds one row of a sub-task table: a label and a value, shown as text or, when
 * editing a status column, as a spinner. render fills the row from a Body cell and its Head
 * column, and picks the input type, icon and enabled controls from the column type and the edit
 * flag. Edits go back into the same Body through the TextWatcher callbacks and the spinner
 * listener, so render must bind body and bodyHead before any of those callbacks run. Taps on the
 * row or icon open GetAddress for a location being edited, start navigation to a stored location,
 * or open the dialer for a phone value.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.activity.GetAddress;
import com.mivalio.activity.SubTaskActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.subtask.Body;
import com.mivalio.models.subtask.Head;
import com.mivalio.models.subtask.Location;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * One instance serves as the row's Item.Listener, click handler and text watcher at once, so it is
 * bound to a single Body cell at a time.
 */
public class TableField implements Item.Listener, View.OnClickListener, TextWatcher {
    private final String TAG = getClass().getSimpleName();
    private SubTaskActivity activity;
    private RelativeLayout rlTableFieldParent;
    private Head bodyHead;
    private Context context;
    private String lastData;
    private boolean isEditTask;
    private UserData userData;
    private ImageView imgTableFieldType;
    private TextView tvTableLabel;
    private MaterialEditText materialEditText;
    private View vEditableLine;
    private LinearLayout llCustomTableField;
    private AppCompatSpinner spTableField;
    private MaterialEditText tvTableValue;
    private View view;
    private String[] statusTypes;
    private Body body;
    private Constants.ActionEvent event;
    /**
     * Last known position, read once in the constructor; it may stay null, and then the address
     * picker gets no starting coordinates.
     */
    private LatLng latlng = null;

    public TableField(Context context) {
        this.context = context;
        // The cast requires a SubTaskActivity; a null context returns early and leaves every view
        // field null, so render would fail afterwards.
        this.activity = (SubTaskActivity) context;
        if (activity == null) {
            return;
        }
        statusTypes = context.getResources().getStringArray(R.array.status_type);
        view = LayoutInflater.from(context).inflate(R.layout.layout_table_field, null);
        tvTableLabel = view.findViewById(R.id.tvTableLabel);
        llCustomTableField = view.findViewById(R.id.llCustomTableField);
        tvTableValue = view.findViewById(R.id.tvTableValue);
        imgTableFieldType = view.findViewById(R.id.imgTableFieldType);
        rlTableFieldParent = view.findViewById(R.id.rlTableFieldParent);
        vEditableLine = view.findViewById(R.id.vEditableLine);
        spTableField = view.findViewById(R.id.spTableField);
        spTableField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position is stored as the status code; render maps codes 0 and 1 to
                // the same positions and every other code to position 2. A stored code above 2
                // is kept when position 2 is selected, so render's own selection changes nothing.
                if (position == 2 && body.getVal("status").matches("\\d+(\\.\\d+)?") && Double.parseDouble(body.getVal("status")) > 2)
                    return;
                body.setVal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        llCustomTableField.setClickable(false);

        Utils.setOnClickListener(this,
            rlTableFieldParent, imgTableFieldType);

        latlng = LocationUtils.getLastLatLng(context);
    }

    public View render(Body body, Head bodyHead, boolean isEditTask) {
        this.body = body;
        this.bodyHead = bodyHead;
        this.isEditTask = isEditTask;
        String label = bodyHead.getLabel();
        if (isEditTask) {
            // When editing, mandatory columns get a red asterisk as an HTML font tag, which is why
            // the label is passed through Utils.fromHtml below.
            label = bodyHead.isMandatory() ? (bodyHead.getLabel() + " <font color=\"red\">*</font>") : bodyHead.getLabel();
        }
        label = label.replace("_", " ");
        // Capitalises only the first character, so the label must not be empty or substring(0, 1)
        // throws; for example "site_name" becomes "Site name".
        label = label.substring(0, 1).toUpperCase() + label.substring(1);
        tvTableLabel.setText(Utils.fromHtml(label));
        if(bodyHead.getType().equalsIgnoreCase("status")){
            if(!Utils.isEmpty(this.body.getVal(bodyHead.getType()))){
                int status = 0;
            try {
                // The value is parsed as a double and truncated, so "1.0" maps to status 1 and
                // "2.9" to 2; text that does not parse keeps status 0.
                status = (int) Double.parseDouble(this.body.getVal(bodyHead.getType()));
            } catch (Exception e) {
            }
            if (status == 0) {
                if(isEditTask){
                    spTableField.setSelection(0);
                }else{
                    tvTableValue.setText(statusTypes[0]);
                }
            } else if (status == 1) {
                if(isEditTask){
                    spTableField.setSelection(1);
                }else{
                    tvTableValue.setText(statusTypes[1]);
                }
            } else {
                // Every other code, including negatives and values above 2, maps to the third
                // entry; for example "5" shows statusTypes[2].
                if(isEditTask){
                    spTableField.setSelection(2);
                }else{
                    tvTableValue.setText(statusTypes[2]);
                }
            }}else {
                // An empty status value is shown as the first status type.
                if(isEditTask){
                    spTableField.setSelection(0);
                }else{
                    tvTableValue.setText(statusTypes[0]);
                }
            }
        }else{
            tvTableValue.setText(this.body.getVal(bodyHead.getType()));
        }
        rlTableFieldParent.setEnabled(false);
        // Location text is never typed; it is filled from the stored location, so the field stays
        // disabled even while editing.
        if (Utils.assign(bodyHead.getType()).equalsIgnoreCase("location"))
            tvTableValue.setEnabled(false);
        else
            tvTableValue.setEnabled(isEditTask);

        // Setting a click listener makes the container clickable again, overriding the
        // constructor's setClickable(false).
        llCustomTableField.setOnClickListener(this);
        if (isEditTask) {
            // The watcher is attached after the text was set above, so filling the row on this
            // render does not write back into the cell.
            tvTableValue.addTextChangedListener(this);
            tvTableValue.setHint(getHint(bodyHead.getType()));
            tvTableValue.setHideUnderline(false);
            tvTableValue.setMetHintTextColor(R.color.seperator_color);
        } else {
            tvTableValue.setHideUnderline(true);
            tvTableValue.setTextColor(Color.BLACK);
        }

        // These defaults apply on every render; only the status case while editing swaps the text
        // field for the spinner.
        tvTableValue.setVisibility(View.VISIBLE);
        spTableField.setVisibility(View.GONE);

        switch (Utils.assign(bodyHead.getType())) {
            case "location":
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setImageResource(R.drawable.directions);
                // With no stored location the parent row keeps the disabled state set above.
                if (!this.body.getVal("location").isEmpty()) {
                    try {
                        if (isEditTask) {
                            if (body.isEditable()) {
                                // In edit mode the text is not focusable, so a tap reaches the
                                // enabled parent row, whose click opens the address picker.
                                tvTableValue.setFocusable(false);
                                tvTableValue.setClickable(false);
                                rlTableFieldParent.setEnabled(true);
                                rlTableFieldParent.setClickable(true);
                            }
                        } else {
                            rlTableFieldParent.setEnabled(true);
                        }
                        // Shows the readable address from getLoc, not the raw stored value that
                        // onClick parses as Location JSON.
                        tvTableValue.setText(this.body.getLoc());
                    } catch (Exception e) {
                        tvTableValue.setText("");
                        e.printStackTrace();
                    }
                    tvTableValue.setTextColor(Color.BLACK);
                }

                break;
            case "phone":
                tvTableValue.setInputType(InputType.TYPE_CLASS_PHONE);
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setImageResource(R.drawable.ic_table_phone);
                // Editable phone cells take typed input and keep the row disabled; in view mode
                // the row is enabled so a tap opens the dialer.
                if (isEditTask) {
                    if (body.isEditable()) {
                        tvTableValue.setEnabled(true);
                    }
                    tvTableValue.addTextChangedListener(this);
                    rlTableFieldParent.setEnabled(false);
                } else {
                    rlTableFieldParent.setEnabled(true);
                }
                break;
            case "number":
                // Accepts decimal input such as 2.5.
                tvTableValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                tvTableValue.setSingleLine(false);
                break;
            case "status":
                if (isEditTask) {
                    imgTableFieldType.setVisibility(View.GONE);
                    tvTableValue.setVisibility(View.GONE);
                    spTableField.setVisibility(View.VISIBLE);
                }

                break;
            default:
                imgTableFieldType.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    private void enableControls(boolean enable) {
        tvTableValue.setEnabled(enable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgTableFieldType:
            case R.id.llCustomTableField:
            case R.id.rlTableFieldParent:
                // Matches the raw type exactly, so only "location" and "phone" in that spelling
                // react to taps.
                switch (bodyHead.getType()) {
                    case "location":
                        if (isEditTask) {
                            Bundle bundle = new Bundle();
                            // Coordinates are added only when a last position was known; the
                            // current address text is always sent.
                            if(latlng!=null){
                                bundle.putDouble("latitude", latlng.latitude);
                                bundle.putDouble("longitude", latlng.longitude);
                            }
                            bundle.putString("address", Utils.get(tvTableValue));
                            bundle.putInt("position", body.getPosition());
                            bundle.putBoolean("is_edit_task", isEditTask);
                            // Request code 547 tags the result coming back from GetAddress, and
                            // the position says which cell it belongs to.
                            Transition.transitForResult((Activity) context, GetAddress.class, 547, bundle);
                        } else {
                            try {
                                // In view mode the stored location is parsed as Location JSON; a
                                // malformed value or a failed launch is only logged.
                                Location location = new Gson().fromJson(body.getVal("location"), Location.class);
                                Utils.openNavigationApp(activity, location.getLatLng());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "phone":
                        if (!isEditTask) {
                            Utils.openCallDialer(activity, body.getVal(""));
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Location cells are skipped because their text is the readable address, not the value
        // that is stored.
        if (!Utils.assign(bodyHead.getType()).equalsIgnoreCase("location"))
            body.setUpdatedValue(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // onTextChanged records the live edit as the updated value, and this callback then commits
        // the full current text with setVal.
        if (!Utils.assign(bodyHead.getType()).equalsIgnoreCase("location"))
            body.setVal(tvTableValue.getText().toString());
    }

    private String getHint(String type) {
        // For type "email" the hint is the add_text string, then " email ", then the here_text
        // string.
        return activity.getString(R.string.add_text) + " " + type + " " + activity.getString(R.string.here_text);
    }

    @Override
    public Object getView() {
        return this;
    }
}
