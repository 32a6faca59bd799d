package com.tencent.imsdk.stat.innerapi;

// Stand-in for Tencent iMSDK's inner statistics: no report server here, so each event is logged.

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Properties;

public class IMInnerStat {
    private final String mVersion;

    public IMInnerStat(Context context, String version) {
        mVersion = version;
    }

    public void reportEvent(String statId, boolean isRealTime, String function, String stage, String result,
                            String openId, Properties properties) {
        reportEvent(statId, isRealTime, function, stage, result, openId, properties, false);
    }

    public void reportEvent(String statId, boolean isRealTime, String function, String stage, String result,
                            String openId, Properties properties, boolean encrypt) {
        IMLogger.d("stat " + statId + " " + mVersion + " " + function + "/" + stage + "/" + result
                + " openId=" + openId + " " + properties);
    }

    public static Properties convertProperties(Object data) {
        Properties properties = new Properties();
        properties.setProperty("data", String.valueOf(data));
        return properties;
    }
}
