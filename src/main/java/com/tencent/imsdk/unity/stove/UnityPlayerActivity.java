/*
 * Unity player activity class, adding nothing to UnityPlayerNativeActivity.
 */
package com.tencent.imsdk.unity.stove;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
