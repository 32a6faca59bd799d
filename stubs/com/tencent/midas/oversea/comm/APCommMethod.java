package com.tencent.midas.oversea.comm;

// Stand-in for Midas's resource helper: the app string of that name, or the name itself.

import android.content.Context;

public class APCommMethod {
    public static String getStringId(Context context, String name) {
        int id = context == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
