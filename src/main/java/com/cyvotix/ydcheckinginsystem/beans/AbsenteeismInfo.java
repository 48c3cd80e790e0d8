/*
 * Parcelable holder for one scheduled person's day record, so it can pass through a Parcel; every
 * field is a string, written and read in one fixed order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled person of a day in the work record (ScheduleCalendarItem data.ScheduleInfos).
 * CheckUpTime and CheckDownTime are shown as the server sends them, so they stay strings.
 */
public class AbsenteeismInfo implements Parcelable {

    private String PostName;
    private String WorkTime;
    private String TrueName;
    private String OriginPlace;
    private String CheckUpTime;
    private String CheckDownTime;

    public String getPostName() {
        return PostName;
    }

    public void setPostName(String postName) {
        PostName = postName;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getOriginPlace() {
        return OriginPlace;
    }

    public void setOriginPlace(String originPlace) {
        OriginPlace = originPlace;
    }

    public String getCheckUpTime() {
        return CheckUpTime;
    }

    public void setCheckUpTime(String checkUpTime) {
        CheckUpTime = checkUpTime;
    }

    public String getCheckDownTime() {
        return CheckDownTime;
    }

    public void setCheckDownTime(String checkDownTime) {
        CheckDownTime = checkDownTime;
    }

    @Override
    public int describeContents() {
        // This returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field. A
        // parcel holds values in sequence with no names, so swapping two lines would put WorkTime
        // into PostName, for example.
        dest.writeString(this.PostName);
        dest.writeString(this.WorkTime);
        dest.writeString(this.TrueName);
        dest.writeString(this.OriginPlace);
        dest.writeString(this.CheckUpTime);
        dest.writeString(this.CheckDownTime);
    }

    /**
     * Leaves every field null; a null string still round-trips, since writeString and readString
     * carry null.
     */
    public AbsenteeismInfo() {
    }

    protected AbsenteeismInfo(Parcel in) {
        this.PostName = in.readString();
        this.WorkTime = in.readString();
        this.TrueName = in.readString();
        this.OriginPlace = in.readString();
        this.CheckUpTime = in.readString();
        this.CheckDownTime = in.readString();
    }

    /**
     * Android unparcels through this public static CREATOR; newArray serves typed arrays of these
     * objects.
     */
    public static final Parcelable.Creator<AbsenteeismInfo> CREATOR = new Parcelable.Creator<AbsenteeismInfo>() {
        @Override
        public AbsenteeismInfo createFromParcel(Parcel source) {
            return new AbsenteeismInfo(source);
        }

        @Override
        public AbsenteeismInfo[] newArray(int size) {
            return new AbsenteeismInfo[size];
        }
    };
}
