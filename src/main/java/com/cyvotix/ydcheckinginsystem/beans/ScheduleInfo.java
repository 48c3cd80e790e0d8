/*
 * Holds one person on a post's schedule, or a candidate who could be added, as five strings, and
 * copies them through a Parcel in a fixed order that the protected constructor mirrors.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled person of a post, or one candidate person. RelationStatus "1" means the person
 * is already deployed to support another point. Candidates have no ScheduleID until scheduled.
 */
public class ScheduleInfo implements Parcelable {

    /**
     * Null for a candidate; writeString and readString keep that null across the Parcel, so a null
     * check still tells candidates apart afterwards.
     */
    private String ScheduleID;
    private String UserNO;
    private String TrueName;
    private String OriginPlace;
    /**
     * A text flag, so callers compare it with the string "1".
     */
    private String RelationStatus;

    public String getScheduleID() {
        return ScheduleID;
    }

    public void setScheduleID(String scheduleID) {
        ScheduleID = scheduleID;
    }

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

    public String getOriginPlace() {
        return OriginPlace;
    }

    public void setOriginPlace(String originPlace) {
        OriginPlace = originPlace;
    }

    public String getRelationStatus() {
        return RelationStatus;
    }

    public void setRelationStatus(String relationStatus) {
        RelationStatus = relationStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the reads below; all five fields are strings, so a swap
        // would go unnoticed.
        dest.writeString(this.ScheduleID);
        dest.writeString(this.UserNO);
        dest.writeString(this.TrueName);
        dest.writeString(this.OriginPlace);
        dest.writeString(this.RelationStatus);
    }

    /**
     * Leaves all five strings null, which reads as an unscheduled candidate until ScheduleID is
     * set.
     */
    public ScheduleInfo() {
    }

    protected ScheduleInfo(Parcel in) {
        this.ScheduleID = in.readString();
        this.UserNO = in.readString();
        this.TrueName = in.readString();
        this.OriginPlace = in.readString();
        this.RelationStatus = in.readString();
    }

    /**
     * Android's entry point for rebuilding these objects from a Parcel.
     */
    public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            return new ScheduleInfo(source);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
