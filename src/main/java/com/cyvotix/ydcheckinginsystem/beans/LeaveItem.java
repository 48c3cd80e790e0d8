/*
 * Parcelable record of one of the user's leave requests. It holds an ID, start and end times as
 * longs, and day counts and status as strings, parceled in a fixed order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the user's own leave requests. StartTime and EndTime are unix seconds.
 */
public class LeaveItem implements Parcelable {

    private String ID;
    private long StartTime;
    private long EndTime;
    private String Days;
    private String ActualDays;
    private String Status;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public String getDays() {
        return Days;
    }

    public void setDays(String days) {
        Days = days;
    }

    public String getActualDays() {
        return ActualDays;
    }

    public void setActualDays(String actualDays) {
        ActualDays = actualDays;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are parceled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and the Parcel constructor walk the fields in the same order: ID,
        // StartTime, EndTime, Days, ActualDays, Status. Any new field must go into both at the
        // same place.
        dest.writeString(this.ID);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.EndTime);
        dest.writeString(this.Days);
        dest.writeString(this.ActualDays);
        dest.writeString(this.Status);
    }

    /**
     * Fields start as null strings and 0 times.
     */
    public LeaveItem() {
    }

    protected LeaveItem(Parcel in) {
        this.ID = in.readString();
        this.StartTime = in.readLong();
        this.EndTime = in.readLong();
        this.Days = in.readString();
        this.ActualDays = in.readString();
        this.Status = in.readString();
    }

    /**
     * CREATOR must stay public, static and named exactly so for a Parcel to rebuild this class.
     */
    public static final Parcelable.Creator<LeaveItem> CREATOR = new Parcelable.Creator<LeaveItem>() {
        @Override
        public LeaveItem createFromParcel(Parcel source) {
            return new LeaveItem(source);
        }

        @Override
        public LeaveItem[] newArray(int size) {
            return new LeaveItem[size];
        }
    };
}
