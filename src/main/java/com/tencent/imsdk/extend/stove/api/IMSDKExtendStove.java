/*
 * Static facade over the shared ExtendStoveManager. Each method fetches the manager through
 * getInstance() and forwards its arguments unchanged, so this class holds no state of its own.
 * Every method returns void, so nothing comes back to the caller directly. IMStoveListener,
 * registered through setStoveListener, declares callbacks whose names match most of these calls.
 */
package com.tencent.imsdk.extend.stove.api;

import android.app.Activity;

import com.tencent.imsdk.extend.stove.base.ExtendStoveManager;
import com.tencent.imsdk.extend.stove.bean.StoveLaunchUIReq;
import com.tencent.imsdk.extend.stove.bean.StovePreGrantedReq;

public class IMSDKExtendStove {

    /**
     * This function is used to initialize StoveExtend.
     *
     * @param activity Activity
     */
    public static void initialize(Activity activity) {
        // The Activity is handed to the manager as is; no other method here takes an Activity.
        ExtendStoveManager.getInstance().initialize(activity);
    }

    public static void setStoveListener(IMStoveListener listener) {
        // Only stores the listener through the manager; the listener's methods are all no-ops
        // unless a subclass overrides them.
        ExtendStoveManager.getInstance().setStoveListener(listener);
    }

    public static void launchUI(StoveLaunchUIReq info) {
        ExtendStoveManager.getInstance().launchUI(info);
    }

    public static void shareToCommunity(StoveLaunchUIReq info) {
        ExtendStoveManager.getInstance().shareToCommunity(info);
    }

    public static void setPushInfo(boolean active) {
        // The flag is passed straight through; the listener's matching callback takes a plain
        // IMResult.
        ExtendStoveManager.getInstance().setPushInfo(active);
    }

    public static void getPushInfo() {
        // Has no return value, so a caller wanting the push setting must use a listener.
        ExtendStoveManager.getInstance().getPushInfo();
    }

    public static void getConfig() {
        ExtendStoveManager.getInstance().getConfig();
    }

    public static void prepareLogin() {
        ExtendStoveManager.getInstance().prepareLogin();
    }

    public static void setWorldID(String worldID) {
        ExtendStoveManager.getInstance().setWorldID(worldID);
    }

    /**
     * Permission management.
     */
    public static void permissionHasGranted(String permName) {
        // Takes only a name string, while permissionCheckWithName below takes a request object.
        ExtendStoveManager.getInstance().permissionHasGranted(permName);
    }

    public static void permissionCheckWithName(StovePreGrantedReq req) {
        ExtendStoveManager.getInstance().permissionCheckWithName(req);
    }

    /**
     * Life Cycle of Functions
     */
    public static void onStart() {
        // Each lifecycle method forwards only the event, with no arguments, to the same shared
        // manager.
        ExtendStoveManager.getInstance().onStart();
    }

    public static void onResume() {
        ExtendStoveManager.getInstance().onResume();
    }

    public static void onPause() {
        ExtendStoveManager.getInstance().onPause();
    }

    public static void onStop() {
        ExtendStoveManager.getInstance().onStop();
    }

    public static void onDestroy() {
        ExtendStoveManager.getInstance().onDestroy();
    }


}
