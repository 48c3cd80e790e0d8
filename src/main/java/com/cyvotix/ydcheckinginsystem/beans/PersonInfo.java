/*
 * Holds one person's monthly attendance totals and a day-keyed map of TimeItemList values, and
 * sends both through a Parcel. The six summary strings go first, then the map, which writeToParcel
 * flattens entry by entry. The protected constructor reads the same sequence back into the map
 * that the field initializer has already created.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One person's row of the monthly attendance summary. The parcel carries the day map after the
 * six strings: its size, then each key with its TimeItemList.
 */
public class PersonInfo implements Parcelable {

    private String UserNO;
    private String TrueName;
    private String Count;
    private String AnnualLeave;
    private String Overtime;
    private String BusinessTravel;
    /**
     * The person's days keyed by day of month ("1".."31"). No JSON key has this name, so Gson
     * keeps the empty map and the caller fills it from the "TimeItemList" array.
     */
    private HashMap<String, TimeItemList> itemListMap = new HashMap<>();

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

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getAnnualLeave() {
        return AnnualLeave;
    }

    public void setAnnualLeave(String annualLeave) {
        AnnualLeave = annualLeave;
    }

    public String getOvertime() {
        return Overtime;
    }

    public void setOvertime(String overtime) {
        Overtime = overtime;
    }

    public String getBusinessTravel() {
        return BusinessTravel;
    }

    public void setBusinessTravel(String businessTravel) {
        BusinessTravel = businessTravel;
    }

    /**
     * Returns the live map itself, not a copy, so entries put through it are what writeToParcel
     * later sends; the class has no setter for the map.
     */
    public HashMap<String, TimeItemList> getItemListMap() {
        return itemListMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UserNO);
        dest.writeString(this.TrueName);
        dest.writeString(this.Count);
        dest.writeString(this.AnnualLeave);
        dest.writeString(this.Overtime);
        dest.writeString(this.BusinessTravel);
        // The count goes first so the reader knows how many key and value pairs follow; an empty
        // map writes only 0.
        dest.writeInt(this.itemListMap.size());
        for (Map.Entry<String, TimeItemList> entry : this.itemListMap.entrySet()) {
            dest.writeString(entry.getKey());
            // writeParcelable also records the value's class name, which is why readParcelable is
            // given a class loader that can find TimeItemList.
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public PersonInfo() {
    }

    protected PersonInfo(Parcel in) {
        this.UserNO = in.readString();
        this.TrueName = in.readString();
        this.Count = in.readString();
        this.AnnualLeave = in.readString();
        this.Overtime = in.readString();
        this.BusinessTravel = in.readString();
        // Counts down from the written size, so a count of 0 reads no entries; the map already
        // exists because field initializers run before this body.
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readString();
            // Reads the key before its value, matching the write loop; HashMap order may differ
            // after the trip, which does not matter for lookups by day.
            this.itemListMap.put(key, in.<TimeItemList>readParcelable(TimeItemList.class.getClassLoader()));
        }
    }

    public static final Parcelable.Creator<PersonInfo> CREATOR = new Parcelable.Creator<PersonInfo>() {
        @Override
        public PersonInfo createFromParcel(Parcel source) {
            return new PersonInfo(source);
        }

        @Override
        public PersonInfo[] newArray(int size) {
            return new PersonInfo[size];
        }
    };
}
