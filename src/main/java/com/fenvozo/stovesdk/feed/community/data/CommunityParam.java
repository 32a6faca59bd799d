/*
 * Holds a board key, an extension object and a list of media entries. Each field defaults to null,
 * getters return the stored references, and setters replace them. The field names use snake_case,
 * unlike their accessors.
 */
package com.fenvozo.stovesdk.feed.community.data;

import java.util.ArrayList;

public class CommunityParam {
  private String board_key;
  private CommunityExtension extension;
  private ArrayList<CommunityMedia> media;

  public String getBoardKey() {
    return board_key;
  }

  public void setBoardKey(String board_key) {
    this.board_key = board_key;
  }

  public CommunityExtension getExtension() {
    return extension;
  }

  public void setExtension(CommunityExtension extension) {
    this.extension = extension;
  }

  public ArrayList<CommunityMedia> getMedia() {
    return media;
  }

  public void setMedia(ArrayList<CommunityMedia> media) {
    this.media = media;
  }
}
