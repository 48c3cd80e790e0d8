/*
 * Holds one scheduled shift for a user: identifiers and names, two long times, check statuses, two
 * pairs of double coordinates and several flag-like strings. The class makes the record parcelable
 * so it can be passed between Android components. writeToParcel and the Parcel constructor walk
 * the nineteen fields in the same fixed sequence of six strings, two longs, two strings, four
 * doubles and five strings. CREATOR ties the two together when Android rebuilds the object, and
 * every field added or moved must change both methods at the same place.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UserScheduleInfo implements Parcelable {

    private String ScheduleID;
    private String PostName;
    private String PostClassNO;
    private String PostClassName;
    private String PointName;
    private String WorkTime;
    /**
     * StartTime and EndTime are primitive longs defaulting to 0; nothing here compares them or
     * checks them against WorkTime.
     */
    private long StartTime;
    private long EndTime;
    private String CheckWorkStatusUp;
    private String CheckWorkStatusDown;
    /**
     * Two coordinate pairs stored as doubles that default to 0.0. HasXYAddress is a separate
     * string, and no code in this class keeps it consistent with these values.
     */
    private double X_Address1;
    private double Y_Address1;
    private double X_Address2;
    private double Y_Address2;
    /**
     * subsidy and memo are the only lowercase fields, but their accessors follow the same
     * getX/setX pattern as the rest.
     */
    private String subsidy;
    private String HasXYAddress;
    private String PostType;
    private String Is_Continue;
    private String memo;

    public String getScheduleID() {
        return ScheduleID;
    }

    public void setScheduleID(String scheduleID) {
        ScheduleID = scheduleID;
    }

    public String getPostName() {
        return PostName;
    }

    public void setPostName(String postName) {
        PostName = postName;
    }

    public String getPostClassNO() {
        return PostClassNO;
    }

    public void setPostClassNO(String postClassNO) {
        PostClassNO = postClassNO;
    }

    public String getPostClassName() {
        return PostClassName;
    }

    public void setPostClassName(String postClassName) {
        PostClassName = postClassName;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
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

    public String getCheckWorkStatusUp() {
        return CheckWorkStatusUp;
    }

    public void setCheckWorkStatusUp(String checkWorkStatusUp) {
        CheckWorkStatusUp = checkWorkStatusUp;
    }

    public String getCheckWorkStatusDown() {
        return CheckWorkStatusDown;
    }

    public void setCheckWorkStatusDown(String checkWorkStatusDown) {
        CheckWorkStatusDown = checkWorkStatusDown;
    }

    public double getX_Address1() {
        return X_Address1;
    }

    public void setX_Address1(double x_Address1) {
        X_Address1 = x_Address1;
    }

    public double getY_Address1() {
        return Y_Address1;
    }

    public void setY_Address1(double y_Address1) {
        Y_Address1 = y_Address1;
    }

    public double getX_Address2() {
        return X_Address2;
    }

    public void setX_Address2(double x_Address2) {
        X_Address2 = x_Address2;
    }

    public double getY_Address2() {
        return Y_Address2;
    }

    public void setY_Address2(double y_Address2) {
        Y_Address2 = y_Address2;
    }

    public String getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(String subsidy) {
        this.subsidy = subsidy;
    }

    public String getHasXYAddress() {
        return HasXYAddress;
    }

    public void setHasXYAddress(String hasXYAddress) {
        HasXYAddress = hasXYAddress;
    }

    public String getPostType() {
        return PostType;
    }

    public void setPostType(String postType) {
        PostType = postType;
    }

    public String getIs_Continue() {
        return Is_Continue;
    }

    public void setIs_Continue(String is_Continue) {
        Is_Continue = is_Continue;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ScheduleID);
        dest.writeString(this.PostName);
        dest.writeString(this.PostClassNO);
        dest.writeString(this.PostClassName);
        dest.writeString(this.PointName);
        dest.writeString(this.WorkTime);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.EndTime);
        dest.writeString(this.CheckWorkStatusUp);
        dest.writeString(this.CheckWorkStatusDown);
        // The four doubles sit together, so swapping two of them in only one method fails
        // silently. For example, X_Address1 = 1.5 and Y_Address1 = 2.5 would come back as 2.5 and
        // 1.5.
        dest.writeDouble(this.X_Address1);
        dest.writeDouble(this.Y_Address1);
        dest.writeDouble(this.X_Address2);
        dest.writeDouble(this.Y_Address2);
        // These five strings close the record; a new field added only here and not in the
        // constructor would leave an unread value at the end.
        dest.writeString(this.subsidy);
        dest.writeString(this.HasXYAddress);
        dest.writeString(this.PostType);
        dest.writeString(this.Is_Continue);
        dest.writeString(this.memo);
    }

    public UserScheduleInfo() {
    }

    /**
     * Mirrors writeToParcel field for field; a type mismatch at any step, such as readLong where a
     * string was written, misreads that value and all that follow.
     */
    protected UserScheduleInfo(Parcel in) {
        this.ScheduleID = in.readString();
        this.PostName = in.readString();
        this.PostClassNO = in.readString();
        this.PostClassName = in.readString();
        this.PointName = in.readString();
        this.WorkTime = in.readString();
        this.StartTime = in.readLong();
        this.EndTime = in.readLong();
        this.CheckWorkStatusUp = in.readString();
        this.CheckWorkStatusDown = in.readString();
        // Read as doubles at the same position where they were written, after the two check-status
        // strings.
        this.X_Address1 = in.readDouble();
        this.Y_Address1 = in.readDouble();
        this.X_Address2 = in.readDouble();
        this.Y_Address2 = in.readDouble();
        this.subsidy = in.readString();
        this.HasXYAddress = in.readString();
        this.PostType = in.readString();
        this.Is_Continue = in.readString();
        this.memo = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild single objects and to create arrays of the requested
     * size when unparcelling.
     */
    public static final Parcelable.Creator<UserScheduleInfo> CREATOR = new Parcelable.Creator<UserScheduleInfo>() {
        @Override
        public UserScheduleInfo createFromParcel(Parcel source) {
            return new UserScheduleInfo(source);
        }

        @Override
        public UserScheduleInfo[] newArray(int size) {
            return new UserScheduleInfo[size];
        }
    };
}
