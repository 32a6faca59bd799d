/*
 * Runs a MyCard in-app purchase inside a WebView fragment and reports the outcome through
 * StoveNotifier.notifyPurchase. The steps run in a fixed order: onCreate requests item info in
 * TWD, itemInfoListener then requests an order, and onOrderLoadListener stores the order's auth
 * code and calls requestPayment, which loads the billing page. When the page requests a URL
 * containing "/MyCardPay/Return", the WebView is hidden and a 25-second timer waits for the page
 * to call invoke with "closeCommunity", which passes the result JSON to sendResult. The isLoading
 * and isFinishing flags are shared by the WebViewClient, both CountDownTimers and onBackPressed,
 * and decide whether a timeout becomes a network error and whether back presses are honoured.
 * Failure paths end either with a notifyPurchase call or with failToConfirmOrder.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.iab.mycard.MyCardConfirmOrderResult;
import com.fenvozo.stovesdkcore.iab.mycard.Response;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.MyCardOrderLoader;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Currency;
import java.util.Locale;

public class MyCardIabFragment extends StoveCoreIabFragment implements StoveJSBridgeInterface {
	private static final String TAG = MyCardIabFragment.class.getName();

	private final int REQ_PERMISSION = 99;

	/**
	 * Milliseconds a page may stay between onPageStarted and onPageFinished before
	 * loadingTimeoutTimer reports a network error.
	 */
	private static final long LOADING_TIMEOUT = 15000;
	/**
	 * Milliseconds allowed after the return URL is seen for the page to deliver its result through
	 * invoke; receiveResultTimer enforces this limit.
	 */
	private static final long RECEIVE_RESULT_TIMEOUT = 25000;

	private String billingUrl;

	private String mSubscriptionYn = "N";
	/**
	 * Auth code from the order result; requestPayment appends it to the billing URL.
	 */
	private String authCode;

	private FrameLayout flDummy;
	private ProgressBar pbMyCard;
	private WebView wvMyCard;

	private StoveJSBridge bridge;
	private Response response;

	/**
	 * Read once in onCreate from online config; when true, a failed result in sendResult is shown
	 * in a dialog instead of a developer toast.
	 */
	private boolean showErrorDialog;
	/**
	 * True while a page is loading (set in onPageStarted unless isFinishing is set); back presses
	 * wait for it to clear, and loadingTimeoutTimer only reports a network error while it is true.
	 */
	private boolean isLoading;
	/**
	 * True from the moment the return URL is requested until sendResult or sendNetworkError clears
	 * it; while set, back presses are ignored and onPageStarted shows the progress bar instead of
	 * starting the load timer.
	 */
	private boolean isFinishing;

	/**
	 * Asks the user to confirm cancelling. It exists only if initPurchase accepted the message, so
	 * every use checks it for null.
	 */
	private AlertDialog cancelConfirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (StoveConfig.STOVE_FLAG_SHOW_LOG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// The config value is a string; only a case-insensitive "true" enables the error dialog,
		// and a missing key leaves it false.
		String strShowErrorDialog = (String) OnlineSetting.getInstance().getConfigInfo().get("SHOW_MYCARD_ERROR_DIALOG_BY_STOVE");

		showErrorDialog = (strShowErrorDialog != null && strShowErrorDialog.equalsIgnoreCase("true")) ? true : false;

		if (getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			String msg = getActivity().getIntent().getStringExtra("palmple_message");
			payload = getActivity().getIntent().getStringExtra("payload");

			// When initPurchase rejects the message, nothing else starts: the item-info request
			// and the cancel dialog are both skipped.
			if (initPurchase(msg)) {
				// Locale.TAIWAN gives the currency code TWD, which is the currency sent with the
				// item-info request.
				Currency currency = Currency.getInstance(Locale.TAIWAN);
				String currencyStr = currency.getCurrencyCode();

				getItemInfo(currencyStr, itemInfoListener);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(S.getString(getContext(), "passwordreset_alert_notice_backkey_button_cancel"));
				builder.setMessage(S.getString(getContext(), "common_alert_notice_cancel_payment"));
				// Both buttons share cancelConfirmListener, which tells them apart by the button
				// value it receives.
				builder.setPositiveButton(S.getString(getContext(), "setting_alert_notice_dropoutsecond_button_confirm"), cancelConfirmListener);
				builder.setNegativeButton(S.getString(getContext(), "setting_alert_notice_dropoutsecond_button_cancel"), cancelConfirmListener);
				builder.setCancelable(false);

				cancelConfirmDialog = builder.create();
			}
		}
	}

	/**
	 * Handles the item-info reply, the first server step; a success moves the flow on to the order
	 * request.
	 */
	private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
		@Override
		public void onLoadSuccess(ItemInfoResult itemInfoResult) {

			if (itemInfoResult != null) {
				int returnCode = itemInfoResult.getReturn_code();
				String returnMessage = itemInfoResult.getReturn_message();

				if (returnCode == 0) {
					marketItemID = itemInfoResult.getContext().getMarketItemID();
					marketItemPrice = itemInfoResult.getContext().getPrice();

					mSubscriptionYn = itemInfoResult.getContext().getSubscribe_yn();

					// Without a market item ID no order can be built, so the purchase is reported
					// and the fragment ends before getMyCardOrderId is called.
					if (marketItemID == null) {
						StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");

						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));

						if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
							cancelConfirmDialog.dismiss();
						}
						finish();

						return;
					}

					getMyCardOrderId(onOrderLoadListener);
				} else if (returnCode == 90001) {
					// A 90001 code refreshes the access token and, on success with a non-empty
					// token, repeats the item-info request with this same listener; a failed
					// refresh is reported as a session error with code 40000.
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int returnCode, String returnMessage, String accessToken) {

							if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
								Currency currency = Currency.getInstance(Locale.TAIWAN);
								String currencyStr = currency.getCurrencyCode();

								getItemInfo(currencyStr, itemInfoListener);
							} else {
								if (pbMyCard != null) {
									pbMyCard.setVisibility(View.GONE);
								}

								StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");

								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));

								if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
									cancelConfirmDialog.dismiss();
								}
								finish();
							}
						}
					});
				} else {
					if (pbMyCard != null) {
						pbMyCard.setVisibility(View.GONE);
					}

					StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);

					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));

					if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
						cancelConfirmDialog.dismiss();
					}
					finish();
				}
			} else {
				// A null result means no usable reply and is reported as a session error with code
				// 40000.
				if (pbMyCard != null) {
					pbMyCard.setVisibility(View.GONE);
				}

				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");

				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));

				if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
					cancelConfirmDialog.dismiss();
				}
				finish();
			}
		}

		@Override
		public void onLoadFail(int returnCode, String returnMessage) {
			// Load failures pass the loader's own code and message straight to the purchase
			// notification.
			if (pbMyCard != null) {
				pbMyCard.setVisibility(View.GONE);
			}

			StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);

			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));

			if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
				cancelConfirmDialog.dismiss();
			}
			finish();
		}
	};

	/**
	 * Handles the order reply. On success it stores the order ID, the server's payload (replacing
	 * the one read from the intent) and the auth code, then opens the billing page.
	 */
	private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
		@Override
		public void onLoadSuccess(OrderResult orderResult) {
			if (orderResult != null) {
				int returnCode = orderResult.getReturn_code();
				String returnMessage = orderResult.getReturn_message();

				if (returnCode == 0) {
					orderId = orderResult.getContext().getOrderID();
					payload = orderResult.getContext().getPayload();
					authCode = orderResult.getContext().getAuthCode();

					requestPayment();
				} else if (returnCode == 90001) {
					// Uses the same refresh-and-retry as the item-info step, but repeats only the
					// order request.
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int returnCode, String returnMessage, String accessToken) {
							if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
								getMyCardOrderId(onOrderLoadListener);
							} else {
								if (pbMyCard != null) {
									pbMyCard.setVisibility(View.GONE);
								}

								StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");

								StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));

								if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
									cancelConfirmDialog.dismiss();
								}
								finish();
							}
						}
					});
				} else {
					if (pbMyCard != null) {
						pbMyCard.setVisibility(View.GONE);
					}

					StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);

					StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));

					if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
						cancelConfirmDialog.dismiss();
					}
					finish();
				}
			} else {
				// A null order result is reported as a network error, unlike the null item-info
				// case, which is a session error.
				if (pbMyCard != null) {
					pbMyCard.setVisibility(View.GONE);
				}

				StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");

				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error.", payload));

				if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
					cancelConfirmDialog.dismiss();
				}
				finish();
			}
		}

		@Override
		public void onLoadFail(int returnCode, String returnMessage) {
			if (pbMyCard != null) {
				pbMyCard.setVisibility(View.GONE);
			}

			StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);

			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));

			if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
				cancelConfirmDialog.dismiss();
			}
			finish();
		}
	};

	/**
	 * Tracks page loads for the load timeout, detects the return URL that ends the payment page,
	 * and turns main-frame load errors into a network error.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// While finishing, the WebView is already hidden, so later page loads only show the
			// progress bar and are not timed.
			if(!isFinishing) {
				isLoading = true;
				loadingTimeoutTimer.start();
			} else if(pbMyCard != null) {
				pbMyCard.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing isLoading and cancelling the timer ends the 15-second timeout for this
			// load.
			isLoading = false;
			loadingTimeoutTimer.cancel();

			super.onPageFinished(view, url);

			// Once the return URL has been seen, the WebView stays hidden even when a page
			// finishes.
			if(!isFinishing) {
				if (pbMyCard != null) {
					pbMyCard.setVisibility(View.GONE);
				}

				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView instead of being handed to another
			// app.
			view.loadUrl(url);
			return true;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer platforms call this overload; it forwards to the string version so both paths
			// behave alike.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			// This callback runs off the main thread, so the view change, the flag and the timer
			// start are posted to the UI thread through flDummy.
			if(url.contains("/MyCardPay/Return")) {
				flDummy.post(new Runnable() {
					@Override
					public void run() {
						wvMyCard.setVisibility(View.GONE);

						isFinishing = true;
						receiveResultTimer.start();
					}
				});
			}

			// The request itself is not altered; only its URL is inspected.
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

			return shouldInterceptRequest(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {

			StoveLogger.d(TAG, "onReceivedError: " + errorCode + ", " + description + ", " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Each listed code ends the payment with a network error; any other code is only
			// logged.
			switch (errorCode) {
				case WebViewClient.ERROR_CONNECT: // -6
				case WebViewClient.ERROR_BAD_URL: // -12
				case WebViewClient.ERROR_FILE_NOT_FOUND: // -14
				case WebViewClient.ERROR_FILE: // -13
				case WebViewClient.ERROR_AUTHENTICATION: // -4
				case WebViewClient.ERROR_PROXY_AUTHENTICATION: // -5
				case WebViewClient.ERROR_REDIRECT_LOOP: // -9
				case WebViewClient.ERROR_IO: // -7
				case WebViewClient.ERROR_HOST_LOOKUP: // -2
				case WebViewClient.ERROR_TIMEOUT: // -8
				case WebViewClient.ERROR_UNKNOWN: // -1
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // -3
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // -10
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // -11
				case WebViewClient.ERROR_TOO_MANY_REQUESTS: // -15
					flDummy.post(new Runnable() {
						@Override
						public void run() {
							sendNetworkError();
						}
					});

					break;
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

			// Only main-frame failures are forwarded, so a failed image or script does not end the
			// payment.
			if(request.isForMainFrame()) {
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			}
		}
	};

	/**
	 * Started when the return URL is requested. If isFinishing is still set after 25 seconds, no
	 * result has arrived and a network error is sent.
	 */
	private CountDownTimer receiveResultTimer = new CountDownTimer(RECEIVE_RESULT_TIMEOUT, 500) {

		@Override
		public void onTick(long l) {
			// Do Nothing
		}

		@Override
		public void onFinish() {
			if(isFinishing) {
				flDummy.post(new Runnable() {
					@Override
					public void run() {
						sendNetworkError();
					}
				});
			}
		}
	};

	/**
	 * Started by each page load. If the load is still running after 15 seconds, a network error is
	 * sent.
	 */
	private CountDownTimer loadingTimeoutTimer = new CountDownTimer(LOADING_TIMEOUT, 500) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Do Nothing
		}

		@Override
		public void onFinish() {
			if(isLoading) {
				flDummy.post(new Runnable() {
					@Override
					public void run() {
						sendNetworkError();
					}
				});
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_iab_mycard"), container, false);

		initView(v);

		// The progress bar shows from creation until the first billing page finishes loading.
		if (pbMyCard != null) {
			pbMyCard.setVisibility(View.VISIBLE);
		}

		return v;
	}

	private void initView(View view) {

		flDummy = (FrameLayout) view.findViewById(S.getIdsId(getActivity(), "flDummy"));
		pbMyCard = (ProgressBar) view.findViewById(S.getIdsId(getActivity(), "pbMyCard"));
		wvMyCard = (WebView) view.findViewById(S.getIdsId(getActivity(), "wvMyCard"));

		WebSettings webSettings = wvMyCard.getSettings();

		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		// JavaScript must stay enabled for the billing page and for the bridge that calls invoke.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// A fixed text zoom keeps the page from scaling with the system font size.
			webSettings.setTextZoom(100);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets an HTTPS billing page load HTTP resources.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wvMyCard.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		} else {
			wvMyCard.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		wvMyCard.setWebViewClient(webViewClient);

		// The bridge is attached to the WebView with this fragment as its interface, so calls from
		// the page arrive at invoke and invokeSync.
		bridge = new StoveJSBridge();
		bridge.addBridgeTo(wvMyCard);
		bridge.setBridgeInterface(this);
	}

	/**
	 * Starts the order request with the market item, price and character data gathered so far; it
	 * must run after item info has set marketItemID and marketItemPrice.
	 */
	private void getMyCardOrderId(LoadTask.OnLoadListener<OrderResult> listener) {
		StoveLogger.d(TAG, "getMyCardOrderId()");
		LoadManager.startLoad(
				new MyCardOrderLoader(
						getActivity(),
						false,
						marketItemID,
						marketItemPrice,
						isMultiCharacterGame,
						payload,
						rMemberNo,
						rNicknameNo,
						listener
				)
		);
	}

	/**
	 * Builds the billing URL from the auth code. An online MYCARD_PAY_URL setting of "<payUrl>"
	 * with authCode "A1" gives "<payUrl>?authCode=A1"; without that setting, the StoveURL template
	 * is filled in instead.
	 */
	private void requestPayment() {
		String onlineSetting = (String) OnlineSetting.getInstance().getConfigInfo().get("MYCARD_PAY_URL");

		if (StoveUtils.isNull(onlineSetting)) {
			billingUrl = String.format(StoveURL.MYCARD_WEB_BILLING_URL, authCode);
		} else {
			billingUrl = onlineSetting + "?authCode=" + authCode;
		}

		if (pbMyCard != null) {
			pbMyCard.setVisibility(View.VISIBLE);
		}

		wvMyCard.loadUrl(billingUrl);
	}

	/**
	 * 프로토콜 요청에 대한 응답 처리
	 *
	 * action 커맨드 종류, args 커맨드로부터 반환된 결제 확인 결과 (JSON 문자열)
	 */
	private void sendResult(String action, String args) {
		// Clearing isFinishing and cancelling the timer first stops receiveResultTimer from
		// reporting a network error after a result has arrived.
		isFinishing = false;
		receiveResultTimer.cancel();

		// args arrives as a quoted string with escaped quotes. Dropping its first and last
		// characters and unescaping turns the text "{\"a\":\"0\"}" (outer quotes included) into
		// {"a":"0"}, so args must hold at least two characters.
		String jsonStr = args.substring(1, args.length() - 1).replace("\\\"", "\"");

		// Gson returns null for an empty JSON string, which leads to the null branch below.
		MyCardConfirmOrderResult confirmOrderResult = StoveGson.gson.fromJson(jsonStr, MyCardConfirmOrderResult.class);

		if (confirmOrderResult != null) {
			// The return code arrives as a string and must parse as an integer; 0 means success
			// and any other value is a failure.
			final int returnCode = Integer.parseInt(confirmOrderResult.getReturnCode());
			final String returnMessage = confirmOrderResult.getReturnMessage();

			if (returnCode == 0) {
				// All UI work in this method is posted through flDummy instead of running inside
				// the bridge callback.
				flDummy.post(new Runnable() {
					@Override
					public void run() {

						if (pbMyCard != null) {
							pbMyCard.setVisibility(View.GONE);
						}

						if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
							cancelConfirmDialog.dismiss();
						}

						StoveToast.showDevToast(getContext(), "Purchase", returnCode, returnMessage);

						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));
						finish();
					}
				});
			} else {
				flDummy.post(new Runnable() {
					@Override
					public void run() {

						// view 정리
						if (pbMyCard != null) {
							pbMyCard.setVisibility(View.GONE);
						}

						if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
							cancelConfirmDialog.dismiss();
						}

						flDummy.setVisibility(View.GONE);

						// The failure is reported before the optional dialog appears, so the
						// outcome is delivered even while the dialog waits for the user.
						StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

						if (showErrorDialog) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setTitle(S.getString(getActivity(), "common_ui_label_pagetitle"));
							builder.setMessage(returnMessage);

							builder.setNegativeButton(S.getString(getActivity(), "setting_alert_notice_dropoutsecond_button_confirm"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									// The dialog cannot be cancelled, so the fragment ends only
									// after the user confirms.
									finish();
								}
							});

							builder.setCancelable(false);

							builder.show();
						} else {
							StoveToast.showDevToast(getContext(), "Purchase", returnCode, returnMessage);
							finish();
						}
					}
				});
			}
		} else {
			flDummy.post(new Runnable() {
				@Override
				public void run() {

					if (pbMyCard != null) {
						pbMyCard.setVisibility(View.GONE);
					}

					if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
						cancelConfirmDialog.dismiss();
					}

					StoveToast.showDevToast(getContext(), "Purchase", -1, "MyCardConfirmOrderResult is null");
					// A missing or unparsable result goes to failToConfirmOrder with code -1
					// instead of a purchase notification.
					failToConfirmOrder(-1, "MyCardConfirmOrderResult is null");
				}
			});
		}
	}

	@Override
	public Object invokeSync(String action, String args) throws Throwable {
		// No synchronous bridge calls are supported; every action gets null.
		return null;
	}

	@Override
	public void invoke(String action, String args) throws Throwable {
		StoveLogger.d(TAG, "invoke action : " + action);
		StoveLogger.d(TAG, "args1: " + args);

		// Only closeCommunity, which carries the payment result, is handled; other actions are
		// logged and ignored.
		switch (action) {
			case "closeCommunity":
				sendResult(action, args);
				break;
		}
	}

	/**
	 * Back is ignored while waiting for a result. With fewer than three history entries it steps
	 * back if no load is running; with three or more it asks for confirmation; with no history it
	 * cancels if no load is running. For example, two entries go back, while three show
	 * cancelConfirmDialog.
	 */
	public void onBackPressed() {
		if (isFinishing) {
			return;
		}

		if (wvMyCard != null && wvMyCard.canGoBack()) {
			WebBackForwardList list = wvMyCard.copyBackForwardList();

			if (list.getSize() < 3) {
				if (!isLoading) {
					wvMyCard.goBack();
				}
			} else {
				if (cancelConfirmDialog != null && !cancelConfirmDialog.isShowing()) {
					cancelConfirmDialog.show();
				}
			}
		} else {
			if (!isLoading) {
				cancel();
			}
		}
	}

	private DialogInterface.OnClickListener cancelConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button cancels the
			// purchase; the other button just closes the dialog.
			if (which == -1) {
				cancel();
			} else {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Reports a user cancel with code 31105. Clearing isLoading and the load timer first keeps a
	 * pending timeout from adding a network error.
	 */
	private void cancel() {
		isLoading = false;
		loadingTimeoutTimer.cancel();

		if (pbMyCard != null) {
			pbMyCard.setVisibility(View.GONE);
		}

		if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
			cancelConfirmDialog.dismiss();
		}

		StoveLogger.d(TAG, "Cancel to purchase a item");
		StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, "User canceled", payload));

		if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
			cancelConfirmDialog.dismiss();
		}
		finish();
	}

	/**
	 * Clears both flags and both timers so neither timer can report a second error, then shows a
	 * retry toast and passes code -1 to failToConfirmOrder.
	 */
	private void sendNetworkError() {
		isLoading = false;
		isFinishing = false;
		loadingTimeoutTimer.cancel();
		receiveResultTimer.cancel();

		if (pbMyCard != null) {
			pbMyCard.setVisibility(View.GONE);
		}

		if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
			cancelConfirmDialog.dismiss();
		}

		StoveToast.showToast(getContext(),S.getString(getContext(), "common_alert_notice_try_again_later"));
		failToConfirmOrder(-1, "Network Error");
	}
}
