/*
 * Pairs a Date string with a list of ScheduleItemList entries and makes them parcelable as one
 * unit, writing the list element by element and rebuilding it through ScheduleItemList.CREATOR.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TimeItemList implements Parcelable {

    private String Date;
    /**
     * Starts empty, so objects made by either public constructor can be added to at once. The
     * getter returns this same list, so changes made through it change this object.
     */
    private ArrayList<ScheduleItemList> scheduleItemList = new ArrayList<>();

    public TimeItemList(){
    }

    public TimeItemList(String Date){
        this.Date = Date;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public ArrayList<ScheduleItemList> getScheduleItemList() {
        return scheduleItemList;
    }

    public void setScheduleItemList(ArrayList<ScheduleItemList> scheduleItemList) {
        this.scheduleItemList = scheduleItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Date);
        // writeTypedList has each element write itself; a list set to null is written as a null
        // marker and comes back as null, not as an empty list.
        dest.writeTypedList(this.scheduleItemList);
    }

    protected TimeItemList(Parcel in) {
        this.Date = in.readString();
        // Must come after the Date read, mirroring the order in writeToParcel.
        this.scheduleItemList = in.createTypedArrayList(ScheduleItemList.CREATOR);
    }

    public static final Parcelable.Creator<TimeItemList> CREATOR = new Parcelable.Creator<TimeItemList>() {
        @Override
        public TimeItemList createFromParcel(Parcel source) {
            return new TimeItemList(source);
        }

        @Override
        public TimeItemList[] newArray(int size) {
            return new TimeItemList[size];
        }
    };
}
