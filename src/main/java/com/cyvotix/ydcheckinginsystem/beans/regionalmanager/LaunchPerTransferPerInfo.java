/*
 * Holds one supporting point of a transfer (its number, name, two counts and its people) and
 * parcels them as two strings, two ints and a typed list, in that order. The PointPer list keeps
 * its index order through writeTypedList and createTypedArrayList, and the slot order relies on
 * that.
 */
package com.cyvotix.ydcheckinginsystem.beans.regionalmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The supporting point of a transfer with the people it sends, in slot order.
 */
public class LaunchPerTransferPerInfo implements Parcelable {

    private String PointNO;
    private String PointName;
    /**
     * DeployCount and InplaceCount are adjacent ints in the parcel, so swapping their read order
     * would exchange the two counts without any error.
     */
    private int DeployCount;
    private int InplaceCount;
    /**
     * Index 0 is the first slot; removing a person shifts every later person down one slot.
     */
    private ArrayList<PointPer> PointPersonMobilizationLogUserInfos = new ArrayList<>();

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

    public int getDeployCount() {
        return DeployCount;
    }

    public void setDeployCount(int deployCount) {
        DeployCount = deployCount;
    }

    public int getInplaceCount() {
        return InplaceCount;
    }

    public void setInplaceCount(int inplaceCount) {
        InplaceCount = inplaceCount;
    }

    /**
     * Returns the live list, so edits made through it change what is parceled.
     */
    public ArrayList<PointPer> getPointPersonMobilizationLogUserInfos() {
        return PointPersonMobilizationLogUserInfos;
    }

    public void setPointPersonMobilizationLogUserInfos(ArrayList<PointPer> pointPersonMobilizationLogUserInfos) {
        PointPersonMobilizationLogUserInfos = pointPersonMobilizationLogUserInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.PointNO);
        dest.writeString(this.PointName);
        dest.writeInt(this.DeployCount);
        dest.writeInt(this.InplaceCount);
        dest.writeTypedList(this.PointPersonMobilizationLogUserInfos);
    }

    /**
     * Both counts start at 0 and the people list starts empty.
     */
    public LaunchPerTransferPerInfo() {
    }

    protected LaunchPerTransferPerInfo(Parcel in) {
        this.PointNO = in.readString();
        this.PointName = in.readString();
        this.DeployCount = in.readInt();
        this.InplaceCount = in.readInt();
        this.PointPersonMobilizationLogUserInfos = in.createTypedArrayList(PointPer.CREATOR);
    }

    /**
     * Android rebuilds these objects with this creator, including inside a LaunchPerTransfer's
     * list.
     */
    public static final Parcelable.Creator<LaunchPerTransferPerInfo> CREATOR = new Parcelable.Creator<LaunchPerTransferPerInfo>() {
        @Override
        public LaunchPerTransferPerInfo createFromParcel(Parcel source) {
            return new LaunchPerTransferPerInfo(source);
        }

        @Override
        public LaunchPerTransferPerInfo[] newArray(int size) {
            return new LaunchPerTransferPerInfo[size];
        }
    };
}
