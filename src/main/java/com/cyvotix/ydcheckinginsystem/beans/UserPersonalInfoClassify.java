/*
 * Groups a Name with a list of UserPersonalInfo items and makes the group parcelable, writing the
 * list through each item's own writeToParcel and rebuilding it with UserPersonalInfo.CREATOR.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserPersonalInfoClassify implements Parcelable {

    private String Name;
    /**
     * Unlike the lists in TimeItemList and UnCheckUser, this one starts as null, so getItemList
     * returns null until setItemList is called.
     */
    private ArrayList<UserPersonalInfo> ItemList;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public ArrayList<UserPersonalInfo> getItemList() {
        return ItemList;
    }

    public void setItemList(ArrayList<UserPersonalInfo> itemList) {
        ItemList = itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        // writeTypedList writes a null marker for a null list, so an ItemList that was never set
        // also comes back as null after unparcelling.
        dest.writeTypedList(this.ItemList);
    }

    public UserPersonalInfoClassify() {
    }

    protected UserPersonalInfoClassify(Parcel in) {
        this.Name = in.readString();
        // Read after Name, matching the write order.
        this.ItemList = in.createTypedArrayList(UserPersonalInfo.CREATOR);
    }

    public static final Parcelable.Creator<UserPersonalInfoClassify> CREATOR = new Parcelable.Creator<UserPersonalInfoClassify>() {
        @Override
        public UserPersonalInfoClassify createFromParcel(Parcel source) {
            return new UserPersonalInfoClassify(source);
        }

        @Override
        public UserPersonalInfoClassify[] newArray(int size) {
            return new UserPersonalInfoClassify[size];
        }
    };
}
