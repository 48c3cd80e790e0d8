/*
 * Parcelable approval step: three strings then the AddTime long, written and read in that order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One approval step of a leave request (LeaveItem data.LeaveLogList): who acted, the status
 * they set, their memo, and when (unix seconds).
 */
public class LeaveLog implements Parcelable {

    private String TrueName;
    private String Status;
    private String Memo;
    private long AddTime;

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public long getAddTime() {
        return AddTime;
    }

    public void setAddTime(long addTime) {
        AddTime = addTime;
    }

    @Override
    public int describeContents() {
        // Returns 0: no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same sequence the Parcel constructor reads; a parcel keeps no field names, so
        // order alone matches values to fields.
        dest.writeString(this.TrueName);
        dest.writeString(this.Status);
        dest.writeString(this.Memo);
        dest.writeLong(this.AddTime);
    }

    /**
     * A new log has null strings and an AddTime of 0.
     */
    public LeaveLog() {
    }

    protected LeaveLog(Parcel in) {
        this.TrueName = in.readString();
        this.Status = in.readString();
        this.Memo = in.readString();
        this.AddTime = in.readLong();
    }

    /**
     * This public static CREATOR is how a Parcel rebuilds LeaveLog objects and arrays.
     */
    public static final Parcelable.Creator<LeaveLog> CREATOR = new Parcelable.Creator<LeaveLog>() {
        @Override
        public LeaveLog createFromParcel(Parcel source) {
            return new LeaveLog(source);
        }

        @Override
        public LeaveLog[] newArray(int size) {
            return new LeaveLog[size];
        }
    };
}
