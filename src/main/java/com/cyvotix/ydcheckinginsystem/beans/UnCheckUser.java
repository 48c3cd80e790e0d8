/*
 * Pairs a UserNO and TrueName with a list of UnCheckUserSchedule entries and parcels them as one
 * unit, nesting each schedule through its own writeToParcel and CREATOR.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UnCheckUser implements Parcelable {

    private String UserNO;
    private String TrueName;
    /**
     * Initialised empty, so a fresh object never returns null here. setScheduleInfos replaces the
     * reference without copying it, and the getter hands out the live list.
     */
    private ArrayList<UnCheckUserSchedule> ScheduleInfos = new ArrayList<>();

    public String getUserNO() {
        return UserNO;
    }

    public void setUserNO(String userNO) {
        UserNO = userNO;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public ArrayList<UnCheckUserSchedule> getScheduleInfos() {
        return ScheduleInfos;
    }

    public void setScheduleInfos(ArrayList<UnCheckUserSchedule> scheduleInfos) {
        ScheduleInfos = scheduleInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UserNO);
        dest.writeString(this.TrueName);
        // The list goes last, after the two strings, and the Parcel constructor reads it last; a
        // null list is read back as null rather than as an empty list.
        dest.writeTypedList(this.ScheduleInfos);
    }

    public UnCheckUser() {
    }

    protected UnCheckUser(Parcel in) {
        this.UserNO = in.readString();
        this.TrueName = in.readString();
        // Uses UnCheckUserSchedule.CREATOR to build each element, so that class's write and read
        // order governs the nested bytes.
        this.ScheduleInfos = in.createTypedArrayList(UnCheckUserSchedule.CREATOR);
    }

    public static final Parcelable.Creator<UnCheckUser> CREATOR = new Parcelable.Creator<UnCheckUser>() {
        @Override
        public UnCheckUser createFromParcel(Parcel source) {
            return new UnCheckUser(source);
        }

        @Override
        public UnCheckUser[] newArray(int size) {
            return new UnCheckUser[size];
        }
    };
}
