/*
 * Static helpers for an Android SDK: network checks, device and locale data, Volley request
 * factories that attach auth and locale headers, and account alert dialogs. getDeviceInfo and
 * getBundleDeviceInfo gather the Android ID, carrier codes, a root flag and locale into a model or
 * Bundle. The root check runs once and is cached in a static field for the process. requestGdsInfo
 * fetches GDS data and hands it to StoveShare, and each request built by newStoveRequest reads it
 * back into a GDS-Info header when it is sent. The dormant-account and unregister dialogs queue
 * their server calls on RequestManager's queue and report results through listener interfaces.
 */
package com.fenvozo.stovesdkcore.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.DeviceInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.UnregisterCancelEntity;
import com.fenvozo.stovesdkcore.models.WakeupEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Utility Methods
 */
public class StoveUtils {

	/**
	 * Log tag passed to every StoveLogger call in this class.
	 */
	public static final String TAG = StoveUtils.class.getSimpleName();

	/**
	 * Paths probed by getDeviceRooting; the device counts as rooted when any one of them exists as
	 * a regular file.
	 */
	public static final String ROOTING_PATH_1 = "/system/bin/su";
	public static final String ROOTING_PATH_2 = "/system/xbin/su";
	public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

	/**
	 * Cached root flag, "Y" or "N"; null until the first getDeviceRooting call, after which the
	 * file probes are not repeated while the process lives.
	 */
	private static String m_IsRooting = null;

	/**
	 * Gives true only when an active network is both available and connected; a missing manager or
	 * network info leaves type at -1 and gives false. Same test as getAcitiveNetworkInfo, reduced
	 * to a boolean.
	 */
	public static boolean isAvailableNetwork(Context context) {
		int type = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo != null) {
				if (networkInfo.isAvailable() && networkInfo.isConnected()) {
					type = networkInfo.getType();
				}
			}
		}
		return type != -1;
	}

	/**
	 * Reads versionName of this app's own package; returns null when the package manager throws
	 * NameNotFoundException.
	 */
	public static String getAppVersion(Context context) {
		PackageManager pkgManager = context.getPackageManager();
		String versionName;
		try {
			versionName = pkgManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = null;
		}
		return versionName;
	}

	/**
	 * Null, "" and whitespace-only strings such as "  " count as null, while "a " does not.
	 */
	public static boolean isNull(String checkString) {
		boolean isNull = true;

		if (checkString != null) {
			if (checkString.trim().length() > 0) {
				isNull = false;
			}
		}

		return isNull;
	}

	/**
	 * Blocking download and decode, so it must run off the main thread. Returns null on any
	 * failure: a malformed URL, a connect or read taking more than 5 seconds, or data
	 * BitmapFactory cannot decode.
	 */
	public static Bitmap urlToBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		try {
			URL imageURL = new URL(url);
			conn = (HttpURLConnection) imageURL.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			bis = new BufferedInputStream(conn.getInputStream(), 1024);
			bitmap = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Language and country here come from the context's configuration locale via getCurrentLocale,
	 * whereas getBundleDeviceInfo uses Locale.getDefault(); the two can differ when the app's
	 * configuration locale is changed.
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		Locale systemLocale = getCurrentLocale(context);

		DeviceInfo deviceInfo = new DeviceInfo();

		// The same transaction id from StoveLogger is sent with the device data.
		deviceInfo.setTransaction_id(StoveLogger.getTranID());

		deviceInfo.setDevice_id(getDeviceId(context));
		deviceInfo.setDevice_name(Build.MODEL.trim());
		deviceInfo.setLanguage(systemLocale.getLanguage());
		deviceInfo.setMnc(getMobileNetworkCode(context));
		deviceInfo.setMcc(getMobileCountryCode(context));
		deviceInfo.setOs_name("android");
		deviceInfo.setOs_version(Build.VERSION.RELEASE);
		// Uses the cached root flag, so only the first call in the process touches the file
		// system.
		deviceInfo.setRooting(getDeviceRooting());
		deviceInfo.setCountry(systemLocale.getCountry());
		// The advertising id is taken from StoveShare; getAdvertisingId in this class is not
		// called here.
		deviceInfo.setAdid(StoveShare.getAdvertisingId(context));

		return deviceInfo;
	}

	/**
	 * Bundle form of the device data, keyed by the same snake_case names, with an extra
	 * phone_number key that is always the empty string.
	 */
	public static Bundle getBundleDeviceInfo(Context context) {
		Bundle deviceInfo = new Bundle();

		deviceInfo.putString("transaction_id", StoveLogger.getTranID());

		deviceInfo.putString("device_id", getDeviceId(context));
		deviceInfo.putString("device_name", Build.MODEL.trim());
		deviceInfo.putString("mnc", getMobileNetworkCode(context));
		deviceInfo.putString("mcc", getMobileCountryCode(context));
		deviceInfo.putString("os_name", "android");
		deviceInfo.putString("os_version", Build.VERSION.RELEASE);
		deviceInfo.putString("rooting", getDeviceRooting());
		deviceInfo.putString("language", Locale.getDefault().getLanguage());
		deviceInfo.putString("country", Locale.getDefault().getCountry());
		deviceInfo.putString("adid", StoveShare.getAdvertisingId(context));
		deviceInfo.putString("phone_number", "");

		return deviceInfo;
	}

	/**
	 * getNetworkOperator returns the MCC followed by the MNC, so "45005" gives MNC "05"; an empty
	 * operator string gives "".
	 */
	private static String getMobileNetworkCode(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();

		String mnc = "";
		if (!isNull(networkOperator)) {
			mnc = networkOperator.substring(3);
		}
		return mnc;
	}

	/**
	 * Takes the first three characters of the operator string, e.g. "45005" gives "450"; an empty
	 * operator string gives "".
	 */
	public static String getMobileCountryCode(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();

		String mcc = "";
		if (!isNull(networkOperator)) {
			mcc = networkOperator.substring(0, 3);
		}
		return mcc;
	}

	/**
	 * The ANDROID_ID value is written to the info log on every call.
	 */
	private static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StoveLogger.i(TAG, "getAndroidID : " + androidId);
		return androidId;
	}

	/**
	 * On the first call it probes the four paths and stores "Y" or "N"; later calls return the
	 * stored value without touching the file system.
	 */
	private static String getDeviceRooting() {
		String[] RootFilesPath = new String[] { ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4 };

		if (isNull(m_IsRooting)) {
			if (checkRootingFiles(createFiles(RootFilesPath))) {
				m_IsRooting = "Y";
			} else {
				m_IsRooting = "N";
			}
		}
		return m_IsRooting;
	}

	/**
	 * string to file
	 */
	private static File[] createFiles(String[] sfiles) {
		// Builds one File per path, in input order; nothing is checked on disk here.
		File[] rootingFiles = new File[sfiles.length];
		for (int i = 0; i < sfiles.length; i++) {
			rootingFiles[i] = new File(sfiles[i]);
		}
		return rootingFiles;
	}

	/**
	 * rooting check by files
	 */
	private static boolean checkRootingFiles(File... file) {
		// Returns true at the first entry that is non-null, exists and is a regular file, so a
		// directory at a listed path does not count; an empty array gives false.
		boolean result = false;
		for (File f : file) {
			if (f != null && f.exists() && f.isFile()) {
				result = true;
				break;
			} else {
				result = false;
			}
		}
		return result;
	}

	public static String getNation() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Currency code for the default locale, e.g. a locale with country KR gives "KRW". When
	 * Currency.getInstance rejects the locale with IllegalArgumentException, the bare country code
	 * is returned instead, which can be "".
	 */
	public static String getCurrency() {
		Locale locale = Locale.getDefault();
		String country;
		try {
			Currency currency = Currency.getInstance(locale);
			country = currency.getCurrencyCode();
		} catch (IllegalArgumentException e) {
			country = locale.getCountry();
		}
		return country;
	}

	/**
	 * Orientation 0 maps to "vert"; 1 and every other value map to "hori".
	 */
	public static String getOrientation() {
		return OnlineSetting.getInstance().getScreenOrientation() == 1 ? "hori" : (OnlineSetting.getInstance().getScreenOrientation() == 0 ? "vert" : "hori");
	}

	/**
	 * Does nothing when either argument is null; the view's window token identifies the window
	 * whose keyboard is hidden.
	 */
	public static void hideKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Uses the platform EMAIL_ADDRESS pattern, and the whole string must match, not just a part of
	 * it.
	 */
	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Returns the ConnectivityManager type constant of the active, connected network, or -1 when
	 * none.
	 */
	public static int getAcitiveNetworkInfo(Context context) {
		int type = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo != null) {
				if (networkInfo.isAvailable() && networkInfo.isConnected()) {
					type = networkInfo.getType();
				}
			}
		}
		return type;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; startActivity throws
	 * ActivityNotFoundException when no app handles the URI.
	 */
	public static void openNewWebPage(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String getAppLabel(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/**
	 * Example: "a=1&b=2&c" with "&" and "=" gives {a=1, b=2}; "c" is dropped because it doesn't
	 * split into exactly two parts. Both separators are regexes for String.split, so "|" or "."
	 * must be escaped, and a later duplicate key overwrites the earlier value.
	 */
	public static HashMap<String, String> stringToMap(String text, String splitStr1, String splitStr2) {
		HashMap<String, String> map = new HashMap<String, String>();

		String[] temp = text.split(splitStr1);
		for (String splitedStr : temp) {
			String[] keyValue = splitedStr.split(splitStr2);

			if (keyValue.length == 2) {
				map.put(keyValue[0], keyValue[1]);
			}
		}

		return map;
	}

	/**
	 * A null drawable gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable == null) {
			bitmap = null;
		} else {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				return bitmapDrawable.getBitmap();
			}

			// The bitmap takes the drawable's intrinsic size, at least 1 by 1. A BitmapDrawable
			// returns its own bitmap without drawing.
			bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	/**
	 * Strips listeners, drawable callbacks and the tag from one view, not its children, so the
	 * view holds fewer references once discarded. Each step has its own try so a failure in one
	 * step does not skip the rest.
	 */
	public static void unbindViewReferences(View view) {
		try {
			view.setOnClickListener(null);
		} catch (Exception e) {
		}

		try {
			view.setOnCreateContextMenuListener(null);
		} catch (Exception e) {
		}

		try {
			view.setOnFocusChangeListener(null);
		} catch (Exception e) {
		}

		try {
			view.setOnKeyListener(null);
		} catch (Exception e) {
		}

		try {
			view.setOnLongClickListener(null);
		} catch (Exception e) {
		}

		try {
			view.setOnClickListener(null);
		} catch (Exception e) {
		}

		try {
			view.setTouchDelegate(null);
		} catch (Exception e) {
		}

		// Clearing the background's callback removes the drawable's link back to this view.
		Drawable d = view.getBackground();
		if (d != null) {
			try {
				d.setCallback(null);
			} catch (Exception e) {
			}
		}

		// ImageView also loses its image drawable and that drawable's callback; a WebView only has
		// its drawing cache destroyed.
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			d = imageView.getDrawable();
			if (d != null)
				d.setCallback(null);

			imageView.setImageDrawable(null);
		} else if (view instanceof WebView) {
			WebView webview = (WebView) view;
			webview.destroyDrawingCache();
		}

		try {
			// setBackground exists from API 16 (JELLY_BEAN); older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(null);
			} else {
				view.setBackgroundDrawable(null);
			}
		} catch (Exception e) {
		}

		try {
			view.setAnimation(null);
		} catch (Exception e) {
		}
		try {
			view.setContentDescription(null);
		} catch (Exception e) {
		}
		try {
			view.setTag(null);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * Blocking Play Services call that throws IllegalStateException on the main thread, so run it
	 * on a worker thread. Any of the four caught exceptions gives "".
	 */
	public static String getAdvertisingId(Context context) {
		AdvertisingIdClient.Info adInfo;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return "";
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			return "";
		}
		return adInfo.getId();
	}

	/**
	 * POST with no explicit token, so the Authorization header falls back to Stove.getAccessToken
	 * at send time.
	 */
	public static JsonObjectRequest newStoveRequest(final Context context, String url, Object entity, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		return newStoveRequest(context, "", Request.Method.POST, url, entity, listener, errorListener);
	}

	public static JsonObjectRequest newStoveRequest(final Context context, int method, String url, Object entity, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		return newStoveRequest(context, "", method, url, entity, listener, errorListener);
	}

	/**
	 * Converts the entity to the JSON body: a JSONObject is used as is, a Bundle goes through
	 * JSONUtil, any other object is serialized by Gson and reparsed, and null becomes an empty
	 * object. If the conversion throws, null is returned with no log and no listener call.
	 */
	public static JsonObjectRequest newStoveRequest(final Context context, final String accessToken, int method, String url, Object entity, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JsonObjectRequest request = null;

		final JSONObject params;

		try {
			if (entity instanceof JSONObject) {
				params = (JSONObject) entity;
			} else if (entity instanceof Bundle) {
				params = JSONUtil.getBundleToJson((Bundle) entity);
			} else if (entity != null) {
				params = new JSONObject(StoveGson.gson.toJson(entity));
			} else {
				params = new JSONObject();
			}
		} catch (Exception e1) {
			return request;
		}

		// The full request body is written to the debug log.
		StoveLogger.d(TAG, String.format("Request URL : %s\nParams : %s", url, params.toString()));

		request = new JsonObjectRequest(method, url, params, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				if (TextUtils.isEmpty(accessToken)) {
					String accToken = Stove.getAccessToken(context);
					if (!TextUtils.isEmpty(accToken)) {
						headers.put("Authorization", accToken);
					}
				} else {
					headers.put("Authorization", accessToken);
				}

				// This variant uses Locale.getDefault(); the String variant uses the context's
				// configuration locale.
				Locale locale = Locale.getDefault();

				try {
					// e.g. language "ko" with country "KR" gives "ko-KR"; a locale without a
					// country gives "ko-".
					headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
					headers.put("OS-Type", "A");
					headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
					headers.put("SDK-Version", "1.8.2.3");

					// GDS-Info is added only when StoveShare returns non-empty data;
					// requestGdsInfo is the method here that stores it.
					String gdsInfo = StoveShare.getGdsInfo(context);
					if (!TextUtils.isEmpty(gdsInfo)) {
						headers.put("GDS-Info", gdsInfo);
					}
						
				} catch (Exception e) {
					StoveLogger.e(TAG, "Error append headers", e);
				}

				return headers;
			}

			@Override
			protected void deliverResponse(JSONObject response) {
				if (response != null) {
					StoveLogger.d(TAG, "Response : " + response.toString());
				} else {
					StoveLogger.e(TAG, "Response is Null...");
				}
				super.deliverResponse(response);
			}

			@Override
			protected VolleyError parseNetworkError(VolleyError volleyError) {
				StoveLogger.e(TAG, "Network Error", volleyError);
				return super.parseNetworkError(volleyError);
			}
			
		};
		// 10 second timeout, zero retries and backoff 1.0, so each request is attempted exactly
		// once.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));

		return request;
	}

	/**
	 * Defaults to GET with no explicit token.
	 */
	public static StringRequest newStoveRequest(final Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		return newStoveRequest(context, Request.Method.GET, url, listener, errorListener);
	}

	public static StringRequest newStoveRequest(final Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		return newStoveRequest(context, "", method, url, listener, errorListener);
	}

	/**
	 * Same header rules as the JSON variant, except Accept-Language is built from
	 * getCurrentLocale(context).
	 */
	public static StringRequest newStoveRequest(final Context context, final String accessToken, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest request = null;
		StoveLogger.d(TAG, String.format("Request URL : %s", url));

		request = new StringRequest(method, url, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				if (TextUtils.isEmpty(accessToken)) {
					String accToken = Stove.getAccessToken(context);
					if (!TextUtils.isEmpty(accToken)) {
						headers.put("Authorization", accToken);
					}
				} else {
					headers.put("Authorization", accessToken);
				}

				Locale locale = getCurrentLocale(context);

				try {
					headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
					headers.put("OS-Type", "A");
					headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
					headers.put("SDK-Version", "1.8.2.3");

					String gdsInfo = StoveShare.getGdsInfo(context);
					if (!TextUtils.isEmpty(gdsInfo)) {
						headers.put("GDS-Info", gdsInfo);
					}
				} 
				catch (Exception e) {
					StoveLogger.e(TAG, "Error append headers", e);
				}

				return headers;
			}

			@Override
			protected void deliverResponse(String response) {
				if (response != null) {
					StoveLogger.d(TAG, "Response : " + response);
				} else {
					StoveLogger.e(TAG, "Response is Null...");
				}
				super.deliverResponse(response);
			}

			@Override
			protected VolleyError parseNetworkError(VolleyError volleyError) {
				StoveLogger.e(TAG, "Network Error", volleyError);
				return super.parseNetworkError(volleyError);
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));

		return request;
	}

	/**
	 * Only an Activity can host the dialog; any other context, such as the application, gets a
	 * short toast with the message only, and the title is dropped.
	 */
	public static void showAlert(Context context, String title, String message) {
		if (context instanceof Activity) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}

			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void printMemory(Context context, String prefix) {
		StringBuilder sb = new StringBuilder();

		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);

			if (!TextUtils.isEmpty(prefix)) {
				sb.append(prefix);
			}

			sb.append("Total MEM : ").append(mi.totalMem).append(", Avail MEM : ").append(mi.availMem).append(", Low MEM : ").append(mi.lowMemory).append(", Free MEM : ").append(Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("----- MEMORY -----", sb.toString());
	}

	/**
	 * Does nothing unless CONFIG_INFO holds GDS_URL. For language "zh" with country "TW" the query
	 * is "?policy_grp=mobilesdk&client_lang=zh-TW&device_nation=TW"; other languages send only the
	 * code, e.g. "client_lang=en".
	 */
	public static void requestGdsInfo(final Context context) {
		Map<String, String> configInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
		if (configInfo.containsKey("GDS_URL")) {
			final String lang = StoveUtils.getLanguage();
			final String country = StoveUtils.getNation();

			StringBuilder sbUrl = new StringBuilder(configInfo.get("GDS_URL"));

			sbUrl.append("?").append("policy_grp=mobilesdk");
			if ("zh".equalsIgnoreCase(lang)) {
				sbUrl.append("&client_lang=").append(lang).append("-").append(country);
			} else {
				sbUrl.append("&client_lang=").append(lang);
			}
			sbUrl.append("&device_nation=").append(country);

			// A plain Volley request, not newStoveRequest, so it carries only Content-Type, with
			// no Authorization or locale headers and Volley's default retry policy.
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, sbUrl.toString(), new JSONObject(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						int resCode = response.optInt("res_code");
						// optInt yields 0 when res_code is absent, so a response without that key
						// also stores res_data.
						if (resCode == 0) {
							JSONObject resData = response.optJSONObject("res_data");
							StoveShare.setGdsInfo(context, resData);
						}
					} catch (Exception e) {
						StoveLogger.e(TAG, "GDS Error Response Parsing", e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					StoveLogger.e(TAG, "GDS Error Response", volleyError);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					return headers;
				}
			};

			// Uses the shared request queue from RequestManager.
			RequestManager.getInstance(context).addToRequestQueue(request);
		}
		
	}

	/**
	 * On API 24 and later the first entry of the configuration's locale list is used; older
	 * versions read the single locale field.
	 */
	public static Locale getCurrentLocale(Context context) {
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = context.getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = context.getResources().getConfiguration().locale;
		}

		return locale;
	}

	/**
	 * Dialog fragment around unregistAccountDialog. Its parameters live only in fields set by
	 * setParams and are not written to saved instance state.
	 */
	public static class UnregisterCancleFragmentAlert extends DialogFragment {
		private String mRequestId;
		private String mWithdrawalDt;
		private OnUnregistAccountListener mListener;
		private String mAccessToken;
		private long mMemberNo;

		public void setParams(String requestId, long memberNo, String accessToken, String withdrawalDt, OnUnregistAccountListener listener) {
			mRequestId = requestId;
			mWithdrawalDt = withdrawalDt;
			mListener = listener;
			mAccessToken = accessToken;
			mMemberNo = memberNo;
		}
		/**
		 * Non-cancelable, so back presses and outside touches don't dismiss it; only the buttons
		 * do.
		 */
		public static UnregisterCancleFragmentAlert newInstance(String requestId, long memberNo, String accessToken, String withdrawalDt, OnUnregistAccountListener listener) {
			UnregisterCancleFragmentAlert dialog = new UnregisterCancleFragmentAlert();
			dialog.setParams(requestId, memberNo, accessToken, withdrawalDt, listener);
			dialog.setCancelable(false);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return unregistAccountDialog(getActivity(), mMemberNo, mAccessToken, mRequestId, mWithdrawalDt, mListener);
		}

	}

	/**
	 * onUnregistManualLogin is called from the dialog's negative button, and onUnregistCancel
	 * carries the result of the cancel request sent from the positive button.
	 */
	public static interface OnUnregistAccountListener {
		public void onUnregistManualLogin();
		public void onUnregistCancel(boolean isSuccess);
		public void onUnregistCancelByUser();
	}

	/**
	 * The withdrawal date is parsed as yyyy.MM.dd. The placeholder resource string is both
	 * searched for in the template and used as the output date pattern, so the placeholder text is
	 * replaced by the date in that pattern. Any failure leaves an empty title, and a blank
	 * withdrawalDt sets no title.
	 */
	private static Dialog unregistAccountDialog(final Activity activity, final long memberNo, final String accessToken, final String requestId, final String withdrawalDt, final OnUnregistAccountListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);

		if (!TextUtils.isEmpty(withdrawalDt)) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
				String dateFormat = activity.getString(S.getStringId(activity, "login_alert_notice_unregisterdelay"));
				String date = activity.getString(S.getStringId(activity, "login_alert_notice_unregisterdelay_date"));
				builder.setTitle(dateFormat.replace(date, (new SimpleDateFormat(date)).format(format.parse(withdrawalDt))));
			} catch (Exception e) {
				e.printStackTrace();
				builder.setTitle("");
			}
		}

		builder.setMessage(S.getStringId(activity, "login_alert_notice_unregister"));
		// The negative button does no network work; it only hands control back through
		// onUnregistManualLogin.
		builder.setNegativeButton(S.getStringId(activity, "login_alert_notice_unregister_button_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onUnregistManualLogin();
				}
			}
		});

		builder.setPositiveButton(S.getStringId(activity, "login_alert_notice_unregister_button_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress bar shown here is removed in both the success and error callbacks.
				StoveProgress.createProgressBar(activity, false);
				UnregisterCancelEntity entity = new UnregisterCancelEntity(memberNo);
				String url = StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;
				JsonObjectRequest request = newStoveRequest(activity, accessToken, Request.Method.POST, url, entity, new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						StoveProgress.destroyProgressBar();
						if (listener != null) {
							// Success means return_code 0; optInt also returns 0 when the key is
							// missing.
							listener.onUnregistCancel(response.optInt("return_code") == 0);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						StoveProgress.destroyProgressBar();
						if (listener != null) {
							listener.onUnregistCancel(false);
						}
					}
				});

				RequestManager.getInstance(activity).addToRequestQueue(request);
			}
		});

		return builder.create();
	}

	/**
	 * Saves requestId, memberNo and accessToken in onSaveInstanceState and restores them in
	 * onCreateDialog, so the dialog survives recreation. The listener is not saved, and isFinish
	 * is always true.
	 */
	public static class FragmentAlert extends DialogFragment {
		private String mRequestId;
		private OnSleepAccountListener mListener;
		private long mMemberNo;
		private String mAccessToken;

		public void setParams(String requestId, long memberNo, String accessToken, OnSleepAccountListener listener) {
			mRequestId = requestId;
			mListener = listener;
			mMemberNo = memberNo;
			mAccessToken = accessToken;
		}
		public static FragmentAlert newInstance(String requestId, long memberNo, String accessToken, OnSleepAccountListener listener) {
			FragmentAlert dialog = new FragmentAlert();
			dialog.setParams(requestId, memberNo, accessToken, listener);
			dialog.setCancelable(false);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				mRequestId = savedInstanceState.getString("requestId");
				mMemberNo = savedInstanceState.getLong("memberNo");
				mAccessToken = savedInstanceState.getString("accessToken");
			}
			return sleepAccountDialog(getActivity(), mMemberNo, mAccessToken, true, mRequestId, mListener);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("requestId", mRequestId);
			outState.putLong("memberNo", mMemberNo);
			outState.putString("accessToken", mAccessToken);
		}
	}

	/**
	 * onAwake(true) is passed only when the wakeup call returns return_code 0.
	 */
	public static interface OnSleepAccountListener {
		public void onAwake(boolean isAwake);
	}

	/**
	 * Confirm posts a wakeup request with the member number and OnlineSetting's market game id.
	 * With isFinish set, a network error or the cancel button finishes the activity.
	 */
	private static Dialog sleepAccountDialog(final Activity activity, final long memberNo, final String accessToken, final boolean isFinish, final String requestId, final OnSleepAccountListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(S.getStringId(activity, "login_alert_notice_quiescence_button_confirm")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StoveProgress.createProgressBar(activity, false);

				WakeupEntity entity = new WakeupEntity(memberNo, OnlineSetting.getInstance().getMarketGameId());
				JsonObjectRequest request = StoveUtils.newStoveRequest(activity, accessToken, Request.Method.POST, StoveURL.STOVE_SERVER_URL_AUTH_WAKEUP, entity, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						StoveProgress.destroyProgressBar();
						boolean isAwake = false;
						try {
							// getInt throws when return_code is missing; that is caught, isAwake
							// stays false, and the listener is still told. A non-zero code shows
							// the server's return_message in an alert.
							if (response.getInt("return_code") == 0) {
								isAwake = true;
							} else {
								showAlert(activity, "", response.optString("return_message"));
							}
						} catch (Exception e) {
							StoveLogger.e(TAG, "Error Response wakeup", e);
						}
						if (listener != null) {
							listener.onAwake(isAwake);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						StoveProgress.destroyProgressBar();
						StoveLogger.e(TAG, "Network Error...", error);
						if (listener != null) {
							listener.onAwake(false);
						}

						// Only the network error path finishes the activity; a non-zero
						// return_code leaves it open.
						if (isFinish) {
							activity.finish();
						}
					}
				});
				RequestManager.getInstance(activity).addToRequestQueue(request);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onAwake(false);
				}

				// The listener hears onAwake(false) first, then the login result with this
				// requestId goes to StoveNotifier, and only then does the activity finish.
				if (isFinish) {
					// 39003: task canceled by the user
					StoveToast.showDevToast(activity, "Login", 39003, "Task canceled");
					StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
					
					activity.finish();
				}
			}
		});
		builder.setMessage(activity.getString(S.getStringId(activity, "login_alert_notice_quiescence")));
		return builder.create();
	}

	/**
	 * Shows the dialog directly, without a fragment, so it is not recreated after a configuration
	 * change.
	 */
	public static void showSleepAccountAlert(Activity activity, long memberNo, String accessToken, boolean isFinish, String requestId, OnSleepAccountListener listener) {
		sleepAccountDialog(activity, memberNo, accessToken, isFinish, requestId, listener).show();
	}

	/**
	 * Shows the dialog directly, without a fragment, so it is not recreated after a configuration
	 * change.
	 */
	public static void showUnregisterAccountAlert(Activity activity, long memberNo, String accessToken, String requestId, String withdrawalDt, OnUnregistAccountListener listener) {
		unregistAccountDialog(activity, memberNo, accessToken, requestId, withdrawalDt, listener).show();
	}

}
