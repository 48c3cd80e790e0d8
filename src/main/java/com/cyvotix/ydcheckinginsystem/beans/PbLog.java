/*
 * Carries one schedule change log entry between screens. Setters fill an empty instance, and
 * writeToParcel and the protected Parcel constructor move all eight fields in one fixed order: a
 * long, a string, a long and five strings. A field added later must be written and read at the
 * same position, or every field after it is read from the wrong bytes.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A schedule change log entry. Type "1" is a shift set, anything else a shift removed.
 * AddTime and ScheduleTime are unix seconds; AddTrueName is who made the change.
 */
public class PbLog implements Parcelable {

    /**
     * Seconds, not milliseconds: multiply by 1000L before using it with Date or Calendar, so 86400
     * becomes 86400000, one day after the epoch.
     */
    private long AddTime;
    private String Type;
    private long ScheduleTime;
    private String PostName;
    private String PostClassName;
    private String TrueName;
    private String OriginPlace;
    private String AddTrueName;

    public long getAddTime() {
        return AddTime;
    }

    public void setAddTime(long addTime) {
        AddTime = addTime;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public long getScheduleTime() {
        return ScheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        ScheduleTime = scheduleTime;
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

    public String getAddTrueName() {
        return AddTrueName;
    }

    public void setAddTrueName(String addTrueName) {
        AddTrueName = addTrueName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.AddTime);
        dest.writeString(this.Type);
        dest.writeLong(this.ScheduleTime);
        dest.writeString(this.PostName);
        dest.writeString(this.PostClassName);
        dest.writeString(this.TrueName);
        dest.writeString(this.OriginPlace);
        dest.writeString(this.AddTrueName);
    }

    /**
     * Leaves both times at 0 and every string null until the setters run.
     */
    public PbLog() {
    }

    /**
     * Reads back in writeToParcel's exact order; readString returns null wherever a null string
     * was written.
     */
    protected PbLog(Parcel in) {
        this.AddTime = in.readLong();
        this.Type = in.readString();
        this.ScheduleTime = in.readLong();
        this.PostName = in.readString();
        this.PostClassName = in.readString();
        this.TrueName = in.readString();
        this.OriginPlace = in.readString();
        this.AddTrueName = in.readString();
    }

    /**
     * Android uses this creator to rebuild single entries and arrays of entries from a Parcel, for
     * example from an Intent extra.
     */
    public static final Parcelable.Creator<PbLog> CREATOR = new Parcelable.Creator<PbLog>() {
        @Override
        public PbLog createFromParcel(Parcel source) {
            return new PbLog(source);
        }

        @Override
        public PbLog[] newArray(int size) {
            return new PbLog[size];
        }
    };
}
