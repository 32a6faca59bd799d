/*
 * Rebuilds an OrderInfoEntity from saved order values and passes it to ConfirmOrderLoader, so the
 * confirm request is built as it is for a new purchase. The multi-character flag is true when a
 * nickname number was saved, or when the receiver is a nickname and no receiver member number was
 * saved.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;

/**
 * Confirms a purchase left over from an earlier run, from the numbers saved with its order. The
 * purchase form and receiver follow the rules of StoveCoreIabFragment.initPurchase.
 */
public class RestoreConfirmOrderLoader extends ConfirmOrderLoader {

	public RestoreConfirmOrderLoader(Context context, String orderId, String marketOrderId, String marketTokenId, long nickNameNo, long receiverMemberNo,
									 long senderNickNameNo, long receiverNickNameNo, String payload, OnLoadListener<ConfirmOrderResult> loadListener) {
		super(context, orderInfo(orderId, marketOrderId, marketTokenId, receiverMemberNo, receiverNickNameNo, payload),
				nickNameNo > 0 || (receiverMemberNo <= 0 && receiverNickNameNo > 0), loadListener);
	}

	private static OrderInfoEntity orderInfo(String orderId, String marketOrderId, String marketTokenId, long receiverMemberNo, long receiverNickNameNo, String payload) {
		OrderInfoEntity entity = new OrderInfoEntity();
		entity.setMarketOrderId(marketOrderId);
		entity.setMarketTokenId(marketTokenId);
		entity.setOrderID(orderId);
		entity.setPayload(payload);

		// A receiver member number takes precedence over a receiver nickname number, and a
		// receiver equal to the signed-in member or nickname counts as Self. For example,
		// receiverMemberNo 0 with receiverNickNameNo 55, when the signed-in nickname is 77, gives
		// GiftNick with rNo 55.
		if (receiverMemberNo > 0) {
			entity.setPurchaseForm(receiverMemberNo == Stove.getAccountInfo().getMember_no() ? PurchaseForm.Self : PurchaseForm.Gift);
			entity.setrNo(receiverMemberNo);
		} else if (receiverNickNameNo > 0) {
			entity.setPurchaseForm(receiverNickNameNo == Stove.getAccountInfo().getNicknameNo() ? PurchaseForm.Self : PurchaseForm.GiftNick);
			entity.setrNo(receiverNickNameNo);
		} else {
			entity.setPurchaseForm(PurchaseForm.Self);
			entity.setrNo(-1);
		}
		return entity;
	}
}
