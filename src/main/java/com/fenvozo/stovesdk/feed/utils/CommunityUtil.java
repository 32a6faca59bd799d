/*
 * Picks a cookie host for a community web url and decides whether a community screen is open, both
 * from the online config map returned by OnlineSetting. getCommunityHost first tries a URL-encoded
 * JSON host list from the config. If that list is absent, empty, unreadable or has no match, it
 * falls back to getDefaultHost, which returns the url's own host. isCommunityOpen reads
 * STOVE_SOCIAL_TYPE, and the rule it applies depends on the UI id.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.text.TextUtils;

import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityUtil {
    private static final String TAG = "CommunityUtil";

    /**
     * Finds the configured community cookie host contained in the url,
     * falling back to the url's own host.
     *
     * @param urlString
     * @return host
     */
    public static String getCommunityHost(String urlString) {
        StoveLogger.i(TAG, "getCommunityHost urlString : " + urlString);
        String host;
        // The list must be present and non-empty to be tried; otherwise the url's parsed host is
        // used directly.
        if ((OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_WEB_COOKIE_HOST_LIST")
                && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WEB_COOKIE_HOST_LIST")))) {
            try {
                // The value is decoded before parsing and must be a JSON object holding a "host"
                // array; a failure in decoding, parsing or the array lookup lands in the catch and
                // falls back to the default host.
                String decodedHostList= URLDecoder.decode(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WEB_COOKIE_HOST_LIST"),"UTF-8");
                JSONObject jsonObject = new JSONObject(decodedHostList);
                JSONArray hosts = jsonObject.getJSONArray("host");
                for (int i = 0; i < hosts.length(); i++) {
                    if (urlString.contains(hosts.getString(i))) {
                        return hosts.getString(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return getDefaultHost(urlString);
            }
            // Reached when no listed entry appears in the url.
            host = getDefaultHost(urlString);
        } else {
            host = getDefaultHost(urlString);
        }

        return host;
    }

    public static String getDefaultHost(String urlString) {
        String host = "";
        try {
            URL communityUrl = new URL(urlString);
            host = communityUrl.getHost();
        } catch (MalformedURLException e) {
            host = ".onstove.com";
            e.printStackTrace();
        }

        return host;
    }

    /**
     * @param uiId
     * @return open = true
     */
    public static boolean isCommunityOpen(int uiId) {
        boolean open = false;

        // feed pages (200, 204, 206) stay open unless the social type is FEED
        if (uiId == 200 || uiId == 204 || uiId == 206) {
            if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                open = !"FEED".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"));
            } else {
                open = true;
            }
        } else {
            // Other ids are open only for a case-insensitive "COMMUNITY"; a missing key leaves
            // false. For the feed ids above, a missing key or any other value, including a null
            // one, counts as open.
            if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_SOCIAL_TYPE")) {
                open = "COMMUNITY".equalsIgnoreCase(OnlineSetting.getInstance().getConfigInfo().get("STOVE_SOCIAL_TYPE"));
            }
        }

        return open;
    }
}
