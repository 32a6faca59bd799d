/*
 * Holds a token response: a numeric return code, a message, and a FeedAccessTokenContext payload.
 * The constants name expected codes such as 0 for success and 515 for an invalid feed token. The
 * field names match the "return_code", "return_message" and "context" keys that
 * UploadProfileImageManager reads from raw responses.
 */
package com.fenvozo.stovesdk.feed.community.data;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;

public class CommunityAccessTokenResponse {
  public static final int SUCCESS = 0;
  public static final int BAD_REQUEST = 400;
  public static final int INVALID_STOVE_ACCESS_TOKEN = 90001;
  public static final int INVALID_FEED_ACCESS_TOKEN = 515;
  public static final int BAD_WORD = 831;

  private int return_code;
  private String return_message;

  private FeedAccessTokenContext context;

  public int getCode() {
    return return_code;
  }

  public void setReturnCode(int return_code) {
    this.return_code = return_code;
  }

  public String getMessage() {
    return return_message;
  }

  public void setReturnMessage(String return_message) {
    this.return_message = return_message;
  }

  public FeedAccessTokenContext getContext() {
    return context;
  }

  public void setContext(FeedAccessTokenContext context) {
    this.context = context;
  }
}
