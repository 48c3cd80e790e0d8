/*
 * Holds one summary row, a long StartTime plus six strings, and lets Android pass it between
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two methods
 * must always be changed together. The getters and setters only store and return values and check
 * nothing.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SummaryDetail implements Parcelable {

    /**
     * A primitive long, so a new instance holds 0 here until it is set, while every String field
     * below starts as null.
     */
    private long StartTime;
    private String PointName;
    private String PostName;
    private String PostClassName;
    private String Status;
    private String Memo;
    private String WorkTime;

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getPostName() {
        return PostName;
    }

    public void setPostName(String postName) {
        PostName = postName;
    }

    public String getPostClassName() {
        return PostClassName;
    }

    public void setPostClassName(String postClassName) {
        PostClassName = postClassName;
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

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.StartTime);
        dest.writeString(this.PointName);
        dest.writeString(this.PostName);
        dest.writeString(this.PostClassName);
        dest.writeString(this.Status);
        dest.writeString(this.Memo);
        dest.writeString(this.WorkTime);
    }

    public SummaryDetail() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote, because a Parcel stores values in sequence
     * without field names; reading a string before the long would shift every later field.
     */
    protected SummaryDetail(Parcel in) {
        this.StartTime = in.readLong();
        this.PointName = in.readString();
        this.PostName = in.readString();
        this.PostClassName = in.readString();
        this.Status = in.readString();
        this.Memo = in.readString();
        this.WorkTime = in.readString();
    }

    /**
     * Android looks up a public static field named CREATOR when it rebuilds this type from a
     * Parcel, so this name and modifier must stay as they are.
     */
    public static final Parcelable.Creator<SummaryDetail> CREATOR = new Parcelable.Creator<SummaryDetail>() {
        @Override
        public SummaryDetail createFromParcel(Parcel source) {
            return new SummaryDetail(source);
        }

        @Override
        public SummaryDetail[] newArray(int size) {
            return new SummaryDetail[size];
        }
    };
}
