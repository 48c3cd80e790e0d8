/*
 * Holds one date in two forms, its year, month and day parts and an epoch-millisecond instant, so
 * Android can copy it through a Parcel; the protected Parcel constructor must read the fields in
 * the same order writeToParcel writes them.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked date: year, Calendar's 0-based month, day of month, and the same moment in epoch
 * milliseconds. Parcel layout is three ints and a long.
 */
public class MyDate implements Parcelable {

    private int year;
    /**
     * Zero-based as in Calendar, so 0 is January and 11 is December; add 1 before showing it to a
     * user.
     */
    private int month;
    private int day;
    private long time;

    /**
     * Nothing checks that time matches year, month and day, so the caller must keep both forms in
     * step.
     */
    public MyDate(int year, int month, int day, long time) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.time = time;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeLong(this.time);
    }

    protected MyDate(Parcel in) {
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<MyDate> CREATOR = new Parcelable.Creator<MyDate>() {
        @Override
        public MyDate createFromParcel(Parcel source) {
            return new MyDate(source);
        }

        @Override
        public MyDate[] newArray(int size) {
            return new MyDate[size];
        }
    };
}
