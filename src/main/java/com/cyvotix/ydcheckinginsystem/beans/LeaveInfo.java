/*
 * Parcelable leave request as seen by an approver. It holds an id and name, a start and an end
 * time as longs, and day counts, memo and status as strings. All of them pass through a Parcel in
 * one fixed order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team member's leave request as the approver sees it. StartTime and EndTime are unix
 * seconds; TotalDays is the leave taken in the last three months.
 */
public class LeaveInfo implements Parcelable {

    private String ID;
    private String TrueName;
    private long StartTime;
    private long EndTime;
    /**
     * Days, TotalDays and ActualDays stay strings, so any arithmetic on them needs parsing first.
     */
    private String Days;
    private String TotalDays;
    private String ActualDays;
    private String Memo;
    private String Status;

    public String getID() {
        return ID;
    }

    /**
     * Assigns through this because the parameter shares the field's name.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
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

    public String getTotalDays() {
        return TotalDays;
    }

    public void setTotalDays(String totalDays) {
        TotalDays = totalDays;
    }

    public String getActualDays() {
        return ActualDays;
    }

    public void setActualDays(String actualDays) {
        ActualDays = actualDays;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public int describeContents() {
        // Returns 0: nothing here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel stores values by position only, so the Parcel constructor must read this exact
        // sequence. Moving EndTime after Days, for instance, would read string data as the long.
        dest.writeString(this.ID);
        dest.writeString(this.TrueName);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.EndTime);
        dest.writeString(this.Days);
        dest.writeString(this.TotalDays);
        dest.writeString(this.ActualDays);
        dest.writeString(this.Memo);
        dest.writeString(this.Status);
    }

    /**
     * Leaves the strings null and both times 0.
     */
    public LeaveInfo() {
    }

    protected LeaveInfo(Parcel in) {
        this.ID = in.readString();
        this.TrueName = in.readString();
        this.StartTime = in.readLong();
        this.EndTime = in.readLong();
        this.Days = in.readString();
        this.TotalDays = in.readString();
        this.ActualDays = in.readString();
        this.Memo = in.readString();
        this.Status = in.readString();
    }

    /**
     * Android rebuilds instances through this public static CREATOR, found by name; newArray
     * supports typed arrays.
     */
    public static final Parcelable.Creator<LeaveInfo> CREATOR = new Parcelable.Creator<LeaveInfo>() {
        @Override
        public LeaveInfo createFromParcel(Parcel source) {
            return new LeaveInfo(source);
        }

        @Override
        public LeaveInfo[] newArray(int size) {
            return new LeaveInfo[size];
        }
    };
}
