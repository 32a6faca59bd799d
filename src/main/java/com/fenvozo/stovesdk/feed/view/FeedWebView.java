/*
 * WebView subclass that applies the same settings from every constructor: JavaScript, DOM storage,
 * app cache and file access on, zoom controls off, and fixed text zoom, plus mixed-content,
 * debugging and layer choices that depend on the API level. The cache mode comes from the online
 * config key COMMUNITY_CACHE_MODE, parsed as an integer from -1 to 3. A missing key, an unparsable
 * value or an out-of-range number all end in LOAD_DEFAULT.
 */
package com.fenvozo.stovesdk.feed.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

@SuppressLint("NewApi")
public class FeedWebView extends WebView {
	private static final String TAG = FeedWebView.class.getSimpleName();
	public static final String CookieKey_MemberNo = "playId";
	
	public FeedWebView(Context context) {
		super(context);
		initWebview();
	}

	/**
	 * The four-argument WebView constructor exists only from API 21, which the annotation records.
	 */
	@TargetApi(21)
	public FeedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initWebview();
	}

	public FeedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebview();
	}

	public FeedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		WebSettings ws = getSettings();
		ws.setLoadsImagesAutomatically(true);		// 웹뷰 내 이미지 로딩
		ws.setBuiltInZoomControls(false);			// HTML 확대 축소 적용 여부
		ws.setDomStorageEnabled(true);				// DOM Storage 사용 여부
		ws.setAppCacheEnabled(true);				// 앱 캐쉬 사용 여부
		ws.setAllowFileAccess(true);				// 파일 엑세스 방식 사용 여부
		ws.setJavaScriptEnabled(true);				// 자바 스크립트 사용 여부
		ws.setLoadWithOverviewMode(true);			// html width에 맞게 웹뷰 width를 설정할지 여부
		ws.setUseWideViewPort(false);				// viewport를 실제 기기 스크린 사이즈에 맞게 설정할지 여부
		// Pins text zoom at 100 percent; the check admits API 15 and above.
		if (Build.VERSION.SDK_INT > 14) {
			ws.setTextZoom(100);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// setWebContentsDebuggingEnabled is static, so when the log flag is set on API 19 and
		// above it applies to every WebView in the app process.
		if (StoveConfig.STOVE_FLAG_SHOW_LOG && Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
        // Hardware layers are used from API 19 on; older versions render this view in software.
        if (Build.VERSION.SDK_INT >= 19) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		if(OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_CACHE_MODE")) {
			// Starts at -1 so a value that fails to parse falls through to case -1 and
			// LOAD_DEFAULT; for example "2" selects LOAD_NO_CACHE, while "x" is logged and gives
			// LOAD_DEFAULT.
			int mode = -1;
			try {
				mode = Integer.parseInt(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CACHE_MODE")); // -1: LOAD_DEFAULT, 0: LOAD_NORMAL(deprecated), 1: LOAD_CACHE_ELSE_NETWORK, 2: LOAD_NO_CACHE, 3: LOAD_CACHE_ONLY
			} catch (NumberFormatException e) {
				StoveLogger.e(TAG, "error", e);
			}
			
			switch (mode) {
			case -1: // LOAD_DEFAULT
				ws.setCacheMode(WebSettings.LOAD_DEFAULT);
				StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT");
				break;
				
			case 0: // LOAD_NORMAL
				ws.setCacheMode(android.webkit.WebSettings.LOAD_NORMAL);
				StoveLogger.d(TAG, "cache mode: LOAD_NORMAL(deprecated)");
				break;
				
			case 1: // LOAD_CACHE_ELSE_NETWORK
				ws.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
				StoveLogger.d(TAG, "cache mode: LOAD_CACHE_ELSE_NETWORK");
				break;
				
			case 2: // LOAD_NO_CACHE
				ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
				StoveLogger.d(TAG, "cache mode: LOAD_NO_CACHE");
				break;
				
			case 3: // LOAD_CACHE_ONLY
				ws.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ONLY);
				StoveLogger.d(TAG, "cache mode: LOAD_CACHE_ONLY");
				break;

			// Any integer outside -1 to 3, such as 7, also gets LOAD_DEFAULT.
			default:
				ws.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
				StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT(default)");
				break;
			}
		}else{
			// Without the key, the cache mode is still set explicitly to LOAD_DEFAULT and logged
			// as not set.
			ws.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
			StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT(not setting)");
		}
	}
}
