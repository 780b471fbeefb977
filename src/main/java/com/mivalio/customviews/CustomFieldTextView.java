/*
 * Builds the input for one text-like field of a task card and picks the keyboard by data type.
 * Typed text is written, trimmed, to the item's data and fleet data through the TextWatcher
 * methods. Date types make the field non-focusable and open a picker on tap, which shows a display
 * format while storing the storage format. Barcode fields show a scan icon that starts a ZXing
 * scan, and addBarcode puts the code back. Every tap first records this item with the listener,
 * then starts the scan or the picker.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Text-like custom field of a task card: text, number, e-mail, phone, URL, barcode (typed or
 * scanned) and the date and date-time types (picked). The value goes to the item's data and fleet
 * data as it changes; dates are stored as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss".
 */
public class CustomFieldTextView implements Item.Listener, View.OnClickListener, TextWatcher {
    /**
     * The first two formats are what the item stores; the display formats only appear in the
     * field.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_DISPLAY = "dd MMM, yyyy";
    private static final String DATE_TIME_DISPLAY = "dd MMM, yyyy, hh:mm aa";
    private final Activity activity;
    private final CustomFieldListener customFieldListener;
    private final View view;
    private final TextView tvLabel, tvError;
    private final EditText etValue;
    private final ImageView ivAction;
    private final View vwBottom;
    private Item item;

    public CustomFieldTextView(Context context, CustomFieldListener customFieldListener) {
        this.activity = (Activity) context;
        this.customFieldListener = customFieldListener;
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_text, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        etValue = view.findViewById(R.id.etValue);
        ivAction = view.findViewById(R.id.ivAction);
        tvError = view.findViewById(R.id.tvError);
        vwBottom = view.findViewById(R.id.vwBottom);
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        String label = item.getDisplayName().replace("_", " ");
        SpannableStringBuilder ssb = new SpannableStringBuilder(label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase());
        if (item.getRequired() == 1) {
            int start = ssb.length();
            ssb.append("*");
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvLabel.setText(ssb);
        etValue.setHint(label);

        String data = item.getDataString();
        // Hidden by default; only the barcode and date branches show the icon.
        ivAction.setVisibility(View.GONE);
        // The data type must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (item.getDataType()) {
            case "Number":
                etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "Email":
                etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "Telephone":
                etValue.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "URL":
                etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case "Barcode":
                ivAction.setImageResource(R.drawable.ic_barcode_scan);
                ivAction.setVisibility(View.VISIBLE);
                break;
            case "Text":
                etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            // Every type not listed above takes this branch.
            default:
                // The date types: the text is only set through the picker.
                etValue.setFocusable(false);
                etValue.setLongClickable(false);
                etValue.setOnClickListener(this);
                ivAction.setImageResource(R.drawable.ic_calendar);
                ivAction.setVisibility(View.VISIBLE);
                // A stored value in the storage format is shown in the display form; a value that
                // parseDateAs rejects is shown exactly as stored.
                if (!data.isEmpty()) {
                    try {
                        data = DateUtils.getInstance().parseDateAs(data, hasTime() ? DATE_TIME_DISPLAY : DATE_DISPLAY);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                break;
        }
        // The text is set before any watcher is added, so the initial value is not written back to
        // the item.
        etValue.setText(data);
        // Date fields get no watcher, so the display text never overwrites the stored value;
        // setDate writes both itself.
        if (!isDateType())
            etValue.addTextChangedListener(this);
        // The icon runs the same onClick as the date field, so it scans for barcodes and opens the
        // picker for every other type.
        ivAction.setOnClickListener(this);

        // A disabled field takes no clicks and the icon is hidden, so read-only date and barcode
        // fields cannot be changed.
        if (item.isReadOnly()) {
            etValue.setEnabled(false);
            ivAction.setVisibility(View.GONE);
        }
        return view;
    }

    private boolean isDateType() {
        return item.getDataType().startsWith("Date");
    }

    private boolean hasTime() {
        // True for "Date-Time" and for any type starting with "Datetime", such as
        // "Datetime-Future"; plain "Date-Past" has no time.
        return item.getDataType().equals("Date-Time") || item.getDataType().startsWith("Datetime");
    }

    /** Puts a scanned code into the field, as if typed. */
    public void addBarcode(String barcode) {
        // setText fires afterTextChanged, so a scanned code is stored in data and fleet data like
        // typed text.
        etValue.setText(barcode);
    }

    public void setError(String msg, NestedScrollView scrollView) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
        vwBottom.setBackgroundResource(R.color.colorRed);
        Utils.scrollToView(scrollView, view);
    }

    private void clearError() {
        tvError.setVisibility(View.GONE);
        vwBottom.setBackgroundResource(R.color.seperator_color);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before anything opens.
        if (!Utils.preventMultipleClicks())
            return;
        clearError();
        if (customFieldListener != null)
            customFieldListener.setCustomFieldPosition(item);
        if ("Barcode".equals(item.getDataType())) {
            // The scan result comes back to the activity under IntentIntegrator's request code.
            new IntentIntegrator(activity).initiateScan();
        } else {
            openDatePicker();
        }
    }

    /**
     * Future types allow nothing before now, past types nothing after now, and Date-Today only
     * today. Times outside the range are refused after the time is picked.
     */
    private void openDatePicker() {
        final String type = item.getDataType();
        final Calendar calendar = Calendar.getInstance();
        if (hasTime()) {
            // Datetime-Future starts the picker one second before now, so the current day stays
            // selectable; other time types pass 0.
            long minDate = type.equals("Datetime-Future") ? calendar.getTimeInMillis() - 1000 : 0;
            Utils.getDateAndTime(activity, calendar.getTime(), minDate, date -> {
                long now = System.currentTimeMillis();
                // The full picked time is checked against the time at which it was picked, so for
                // Datetime-Future a time already gone today is refused.
                if ((type.equals("Datetime-Future") && date.getTime() < now) || (type.equals("Datetime-Past") && date.getTime() > now)) {
                    Utils.snackBar(activity, activity.getString(R.string.invalid_selected_date));
                    return;
                }
                setDate(date);
            });
        } else {
            DatePickerDialog dialog = new DatePickerDialog(activity, (picker, year, month, day) -> {
                Calendar picked = Calendar.getInstance();
                // The picked day is set at midnight, and only its date part is stored in the date
                // format.
                picked.set(year, month, day, 0, 0, 0);
                setDate(picked.getTime());
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Date-Today gets both bounds, leaving only today. The minimum sits one second before
            // now so today itself stays selectable.
            if (type.equals("Date-Future") || type.equals("Date-Today"))
                dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
            if (type.equals("Date-Past") || type.equals("Date-Today"))
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            dialog.show();
        }
    }

    private void setDate(Date date) {
        // The same Date is written in storage format to the item and in display format to the
        // field.
        String value = DateUtils.getInstance().getFormattedDate(date, hasTime() ? DATE_TIME_FORMAT : DATE_FORMAT);
        item.setData(value);
        item.setFleetData(value);
        etValue.setText(DateUtils.getInstance().getFormattedDate(date, hasTime() ? DATE_TIME_DISPLAY : DATE_DISPLAY));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearError();
        // The trimmed text is stored while the field keeps what was typed: "  abc " stores "abc".
        item.setData(s.toString().trim());
        item.setFleetData(s.toString().trim());
    }

    @Override
    public Object getView() {
        return this;
    }
}
