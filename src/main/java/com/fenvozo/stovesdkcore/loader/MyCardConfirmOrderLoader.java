/*
 * Confirms a MyCard purchase with a PUT request. confirmOrder starts the body from the MyCard
 * Response by serializing it to JSON with Gson and reading that JSON back as a ConfirmOrderEntity.
 * It then overwrites the order identifiers and member numbers with values from the stored
 * OrderInfoEntity and the Stove account. The purchase form selects both the recipient field and
 * the endpoint, and any exception becomes a loadFail report and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.iab.mycard.Response;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * MyCard 주문 확인 요청 Task.
 *
 */
public class MyCardConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

	private static final String TAG = "ConfirmOrderLoader";

	private Context mContext;
	private OrderInfoEntity orderInfoEntity;
	private Response response;

	private boolean isMultiCharacterGame = false;
	
	public MyCardConfirmOrderLoader(Context context, OrderInfoEntity orderInfo, boolean isMultiCharacterGame, Response response, OnLoadListener<ConfirmOrderResult> loadListener) {
		super(loadListener);
		
		this.isMultiCharacterGame = isMultiCharacterGame;
		
		mContext = context;		
		orderInfoEntity = orderInfo;
		this.response = response;
	}
	
	@Override
	public ConfirmOrderResult onTask() {
		ConfirmOrderResult loadData = null;
		try {
			loadData = confirmOrder();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}
	
	private ConfirmOrderResult confirmOrder() {
		StoveLogger.d(TAG, "confirmOrder()");

        ConfirmOrderEntity orderEntity;

        // MyCard 응답 값을 확인 요청 본문으로 옮긴다
        if (response != null) {
            // The JSON round trip copies only fields whose names match between Response and
            // ConfirmOrderEntity; Gson's fromJson can return null, which the check below replaces
            // with an empty entity.
            orderEntity = StoveGson.gson.fromJson(StoveGson.gson.toJson(response), ConfirmOrderEntity.class);
            if (orderEntity == null) {
                orderEntity = new ConfirmOrderEntity();
            }
        } else {
            orderEntity = new ConfirmOrderEntity();
        }
		
		// These values are set after the copy, so they override any same-named fields taken from
		// the MyCard response.
		orderEntity.setMarket_order_id(orderInfoEntity.getMarketOrderId());
		orderEntity.setMarket_token_id(orderInfoEntity.getMarketTokenId());
		orderEntity.setMember_no(Stove.getMemberNo());
		orderEntity.setOrder_id(orderInfoEntity.getOrderID());
		orderEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
		// Gift puts the recipient number into r_member_no and GiftNick puts it into r_nickname_no;
		// any other form sets neither.
		if(orderInfoEntity.getPurchaseForm() == PurchaseForm.Gift){
			orderEntity.setR_member_no(orderInfoEntity.getrNo());
		}else if(orderInfoEntity.getPurchaseForm() == PurchaseForm.GiftNick) {
			orderEntity.setR_nickname_no(orderInfoEntity.getrNo());
		}

        // Only PurchaseForm.Self uses the plain confirm endpoint; Gift, GiftNick and any other
        // form go to the gift endpoint.
        ConfirmOrderResult result = new StoveUrlRequest().requestPut(mContext, (orderInfoEntity.getPurchaseForm() == PurchaseForm.Self) ? StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER : StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_MYCARD_ORDER_GIFT,
                orderEntity, ConfirmOrderResult.class, true);
		
		return result;
	}
	
}
