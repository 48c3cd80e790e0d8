/*
 * Describes one schedule entry, made of five strings and two long times, and lets it travel inside
 * a Parcel, either alone or nested in an UnCheckUser list. writeToParcel and the Parcel
 * constructor handle the fields in one shared fixed order, and CREATOR is the hook Android and
 * createTypedArrayList use to rebuild instances. Nothing here checks or relates the values.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UnCheckUserSchedule implements Parcelable {

    private String ScheduleID;
    private String PointName;
    private String PostNO;
    private String PostName;
    private String PostClassName;
    /**
     * StartTime and EndTime are plain longs that default to 0, and no code here checks that one
     * comes before the other.
     */
    private long StartTime;
    private long EndTime;

    public String getScheduleID() {
        return ScheduleID;
    }

    public void setScheduleID(String scheduleID) {
        ScheduleID = scheduleID;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getPostNO() {
        return PostNO;
    }

    public void setPostNO(String postNO) {
        PostNO = postNO;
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

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ScheduleID);
        dest.writeString(this.PointName);
        dest.writeString(this.PostNO);
        dest.writeString(this.PostName);
        dest.writeString(this.PostClassName);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.EndTime);
    }

    public UnCheckUserSchedule() {
    }

    /**
     * If, for example, StartTime were read before PostClassName, the reader would take string
     * bytes as a long and every later field would be misaligned.
     */
    protected UnCheckUserSchedule(Parcel in) {
        this.ScheduleID = in.readString();
        this.PointName = in.readString();
        this.PostNO = in.readString();
        this.PostName = in.readString();
        this.PostClassName = in.readString();
        this.StartTime = in.readLong();
        this.EndTime = in.readLong();
    }

    /**
     * Referenced as UnCheckUserSchedule.CREATOR when an UnCheckUser rebuilds its list, so renaming
     * it breaks that caller as well.
     */
    public static final Parcelable.Creator<UnCheckUserSchedule> CREATOR = new Parcelable.Creator<UnCheckUserSchedule>() {
        @Override
        public UnCheckUserSchedule createFromParcel(Parcel source) {
            return new UnCheckUserSchedule(source);
        }

        @Override
        public UnCheckUserSchedule[] newArray(int size) {
            return new UnCheckUserSchedule[size];
        }
    };
}
