/*
 * Holds one notice from the list reply and carries it through a Parcel. Gson fills the fields from
 * JSON keys of the same names. writeToParcel and the Parcel constructor move the seven strings in
 * one fixed order. Being Parcelable lets the popup dialog store a whole list in its arguments
 * Bundle.
 */
package com.cyvotix.ydcheckinginsystem.ui.modular.notice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice. ReseID and Flag go to AppNoticeActivity as its "ReseID" and "flag" extras.
 */
public class NoticeListBean implements Parcelable {

    /**
     * Gson maps JSON keys to these fields by exact name, case included, so renaming a field stops
     * it being filled from the reply.
     */
    private String ID;
    private String Title;
    private String Content;
    private String AddTime;
    private String IsRead;
    private String ReseID;
    /**
     * Kept as a String even though opening a notice parses it to int.
     */
    private String Flag;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public String getReseID() {
        return ReseID;
    }

    public void setReseID(String reseID) {
        ReseID = reseID;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor; a new field has to be
        // added at the same position in both places, or every later field shifts.
        dest.writeString(this.ID);
        dest.writeString(this.Title);
        dest.writeString(this.Content);
        dest.writeString(this.AddTime);
        dest.writeString(this.IsRead);
        dest.writeString(this.ReseID);
        dest.writeString(this.Flag);
    }

    /**
     * Gson can build instances through this no-argument constructor before setting the fields.
     */
    public NoticeListBean() {
    }

    protected NoticeListBean(Parcel in) {
        this.ID = in.readString();
        this.Title = in.readString();
        this.Content = in.readString();
        this.AddTime = in.readString();
        this.IsRead = in.readString();
        this.ReseID = in.readString();
        this.Flag = in.readString();
    }

    /**
     * getParcelableArrayList uses this CREATOR to rebuild each notice from the Bundle.
     */
    public static final Parcelable.Creator<NoticeListBean> CREATOR = new Parcelable.Creator<NoticeListBean>() {
        @Override
        public NoticeListBean createFromParcel(Parcel source) {
            return new NoticeListBean(source);
        }

        @Override
        public NoticeListBean[] newArray(int size) {
            return new NoticeListBean[size];
        }
    };
}
