/*
 * Holds one day of the user's week schedule (its weekday, its date and its list of shifts) and
 * passes it through a Parcel, with the shift list nested after the two plain fields.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One day of the user's own week schedule: Week "1".."7" (Monday..Sunday), Date in unix
 * seconds, and that day's shifts.
 */
public class PbWeek implements Parcelable {

    private String Week;
    private long Date;
    /**
     * Starts empty, so shifts can be added to a fresh instance at once; setScheduleInfos replaces
     * the reference with the caller's list, which may be null.
     */
    private ArrayList<UserScheduleInfo> ScheduleInfos = new ArrayList<>();

    public String getWeek() {
        return Week;
    }

    public void setWeek(String week) {
        Week = week;
    }

    public long getDate() {
        return Date;
    }

    public void setDate(long date) {
        Date = date;
    }

    public ArrayList<UserScheduleInfo> getScheduleInfos() {
        return ScheduleInfos;
    }

    public void setScheduleInfos(ArrayList<UserScheduleInfo> scheduleInfos) {
        ScheduleInfos = scheduleInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Week);
        dest.writeLong(this.Date);
        dest.writeTypedList(this.ScheduleInfos);
    }

    public PbWeek() {
    }

    protected PbWeek(Parcel in) {
        this.Week = in.readString();
        this.Date = in.readLong();
        // createTypedArrayList returns null when a null list was written; otherwise it rebuilds
        // each UserScheduleInfo in order through that class's creator.
        this.ScheduleInfos = in.createTypedArrayList(UserScheduleInfo.CREATOR);
    }

    public static final Parcelable.Creator<PbWeek> CREATOR = new Parcelable.Creator<PbWeek>() {
        @Override
        public PbWeek createFromParcel(Parcel source) {
            return new PbWeek(source);
        }

        @Override
        public PbWeek[] newArray(int size) {
            return new PbWeek[size];
        }
    };
}
