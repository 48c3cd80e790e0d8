/*
 * Parcelable weekday schedule of a post: the Week string plus a typed list of ScheduleInfo
 * entries, parceled with the list type's own CREATOR.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The schedule of a post on one weekday: Week is "1".."7" for Monday..Sunday.
 */
public class CommonItem implements Parcelable {

    private String Week;
    /**
     * Callers add to and remove from this list in place; it starts empty, not null.
     */
    private ArrayList<ScheduleInfo> ScheduleInfos = new ArrayList<>();

    public String getWeek() {
        return Week;
    }

    public void setWeek(String week) {
        Week = week;
    }

    public ArrayList<ScheduleInfo> getScheduleInfos() {
        return ScheduleInfos;
    }

    /**
     * Replaces the list object, so references callers hold to the old list no longer affect this
     * item.
     */
    public void setScheduleInfos(ArrayList<ScheduleInfo> scheduleInfos) {
        ScheduleInfos = scheduleInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Week);
        // writeTypedList writes a null list as a marker, and createTypedArrayList then returns
        // null. The not-null rule therefore survives a round trip only if setScheduleInfos was
        // never given null.
        dest.writeTypedList(this.ScheduleInfos);
    }

    public CommonItem() {
    }

    protected CommonItem(Parcel in) {
        this.Week = in.readString();
        this.ScheduleInfos = in.createTypedArrayList(ScheduleInfo.CREATOR);
    }

    public static final Parcelable.Creator<CommonItem> CREATOR = new Parcelable.Creator<CommonItem>() {
        @Override
        public CommonItem createFromParcel(Parcel source) {
            return new CommonItem(source);
        }

        @Override
        public CommonItem[] newArray(int size) {
            return new CommonItem[size];
        }
    };
}
