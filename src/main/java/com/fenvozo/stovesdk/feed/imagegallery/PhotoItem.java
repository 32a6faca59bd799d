package com.fenvozo.stovesdk.feed.imagegallery;

/**
 * A picked image: a content Uri from a cloud drive, or a local file.
 */
public class PhotoItem {
  private String uriString;
  private boolean googleDrive;

  public PhotoItem(String uriString, boolean googleDrive) {
    this.uriString = uriString;
    this.googleDrive = googleDrive;
  }

  public boolean isGoogleDrive() {
    return googleDrive;
  }

  public String getUriString() {
    return uriString;
  }
}
