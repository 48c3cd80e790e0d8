/*
 * Holds one person of a point (number, name, origin place and deployment flag) and parcels the
 * four strings in that order.
 */
package com.cyvotix.ydcheckinginsystem.beans.regionalmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person of a point. RelationStatus "1" means already deployed to support elsewhere.
 */
public class PointPer implements Parcelable {

    private String UserNO;
    private String TrueName;
    private String OriginPlace;
    /**
     * Kept as text, so the deployed case is the string "1", not a number.
     */
    private String RelationStatus;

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
        // This order is the parcel layout; the constructor below reads the same four strings in
        // the same sequence, and a mismatch would shift values between fields with no error.
        dest.writeString(this.UserNO);
        dest.writeString(this.TrueName);
        dest.writeString(this.OriginPlace);
        dest.writeString(this.RelationStatus);
    }

    /**
     * Leaves all four strings null until they are set.
     */
    public PointPer() {
    }

    protected PointPer(Parcel in) {
        this.UserNO = in.readString();
        this.TrueName = in.readString();
        this.OriginPlace = in.readString();
        this.RelationStatus = in.readString();
    }

    /**
     * Used by Android, and by createTypedArrayList in LaunchPerTransferPerInfo, to rebuild people
     * from a Parcel.
     */
    public static final Parcelable.Creator<PointPer> CREATOR = new Parcelable.Creator<PointPer>() {
        @Override
        public PointPer createFromParcel(Parcel source) {
            return new PointPer(source);
        }

        @Override
        public PointPer[] newArray(int size) {
            return new PointPer[size];
        }
    };
}
