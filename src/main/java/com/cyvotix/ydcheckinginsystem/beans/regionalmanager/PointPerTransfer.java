/*
 * Holds one transfer task row and carries it between Android components as a Parcelable. Each
 * field has a plain getter and setter. writeToParcel writes the ten fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. CREATOR connects that constructor to
 * Android's unparceling.
 */
package com.cyvotix.ydcheckinginsystem.beans.regionalmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A transfer task as listed. Type "1" 驻点支援, "2" 新上点, "3" 同队长调动. PointType "1" is a
 * regular point. StartTime is unix seconds. IsOverdue 1 opens the task read-only.
 */
public class PointPerTransfer implements Parcelable {

    private String MobilizationLogID;
    private String MobilizationLogItemID;
    private String Type;
    private String PointName;
    private String PointType;
    private String TrueName;
    private int UserCount;
    private int InplaceCount;
    private long StartTime;
    private int IsOverdue;

    public String getMobilizationLogID() {
        return MobilizationLogID;
    }

    public void setMobilizationLogID(String mobilizationLogID) {
        MobilizationLogID = mobilizationLogID;
    }

    public String getMobilizationLogItemID() {
        return MobilizationLogItemID;
    }

    public void setMobilizationLogItemID(String mobilizationLogItemID) {
        MobilizationLogItemID = mobilizationLogItemID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getPointType() {
        return PointType;
    }

    public void setPointType(String pointType) {
        PointType = pointType;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public int getUserCount() {
        return UserCount;
    }

    public void setUserCount(int userCount) {
        UserCount = userCount;
    }

    public int getInplaceCount() {
        return InplaceCount;
    }

    public void setInplaceCount(int inplaceCount) {
        InplaceCount = inplaceCount;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public int getIsOverdue() {
        return IsOverdue;
    }

    public void setIsOverdue(int isOverdue) {
        IsOverdue = isOverdue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so no special content flags
        // are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format. The Parcel constructor must read the same fields,
        // with the same types, in this exact sequence. Adding or moving a field on only one side
        // shifts every later read, for example pushing StartTime's long into the int slots after
        // it.
        dest.writeString(this.MobilizationLogID);
        dest.writeString(this.MobilizationLogItemID);
        dest.writeString(this.Type);
        dest.writeString(this.PointName);
        dest.writeString(this.PointType);
        dest.writeString(this.TrueName);
        // Counts and IsOverdue go in as ints and StartTime as a long, to match readInt and
        // readLong below. Changing a field's type means changing both sides.
        dest.writeInt(this.UserCount);
        dest.writeInt(this.InplaceCount);
        dest.writeLong(this.StartTime);
        dest.writeInt(this.IsOverdue);
    }

    /**
     * Leaves the strings null and the numbers zero until the setters fill them in.
     */
    public PointPerTransfer() {
    }

    /**
     * Called through CREATOR.createFromParcel. It rebuilds the instance by reading the parcel in
     * writeToParcel's order.
     */
    protected PointPerTransfer(Parcel in) {
        this.MobilizationLogID = in.readString();
        this.MobilizationLogItemID = in.readString();
        this.Type = in.readString();
        this.PointName = in.readString();
        this.PointType = in.readString();
        this.TrueName = in.readString();
        this.UserCount = in.readInt();
        this.InplaceCount = in.readInt();
        this.StartTime = in.readLong();
        this.IsOverdue = in.readInt();
    }

    /**
     * Android needs a static field named CREATOR to rebuild instances and arrays, and
     * PointPerTransferType's createTypedArrayList uses it to rebuild each nested task.
     */
    public static final Parcelable.Creator<PointPerTransfer> CREATOR = new Parcelable.Creator<PointPerTransfer>() {
        @Override
        public PointPerTransfer createFromParcel(Parcel source) {
            return new PointPerTransfer(source);
        }

        @Override
        public PointPerTransfer[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new PointPerTransfer[size];
        }
    };
}
