/*
 * Renders one sign-up field as a labelled input and writes its trimmed text back to the item's
 * data and fleet data on every change. render picks the keyboard by data type. Date types become
 * non-focusable and open a date picker limited by the type's suffix. Date-time types then continue
 * to a time picker. Picked values are set as text in the field, so they pass through the same
 * watcher and the stored value is the shown string.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.Item;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Renders a typed sign-up field (number, e-mail, phone, text, URL, barcode) as an input, or a
 * date field as a date (and time) picker. The text is written back into the Item as it changes.
 */
public class SignupCustomFieldTextView implements Item.Listener, View.OnClickListener {
    private final Activity activity;
    private final View view;
    private final TextView tvLabel;
    private final EditText etCustomFieldValue;
    private Item item;

    public SignupCustomFieldTextView(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_signup_custom_field_text_view, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        etCustomFieldValue = view.findViewById(R.id.etCustomFieldValue);
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        // Same label rule as the other sign-up fields: "FIRST_NAME" shows as "First name".
        String label = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder spannableText = new SpannableStringBuilder(label);
        if (item.getRequired() == 1) {
            int start = spannableText.length();
            spannableText.append("*");
            spannableText.setSpan(new ForegroundColorSpan(Color.RED), start, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvLabel.setText(spannableText);
        etCustomFieldValue.setHint(label);
        // The text is set before the watcher is added, so the initial value is not written back to
        // the item.
        etCustomFieldValue.setText(item.getDataString());
        switch (item.getDataType()) {
            case "Number":
                // Unlike the checkout text field, signed numbers are allowed here.
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "URL":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            // Only these exact names get the picker; any other unlisted type falls to plain text
            // input.
            case "Date":
            case "Date-Future":
            case "Date-Past":
            case "Date-Today":
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
                etCustomFieldValue.setFocusable(false);
                etCustomFieldValue.setOnClickListener(this);
                break;
            default:
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // For date fields this watcher stores the picked text as shown: "yyyy-MM-dd", or
        // "yyyy-MM-dd HH:mm" with no seconds.
        etCustomFieldValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setData(s.toString().trim());
                item.setFleetData(s.toString().trim());
            }
        });
        // A disabled field also takes no clicks, so read-only date fields never open the picker.
        etCustomFieldValue.setEnabled(!item.isReadOnly());
        return view;
    }

    /**
     * Opens the date picker, limited to the future, the past or today by the field's type; the
     * date-time types then ask for the time.
     */
    @Override
    public void onClick(View v) {
        final String dataType = item.getDataType();
        // "Datetime-Past" carries a time while "Date-Past" does not; "Date-Time" is matched by
        // name.
        final boolean withTime = dataType.equals("Date-Time") || dataType.startsWith("Datetime");
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, day) -> {
            // set(year, month, day) keeps the current time of day. The shared calendar carries the
            // picked date into the time callback, where only hour and minute are replaced.
            calendar.set(year, month, day);
            if (withTime) {
                // The dialog uses a 12-hour clock (false), but the stored text uses 24-hour HH.
                new TimePickerDialog(activity, (timePicker, hour, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    etCustomFieldValue.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(calendar.getTime()));
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            } else {
                etCustomFieldValue.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long now = System.currentTimeMillis();
        // endsWith covers both "Date-Future" and "Datetime-Future", and Date-Today gets both
        // bounds. The minimum sits one second before now so today stays selectable; only the date
        // is bounded.
        if (dataType.endsWith("Future") || dataType.equals("Date-Today"))
            datePickerDialog.getDatePicker().setMinDate(now - 1000);
        if (dataType.endsWith("Past") || dataType.equals("Date-Today"))
            datePickerDialog.getDatePicker().setMaxDate(now);
        datePickerDialog.show();
    }

    @Override
    public Object getView() {
        return this;
    }
}
