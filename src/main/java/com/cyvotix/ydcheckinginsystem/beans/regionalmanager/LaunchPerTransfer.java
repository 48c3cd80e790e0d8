/*
 * Describes one personnel transfer: the point being supported, how many people it needs and for
 * how long, and a list of supporting points, each with its own people. The whole tree is parceled
 * in one pass, eight plain fields and then the nested list, and the protected constructor reads
 * them back in that order. Each nested LaunchPerTransferPerInfo in turn writes its own PointPer
 * list.
 */
package com.cyvotix.ydcheckinginsystem.beans.regionalmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A transfer: the supported point, its demand and the supporting points. Sent whole as JSON
 * to PointPersonMobilizationAdd. IsPermanent "2" means not permanent; times are unix seconds,
 * an EndTime of 0 or less means none.
 */
public class LaunchPerTransfer implements Parcelable {

    private String MobilizationLogID;
    private String Type;
    private String PointNO;
    private String PointName;
    /**
     * Text, so callers test it against the string "2" to find a time-limited transfer.
     */
    private String IsPermanent;
    private long StartTime;
    /**
     * Zero and negative values both mean no end, so test EndTime > 0, not EndTime != 0, before
     * converting; a positive value is seconds, so 7200 becomes 7200000 ms.
     */
    private long EndTime;
    /**
     * An int, written with writeInt and read with readInt at the same position.
     */
    private int UserCount;
    /**
     * Starts empty; the setter replaces the reference and may set it to null, which writeTypedList
     * records and createTypedArrayList returns as null.
     */
    private ArrayList<LaunchPerTransferPerInfo> PointPersonMobilizationLogItemInfos = new ArrayList<>();

    public String getMobilizationLogID() {
        return MobilizationLogID;
    }

    public void setMobilizationLogID(String mobilizationLogID) {
        MobilizationLogID = mobilizationLogID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPointNO() {
        return PointNO;
    }

    public void setPointNO(String pointNO) {
        PointNO = pointNO;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getIsPermanent() {
        return IsPermanent;
    }

    public void setIsPermanent(String isPermanent) {
        IsPermanent = isPermanent;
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

    public int getUserCount() {
        return UserCount;
    }

    public void setUserCount(int userCount) {
        UserCount = userCount;
    }

    /**
     * Returns the live list, so supporting points added through it are included when the transfer
     * is parceled or sent.
     */
    public ArrayList<LaunchPerTransferPerInfo> getPointPersonMobilizationLogItemInfos() {
        return PointPersonMobilizationLogItemInfos;
    }

    public void setPointPersonMobilizationLogItemInfos(ArrayList<LaunchPerTransferPerInfo> pointPersonMobilizationLogItemInfos) {
        PointPersonMobilizationLogItemInfos = pointPersonMobilizationLogItemInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.MobilizationLogID);
        dest.writeString(this.Type);
        dest.writeString(this.PointNO);
        dest.writeString(this.PointName);
        dest.writeString(this.IsPermanent);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.EndTime);
        dest.writeInt(this.UserCount);
        dest.writeTypedList(this.PointPersonMobilizationLogItemInfos);
    }

    /**
     * Leaves both times and UserCount at 0, every string null and the supporting list empty.
     */
    public LaunchPerTransfer() {
    }

    protected LaunchPerTransfer(Parcel in) {
        this.MobilizationLogID = in.readString();
        this.Type = in.readString();
        this.PointNO = in.readString();
        this.PointName = in.readString();
        this.IsPermanent = in.readString();
        this.StartTime = in.readLong();
        this.EndTime = in.readLong();
        this.UserCount = in.readInt();
        this.PointPersonMobilizationLogItemInfos = in.createTypedArrayList(LaunchPerTransferPerInfo.CREATOR);
    }

    /**
     * Android's hook for rebuilding transfers read from a Parcel.
     */
    public static final Parcelable.Creator<LaunchPerTransfer> CREATOR = new Parcelable.Creator<LaunchPerTransfer>() {
        @Override
        public LaunchPerTransfer createFromParcel(Parcel source) {
            return new LaunchPerTransfer(source);
        }

        @Override
        public LaunchPerTransfer[] newArray(int size) {
            return new LaunchPerTransfer[size];
        }
    };
}
