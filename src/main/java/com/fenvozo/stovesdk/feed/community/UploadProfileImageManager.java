/*
 * Uploads an image file to the community service and reports the result through StoveNotifier. The
 * file's path comes from a JSON parameter string. The constructor parses requestId, ui_num and
 * path into fields, and nothing is sent until excuteUpload runs. excuteUpload checks the network
 * and the file, shows a dialog that cannot be cancelled, and then either refreshes the online
 * access token or issues a new one. The ResFromNet callbacks continue the chain: a token success
 * starts createCharacterImage, a failed refresh falls back to issuing a token, and the upload
 * result closes the dialog and sends either success or an error code.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.ContextModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;

import org.json.JSONObject;

public class UploadProfileImageManager implements ResFromNet{
  private static final String TAG = "UploadProfileImageManager";

  private Context      mContext;
  private CommunityNetwork mCommunityNetwork;

  private String mRequestId;
  private int    mUiId;
  private String mPath;
  private File   mFile;

  private ProgressBarDialog mProgressBarDialog;

  //--------------------------------------------------------------------------------------------//
  // Public methods.
  //--------------------------------------------------------------------------------------------//

  public UploadProfileImageManager(Context context, String params) {
    mContext = context;

    extractData(params);

    mCommunityNetwork = new CommunityNetwork(mContext, this);
  }

  /**
   * When validation fails, no dialog is shown and no request is sent; hasMandatoryData has already
   * notified the UI.
   */
  public void excuteUpload() {

    if (hasMandatoryData()) {
      mProgressBarDialog = new ProgressBarDialog(mContext);
      mProgressBarDialog.show();

      // getOnlineRefreshToken returns null if the stored token belongs to a different member, so a
      // member switch leads to a fresh token being issued.
      String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);

      // Check Online Refresh Token exist.
      if (QosFeedUtils.isNotEmptyOrNullString(refreshToken)) {
        mCommunityNetwork.refreshOnlineAccessToken();
      }
      else {
        mCommunityNetwork.issueOnlineAccessToken();
      }
    }
  }

  //--------------------------------------------------------------------------------------------//
  // Validate for params.
  //--------------------------------------------------------------------------------------------//

  public boolean hasMandatoryData() {
    // The checks run in order, and the first failure notifies the UI and returns false. As a side
    // effect, this method sets mFile, which requestUploadProfileImage later sends.
    boolean validate = false;

    // Check network available.
    if (StoveUtils.isAvailableNetwork(mContext) == false) {
      StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", mUiId));
    }
    else {
      mFile = QosFeedUtils.getFile(mPath);
      if (mFile == null) {
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, "The file connot be found.", mUiId));
      }
      else if (QosFeedUtils.isExceedFile(1024 * 1024 * 10, mFile)) {
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, -1, "media size exceed.", mUiId));
      }
      else {
        validate = true;
      }
    }

    return validate;
  }

  //--------------------------------------------------------------------------------------------//
  // Extractor.
  //--------------------------------------------------------------------------------------------//

  private void extractData(String params) {
    if (QosFeedUtils.isNotEmptyOrNullString(params)) {
      StoveLogger.d(TAG, "params: " + params);
      try {
        JSONObject json = new JSONObject(params);
        if (json.has("requestId")) {
          mRequestId = json.getString("requestId");
        }

        if (json.has("ui_num")) {
          mUiId = json.getInt("ui_num");
        }

        if (json.has("path")) {
          mPath = json.getString("path");
        }

      }
      catch (Exception e) {
        StoveLogger.e(TAG, "extractData Exception : " + e.toString());
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, "Invalid Param", mUiId));
      }
    }
    else {
      StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, "Invalid Param", mUiId));
    }
  }

  /**
   * Relies on mFile having been set by hasMandatoryData during excuteUpload.
   */
  private void requestUploadProfileImage(){
    mCommunityNetwork.createCharacterImage(mFile);
  }

  @Override
  public void onResponse(int reqID, Object response) {
    StoveLogger.d(TAG, "onResponse : " + reqID);
    // Access token requests (1, 2) succeeded: continue with the upload.
    if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
      requestUploadProfileImage();
    }
    else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
      requestUploadProfileImage();
    }
    else if (reqID == CommunityNetwork.CREATE_CHARACTER_IMAGE) {
      // The dialog is dismissed before parsing, so it closes whether the upload result turns out
      // to be success or error.
      if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
        mProgressBarDialog.dismiss();
      }

      try {
        // Success is recognised only by a "context" key in the body. Any other body is handed on
        // as a JSONObject, so its return_code and return_message can be reported.
        JSONObject jsonResponse = new JSONObject(response.toString());

        if (jsonResponse.has("context")) {
          JSONObject jsonContext = jsonResponse.getJSONObject("context");

          StoveLogger.e(TAG, "onResponse returnMessage : " + jsonContext.toString());

          StoveNotifier.notifyContextInfo(new ContextModel(mRequestId, 0, "Success", mUiId, jsonContext.toString()));
        }
        else {
          receivedOnErrorResponse(jsonResponse);
        }

      } catch (Exception e) {
        // A body that cannot be parsed is reported as 39001 "Network Error".
        StoveLogger.e(TAG, "onResponse Exception error : " + e.toString());
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", mUiId));
      }
    }
  }

  @Override
  public void onErrorResponse(int reqID, Object error) {
    StoveLogger.d(TAG, "onErrorResponse : " + reqID);
    // A failed refresh keeps the dialog open, because the flow continues by issuing a new token.
    if (reqID != CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ && mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
      mProgressBarDialog.dismiss();
    }

    // A failed issue ends the flow; there is no further fallback.
    if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
      receivedOnErrorResponse(error);
    }
    else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
      // Refresh failed: fall back to issuing a new token.
      mCommunityNetwork.issueOnlineAccessToken();
    }
    else if (reqID == CommunityNetwork.CREATE_CHARACTER_IMAGE) {
      receivedOnErrorResponse(error);
    }
  }

  @Override
  public void onCommonError(int reqID, Object error) {
    // Reports 39001 "Network Error" whatever the request id, after closing the dialog.
    StoveLogger.d(TAG, "onCommonError : " + reqID);
    if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
      mProgressBarDialog.dismiss();
    }
    int errorCode = 39001;
    String errorMsg = "Network Error";

    // Notify UI
    StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, errorCode, errorMsg, mUiId));
  }


  /**
   * Starts from 39001 "Network Error" and overrides it only for a JSONObject error. For
   * {"return_code":"515","return_message":"x"} it reports 515 and "x". If return_message is
   * missing, the parsed code is kept but the default message stays. If return_code is not numeric,
   * parseInt throws first and both defaults are kept.
   */
  private void receivedOnErrorResponse(Object error) {
    int errorCode = 39001;
    String errorMsg = "Network Error";

    try {
      if (error instanceof JSONObject) {
        JSONObject errorJSONObject = (JSONObject)error;
        errorCode = Integer.parseInt(errorJSONObject.getString("return_code"));
        errorMsg = errorJSONObject.getString("return_message");
      }
    }
    catch (Exception e) {
      StoveLogger.e(TAG, "Exception error : " + e.toString());
    }

    StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, errorCode, errorMsg, mUiId));
  }
  
}
