package com.fenvozo.stovesdk.feed.community.data;

import com.google.gson.JsonObject;

/**
 * One item of the "media" list: a file path, its type (IMAGE, MOVIE, MUSIC) and optional meta
 * content.
 */
public class CommunityMedia {
  private String path;
  private String type;
  private JsonObject meta_content;

  public String getPath() {
    return path;
  }

  public String getType() {
    return type;
  }

  public JsonObject getMetaContent() {
    return meta_content;
  }
}
