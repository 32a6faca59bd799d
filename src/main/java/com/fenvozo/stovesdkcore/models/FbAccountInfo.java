/*
 * Holds an id pair that Android components can pass between each other as a Parcelable.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FbAccountInfo implements Parcelable {
    private String fb_id;
    private String app_id;

    public FbAccountInfo() {}

    /**
     * Reads the fields in the same order writeToParcel writes them, fb_id then app_id. Changing
     * one order without the other swaps the two values.
     */
    public FbAccountInfo(Parcel parcel) {
        fb_id = parcel.readString();
        app_id = parcel.readString();
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFbId(String fbId) {
        this.fb_id = fbId;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fb_id);
        parcel.writeString(app_id);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FbAccountInfo> CREATOR = new Parcelable.Creator<FbAccountInfo>() {

        @Override
        public FbAccountInfo createFromParcel (Parcel parcel) {
            return new FbAccountInfo(parcel);
        }

        @Override
        public FbAccountInfo[] newArray (int size) {
            return new FbAccountInfo[size];
        }
    };
}
