package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The social account's e-mail and display name, sent as user_info with a join. Parcelable, so it
 * can travel in the arguments of the terms screen.
 */
public class UserInfo implements Parcelable {
    private String email;
    private String account_id;

    public UserInfo() {}

    /**
     * Reads in the order writeToParcel writes, email then account_id.
     */
    public UserInfo(Parcel parcel) {
        email = parcel.readString();
        account_id = parcel.readString();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(email);
        parcel.writeString(account_id);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
