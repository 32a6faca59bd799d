/*
 * Fetches one item's billing information with a GET request whose URL is filled with the item id
 * and a currency code. Any exception during the request is reported through loadFail, and onTask
 * then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Item Information 요청 Task.
 *
 */
public class ItemInfoLoader extends LoadTask<ItemInfoResult> {

	private static final String TAG = "ItemInfoLoader";

	private Context context;
	private String itemId;
	private String currency;


	public ItemInfoLoader(Context context, String itemId, OnLoadListener<ItemInfoResult> loadListener) {
		super(loadListener);
		this.context = context;
		this.itemId = itemId;
		// Without an explicit currency, the value from StoveUtils.getCurrency is read once here at
		// construction, not when the request runs.
		currency = StoveUtils.getCurrency();
	}
	
	public ItemInfoLoader(Context context, String itemId, String currency, OnLoadListener<ItemInfoResult> loadListener) {
		super(loadListener);
		this.context = context;
		this.itemId = itemId;
		this.currency = currency;
	}
	
	@Override
	public ItemInfoResult onTask() {
		ItemInfoResult loadData = null;
		try {
			loadData = getItemInfo();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return loadData;
	}

	private ItemInfoResult getItemInfo() {
		StoveLogger.d(TAG, "getItemInfo()");

		// The URL template takes the item id first and the currency second, so the argument order
		// here must match the template's placeholders.
		String url = String.format(StoveURL.STOVE_SERVER_API_BILLING_ITEM, itemId, currency);
		ItemInfoResult result = new StoveUrlRequest().requestGet(context, url, ItemInfoResult.class);
		
		return result;
	}
}
