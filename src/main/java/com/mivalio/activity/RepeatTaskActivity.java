/*
 * Builds a task's repeat schedule and returns it as a RepeatTaskModel. The inputs are a mode
 * group, a row of weekday boxes, an end-type group, an end-date picker and an occurrence count.
 * onCreate makes the day boxes, then restores a passed model or checks the start date's weekday,
 * and attaches the group and text listeners only after that. Each change calls showSummary, which
 * takes visibility and the summary line from the current widgets. getMode, getWeekDays and
 * isEndsOn read the widgets instead of keeping fields, and done checks that same state and packs
 * it into the result.
 */
package com.mivalio.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Repeat schedule of a task: daily, weekly on chosen days, or monthly, from the task's start
 * ("repeat_task_start_date"), ending on a date or after a number of times. Done returns it as
 * "repeat_task_detail"; an earlier schedule ("repeat_task_model") is shown for editing.
 */
public class RepeatTaskActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
    /**
     * Monday comes first for display. The values are Calendar day constants (Sunday is 1); they
     * index getShortWeekdays and are stored as each box's tag.
     */
    private static final int[] WEEK_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    /**
     * Kept in WEEK_DAYS order; getWeekDays and the summary list the checked days in that order.
     */
    private final List<CheckBox> weekDayBoxes = new ArrayList<>();
    private RadioGroup rgRepeatMode, rgEnds;
    private LinearLayout llWeekDays;
    private TextView tvEndsOnDate, tvSummary;
    private EditText etOccurrences;
    /**
     * The task start in epoch milliseconds; it gives the default weekday and the picker's first
     * date and minimum date.
     */
    private long startDate;
    /**
     * The chosen end date at 23:59:59 of that day, or null until one is picked.
     */
    private Date endsOnDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_task);
        mActivity = this;
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(R.string.repeat_text);
        rgRepeatMode = findViewById(R.id.rgRepeatMode);
        rgEnds = findViewById(R.id.rgEnds);
        llWeekDays = findViewById(R.id.llWeekDays);
        tvEndsOnDate = findViewById(R.id.tvEndsOnDate);
        etOccurrences = findViewById(R.id.etOccurrences);
        tvSummary = findViewById(R.id.tvSummary);

        String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int day : WEEK_DAYS) {
            CheckBox checkBox = new CheckBox(this);
            // dayNames is indexed by Calendar constant, so Calendar.MONDAY (2) gives the short
            // name for Monday in the default locale.
            checkBox.setText(dayNames[day]);
            checkBox.setTag(day);
            // Every tick of a box refreshes the row visibility and the summary.
            checkBox.setOnCheckedChangeListener((button, checked) -> showSummary());
            weekDayBoxes.add(checkBox);
            llWeekDays.addView(checkBox);
        }

        startDate = getIntent().getLongExtra("repeat_task_start_date", 0);
        // A missing or zero extra falls back to the current time.
        if (startDate == 0)
            startDate = System.currentTimeMillis();
        RepeatTaskModel model = getIntent().getParcelableExtra("repeat_task_model");
        if (model != null) {
            // Mode codes: 1 is weekly, 2 monthly, and any other value daily, the same as getMode.
            rgRepeatMode.check(model.getRepeatTaskMode() == 1 ? R.id.rbWeekly : model.getRepeatTaskMode() == 2 ? R.id.rbMonthly : R.id.rbDaily);
            for (CheckBox checkBox : weekDayBoxes)
                checkBox.setChecked(model.getRepeatTaskWeekDays().contains((Integer) checkBox.getTag()));
            // Only an ends-on model changes the end group; otherwise rgEnds keeps its layout
            // state.
            if (model.isEndsOn()) {
                endsOnDate = model.getEndsOnDate();
                rgEnds.check(R.id.rbEndsOn);
            }
            if (model.isEndsAfter())
                etOccurrences.setText(String.valueOf(model.getEndsAfterOccurances()));
        } else {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(startDate);
            // With no saved model, the start date's weekday is checked; a start on a Wednesday
            // checks only the Wednesday box.
            for (CheckBox checkBox : weekDayBoxes)
                checkBox.setChecked(start.get(Calendar.DAY_OF_WEEK) == (Integer) checkBox.getTag());
        }
        // The listeners are attached after the restore, and showSummary below then draws the first
        // state.
        rgRepeatMode.setOnCheckedChangeListener(this);
        rgEnds.setOnCheckedChangeListener(this);
        etOccurrences.addTextChangedListener(this);
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), tvEndsOnDate, findViewById(R.id.tvDone));
        showSummary();
    }

    /**
     * Turns the checked mode button into the code stored in RepeatTaskModel: weekly 1, monthly 2,
     * otherwise 0.
     */
    private int getMode() {
        int checked = rgRepeatMode.getCheckedRadioButtonId();
        return checked == R.id.rbWeekly ? 1 : checked == R.id.rbMonthly ? 2 : 0;
    }

    /**
     * Returns the checked days only in weekly mode. Other modes return an empty list, so daily and
     * monthly results have no weekdays even if boxes stay checked.
     */
    private List<Integer> getWeekDays() {
        List<Integer> days = new ArrayList<>();
        if (getMode() == 1) {
            for (CheckBox checkBox : weekDayBoxes)
                if (checkBox.isChecked())
                    days.add((Integer) checkBox.getTag());
        }
        return days;
    }

    private boolean isEndsOn() {
        return rgEnds.getCheckedRadioButtonId() == R.id.rbEndsOn;
    }

    /** E.g. "Weekly on Mon, Wed, until 12 Jan, 2025" or "Daily, 5 times". */
    private String getSummary() {
        int mode = getMode();
        StringBuilder summary = new StringBuilder(getString(mode == 1 ? R.string.weekly_text : mode == 2 ? R.string.monthly_text : R.string.daily_text));
        // Days are added only in weekly mode with at least one box checked. The first day gets a
        // space and the rest a comma, so Mon and Wed give "Weekly on Mon, Wed".
        if (mode == 1 && !getWeekDays().isEmpty()) {
            String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            summary.append(' ').append(getString(R.string.on_text));
            for (int i = 0; i < getWeekDays().size(); i++)
                summary.append(i == 0 ? " " : ", ").append(dayNames[getWeekDays().get(i)]);
        }
        // Only the active ending is described: the end date in ends-on mode once one is picked, or
        // the count in ends-after mode when Utils.toInt reads it as positive.
        if (isEndsOn() && endsOnDate != null) {
            summary.append(", ").append(getString(R.string.until_date, DateUtils.getInstance().getFormattedDate(endsOnDate, "dd MMM, yyyy")));
        } else if (!isEndsOn() && Utils.toInt(Utils.get(etOccurrences)) > 0) {
            int times = Utils.toInt(Utils.get(etOccurrences));
            // times is passed twice: once to choose the plural form and once as the format
            // argument.
            summary.append(", ").append(getResources().getQuantityString(R.plurals.occurrence_times, times, times));
        }
        return summary.toString();
    }

    /**
     * Shows the weekday row only in weekly mode. Exactly one of the date label and the count field
     * is visible, matching the end group. Then the summary is rebuilt.
     */
    private void showSummary() {
        llWeekDays.setVisibility(getMode() == 1 ? View.VISIBLE : View.GONE);
        tvEndsOnDate.setVisibility(isEndsOn() ? View.VISIBLE : View.GONE);
        etOccurrences.setVisibility(isEndsOn() ? View.GONE : View.VISIBLE);
        tvEndsOnDate.setText(endsOnDate == null ? getString(R.string.select_end_date)
                : DateUtils.getInstance().getFormattedDate(endsOnDate, "dd MMM, yyyy"));
        tvSummary.setText(getSummary());
    }

    /** The end date must come after the start day. */
    private void openEndDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endsOnDate != null ? endsOnDate : new Date(startDate));
        // The picked day is stored at 23:59:59, so the end covers the whole chosen day.
        DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day, 23, 59, 59);
            endsOnDate = picked.getTime();
            showSummary();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is the start instant plus one day. A start at 10:00 on the 5th makes the 6th
        // the first day that can be picked.
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(startDate);
        minDate.add(Calendar.DAY_OF_MONTH, 1);
        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.show();
    }

    /**
     * Rejects, in order, weekly mode with no days, ends-on with no date, and ends-after with a
     * count not above zero; each shows a snackbar. Only the active ending goes into the model: the
     * date is null in ends-after mode and the count is 0 in ends-on mode.
     */
    private void done() {
        int occurrences = Utils.toInt(Utils.get(etOccurrences));
        if (getMode() == 1 && getWeekDays().isEmpty()) {
            Utils.snackBar(this, getString(R.string.select_week_days));
            return;
        }
        if (isEndsOn() && endsOnDate == null) {
            Utils.snackBar(this, getString(R.string.select_end_date));
            return;
        }
        if (!isEndsOn() && occurrences <= 0) {
            Utils.snackBar(this, getString(R.string.enter_occurrences));
            return;
        }
        RepeatTaskModel model = new RepeatTaskModel(getMode(), getWeekDays(), startDate, isEndsOn(),
                isEndsOn() ? endsOnDate : null, !isEndsOn(), isEndsOn() ? 0 : occurrences, getSummary());
        // The opener reads the result under repeat_task_detail. Back leaves without setting a
        // result, so the opener sees a cancel.
        setResult(RESULT_OK, new Intent().putExtra("repeat_task_detail", model));
        Transition.exit(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.gokada.userapp.R.id.ibBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvEndsOnDate) {
            openEndDatePicker();
        } else if (v.getId() == R.id.tvDone) {
            done();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showSummary();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showSummary();
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
