/*
 * Proxy activity that opens the album as soon as it is created and chains the result into a crop.
 * The album (1) and camera (2) results start a crop at the size stored in AndroidGallery, and a
 * crop result (4) reports the cropped file's path to Unity and finishes. A non-OK result or the
 * back key reports a cancel. onDestroy reports a cancel only while a callback is still pending,
 * and because each report clears the callback, Unity gets at most one message per request.
 */
package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * UnityProxyActivity.
 * PS:
 * Open "UnityProxyActivity", it'll open "Album" immediately,
 * when the user has chosen an image, it requests a crop of that image.
 */
public class UnityProxyActivity extends Activity
{
	private static final String TAG = "Unity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageCropper.requestAlbum(this); //Album  Request
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the activity closing without any result; a report already sent leaves the
		// callback null here.
		if( AndroidGallery.OpenGallery_Callback != null )
			AndroidGallery.OpenGalleryFireCallback(false, true, "onDestroy");
	}
	
	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)) {  
			// The key event still reaches super, but cancelAction has already reported and cleared
			// the callback.
			cancelAction();
	    }  
	    return super.onKeyDown(keyCode, event);
	}   
	
	private void cancelAction()
	{
		//canceled
		if( AndroidGallery.OpenGallery_Callback != null )
		{
			AndroidGallery.OpenGalleryFireCallback(false, true, "onCancel");
			// Finishing only happens while a request is pending.
			finish();
		}
	}

	//System.Callback
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);

		Log.d(TAG, "UnityProxyActivity: onActivityResult(" + requestCode + ", " + resultCode + ", " + data);

		switch (requestCode)
		{
			case 1: // album
				if (resultCode == RESULT_OK)
				{
					Log.d(TAG, "相册，开始裁剪");
					Log.d(TAG, "相册 [ " + data + " ]");
					if(data == null){ 
						Log.i(TAG, "相册 没有返回数据！！");
						break;
					}
					// The picked content Uri is cropped to the size passed to OpenGallery.
					ImageCropper.requestCrop(this, data.getData(), AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
				}
				else 
				{
					cancelAction();
				}
				break;

			case 2: { // camera
				if (resultCode == RESULT_OK) {
					Log.d(TAG, "相机, 开始裁剪:"+ImageCropper.imagePath+", output size:"+AndroidGallery.outputImageWidth+","+AndroidGallery.outputImageHeight);
					// The camera path reads the image from the shared temp path rather than from
					// data.
					Uri uri = Uri.parse("file:///" + ImageCropper.imagePath);
					ImageCropper.requestCrop(this, uri, AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
				}
				else
				{
					cancelAction();
				}
			}
				break;

			case 4: // crop
			{
				if (resultCode == RESULT_OK)
				{
					Log.d(TAG, "相册裁剪成功");
					Log.d(TAG, "裁剪以后 [ " + data + " ], path:"+ImageCropper.imagePath);

					// A successful crop reports the output path, even when it returns no data.
					if( data != null || ImageCropper.imagePath != null )
					{
						if( AndroidGallery.OpenGallery_Callback != null )
						{
							// Reports the stored temp path, not anything taken from data.
							AndroidGallery.OpenGalleryFireCallback(true, false, ImageCropper.imagePath);
						}
						finish();
					}
				}
				else
				{
					cancelAction();
				}
			}
			break;
			// Other request codes are ignored.
			default:
				break;
		}

	}

}
