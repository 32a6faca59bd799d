/*
 * Runs the Unity player full screen inside an Android activity and connects it to the StoveSdk
 * singleton. onCreate registers the activity with the SDK, hooks SDK results to Unity through
 * StoveSDKPluginObservers, then builds the player view. Lifecycle, input and configuration events
 * go to the player, and pause, resume and destroy each send an API id to the SDK first. Static
 * methods serve Unity callers, routing SDK requests through UnityPlayer.currentActivity, so they
 * need an activity to exist. isPopBackStack shares static debounce state with a delayed Handler.
 */
package com.fenvozo.stovesdk.plugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveSDKPluginActivity extends Activity
{
   private final static String TAG = "StoveSDKPluginActivity";
   /**
    * Reported by getVersions as the plugin activity version.
    */
   private static String VERSION = "1.6.7";
   /**
    * Ties the checkPermission call in onResume to the matching branch in
    * onRequestPermissionsResult.
    */
   private static final int REQ_PERMISSION = 9999;

   /**
    * True during the 500 ms window after a back-press check, when isPopBackStack skips its work.
    */
   private static AtomicBoolean mAbIgnore = new AtomicBoolean(false);
   /**
    * Any message clears the debounce flag, because dispatchMessage is overridden and ignores the
    * message contents.
    */
   private static Handler mDelayHandler = new Handler() {
      @Override public void dispatchMessage(Message msg) { mAbIgnore.set(false); }
   };

   @Override public void onCreate(Bundle savedInstanceState)
   {
      // Window features must be requested before any content is added, so this comes before
      // super.onCreate and setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      StoveSdk.getInstance().onCreate(this);
      // Registers the observer that forwards every SDK result string to Unity, so results from
      // later invoke calls reach the game.
      StoveSDKPluginObservers.initialize();
      StoveLogger.d(TAG,"[onCreate] end   >>>>>>");

      //unityplayer init
      getWindow().takeSurface(null);
      getWindow().setFormat(PixelFormat.RGBX_8888);
      mUnityPlayer = new UnityPlayer(this);
      mUnityPlayer.setId(R.id.unity_player);
      // The player fills a clickable FrameLayout that becomes the whole content view.
      FrameLayout rootView = new FrameLayout(getApplicationContext());
      rootView.setClickable(true);
      rootView.addView(mUnityPlayer, new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      setContentView(rootView);
      mUnityPlayer.requestFocus();
   }

   // Quit Unity
   @Override protected void onDestroy ()
   {
      StoveLogger.d(TAG,"[onDestroy] start >>>>>>");
      Activity activity = UnityPlayer.currentActivity;
      // Sends API id 9993 to the SDK before the player quits.
      StoveSdk.getInstance().invoke(activity, 9993);

      mUnityPlayer.quit();
      super.onDestroy();
      StoveLogger.d(TAG,"[onDestroy] end   >>>>>>");
   }

   // Pause Unity
   @Override protected void onPause()
   {
      // Uses the static invoke path, which posts the SDK call to the UI thread. The request id it
      // returns is not used.
      invoke(9991);
      mUnityPlayer.pause();
      super.onPause();
   }

   // Resume Unity
   @Override protected void onResume()
   {
      invoke(9992);
      mUnityPlayer.resume();
      super.onResume();

      // When auto-check is on, every resume re-runs the permission check. Its answer comes back
      // through onRequestPermissionsResult with REQ_PERMISSION.
      if(Stove.isStovePermissionAutoCheck()){
         StoveSdk.getInstance().checkPermission(this, REQ_PERMISSION);
      }
   }

   @Override protected void onStart()
   {
      super.onStart();
   }

   @Override protected void onStop()
   {
      super.onStop();
   }

   @Override public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      mUnityPlayer.configurationChanged(newConfig);
   }

   @Override public void onWindowFocusChanged(boolean hasFocus)
   {
      super.onWindowFocusChanged(hasFocus);
      mUnityPlayer.windowFocusChanged(hasFocus);
   }

   @Override public boolean dispatchKeyEvent(KeyEvent event)
   {
      // ACTION_MULTIPLE events go straight to the player. Other key events follow normal dispatch
      // and reach the player through onKeyDown and onKeyUp.
      if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
         return mUnityPlayer.injectEvent(event);
      return super.dispatchKeyEvent(event);
   }

   @Override public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      return mUnityPlayer.injectEvent(event);
   }
   @Override public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      return mUnityPlayer.injectEvent(event);
   }
   @Override public boolean onTouchEvent(MotionEvent event)
   {
      return mUnityPlayer.injectEvent(event);
   }
   @Override public boolean onGenericMotionEvent(MotionEvent event)
   {
      return mUnityPlayer.injectEvent(event);
   }
   @Override protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   /**
    * Created in onCreate. Each lifecycle, configuration and input override dereferences it.
    */
   private UnityPlayer mUnityPlayer;

   // While a back press is being debounced it still counts as consumed
   public static boolean isPopBackStack()
   {
      // Returns true while a check is being debounced. For example, two presses 200 ms apart on a
      // non-empty back stack: the first pops and returns true, the second returns true without
      // popping, and after 500 ms the flag clears.
      boolean bResult = true;
      if(!mAbIgnore.get())
      {
         mDelayHandler.sendEmptyMessageDelayed(0, 500);
         mAbIgnore.set(true);

         FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
         // With an empty stack the press is reported as not consumed (false), but the debounce
         // window still starts.
         if (fm.getBackStackEntryCount() > 0)
         {
            StoveSdk.getInstance().popBackStack(UnityPlayer.currentActivity);
         }
         else
         {
            bResult = false;
         }
      }
      return bResult;
   }

   public static String getVersions()
   {
      String strResult = "";
      // Joins three labelled version lines with CRLF separators.
      strResult += "StoveSDKPluginActivity Ver." + VERSION;
      strResult += "\r\nStoveSDKOrigin Ver.1.8.1";
      strResult += "\r\nFacebook Ver.4.18.0";
      return strResult;
   }

   public static String invoke(int iAPIID)
   {
      StoveLogger.d(TAG, "[invoke:1] start >>>>>> iAPIID [" + iAPIID + "]");
      // Same as the two-argument form with a null parameter, which becomes an empty JSON object.
      String strRequestID = invoke(iAPIID, null);
      StoveLogger.d(TAG,"[invoke:1] end   >>>>>> iAPIID [" + iAPIID + "] RequestID [" + strRequestID + "]");
      return strRequestID;
   }

   public static String invoke(final int iAPIID, final String strParam)
   {
      StoveLogger.d(TAG,"[invoke:2] start >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "]");
      // The request id is generated and returned on the calling thread, before the SDK call runs,
      // so callers can match it against results delivered later through the observer.
      final String strRequestID = Packet.nextID();

      final Activity activity = UnityPlayer.currentActivity;
      activity.runOnUiThread(new Runnable()
      {
         @Override public void run() {
            JSONObject jsonParam = null;
            // Null, empty or malformed parameters all yield an empty JSONObject. For example,
            // "abc" fails to parse, the stack trace is printed, and {} is sent.
            if(strParam != null && strParam.length() != 0)
            {
               try { jsonParam = new JSONObject(strParam); }
               catch (JSONException e) { e.printStackTrace(); }
            }
            if(jsonParam == null) { jsonParam = new JSONObject(); }

            StoveLogger.d(TAG,"[invoke 2] call invoke AppID ["+ iAPIID + "] param [" + strParam + "] Request ID [" + strRequestID + "]");
            StoveSdk.getInstance().invoke(activity, iAPIID, jsonParam, strRequestID);
         }
      });
      StoveLogger.d(TAG,"[invoke:2] end   >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "] RequestID ["+ strRequestID + "]");
      return strRequestID;
   }

   public static boolean getAutoLoginStatus()
   {
      Activity activity = UnityPlayer.currentActivity;
      return StoveSdk.getInstance().getAutoLoginStatus(activity);
   }

   public static String getAccessToken()
   {
      Activity activity = UnityPlayer.currentActivity;
      return Stove.getAccessToken(activity);
   }

   @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      if(requestCode == REQ_PERMISSION){
         // An empty result array counts as not passed, so no success is reported.
         boolean isAllPass = grantResults.length > 0;
         for (int i = 0; i < grantResults.length; i++)
         {
            // -1 is PackageManager.PERMISSION_DENIED. The dialog is shown once per denied entry,
            // so [0, -1] shows it once and sends no notification.
            if(grantResults[i] == -1){
               StoveSdk.getInstance().showNeedPermissionDialog(this);
               isAllPass = false;
            }
         }

         // Success is notified only if every permission was granted and the SDK's permission-check
         // action is not "finish".
         if(isAllPass && !"finish".equals(Stove.getPermCheckAction())){
            StoveNotifier.notifyBaseModel(new BaseResult(
                    11,
                    "",
                    0,
                    "Success"));
         }
      }
   }
}
