/*
 * Pairs a group name with its list of PointPerTransfer tasks and parcels both. Each task is nested
 * through its own writeToParcel and CREATOR.
 */
package com.cyvotix.ydcheckinginsystem.beans.regionalmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A titled group of transfer tasks in the transfer overview.
 */
public class PointPerTransferType implements Parcelable {

    private String Name;
    /**
     * Starts as an empty list, so a newly built group can be appended to without a null check. The
     * setter and the parcel constructor replace it.
     */
    private ArrayList<PointPerTransfer> PointPerTransfers = new ArrayList<>();

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public ArrayList<PointPerTransfer> getPointPerTransfers() {
        return PointPerTransfers;
    }

    public void setPointPerTransfers(ArrayList<PointPerTransfer> pointPerTransfers) {
        PointPerTransfers = pointPerTransfers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        // writeTypedList writes the size and then each task. A null list is written as a marker
        // that createTypedArrayList reads back as null.
        dest.writeTypedList(this.PointPerTransfers);
    }

    public PointPerTransferType() {
    }

    protected PointPerTransferType(Parcel in) {
        this.Name = in.readString();
        // Has to come after the name read, because the name was written first.
        this.PointPerTransfers = in.createTypedArrayList(PointPerTransfer.CREATOR);
    }

    public static final Parcelable.Creator<PointPerTransferType> CREATOR = new Parcelable.Creator<PointPerTransferType>() {
        @Override
        public PointPerTransferType createFromParcel(Parcel source) {
            return new PointPerTransferType(source);
        }

        @Override
        public PointPerTransferType[] newArray(int size) {
            return new PointPerTransferType[size];
        }
    };
}
