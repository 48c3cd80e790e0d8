/*
 * Holds a point's number, name and check flag, prints as its name, and is parceled as three
 * strings in that order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point (驻点) the user may manage. IsCheck "2" marks a point scheduled from the PC side
 * (read-only here).
 */
public class PointInfo implements Parcelable {

    private String PointNO;
    private String PointName;
    /**
     * Kept as text, so callers test it against the string "2", not a number.
     */
    private String IsCheck;

    public String getPointNO() {
        return PointNO;
    }

    public void setPointNO(String pointNO) {
        PointNO = pointNO;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getIsCheck() {
        return IsCheck;
    }

    public void setIsCheck(String isCheck) {
        IsCheck = isCheck;
    }

    /**
     * The label shown for this point in single-choice lists.
     */
    @Override
    public String toString() {
        // Returns null when PointName has not been set.
        return PointName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.PointNO);
        dest.writeString(this.PointName);
        dest.writeString(this.IsCheck);
    }

    public PointInfo() {
    }

    /**
     * Must read PointNO, PointName and IsCheck in the order writeToParcel wrote them; because all
     * three are strings, swapping two would silently exchange their values.
     */
    protected PointInfo(Parcel in) {
        this.PointNO = in.readString();
        this.PointName = in.readString();
        this.IsCheck = in.readString();
    }

    /**
     * Lets Android rebuild a PointInfo, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<PointInfo> CREATOR = new Parcelable.Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel source) {
            return new PointInfo(source);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
