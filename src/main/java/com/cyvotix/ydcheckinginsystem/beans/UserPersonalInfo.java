/*
 * Holds one entry with a Name, an Itemfield, an ItemContent and a Status string, and parcels those
 * four strings in a fixed order. It is the element type that UserPersonalInfoClassify nests in its
 * ItemList.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UserPersonalInfo implements Parcelable {

    private String Name;
    private String Itemfield;
    private String ItemContent;
    /**
     * Defaults to "0" for objects built with the public constructor. The Parcel constructor
     * overwrites it with the parcelled value, which can be null.
     */
    private String Status = "0";

    public UserPersonalInfo(){
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getItemfield() {
        return Itemfield;
    }

    public void setItemfield(String itemfield) {
        Itemfield = itemfield;
    }

    public String getItemContent() {
        return ItemContent;
    }

    public void setItemContent(String itemContent) {
        ItemContent = itemContent;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        dest.writeString(this.Itemfield);
        dest.writeString(this.ItemContent);
        // Status is written last, so the Parcel constructor must also read it last.
        dest.writeString(this.Status);
    }

    /**
     * The Status field initialiser runs first, but the readString below replaces that "0" on every
     * unparcel.
     */
    protected UserPersonalInfo(Parcel in) {
        this.Name = in.readString();
        this.Itemfield = in.readString();
        this.ItemContent = in.readString();
        this.Status = in.readString();
    }

    public static final Parcelable.Creator<UserPersonalInfo> CREATOR = new Parcelable.Creator<UserPersonalInfo>() {
        @Override
        public UserPersonalInfo createFromParcel(Parcel source) {
            return new UserPersonalInfo(source);
        }

        @Override
        public UserPersonalInfo[] newArray(int size) {
            return new UserPersonalInfo[size];
        }
    };
}
