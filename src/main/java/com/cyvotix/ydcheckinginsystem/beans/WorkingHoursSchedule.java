/*
 * Carries one working-hours row made of nine strings: point, post and class names, class start and
 * end, check-up and check-down times, an hour value and a type. It makes the row parcelable.
 * writeToParcel writes the strings in declaration order and the Parcel constructor reads them back
 * in the same order through CREATOR. Because every field is a string, a mismatch between the two
 * methods never throws; values just land in the wrong fields.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkingHoursSchedule implements Parcelable {

    private String PointName;
    private String PostName;
    private String PostClassName;
    /**
     * Class start and end are stored as strings, not numbers, so no parsing, format check or
     * ordering check happens in this class.
     */
    private String PostClass_StartTime;
    private String PostClass_EndTime;
    /**
     * CheckUpTime and CheckDownTime are also strings and may be null when unset, since no default
     * is given.
     */
    private String CheckUpTime;
    private String CheckDownTime;
    /**
     * Hour is a string too, so any sum or comparison of hours must parse it first.
     */
    private String Hour;
    private String Type;

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getPostName() {
        return PostName;
    }

    public void setPostName(String postName) {
        PostName = postName;
    }

    public String getPostClassName() {
        return PostClassName;
    }

    public void setPostClassName(String postClassName) {
        PostClassName = postClassName;
    }

    public String getPostClass_StartTime() {
        return PostClass_StartTime;
    }

    public void setPostClass_StartTime(String postClass_StartTime) {
        PostClass_StartTime = postClass_StartTime;
    }

    public String getPostClass_EndTime() {
        return PostClass_EndTime;
    }

    public void setPostClass_EndTime(String postClass_EndTime) {
        PostClass_EndTime = postClass_EndTime;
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

    public String getHour() {
        return Hour;
    }

    public void setHour(String hour) {
        Hour = hour;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.PointName);
        dest.writeString(this.PostName);
        dest.writeString(this.PostClassName);
        dest.writeString(this.PostClass_StartTime);
        dest.writeString(this.PostClass_EndTime);
        dest.writeString(this.CheckUpTime);
        dest.writeString(this.CheckDownTime);
        dest.writeString(this.Hour);
        dest.writeString(this.Type);
    }

    public WorkingHoursSchedule() {
    }

    /**
     * Since every value is a string, swapping two reads here gives no error. For example, with
     * CheckUpTime "08:00" and CheckDownTime "17:00", reading them in the wrong order would return
     * the object with the two times exchanged.
     */
    protected WorkingHoursSchedule(Parcel in) {
        this.PointName = in.readString();
        this.PostName = in.readString();
        this.PostClassName = in.readString();
        this.PostClass_StartTime = in.readString();
        this.PostClass_EndTime = in.readString();
        this.CheckUpTime = in.readString();
        this.CheckDownTime = in.readString();
        this.Hour = in.readString();
        this.Type = in.readString();
    }

    /**
     * The public static CREATOR is what Android uses to turn Parcel data back into
     * WorkingHoursSchedule objects or arrays of them.
     */
    public static final Parcelable.Creator<WorkingHoursSchedule> CREATOR = new Parcelable.Creator<WorkingHoursSchedule>() {
        @Override
        public WorkingHoursSchedule createFromParcel(Parcel source) {
            return new WorkingHoursSchedule(source);
        }

        @Override
        public WorkingHoursSchedule[] newArray(int size) {
            return new WorkingHoursSchedule[size];
        }
    };
}
