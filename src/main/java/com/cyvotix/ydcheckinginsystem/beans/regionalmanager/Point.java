/*
 * Holds a point's number and name and passes them through a Parcel as two strings, number first.
 */
package com.cyvotix.ydcheckinginsystem.beans.regionalmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class Point implements Parcelable {

    private String PointNO;
    private String PointName;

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.PointNO);
        dest.writeString(this.PointName);
    }

    /**
     * Leaves both strings null until the setters run.
     */
    public Point() {
    }

    /**
     * Reads PointNO before PointName to match writeToParcel; both are strings, so a swap would go
     * unnoticed.
     */
    protected Point(Parcel in) {
        this.PointNO = in.readString();
        this.PointName = in.readString();
    }

    /**
     * Lets Android rebuild Point objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            return new Point(source);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
