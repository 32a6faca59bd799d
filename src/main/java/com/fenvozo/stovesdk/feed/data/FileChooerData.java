/*
 * Keeps file-picking state in one lazily created shared instance: an invoke flag, a temporary card
 * number, the chosen file's URI and the accepted MIME type. Callers reset it with init, fill it
 * through the setters and read it back later, and getMediaType maps the stored MIME type to a
 * category label.
 */
package com.fenvozo.stovesdk.feed.data;

import android.net.Uri;

public class FileChooerData {

    private static FileChooerData mFileChooerData;

    private boolean mIsFromInvoke;
    private String mTempCardNo;
    private Uri mFileUri;
    private String mAcceptType;

    private FileChooerData(){

    }

    public static FileChooerData getInstance() {

        if(mFileChooerData == null) {
            mFileChooerData = new FileChooerData();
        }

        return mFileChooerData;
    }

    /**
     * Leaves mFileUri untouched, so a URI from an earlier pick survives a reset.
     */
    public void init() {
        this.mIsFromInvoke =  false;
        this.mTempCardNo = "";
        this.mAcceptType = "";
    }

    public boolean isFromInvoke() {
        return mIsFromInvoke;
    }

    public void setIsFromInvoke(boolean isFromInvoke) {
        this.mIsFromInvoke = isFromInvoke;
    }

    public String getTempCardNo() {
        return mTempCardNo;
    }

    public void setTempCardNo(String tempCardNo) {
        this.mTempCardNo = tempCardNo;
    }

    public String getAcceptType() {
        return mAcceptType;
    }

    public void setAcceptType(String acceptType) {
        this.mAcceptType = acceptType;
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.mFileUri = fileUri;
    }

    /**
     * accept type에 따라 mediaType을 결정한다.
     */
    public String getMediaType() {

        String mediaType = "";

        // Needs a non-null accept type, so init or setAcceptType must run first; any type other
        // than the three wildcards, such as "image/png", gives an empty string.
        if(getAcceptType().equals("image/*")) {
            mediaType = "IMAGE";

        } else if(getAcceptType().equals("video/*")) {
            mediaType = "MOVIE";

        } else if(getAcceptType().equals("audio/*")) {
            mediaType = "MUSIC";
        }

        return mediaType;
    }
}
