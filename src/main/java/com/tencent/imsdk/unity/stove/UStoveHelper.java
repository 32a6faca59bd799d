/*
 * Passes Unity calls on to the Stove extension SDK and sends each SDK result back to a Unity game
 * object as a text message. Each entry point first installs a new listener from
 * callbackUnityListener, bound to the caller's callbackTag and function name. It then makes the
 * inherited SDK call. The listener sends every result through parseCallback, which posts the
 * message on the UI thread of mCurrentContext. Only initialize assigns that context, so initialize
 * must run before any result can be delivered.
 */
package com.tencent.imsdk.unity.stove;

import android.app.Activity;
import android.content.Context;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.api.IMSDKExtendStove;
import com.tencent.imsdk.extend.stove.api.IMStoveListener;
import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetConfigRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetPushInfoRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchActionRet;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreCheckWithNameRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreHasGrantedRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePrepareLoginRet;
import com.tencent.imsdk.extend.stove.bean.StoveLaunchUIReq;
import com.tencent.imsdk.extend.stove.bean.StovePreGrantedReq;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Unity and the Stove extension. Each entry point builds a listener for its own
 * callbackTag and function and passes it to setStoveListener before calling the SDK. Every step
 * runs inside a catch-all, so a failure before the SDK call is only logged.
 */
public class UStoveHelper extends IMSDKExtendStove {

	/**
	 * Set only by initialize. parseCallback casts it to Activity to reach the UI thread, so a
	 * callback that arrives while it is null fails at that cast's call site.
	 */
	protected static Context mCurrentContext;

	/**
	 * Target object for every UnitySendMessage. It is volatile because it is read inside Runnables
	 * on the UI thread.
	 */
	private static volatile String unityGameObject = "Tencent.iMSDK.IMStove";

	/**
	 * stove 初始化 (unity)
	 **/
	public static boolean initialize(int callbackTag, String funcation) {
		// Assigned before the try, so the returned flag depends only on whether Unity had a
		// current activity.
		mCurrentContext = UnityPlayer.currentActivity;
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 初始化
			initialize((Activity) mCurrentContext);
		} catch (Exception e) {
			IMLogger.e("initialize catch exception =  " + e.getMessage());
		}
		// Returns true even when listener setup or SDK initialization threw, because that
		// exception was only logged.
		return mCurrentContext != null;
	}

	/**
	 * 展示Stove Ui入口 (unity)
	 **/
	public static void unityLaunchUI(int callbackTag, String funcation, int uiType, int noticeParam) {
		IMLogger.d("unityLaunchUI callbackTag = " + callbackTag + " fucncation = " + funcation + " uitype = " + uiType + " noticeParam = " + noticeParam);
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 业务参数内容
			StoveLaunchUIReq req = new StoveLaunchUIReq();
			// 载入UI类型
			req.uiType = uiType;
			// 公告类型
			req.noticeParam = noticeParam;
			// 调用
			launchUI(req);
		} catch (Exception e) {
			IMLogger.e("unityLaunchUI catch exception =  " + e.getMessage());
		}
	}

	/**
	 * 展示Stove Ui入口 (unity)
	 **/
	public static void unityLaunchUI(int callbackTag, String funcation, int uiType, int noticeParam,
			String extraJson) {
		// Matches the other overload except that it also fills req.extraJson; the shorter overload
		// leaves that field at its default.
		IMLogger.d("unityLaunchUI callbackTag = " + callbackTag + " fucncation = " + funcation + " uitype = " + uiType + " noticeParam = " + noticeParam + " extraJson = " + extraJson);
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 业务参数内容
			StoveLaunchUIReq req = new StoveLaunchUIReq();
			// 载入UI类型
			req.uiType = uiType;
			// 公告类型
			req.noticeParam = noticeParam;
			// 额外内容
			req.extraJson = extraJson;
			// 调用
			launchUI(req);
		} catch (Exception e) {
			IMLogger.e("unityLaunchUI catch exception =  " + e.getMessage());
		}
	}

	/**
	 * 权限申请结果本地检查
	 */
	public static void unityPermissionHasGranted(int callbackTag, String funcation, String perName) {
		IMLogger.d("unityPermissionPermissionHasGranted  perName = " + perName);
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// The result returns through onPermissionHasGranted, which sends to the fixed Unity
			// method "OnPermissionHasGrantedCallback" and ignores funcation.
			permissionHasGranted(perName);
		} catch (Exception e) {
			IMLogger.e("unityPermissionHasGranted catch exception =  " + e.getMessage());
		}
	}

	/*********
	 * 查询权限申请时其他权限申请状态, 结果通过回调返回
	 *
	 * @param perName :
	 *            权限名
	 */
	public static void unityPermissionCheckWithName(int callbackTag, String funcation, String perName) {
		IMLogger.d("unityPermissionCheckWithName  perName = " + perName);
		// The permission name travels in req.extraJson. The reply goes through
		// onPermissionCheckWithName, which also uses a fixed Unity method name.
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 业务参数内容
			StovePreGrantedReq req = new StovePreGrantedReq();
			// 传入附加内容
			req.extraJson = perName;
			// 调用
			permissionCheckWithName(req);
		} catch (Exception e) {
			IMLogger.e("unityPermissionCheckWithName exception = " + e.getMessage());
		}
	}

	/**
	 * 展示社交分享面板
	 *
	 * @param media :
	 *            社交分享媒体信息的json
	 */
	public static void unityShareToCommunity(int callbackTag, String funcation, String media, String extension) {
		IMLogger.d("unityLaunchUI callbackTag = " + callbackTag + " fucncation = " + funcation + " media = " + media + " extraJson = " + extension);
		// The share request reuses StoveLaunchUIReq. It carries the media JSON in mediaJson and
		// the extension in extraJson.
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 业务参数内容
			StoveLaunchUIReq req = new StoveLaunchUIReq();
			// 传入媒体信息
			req.mediaJson = media;
			// 额外内容
			req.extraJson = extension;
			// 调用
			shareToCommunity(req);
		} catch (Exception e) {
			IMLogger.e("unityLaunchUI catch exception =  " + e.getMessage());
		}
	}

	/**
	 * 推送设置 (unity)
	 **/
	public static void unitySetPushInfo(int callbackTag, String funcation, boolean isActive) {
		IMLogger.d("in unitySetPushInfo with catch ... ");
		// The listener is replaced before setPushInfo, so whichever result handler fires reports
		// this call's tag.
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 设置推送
			setPushInfo(isActive);

		} catch (Exception e) {
			IMLogger.e("unitySetPushInfo catch exception =  " + e.getMessage());
		}
	}

	/**
	 * 获取推送 (unity)
	 **/
	public static void unityGetPushInfo(int callbackTag, String funcation) {
		IMLogger.d("in unityGetPushInfo with catch ... ");
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// 获取推送
			getPushInfo();
		} catch (Exception e) {
			IMLogger.e("unityGetPushInfo catch exception = " + e.getMessage());
		}
	}

	/**
	 * 获取配置 (unity)
	 **/
	public static void unityGetConfig(int callbackTag, String funcation) {
		IMLogger.d("in unityGetConfig with catch ... ");
		// Both onInitCallback and onConfigCallback log under "OnConfigCallback", so the log name
		// does not show which one delivered the config.
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			getConfig();
		} catch (Exception e) {
			IMLogger.e("unityGetConfig catch exception =  " + e.getMessage());
		}
	}

	/**
	 * 开启准备登陆 (unity)
	 **/
	public static void unityPrepareLogin(int callbackTag, String funcation) {
		IMLogger.d("in unityPrepareLogin with catch ... ");
		try {
			// 注册回调
			// 设置回调监听
			setStoveListener(callbackUnityListener(callbackTag, funcation));
			// StoveLogin
			prepareLogin();
		} catch (Exception e) {
			IMLogger.e("unityPrepareLogin catch exception =  " + e.getMessage());
		}
	}

	/**************************** 通用回调 ***********************************/
	/**
	 * 生成回调类 回调给Unity
	 **/
	public static IMStoveListener callbackUnityListener(final int callbackTag, final String function) {
		// Each listener captures one tag and one function name. Seven handlers forward to that
		// function, but the launch-action and both permission handlers send to fixed method names.
		// Unity must therefore define those three methods on the target object.
		return new IMStoveListener() {

			@Override
			public void onInitCallback(IMStoveGetConfigRet result) {
				parseCallback("OnConfigCallback", result, function, callbackTag);
			}

			@Override
			public void onIMResultCallback(IMResult result) {
				parseCallback("OnIMResultCallback", result, function, callbackTag);
			}

			@Override
			public void onLaunchUICallback(IMStoveLaunchUIRet result) {
				parseCallback("OnLaunchUICallback", result, function, callbackTag);
			}

			@Override
			public void onGetPushInfoCallback(IMStoveGetPushInfoRet result) {
				parseCallback("OnGetPushInfoCallback", result, function, callbackTag);
			}

			@Override
			public void onSetPushInfoCallback(IMResult result) {
				parseCallback("OnSetPushInfoCallback", result, function, callbackTag);
			}

			@Override
			public void onConfigCallback(IMStoveGetConfigRet result) {
				parseCallback("OnConfigCallback", result, function, callbackTag);
			}

			@Override
			public void onPrepareLoginCallback(IMStovePrepareLoginRet result) {
				parseCallback("OnPrepareLoginCallback", result, function, callbackTag);

			}

			@Override
			public void onLaunchActionCallback(IMStoveLaunchActionRet result) {
				// The fixed name "OnLaunchActionCallback" is used here, so a launch action reaches
				// Unity under that method no matter which call installed the listener.
				parseCallback("OnLaunchActionCallback", result, "OnLaunchActionCallback", callbackTag);

			}

			@Override
			public void onPermissionHasGranted(IMStovePreHasGrantedRet result) {
				parseCallback("OnPermissionHasGrantedCallback", result, "OnPermissionHasGrantedCallback", callbackTag);

			}

			@Override
			public void onPermissionCheckWithName(IMStovePreCheckWithNameRet result) {
				parseCallback("OnPermissionCheckWithNameCallback", result, "OnPermissionCheckWithNameCallback", callbackTag);
			}

		};
	}

	/**
	 * Sends "tag|json" to Unity, built from callbackTag and result.toUnityString(). For example,
	 * tag 7 with JSON {"retCode":0} becomes "7|{"retCode":0}". The send runs on the UI thread.
	 */
	public static void parseCallback(final String callbackName, final IMResult result,
			final String unityFunction, final int callbackTag) {
		IMLogger.d("unitySendMsg callbackName = " + callbackName + " result = " + result + " unityFunction = " + unityFunction + " callbackTAG = " + callbackTag);
		// check result
		if (result == null) {
			// A null result is dropped with no message, so the Unity side waiting on this tag gets
			// no reply.
			return;
		}

		((Activity) mCurrentContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					IMLogger.d("in " + callbackName + " : " + result.retCode + " unityFunction:" + unityFunction);
					IMLogger.d("send unity message : " + result.toUnityString());
					// toUnityString is called again here, after the log line, so a serialization
					// failure can surface at either call. Both calls are inside the same try.
					UnityPlayer.UnitySendMessage(unityGameObject, unityFunction,
							callbackTag + "|" + result.toUnityString());

				} catch (JSONException e) {
					// Serialization failed, so Unity still gets a reply in the same shape. Both
					// imsdkRetCode and retCode are INVALID_ARGUMENT, and retMsg is that code's
					// error string plus a suffix. JSONObject.quote keeps the message a valid JSON
					// string.
					IMLogger.d("in " + callbackName + " and catch JSONException " + e.getMessage());
					IMLogger.d("in " + callbackName + " and catch JSONException " + e.getMessage());
					UnityPlayer.UnitySendMessage(unityGameObject, unityFunction,
							callbackTag + "|" + "{\"imsdkRetCode\": " + IMRetCode.INVALID_ARGUMENT
									+ ", \"imsdkRetMsg\": \"encode to json string error\", "
									+ "\"thirdRetCode\": -1, \"thirdRetMsg\": \"\""
									+ ", \"retCode\": " + IMRetCode.INVALID_ARGUMENT
									+ ", \"retExtraJson\": \"{}\", "
									+ "\"retMsg\": "
									+ JSONObject.quote(IMErrorDef.getErrorString(IMRetCode.INVALID_ARGUMENT)
									+ ":encode to json string error") + "}");
				} catch (Exception e) {
					// Same fallback shape, but retMsg is built from the exception message. If that
					// message is null, string concatenation produces "null:encode to json string
					// error".
					IMLogger.d("in " + callbackName + " and catch Exception " + e.getMessage());
					UnityPlayer.UnitySendMessage(unityGameObject, unityFunction,
							callbackTag + "|" + "{\"imsdkRetCode\": " + IMRetCode.INVALID_ARGUMENT
									+ ", \"imsdkRetMsg\": \"encode to json string error\", "
									+ "\"thirdRetCode\": -1, \"thirdRetMsg\": \"\""
									+ ", \"retCode\": " + IMRetCode.INVALID_ARGUMENT
									+ ", \"retExtraJson\": \"{}\", "
									+ "\"retMsg\": " + JSONObject.quote(e.getMessage() + ":encode to json string error") + "}");
				}

			}

		});

	}

}
