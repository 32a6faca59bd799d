/*
 * Holds the state of one in-app purchase in a Fragment base and runs its steps: parse and check
 * the request JSON, load item info, get an order id, confirm the order, and save restore info.
 * initPurchase must succeed first, because it sets itemId, payload, the nickname and receiver
 * numbers, purchaseForm and rNo, which the later loaders and entities read. requestId,
 * marketItemID, marketItemPrice, productInfo and orderId are never assigned in this class, so they
 * hold whatever a subclass or caller sets. Each failure path reports through
 * StoveNotifier.notifyPurchase with the current requestId and payload, then closes the host
 * activity.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.support.v4.app.Fragment;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.ConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.OrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveCoreIabFragment extends Fragment {

    private final String TAG = "StoveCoreIabFragment";

    protected String itemId;
    protected String payload;

    /**
     * -1 marks a number as absent. optLong defaults to -1, and the checks below test for > 0, so 0
     * or a negative value also counts as absent.
     */
    protected long nicknameNo = -1;
    protected long rMemberNo = -1;

    protected long sNicknameNo = -1;
    protected long rNicknameNo = -1;

    /**
     * The receiver number that goes into OrderInfoEntity. It stays -1 when neither receiver number
     * was given.
     */
    protected long rNo = -1;

    protected PurchaseForm purchaseForm = PurchaseForm.Unknown;

    protected boolean isMultiCharacterGame = false;

    protected String requestId;
    protected String marketItemID;
    protected String marketItemPrice;
    protected String orderId;
    protected String marketTokenId;
    protected String marketOrderId;
    protected String productInfo;

    /**
     * Returns false after reporting 39002 and finishing when params is not JSON, item_id is
     * missing, or a given nickname number differs from the logged-in account. It returns true once
     * purchaseForm and rNo are decided.
     */
    protected boolean initPurchase(String params) {
        StoveLogger.e(TAG, "initPurchase() " + params);

        JSONObject jsonParams;
        try {
            jsonParams = new JSONObject(params);
        } catch (JSONException e) {
            // payload has not been parsed yet, so the report carries its earlier value.
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", payload));
            finish();
            return false;
        }

        try {
            itemId = jsonParams.getString("item_id");
            // optString returns an empty string when the key is absent, so payload is not null
            // past this point.
            payload = jsonParams.optString("payload");
            StoveLogger.i(TAG, "itemId : " + itemId);
            StoveLogger.i(TAG, "payload : " + payload);
        } catch (JSONException e1) {
            StoveLogger.e(TAG, "itemId is null");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "item_id is null.", payload));
            finish();
            return false;
        }

        nicknameNo = jsonParams.optLong("nickname_no", -1);
        rMemberNo = jsonParams.optLong("r_member_no", -1);

        sNicknameNo = jsonParams.optLong("s_nickname_no", -1);
        rNicknameNo = jsonParams.optLong("r_nickname_no", -1);

        // For example, nickname_no 12 equal to the account's nickname gives a multi-character
        // game. If nickname_no is absent or 0, the game is treated as single-character.
        if (nicknameNo > 0) {
            if (nicknameNo != Stove.getAccountInfo().getNicknameNo()) {
                StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params _ nickname number is mismatch.", payload));
                finish();
                return false;
            }

            isMultiCharacterGame = true;
        } else {
            isMultiCharacterGame = false;
        }

        // Decide between a purchase for oneself and a gift, by receiver member or nickname number
        if (rMemberNo > 0) {
            // A receiver member equal to the account's member is a self purchase, but rNo is still
            // set. For example, r_member_no 5 with account member 5 gives Self and rNo 5.
            if (rMemberNo == Stove.getAccountInfo().getMember_no()) {
                StoveLogger.i(TAG, "Purchase Self");
                purchaseForm = PurchaseForm.Self;
            } else {
                StoveLogger.i(TAG, "Purchase Gift");
                purchaseForm = PurchaseForm.Gift;
            }

            rNo = rMemberNo;
        } else if (rNicknameNo > 0) {
            // Reached only when r_member_no is absent, so the member number takes precedence over
            // the nickname number.
            if (rNicknameNo == Stove.getAccountInfo().getNicknameNo()) {
                StoveLogger.i(TAG, "Purchase SelfNick");
                purchaseForm = PurchaseForm.Self;
            } else {
                StoveLogger.i(TAG, "Purchase GiftNick");
                purchaseForm = PurchaseForm.GiftNick;
            }

            // The sender nickname must equal the account's nickname even for Self. An absent
            // s_nickname_no (-1) therefore fails here.
            if (sNicknameNo != Stove.getAccountInfo().getNicknameNo()) {
                StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params _ nickname number is mismatch.", payload));
                finish();
                return false;
            }

            isMultiCharacterGame = true;
            rNo = rNicknameNo;
        } else {
            // With no receiver, rNo stays -1 and isMultiCharacterGame keeps the value from the
            // nickname_no check.
            StoveLogger.i(TAG, "Purchase Self");
            purchaseForm = PurchaseForm.Self;
        }

        return true;
    }

    /**
     * Both overloads look up itemId, so initPurchase must have succeeded. The result reaches the
     * caller only through listener.
     */
    protected void getItemInfo(LoadTask.OnLoadListener<ItemInfoResult> listener) {
        LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, listener));
    }

    protected void getItemInfo(String isoCurrencyCode, LoadTask.OnLoadListener<ItemInfoResult> listener) {
        LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, isoCurrencyCode, listener));
    }

    protected void getOrderId(LoadTask.OnLoadListener<OrderResult> listener) {
        StoveLogger.d(TAG, "getOrderId()");

        // Sends marketItemID, marketItemPrice and productInfo as they stand, so they must be
        // filled before this call.
        LoadManager.startLoad(new OrderLoader(getActivity(), marketItemID, marketItemPrice, isMultiCharacterGame, payload, productInfo, listener));
    }

    protected void confirmOrder(String marketOrderId, String marketTokenId, LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener) {
        StoveLogger.d(TAG, "confirmOrder()");

        // Stored before the member check, so the values remain on the fragment even when
        // confirmation is refused.
        this.marketOrderId = marketOrderId;
        this.marketTokenId = marketTokenId;

        // Confirmation requires a logged-in member. Otherwise the failure is reported with code -1
        // and the screen closes.
        if (Stove.getMemberNo() > 0) {
            // The entity uses the orderId field, so that field must hold the id from the order
            // step.
            ConfirmOrderLoader confirmOrderLoader = new ConfirmOrderLoader(getActivity(), getOrderInfo(marketOrderId, marketTokenId, orderId), isMultiCharacterGame, confirmOrderListener);
            confirmOrderLoader.execute();
        } else {
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1, "Confirm Order Fail. MemberNo is -1", orderId, payload));
            finish();
        }
    }

    protected OrderInfoEntity getOrderInfo(String marketOrderId, String marketTokenId, String orderId) {
        OrderInfoEntity entity = new OrderInfoEntity();
        entity.setMarketOrderId(marketOrderId);
        entity.setMarketTokenId(marketTokenId);
        entity.setOrderID(orderId);
        entity.setPurchaseForm(purchaseForm);
        entity.setrNo(rNo);
        entity.setPayload(payload);

        return entity;
    }

    /**
     * Closes the activity after reporting the failure, like the other error paths.
     */
    protected void failToConfirmOrder(int resultCode, String resultMessage) {
        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, resultCode, resultMessage, orderId, payload));
        finish();
    }

    protected void saveRestoreOrderInfo() {
        // Any stored entry for this orderId is removed before the new entity is added.
        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);

        OrderRestoreInfoEntity entity = new OrderRestoreInfoEntity();
        entity.setMarketItemId(marketItemID);
        entity.setOrderId(orderId);
        // Stores the raw request numbers, -1 where absent, rather than the derived purchaseForm or
        // rNo.
        entity.setNickNameNo(nicknameNo);
        entity.setSenderNickNameNo(sNicknameNo);
        entity.setReceiverMemberNo(rMemberNo);
        entity.setReceiverNickNameNo(rNicknameNo);

        entity.setRequestId(requestId);
        entity.setPayload(payload);

        StoveShare.addPurchaseRestoreInfo(getActivity(), entity);
    }

    protected void finish() {
        // getActivity returns null once the fragment is detached, so finish does nothing in that
        // case.
        if (null != getActivity()) {
            getActivity().finish();
        }
    }
}
