package com.facebook.share.model;

// Stand-in for the Facebook SDK's shared photo.

import android.graphics.Bitmap;

public class SharePhoto {
    private SharePhoto() {
    }

    public static class Builder {
        /**
         * The bitmap is dropped here, unlike the SDK's builder, which keeps it in the photo.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
