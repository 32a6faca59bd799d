/*
 * Registers one static observer with the StoveSdk singleton so that each result string it reports
 * is forwarded unchanged to Unity via UnitySendMessage.
 */
package com.fenvozo.stovesdk.plugin;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;

public class StoveSDKPluginObservers
{
	private final static String TAG = StoveSDKPluginObservers.class.getSimpleName();
	
	public static StoveNotifier.StoveObserver observer = new StoveNotifier.StoveObserver()
	{
		@Override
		public void onReceive(String result)
		{
			StoveLogger.i(TAG,"[PalmpleObserver:onReceive] start >>>>>> result [" + result +"]");
			// The game object and the method are both named StoveSDKListenerObject, and the result
			// string is passed through as is.
			UnityPlayer.UnitySendMessage("StoveSDKListenerObject", "StoveSDKListenerObject", result);
			StoveLogger.i(TAG,"[PalmpleObserver:onReceive] end   >>>>>> result [" + result +"]");
		}
	};

	/**
	 * Called from StoveSDKPluginActivity.onCreate, so it runs each time that activity is created.
	 */
	public static void initialize()
	{
		StoveLogger.i(TAG,"[initialize] start >>>>>>");
		StoveSdk.getInstance().addStoveObserver(observer);
		StoveLogger.i(TAG,"[initialize] end   >>>>>>");
	}
}
