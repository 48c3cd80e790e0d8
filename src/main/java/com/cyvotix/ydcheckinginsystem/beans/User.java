/*
 * Carries a user's fields, all eight of them strings, and makes them parcelable so a User can be
 * handed between Android components. writeToParcel writes the fields in declaration order and the
 * Parcel constructor, called through CREATOR, reads them back in that order. Adding a field means
 * adding it at the same position in both methods, or every later value lands in the wrong field.
 */
package com.cyvotix.ydcheckinginsystem.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    private String UserNO;
    private String CompanyNO;
    private String TrueName;
    private String Photo;
    /**
     * FirstLogin and Is_Point_Charge are kept as strings, not booleans, so whatever text was set
     * is stored and parcelled unchanged, with no conversion.
     */
    private String FirstLogin;
    private String Is_Point_Charge;
    private String OriginPlace;
    private String Token;

    public String getUserNO() {
        return UserNO;
    }

    public void setUserNO(String userNO) {
        UserNO = userNO;
    }

    public String getCompanyNO() {
        return CompanyNO;
    }

    public void setCompanyNO(String companyNO) {
        CompanyNO = companyNO;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getFirstLogin() {
        return FirstLogin;
    }

    public void setFirstLogin(String firstLogin) {
        FirstLogin = firstLogin;
    }

    public String getIs_Point_Charge() {
        return Is_Point_Charge;
    }

    public void setIs_Point_Charge(String is_Point_Charge) {
        Is_Point_Charge = is_Point_Charge;
    }

    public String getOriginPlace() {
        return OriginPlace;
    }

    public void setOriginPlace(String originPlace) {
        OriginPlace = originPlace;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UserNO);
        dest.writeString(this.CompanyNO);
        dest.writeString(this.TrueName);
        dest.writeString(this.Photo);
        dest.writeString(this.FirstLogin);
        dest.writeString(this.Is_Point_Charge);
        dest.writeString(this.OriginPlace);
        dest.writeString(this.Token);
    }

    public User() {
    }

    /**
     * Field initialisers do not matter here because every field is assigned from the Parcel, in
     * the same order as in writeToParcel.
     */
    protected User(Parcel in) {
        this.UserNO = in.readString();
        this.CompanyNO = in.readString();
        this.TrueName = in.readString();
        this.Photo = in.readString();
        this.FirstLogin = in.readString();
        this.Is_Point_Charge = in.readString();
        this.OriginPlace = in.readString();
        this.Token = in.readString();
    }

    /**
     * Android rebuilds a User through this field, calling createFromParcel for one object and
     * newArray when it needs an array of the requested size.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
