/*
 * Holds one shift's half-of-day type and its attendance status as two strings, and passes them
 * through a Parcel in that order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shift of a day in the attendance summary. Type "2" is the second (evening) half;
 * Status "1" normal, "3" absent, "4" annual leave, anything else late.
 */
public class ScheduleItemList implements Parcelable {

    private String Type;
    /**
     * Any code other than "1", "3" or "4" falls into the late case, so an unknown new code from
     * the server is shown as late.
     */
    private String Status;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Type);
        dest.writeString(this.Status);
    }

    public ScheduleItemList() {
    }

    /**
     * Reads Type and then Status, matching writeToParcel; swapping them would turn a type into a
     * status.
     */
    protected ScheduleItemList(Parcel in) {
        this.Type = in.readString();
        this.Status = in.readString();
    }

    /**
     * Lets Android rebuild these objects from a Parcel.
     */
    public static final Parcelable.Creator<ScheduleItemList> CREATOR = new Parcelable.Creator<ScheduleItemList>() {
        @Override
        public ScheduleItemList createFromParcel(Parcel source) {
            return new ScheduleItemList(source);
        }

        @Override
        public ScheduleItemList[] newArray(int size) {
            return new ScheduleItemList[size];
        }
    };
}
