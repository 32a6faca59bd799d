/*
 * Finds app resources by name at run time. Every typed id getter passes a resource type to getId,
 * which asks Resources.getIdentifier in the context's package, and the value getters then read the
 * string, color or color list at that id. A name with no resource of that type gives id 0, which
 * the value getters hand on to the platform, so they throw Resources.NotFoundException instead of
 * returning a default.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;

/**
 * 리소스를 이름으로 찾는다. 리소스는 앱 패키지에 있다.
 */
public class S {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getIdsId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        // The format arguments fill the string's placeholders, e.g. a resource "%1$d coins" with 5
        // gives "5 coins".
        return context.getString(getStringId(context, name), formatArgs);
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    public static ColorStateList getColorStateList(Context context, String name) {
        return context.getResources().getColorStateList(getColorId(context, name));
    }

    /**
     * 확인 버튼 하나인 알림창
     */
    public static void showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so the back key cannot close the dialog and it ends only through the OK
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.show();
    }
}
