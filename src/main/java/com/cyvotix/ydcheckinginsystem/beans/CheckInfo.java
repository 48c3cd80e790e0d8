/*
 * Parcelable check-in record: five strings followed by three longs, written and read in that
 * order, so a whole record can pass through a Parcel.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A check-in record. StartTime, CheckUpTime and CheckDownTime are unix seconds; a check time of
 * 0 or less means no check-in.
 */
public class CheckInfo implements Parcelable {

    private String PostName;
    private String WorkTime;
    private String TrueName;
    private String OriginPlace;
    private String PointName;
    private long StartTime;
    private long CheckUpTime;
    private long CheckDownTime;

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

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public long getCheckUpTime() {
        return CheckUpTime;
    }

    public void setCheckUpTime(long checkUpTime) {
        CheckUpTime = checkUpTime;
    }

    public long getCheckDownTime() {
        return CheckDownTime;
    }

    public void setCheckDownTime(long checkDownTime) {
        CheckDownTime = checkDownTime;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, then the longs. The Parcel constructor reads them in this same order,
        // and a mismatch would read string data as longs and corrupt the remaining fields.
        dest.writeString(this.PostName);
        dest.writeString(this.WorkTime);
        dest.writeString(this.TrueName);
        dest.writeString(this.OriginPlace);
        dest.writeString(this.PointName);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.CheckUpTime);
        dest.writeLong(this.CheckDownTime);
    }

    /**
     * All three times start at 0, so a fresh record counts as having no check-in, by the rule
     * above.
     */
    public CheckInfo() {
    }

    /**
     * Must read exactly the types and order that writeToParcel writes; adding a field means adding
     * one line in each, at the same position.
     */
    protected CheckInfo(Parcel in) {
        this.PostName = in.readString();
        this.WorkTime = in.readString();
        this.TrueName = in.readString();
        this.OriginPlace = in.readString();
        this.PointName = in.readString();
        this.StartTime = in.readLong();
        this.CheckUpTime = in.readLong();
        this.CheckDownTime = in.readLong();
    }

    /**
     * The public static CREATOR is how a Parcel rebuilds this class; createFromParcel delegates to
     * the protected constructor.
     */
    public static final Parcelable.Creator<CheckInfo> CREATOR = new Parcelable.Creator<CheckInfo>() {
        @Override
        public CheckInfo createFromParcel(Parcel source) {
            return new CheckInfo(source);
        }

        @Override
        public CheckInfo[] newArray(int size) {
            return new CheckInfo[size];
        }
    };
}
