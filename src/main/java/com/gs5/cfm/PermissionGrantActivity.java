/*
 * Acts as a launch gate in front of com.gs5.cfm.AFMainActivity. Below API 23, or once the
 * "hasGranted" flag in the "PerPanal" preferences is true, onCreate forwards straight to the main
 * activity; otherwise it shows a dialog that back or outside taps cannot dismiss. Confirm stores
 * the flag and forwards, so later launches skip the dialog; cancel ends the process. Dialog theme,
 * title and texts are found by resource name at run time.
 */
package com.gs5.cfm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PermissionGrantActivity extends Activity
{
	/**
	 * Resource names resolved through getIdentifier; a result of 0 means the resource is absent.
	 */
	private static final String PERMISSION_DIALOG_STYLE_LABEL = "iTOPermissionTheme";
	private static final String PERMISSION_CONFIRM_TITLE_LABEL = "itop_permission_title";
	private static final String PERMISSION_CANCEL_BUTTON_LABEL = "itop_permission_cancel";
	private static final String PERMISSION_CONFIRM_BUTTON_LABEL = "itop_permission_confirm";
	private static final String PERMISSION_GRANT_LABEL = "itop_permission_grant_warning";
	private static final String DEF_TYPE_STRING = "string";
	private static final String DEF_TYPE_STYLE = "style";
	private static final String DEF_TYPE_ARRAY = "array";
	
	private SharedPreferences mPrefs;
	
	private Context mCtx;
	private Resources mRes;
	private String mPackageName;
	
	private static final String DEFAULT_UNITY_CLASSNAME = "com.unity3d.player.UnityPlayerNativeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mCtx = getApplicationContext();
		mRes = getResources();
		mPackageName = getPackageName();

		if(Build.VERSION.SDK_INT < 23)
		{
			Log.i("jdoe", "android os less than 23");
			StartGame();
		}
		else
		{
			boolean hasGranted = false;
			// The file name and key must match the confirm handler below, which writes the flag
			// this line reads.
			mPrefs = getSharedPreferences("PerPanal", MODE_PRIVATE);
			if(mPrefs != null)
			{
				hasGranted = mPrefs.getBoolean("hasGranted", false);
			}
			if(!hasGranted){
				Log.i("jdoe", "hasGranted false");
				ShowPermissionDialog();
			}
			else
			{
				Log.i("jdoe", "hasGranted true");
				StartGame();
			}
		}
	}
	protected void ShowPermissionDialog()
	{
		Log.i("jdoe", "ShowPermissionDialog");
		int permissionGrantWarningId = mRes.getIdentifier(PERMISSION_GRANT_LABEL, DEF_TYPE_STRING, mPackageName);
		int confirmBtnId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
		AlertDialog.Builder builder = createCustomDialog(true);
		builder.setPositiveButton(confirmBtnId,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which){
				Log.i("jdoe", "PositiveButton click");
				mPrefs = getSharedPreferences("PerPanal", MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before StartGame finishes
				// this activity.
				if(mPrefs != null && mPrefs.edit() != null){
					SharedPreferences.Editor e = mPrefs.edit();
					e.putBoolean("hasGranted", true);
					e.commit();
				}
				StartGame();
			}
		}).setMessage(permissionGrantWarningId).show();
	}
	protected void StartGame()
	{
		Log.i("jdoe", "StartGame");
		// Reusing the launching intent carries its extras and data to the main activity; CLEAR_TOP
		// with SINGLE_TOP reuses an existing instance and drops activities above it.
		Intent intent = getIntent();
		if(intent == null)
			intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(mCtx,"com.gs5.cfm.AFMainActivity");
        startActivity(intent);
        Log.i("jdoe", "StartGame End");
        // finish removes this gate so back does not return to it.
        finish();
	}
	private AlertDialog.Builder createCustomDialog(boolean exitIfCanceled)
	{
		int permissionThemeId = mRes.getIdentifier(PERMISSION_DIALOG_STYLE_LABEL, DEF_TYPE_STYLE, mPackageName);
		int permissionTitleId = mRes.getIdentifier(PERMISSION_CONFIRM_TITLE_LABEL, DEF_TYPE_STRING, mPackageName);
		int cancelButtonTextId = mRes.getIdentifier(PERMISSION_CANCEL_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);

		AlertDialog.Builder builder = null;
		// A missing theme or title falls back to the default builder and no title.
		if(0 == permissionThemeId){
			builder = new AlertDialog.Builder(this);
		}else{
			builder = new AlertDialog.Builder(this, permissionThemeId);
		}

		if(0 != permissionTitleId){
			builder.setTitle(permissionTitleId);
		}
		// Cancel sends the task back and ends the process; setCancelable(false) leaves the two
		// buttons as the only ways out.
		if(exitIfCanceled){
			builder.setNegativeButton(cancelButtonTextId, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			});
		}
		builder.setCancelable(false);

		return builder;	
	}

}
