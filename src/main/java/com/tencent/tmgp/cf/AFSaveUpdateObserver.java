/*
 * Forwards update-check and download callbacks to the Unity object "YYBUpdateManager". Each
 * callback logs the event and sends its arguments joined with '$', so the Unity side must split on
 * '$' in the same order. A '$' inside newFeature, url or errorMsg would shift the fields. Null
 * strings arrive as "null" through concatenation.
 */
package com.tencent.tmgp.cf;

import android.util.Log;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.unity3d.player.UnityPlayer;

class AFSaveUpdateObserver extends WGSaveUpdateObserver
{
    private static String TAG = "YYBUpdateManager";
    
	public void OnCheckNeedUpdateInfo(long sizeApk, String newFeature, long sizePatch, int ret, String downloadUrl, int updateType)
	{
        Log.i(TAG,"OnCheckNeedUpdateInfo called!");
        
		String log = null;
        
		// ret only picks the log text; Unity always receives the raw ret, so unknown codes still
		// reach the game.
		switch(ret){
            case 0: log = "update package ready!"; break;
            case 1: log = "CheckNeedUpdate FAILURE!"; break;
            case 2: log = "NO update package!"; break;
            default: log = "CheckNeedUpdate ret " + ret; break;
		}
		Log.i(TAG, log);
		// For example, sizeApk 1000, newFeature "fix", sizePatch 200, ret 0, downloadUrl "u" and
		// updateType 1 produce "1000$fix$200$0$u$1".
		UnityPlayer.UnitySendMessage("YYBUpdateManager", "CheckNeedUpdateResponseNtf",
                                     sizeApk+ "$" + newFeature + "$" + sizePatch + "$" + ret + "$" + downloadUrl + "$" + updateType);
	}
    
	public void OnDownloadAppProgressChanged(long sizeTotal, long sizeLoaded)
	{
		Log.i(TAG,"OnDownloadAppProgressChanged called");
		UnityPlayer.UnitySendMessage("YYBUpdateManager", "DownloadAppProgressChangedNtf",
                                     sizeTotal + "$" + sizeLoaded);
	}
    
	public void OnDownloadAppStateChanged(int ret, int errorCode, String errorMsg)
	{
		String log = null;
        
		// Only a default branch exists, so every ret is logged in the same "ret, errorCode,
		// errorMsg" form.
		switch(ret){
            default: log = String.format("%d, %d, %s", ret, errorCode, errorMsg); break;
		}
		Log.i(TAG, log);
		UnityPlayer.UnitySendMessage("YYBUpdateManager", "DownloadAppStateChangedNtf",
                                     ret + "$" + errorCode+ "$" + errorMsg);
	}
	
	public void OnDownloadYYBProgressChanged(String url, long sizeTotal, long sizeLoaded)
	{
		Log.i(TAG,"OnDownloadYYBProgressChanged called");
		UnityPlayer.UnitySendMessage("YYBUpdateManager", "DownloadYYBProgressChangedNtf",
                                     url + "$" + sizeTotal + "$" + sizeLoaded);
	}
	
	public void OnDownloadYYBStateChanged(String url, int ret, int errorCode, String errorMsg)
	{
		Log.i(TAG,"OnDownloadYYBStateChanged called");
		UnityPlayer.UnitySendMessage("YYBUpdateManager", "DownloadYYBStateChangedNtf",
                                     url + "$" + ret + "$" + errorCode + "$" + errorMsg);
	}
}
