/*
 * Runs as a LoadTask. onTask builds a ConfirmOrderEntity from the saved OrderInfoEntity and the
 * signed-in member, sends it with a PUT request and returns the parsed ConfirmOrderResult. The
 * receiver number rNo goes into r_member_no for a Gift and into r_nickname_no for a GiftNick.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Confirms a store purchase (Google Play or OneStore) with the server, for oneself or as a gift.
 */
public class ConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

	private static final String TAG = "ConfirmOrderLoader";

	private Context mContext;
	private OrderInfoEntity orderInfoEntity;

	private boolean isMultiCharacterGame = false;

	public ConfirmOrderLoader(Context context, OrderInfoEntity orderInfo, boolean isMultiCharacterGame, OnLoadListener<ConfirmOrderResult> loadListener) {
		super(loadListener);

		this.isMultiCharacterGame = isMultiCharacterGame;

		mContext = context;
		orderInfoEntity = orderInfo;
	}

	@Override
	public ConfirmOrderResult onTask() {
		ConfirmOrderResult loadData = null;
		try {
			loadData = confirmOrder();
		} catch (Exception e) {
			// Every exception from confirmOrder gets this one code and message, whatever its
			// cause, and the listener then hears onLoadFail rather than the null result.
			loadFail(39001, "Network Error.");
		}
		return loadData;
	}

	private ConfirmOrderResult confirmOrder() {
		StoveLogger.d(TAG, "confirmOrder()");

		ConfirmOrderEntity orderEntity = new ConfirmOrderEntity();

		orderEntity.setMarket_order_id(orderInfoEntity.getMarketOrderId());
		orderEntity.setMarket_token_id(orderInfoEntity.getMarketTokenId());
		orderEntity.setMember_no(Stove.getMemberNo());
		orderEntity.setOrder_id(orderInfoEntity.getOrderID());
		// As in the order request, single-character games send -1 as the nickname number.
		if (isMultiCharacterGame) {
			orderEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
		} else {
			orderEntity.setNickname_no(-1L);
		}
		// For a Self purchase neither receiver field is set, so any rNo stored with it is not
		// sent.
		if (orderInfoEntity.getPurchaseForm() == PurchaseForm.Gift) {
			orderEntity.setR_member_no(orderInfoEntity.getrNo());
		} else if (orderInfoEntity.getPurchaseForm() == PurchaseForm.GiftNick) {
			orderEntity.setR_nickname_no(orderInfoEntity.getrNo());
		}

		// Only PurchaseForm.Self uses the plain confirm URL; both gift forms use the gift URL.
		ConfirmOrderResult result = new StoveUrlRequest().requestPut(mContext, (orderInfoEntity.getPurchaseForm() == PurchaseForm.Self) ? StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER : StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT,
				orderEntity, ConfirmOrderResult.class, true);

		// This is null only when requestPut returns null, and LoadTask still delivers that as
		// onLoadSuccess(null).
		return result;
	}

}
