package com.tencent.imsdk.unity.stove;

/**
 * Empty subclass; all behaviour is inherited from UnityPlayerNativeActivity.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
