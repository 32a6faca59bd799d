/*
 * Static helpers that keep community token state in one private SharedPreferences file. The stored
 * state is the online access token with its expiry string, the refresh token tagged with the
 * member number it was issued for, and the time of the last access-token request. Every write uses
 * commit(), so it completes synchronously. The refresh token is returned only while the same
 * positive member number is current. isOverTimeResquestOAT reports whether 5000 ms have passed
 * since setLastTimeResquestOAT. removeAllToken clears every key, including that timestamp.
 */
package com.fenvozo.stovesdk.feed.community.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.data.Stove;

import java.util.Date;

public class CommunityAccessTokenManager {
  private static final String COMMNUNITY_TOKEN_SHARED_PREFERENCE = "COMMNUNITY_TOKEN_SHARED_PREFERENCE";
  private static final String ONLINE_ACCESS_TOKEN = "ONLINE_ACCESS_TOKEN";
  private static final String ONLINE_ACCESS_TOKEN_EXPIRE_IN = "ONLINE_ACCESS_TOKEN_EXPIRE_IN";
  private static final String ONLINE_REFRESH_TOKEN = "ONLINE_REFRESH_TOKEN";
  private static final String LAST_REQUEST_OAT = "LAST_REQUEST_OAT";
  private static final String ISSUE_MEMBER_NO = "ISSUE_MEMBER_NO";

  /**
   * Milliseconds, compared against differences of Date().getTime() values.
   */
  private static final int MAX_OAT_VALIDATE_TIME = 5000;

  /**
   * Records the member number current at call time, which getOnlineRefreshToken later compares
   * against.
   */
  public static void setOnlineRefreshToken(Context context, String refreshToken) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(ONLINE_REFRESH_TOKEN, refreshToken);
    editor.putLong(ISSUE_MEMBER_NO, Stove.getMemberNo());
    editor.commit();
  }

  public static void removeAllToken(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * Returns null when the context or preferences are null, when no member number is stored
   * (default -1), or when the member has changed. Returns "" when the member matches but no token
   * was saved.
   */
  public static String getOnlineRefreshToken(Context context) {
    String refreshToken = null;

    if (context != null) {
      SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

      if (sharedPreferences != null) {
        long curMemberNo = Stove.getMemberNo();
        long issueMemberNo = sharedPreferences.getLong(ISSUE_MEMBER_NO, -1L);

        // The refresh token is only valid for the member it was issued to.
        if (issueMemberNo > 0 && issueMemberNo == curMemberNo) {
          refreshToken = sharedPreferences.getString(ONLINE_REFRESH_TOKEN, "");
        }
      }
    }

    return refreshToken;
  }

  public static String getMobileAccessToken(Context context) {
    return Stove.getAccessToken(context);
  }

  /**
   * Saves only when both tokens are non-empty and expire_in is at least 0; otherwise it does
   * nothing. The refresh token must be present for the save, but this method writes only the
   * access token and expiry; setOnlineRefreshToken stores the refresh token.
   */
  public static void setOnlineAccessToken(Context context, FeedAccessTokenContext accessTokenContext) {
    if (accessTokenContext != null &&
        !QosFeedUtils.isEmptyOrNullString(accessTokenContext.getAccess_token()) &&
        !QosFeedUtils.isEmptyOrNullString(accessTokenContext.getRefresh_token()) &&
        accessTokenContext.getExpire_in() >= 0) {

      SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(ONLINE_ACCESS_TOKEN, accessTokenContext.getAccess_token());
      editor.putString(ONLINE_ACCESS_TOKEN_EXPIRE_IN, accessTokenContext.getExpireToDateString());
      editor.commit();
    }
  }

  /**
   * Returns null only for a null context, and "" when nothing is stored.
   */
  public static String getOnlineAccessToken(Context context) {
    String accessToken = null;

    if (context != null) {
      SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

      if (sharedPreferences != null) {
        accessToken = sharedPreferences.getString(ONLINE_ACCESS_TOKEN, "");
      }
    }

    return accessToken;
  }

  /**
   * A result of 0 means no request time was recorded, or it was reset by initLastTimeResquestOAT
   * or removeAllToken.
   */
  public static long getLastTimeResquestOAT(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

    return sharedPreferences.getLong(LAST_REQUEST_OAT, 0);
  }

  /**
   * A value of 0 gives true, and a negative value gives false. Otherwise the elapsed time decides.
   * For example, with a last time of 1,000,000, a current time of 1,004,000 gives a difference of
   * 4000, which is at most 5000, so the result is false. At 1,006,000 the difference is 6000 and
   * the result is true.
   */
  public static boolean isOverTimeResquestOAT(Context context) {
    boolean overTime = true;
    long lastTime = 0;

    SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
    lastTime = sharedPreferences.getLong(LAST_REQUEST_OAT, 0);

    if (lastTime == 0) {
      overTime = true;
    }
    else {
      if (lastTime < 0) {
        overTime = false;
      }
      else {
        long curDate = new Date().getTime();

        if (curDate - lastTime <= MAX_OAT_VALIDATE_TIME) {
          overTime = false;
        } else {
          overTime = true;
        }
      }
    }

    return overTime;
  }

  public static void setLastTimeResquestOAT(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Stores wall-clock milliseconds, so a change to the device clock shifts the 5000 ms window.
    editor.putLong(LAST_REQUEST_OAT, new Date().getTime());
    editor.commit();
  }

  public static void initLastTimeResquestOAT(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Writing 0 makes the next isOverTimeResquestOAT call return true.
    editor.putLong(LAST_REQUEST_OAT, 0);
    editor.commit();
  }
}
