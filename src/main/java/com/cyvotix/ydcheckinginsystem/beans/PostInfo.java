/*
 * Holds a post and its post class at a point, with start and end times, a head count and the
 * week's CommonItems, and moves the whole tree through a Parcel. writeToParcel sends ten strings
 * and then the typed list, and the protected constructor reads them back in that order. Because
 * all ten leading fields are strings, an order mismatch would not fail; it would silently put
 * values in the wrong fields.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A post and post class of a point with its weekly schedule. The hour, minute and UserCount
 * fields are numeric text. CommonItems is parceled with its nested ScheduleInfos, so a copy
 * sent through an Intent carries the whole week.
 */
public class PostInfo implements Parcelable {

    private String PostNO;
    private String PostName;
    private String PostTitel;
    private String PostClassNO;
    private String PostClassName;
    /**
     * The hour and minute are stored apart as text, so a start of 8:30 is held as an hour string
     * and a minute string, such as "8" and "30", and each must be parsed with Integer.parseInt
     * before any arithmetic.
     */
    private String StartTimeHour;
    private String StartTimeMinute;
    private String EndTimeHour;
    private String EndTimeMinute;
    /**
     * Also text, so it must be parsed before it is compared with a list size.
     */
    private String UserCount;
    /**
     * Starts empty, so days can be added at once; after unparceling it holds whatever
     * createTypedArrayList built, which is null if a null list was written.
     */
    private ArrayList<CommonItem> CommonItems = new ArrayList<>();

    public String getPostNO() {
        return PostNO;
    }

    public void setPostNO(String postNO) {
        PostNO = postNO;
    }

    public String getPostName() {
        return PostName;
    }

    public void setPostName(String postName) {
        PostName = postName;
    }

    public String getPostTitel() {
        return PostTitel;
    }

    public void setPostTitel(String postTitel) {
        PostTitel = postTitel;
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

    public String getStartTimeHour() {
        return StartTimeHour;
    }

    public void setStartTimeHour(String startTimeHour) {
        StartTimeHour = startTimeHour;
    }

    public String getStartTimeMinute() {
        return StartTimeMinute;
    }

    public void setStartTimeMinute(String startTimeMinute) {
        StartTimeMinute = startTimeMinute;
    }

    public String getEndTimeHour() {
        return EndTimeHour;
    }

    public void setEndTimeHour(String endTimeHour) {
        EndTimeHour = endTimeHour;
    }

    public String getEndTimeMinute() {
        return EndTimeMinute;
    }

    public void setEndTimeMinute(String endTimeMinute) {
        EndTimeMinute = endTimeMinute;
    }

    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String userCount) {
        UserCount = userCount;
    }

    /**
     * Returns the list itself, so changes made through it show up in the next writeToParcel.
     */
    public ArrayList<CommonItem> getCommonItems() {
        return CommonItems;
    }

    /**
     * Stores the caller's list reference without copying; passing null makes writeTypedList write
     * a null marker.
     */
    public void setCommonItems(ArrayList<CommonItem> commonItems) {
        CommonItems = commonItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.PostNO);
        dest.writeString(this.PostName);
        dest.writeString(this.PostTitel);
        dest.writeString(this.PostClassNO);
        dest.writeString(this.PostClassName);
        dest.writeString(this.StartTimeHour);
        dest.writeString(this.StartTimeMinute);
        dest.writeString(this.EndTimeHour);
        dest.writeString(this.EndTimeMinute);
        dest.writeString(this.UserCount);
        dest.writeTypedList(this.CommonItems);
    }

    /**
     * Leaves every string null and the list empty until the setters fill them.
     */
    public PostInfo() {
    }

    protected PostInfo(Parcel in) {
        this.PostNO = in.readString();
        this.PostName = in.readString();
        this.PostTitel = in.readString();
        this.PostClassNO = in.readString();
        this.PostClassName = in.readString();
        this.StartTimeHour = in.readString();
        this.StartTimeMinute = in.readString();
        this.EndTimeHour = in.readString();
        this.EndTimeMinute = in.readString();
        this.UserCount = in.readString();
        this.CommonItems = in.createTypedArrayList(CommonItem.CREATOR);
    }

    /**
     * Lets Android rebuild PostInfo objects from a Parcel, such as an Intent extra carrying a post
     * and its week.
     */
    public static final Parcelable.Creator<PostInfo> CREATOR = new Parcelable.Creator<PostInfo>() {
        @Override
        public PostInfo createFromParcel(Parcel source) {
            return new PostInfo(source);
        }

        @Override
        public PostInfo[] newArray(int size) {
            return new PostInfo[size];
        }
    };
}
