/*
 * Bridges Unity to the Android gallery through static state shared with UnityProxyActivity and
 * ImageCropper. OpenGallery records the Unity object name, the crop size and a temp path, then
 * starts the proxy activity. OpenGalleryFireCallback later builds a JSON result and sends it to
 * that object once, clearing the name so that any later call is ignored. RefreshAlbum asks the
 * system to index a saved file so the gallery shows it.
 */
package com.tencent.pandora.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Android相册控制类.
 * 使用 【OpenGallery】 函数打开选择图片界面，界面关闭后的数据将以Unity回调形式返回，
 * 选择结果详见 【OpenGalleryFireCallback】.
 */
public class AndroidGallery
{
    /**
     * Non-null means a request is pending; OpenGalleryFireCallback clears it when it sends its
     * result.
     */
    public static String OpenGallery_Callback = null;    // 结果回调method.
    /**
     * These 300 px defaults are overwritten by every OpenGallery call.
     */
    public static int outputImageWidth = 300;            // 裁剪后的图片宽.
    public static int outputImageHeight = 300;           // 裁剪后的图片高.

    /**
     * Appended to the external storage root to form ImageCropper.imagePath.
     */
    private static final String TEMP_PHOTO_FILE = "/pandora_temp_0001.jpg"; //Temp File Path.


    public static void RefreshAlbum(String path) //refresh Album.
    {
        // Needs a live Unity activity to reach the application context.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        File file = new File(path);
        if (file != null)
        {
            // From KitKat on, only the single file is scanned; older versions broadcast a
            // media-mounted event for the file's location instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                Log.d("Unity", "ACTION_MEDIA_SCANNER_SCAN_FILE :" + contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///" + file.getAbsolutePath())));
            }
        }
    }


    // 结果会被封装在JSON消息中，然后传递给启动请求的game object。
    public static void OpenGalleryFireCallback(boolean success, boolean canceled, String filePath)
    {
        if (OpenGallery_Callback == null)
        {
            Log.d("Unity", "NativeGallery: ignored invoking Native callback");
            return;
        }

        // Flags are sent as strings, e.g. success=true, canceled=false and path /a.jpg give {
        // "path":"/a.jpg", "succeeded":"true", "cancelled":"false" }.
        String json = "{ \"path\":\"" + filePath
                + "\", \"succeeded\":\"" + (success ? "true" : "false") + "\", \"cancelled\":\"" +(canceled == true ? "true" : "false")
                + "\" }";

        String objectId = OpenGallery_Callback;
        // Cleared before sending, so later cancel or onDestroy paths in the proxy activity see
        // null and do not report a second time.
        OpenGallery_Callback = null;

        Log.d("Unity", "OpenGallery Callback: Invoking callback on object : " + objectId + " with json = " + json);


        //Result, on Unity.
        UnityPlayer.UnitySendMessage(objectId, "CallDelegateFromNative", json);
    }


    //Unity code, open album.
    static public void OpenGallery(String callbackId, int widthPx, int heightPx)
    {
        // Without a target object no result could be delivered, so nothing is started.
        if (callbackId == null || callbackId.isEmpty())
        {
            Log.d("Unity", "OpenGallery Callback: No callback object id given");
            return;
        }

        // Set before the activity starts, because the proxy reads this path for camera input and
        // for the crop result.
        ImageCropper.imagePath = Environment.getExternalStorageDirectory().getPath() + TEMP_PHOTO_FILE;
        outputImageWidth = widthPx;
        outputImageHeight = heightPx;
        OpenGallery_Callback = callbackId;
        Log.d("Unity", "OpenGallery [" + OpenGallery_Callback + "] " + outputImageWidth + "," + outputImageHeight + " file:" + ImageCropper.imagePath);

        //Open "UnityProxyActivity", will start "Album.", more see:"UnityProxyActivity.java"
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

}
