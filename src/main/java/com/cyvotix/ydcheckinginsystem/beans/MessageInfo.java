/*
 * Parcelable reminder message. MyApplication fills it with Gson from a push message's JSON,
 * matching keys to these field names. The parcel code carries all eight fields, PushType included,
 * in one fixed order.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A check-in reminder message about a team member. Time is unix seconds. PushType is set by
 * the list before the message is handed on, so it is parceled too.
 */
public class MessageInfo implements Parcelable {

    /**
     * Field names are the JSON keys Gson reads in MyApplication.dealWithMessage; renaming one
     * leaves it null or 0 after parsing, with no error.
     */
    private String Number;
    private String TrueName;
    private long Time;
    private String PointName;
    private String PostName;
    private String WorkTime;
    private String PushType;
    /**
     * FeedBack is not among the keys the push payload comment lists, so after push parsing it may
     * stay null.
     */
    private String FeedBack;

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public String getPointName() {
        return PointName;
    }

    public void setPointName(String pointName) {
        PointName = pointName;
    }

    public String getPostName() {
        return PostName;
    }

    public void setPostName(String postName) {
        PostName = postName;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }

    public String getPushType() {
        return PushType;
    }

    public void setPushType(String pushType) {
        PushType = pushType;
    }

    public String getFeedBack() {
        return FeedBack;
    }

    public void setFeedBack(String feedBack) {
        FeedBack = feedBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: Number, TrueName, the Time long, then
        // five strings; values are matched by position only.
        dest.writeString(this.Number);
        dest.writeString(this.TrueName);
        dest.writeLong(this.Time);
        dest.writeString(this.PointName);
        dest.writeString(this.PostName);
        dest.writeString(this.WorkTime);
        dest.writeString(this.PushType);
        dest.writeString(this.FeedBack);
    }

    /**
     * Leaves the strings null and Time 0.
     */
    public MessageInfo() {
    }

    protected MessageInfo(Parcel in) {
        this.Number = in.readString();
        this.TrueName = in.readString();
        this.Time = in.readLong();
        this.PointName = in.readString();
        this.PostName = in.readString();
        this.WorkTime = in.readString();
        this.PushType = in.readString();
        this.FeedBack = in.readString();
    }

    /**
     * This public static CREATOR is what a Parcel uses to rebuild messages and typed arrays.
     */
    public static final Parcelable.Creator<MessageInfo> CREATOR = new Parcelable.Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel source) {
            return new MessageInfo(source);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}
