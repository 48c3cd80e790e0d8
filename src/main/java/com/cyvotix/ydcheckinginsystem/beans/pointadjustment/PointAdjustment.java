/*
 * Holds one post-class adjustment request for a point (its ID, point name, submit time and
 * requested change time) and copies it through a Parcel as two strings followed by two longs.
 */
package com.cyvotix.ydcheckinginsystem.beans.pointadjustment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post-class adjustment request of a point. AddTime and RequireChangeTime are unix seconds.
 */
public class PointAdjustment implements Parcelable {

    private String ID;
    private String PointName;
    /**
     * Seconds: multiply by 1000L to get milliseconds, so 3600 becomes 3600000, one hour after the
     * epoch.
     */
    private long AddTime;
    private long RequireChangeTime;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public long getAddTime() {
        return AddTime;
    }

    public void setAddTime(long addTime) {
        AddTime = addTime;
    }

    public long getRequireChangeTime() {
        return RequireChangeTime;
    }

    public void setRequireChangeTime(long requireChangeTime) {
        RequireChangeTime = requireChangeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.PointName);
        dest.writeLong(this.AddTime);
        dest.writeLong(this.RequireChangeTime);
    }

    /**
     * Leaves both times at 0 and both strings null until the setters run.
     */
    public PointAdjustment() {
    }

    /**
     * Reads in the write order; reading a long where a string was written would misread every
     * field after it.
     */
    protected PointAdjustment(Parcel in) {
        this.ID = in.readString();
        this.PointName = in.readString();
        this.AddTime = in.readLong();
        this.RequireChangeTime = in.readLong();
    }

    /**
     * Used by Android to rebuild requests from a Parcel.
     */
    public static final Parcelable.Creator<PointAdjustment> CREATOR = new Parcelable.Creator<PointAdjustment>() {
        @Override
        public PointAdjustment createFromParcel(Parcel source) {
            return new PointAdjustment(source);
        }

        @Override
        public PointAdjustment[] newArray(int size) {
            return new PointAdjustment[size];
        }
    };
}
