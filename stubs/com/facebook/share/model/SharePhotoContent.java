/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * pictures to share.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        // The builder's list is copied, and no getPhotos is given as in the SDK, so the photos are
        // never read.
        photos = new ArrayList<SharePhoto>(builder.photos);
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
