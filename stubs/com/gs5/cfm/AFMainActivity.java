package com.gs5.cfm;

// Stand-in for the host game's main activity, which the launcher gate starts by name: a plain
// Unity activity.

import com.unity3d.player.UnityPlayerNativeActivity;

public class AFMainActivity extends UnityPlayerNativeActivity {
}
