package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a popup notice list. notice_seq is kept as the String the server sends, since it is
 * the key under which a shown notice is remembered. Parcelable, so the list can travel in the
 * notice screen's arguments.
 */
public class NoticeListInfo implements Parcelable {
    private String notice_seq;
    private int notice_ord;
    private String notice_url;

    /**
     * Reads in the order writeToParcel writes: notice_seq, notice_ord, notice_url.
     */
    public NoticeListInfo(Parcel parcel) {
        notice_seq = parcel.readString();
        notice_ord = parcel.readInt();
        notice_url = parcel.readString();
    }

    public String getNotice_seq() {
        return notice_seq;
    }

    public int getNotice_ord() {
        return notice_ord;
    }

    public String getNotice_url() {
        return notice_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(notice_seq);
        parcel.writeInt(notice_ord);
        parcel.writeString(notice_url);
    }

    public static final Parcelable.Creator<NoticeListInfo> CREATOR = new Parcelable.Creator<NoticeListInfo>() {

        @Override
        public NoticeListInfo createFromParcel(Parcel parcel) {
            return new NoticeListInfo(parcel);
        }

        @Override
        public NoticeListInfo[] newArray(int size) {
            return new NoticeListInfo[size];
        }
    };
}
