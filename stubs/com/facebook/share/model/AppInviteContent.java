package com.facebook.share.model;

// Stand-in for the Facebook SDK's app invite content.

public class AppInviteContent {
    private AppInviteContent() {
    }

    public static class Builder {
        /**
         * The URL is dropped and build gives empty content, unlike the SDK's builder, which keeps
         * the app link and preview image.
         */
        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
