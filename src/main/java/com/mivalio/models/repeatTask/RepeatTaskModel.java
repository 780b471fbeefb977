/*
 * Parcelable repeat schedule that is built in one step through the constructor; afterwards only
 * startDate can be changed. The Parcel constructor and writeToParcel must read and write the
 * fields in the same order, because a Parcel stores no field names and a mismatch shifts every
 * later value.
 */
package com.mivalio.models.repeatTask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A repeat schedule: the mode (the cycle), the chosen week days, the start time in milliseconds,
 * and how it ends: on a date, after a number of occurrences, or neither. summary is the text shown
 * for it.
 */
public class RepeatTaskModel implements Parcelable {

    private int repeatTaskMode;
    /**
     * Initialised so that the Parcel constructor has a list for readList to fill; the main
     * constructor replaces it with the caller's list.
     */
    private List<Integer> repeatTaskWeekDays = new ArrayList<>();
    private long startDate;
    private boolean endsOn;
    private Date endsOnDate;
    private boolean endsAfter;
    private int endsAfterOccurances;
    private String summary;

    public RepeatTaskModel(int repeatTaskMode, List<Integer> repeatTaskWeekDays, long startDate, boolean endsOn,
                           Date endsOnDate, boolean endsAfter, int endsAfterOccurances, String summary) {
        this.repeatTaskMode = repeatTaskMode;
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // here.
        this.repeatTaskWeekDays = repeatTaskWeekDays;
        this.startDate = startDate;
        this.endsOn = endsOn;
        this.endsOnDate = endsOnDate;
        this.endsAfter = endsAfter;
        this.endsAfterOccurances = endsAfterOccurances;
        this.summary = summary;
    }

    protected RepeatTaskModel(Parcel in) {
        repeatTaskMode = in.readInt();
        // readList appends into the empty list created above; the class loader lets the Parcel
        // rebuild the Integer values.
        in.readList(repeatTaskWeekDays, Integer.class.getClassLoader());
        startDate = in.readLong();
        // Booleans are read as one byte each, where any value other than 0 means true.
        endsOn = in.readByte() != 0;
        // The Date travels by Java serialization; a null endsOnDate is read back as null.
        endsOnDate = (Date) in.readSerializable();
        endsAfter = in.readByte() != 0;
        endsAfterOccurances = in.readInt();
        summary = in.readString();
    }

    public int getRepeatTaskMode() {
        return repeatTaskMode;
    }

    public List<Integer> getRepeatTaskWeekDays() {
        return repeatTaskWeekDays;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * The only setter, so the start time can be moved after the schedule is built without
     * rebuilding it.
     */
    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public boolean isEndsOn() {
        return endsOn;
    }

    public Date getEndsOnDate() {
        return endsOnDate;
    }

    public boolean isEndsAfter() {
        return endsAfter;
    }

    public int getEndsAfterOccurances() {
        return endsAfterOccurances;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(repeatTaskMode);
        dest.writeList(repeatTaskWeekDays);
        dest.writeLong(startDate);
        // Each boolean is written as one byte, 1 or 0, to match the != 0 check on read.
        dest.writeByte((byte) (endsOn ? 1 : 0));
        // Written at the same position that the Parcel constructor reads it, between the two
        // flags.
        dest.writeSerializable(endsOnDate);
        dest.writeByte((byte) (endsAfter ? 1 : 0));
        dest.writeInt(endsAfterOccurances);
        dest.writeString(summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RepeatTaskModel> CREATOR = new Creator<RepeatTaskModel>() {
        @Override
        public RepeatTaskModel createFromParcel(Parcel in) {
            return new RepeatTaskModel(in);
        }

        @Override
        public RepeatTaskModel[] newArray(int size) {
            return new RepeatTaskModel[size];
        }
    };
}
