/*
 * Requests a new order id for a market purchase. getOrderId builds an OrderEntity from the item
 * id, member number, product info, a nation value chosen by market type, price, optional payload
 * and nickname number, and posts it to the billing order endpoint. onTask reports any exception
 * through loadFail and returns a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.billing.OrderEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class OrderLoader extends LoadTask<OrderResult> {

	private static final String TAG = "OrderLoader";

	private Context mContext;
	private String marketItemId;
	private String price;
	private String payload;
	private String productInfo;

	private boolean isMultiCharacterGame = false;
	
	public OrderLoader(Context context, String marketItemId, String price, boolean isMultiCharacterGame, String payload, String productInfo, OnLoadListener<OrderResult> loadListener) {
		super(loadListener);
		
		this.isMultiCharacterGame = isMultiCharacterGame;
		
		mContext = context;		
		this.marketItemId = marketItemId;
		this.price = price;
		this.payload = payload;
		this.productInfo = productInfo;
	}
	
	@Override
	public OrderResult onTask() {
		OrderResult loadData = null;
		try {
			loadData = getOrderId();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	private OrderResult getOrderId() {
		StoveLogger.d(TAG, "getOrderId()");
		
		OrderEntity orderEntity = new OrderEntity();
		
		orderEntity.setMarket_item_id(marketItemId);
		orderEntity.setMember_no(Stove.getMemberNo());
		orderEntity.setProduct_info(productInfo);
		
		// set Nation
		if (StoveDefine.STOVE_MARKET_TYPE_TSTORE.equals(Stove.getMarketType())) {
			orderEntity.setNation("KR");
		} else {
			String nation = StoveUtils.getMobileCountryCode(mContext);
			if (!StoveUtils.isNull(nation)) {
				orderEntity.setNation(nation);
	        }
		}
		
		orderEntity.setPrice(price);
		
		// A null or empty payload is not sent at all.
		if (!StoveUtils.isNull(payload)) {
			orderEntity.setPayload(payload);
		}
		// Games that are not multi-character send -1 as the nickname number instead of reading the
		// account info.
		if (isMultiCharacterGame) {
			orderEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
		} else {
			orderEntity.setNickname_no(-1L);
		}
		
		OrderResult result = new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_ORDER, orderEntity, OrderResult.class);
		
		return result;
	}
}
