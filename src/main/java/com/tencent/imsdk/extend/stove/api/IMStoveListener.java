/*
 * Receives the results of the Stove facade calls. Every callback has an empty body, so a subclass
 * overrides only the ones it needs and the rest silently drop their results. Most callbacks take a
 * result type of their own.
 */
package com.tencent.imsdk.extend.stove.api;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetConfigRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetPushInfoRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchActionRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreCheckWithNameRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreHasGrantedRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePrepareLoginRet;

public abstract class IMStoveListener {
    public void onInitCallback(IMStoveGetConfigRet res) {

    }

    public void onLaunchUICallback(IMStoveLaunchUIRet res) {

    }

    public void onGetPushInfoCallback(IMStoveGetPushInfoRet res) {

    }

    /**
     * Unlike most callbacks, this one gets a bare IMResult rather than its own result type.
     */
    public void onSetPushInfoCallback(IMResult res) {

    }

    public void onConfigCallback(IMStoveGetConfigRet res) {

    }

    public void onPrepareLoginCallback(IMStovePrepareLoginRet res) {

    }

    public void onLaunchActionCallback(IMStoveLaunchActionRet res) {

    }

    public void onPermissionHasGranted(IMStovePreHasGrantedRet respond) {
    }

    public void onPermissionCheckWithName(IMStovePreCheckWithNameRet res) {

    }

    /**
     * Also takes a bare IMResult, not tied to any one request by its name.
     */
    public void onIMResultCallback(IMResult res) {

    }
}
