package com.google.android.gms.plus;

// Stand-in for Google+ sharing: builds a plain text share Intent of the text and the link.

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);
        private String mText = "";
        private Uri mContentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            // The link follows the text after one space; Play services passes it in its own extra
            // instead.
            mIntent.putExtra(Intent.EXTRA_TEXT, mContentUrl == null ? mText : mText + " " + mContentUrl);
            return mIntent;
        }
    }
}
