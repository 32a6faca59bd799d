/*
 * Requests a new MyCard order from the server. getOrderId fills an OrderEntity with the market
 * item id, member number, a fixed nation value, price, optional payload, nickname number, gift
 * recipient numbers and a trade type, then posts it to the MyCard order endpoint. Values that do
 * not apply are sent as -1 rather than omitted. onTask reports any exception through loadFail and
 * returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.billing.OrderEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class MyCardOrderLoader extends LoadTask<OrderResult> {

	private static final String TAG = "OrderLoader";

	private Context mContext;
	private String marketItemId;
	private String price;
	private String payload;

	private boolean isMultiCharacterGame = false;
    private boolean useSdk;


    /**
     * Recipient member and nickname numbers for a gift; zero or a negative value means no
     * recipient and is sent as -1.
     */
    private long receiveMemberNo;
    private long receiveNicknameNo;



    public MyCardOrderLoader(Context context,boolean useSdk, String marketItemId, String price, boolean isMultiCharacterGame, String payload,
                         long receiveMemberNo,long receiveNicknameNo, OnLoadListener<OrderResult> loadListener) {
		super(loadListener);
        this.useSdk = useSdk;

		this.isMultiCharacterGame = isMultiCharacterGame;
		
		mContext = context;		
		this.marketItemId = marketItemId;
		this.price = price;
		this.payload = payload;

		this.receiveMemberNo = receiveMemberNo;
		this.receiveNicknameNo = receiveNicknameNo;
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
        // The nation is fixed here, unlike OrderLoader, which derives it from the market type or
        // the mobile country code.
        orderEntity.setNation("TW");
		
		orderEntity.setPrice(price);
		
		// A null or empty payload leaves the field unset instead of sending an empty value.
		if (!StoveUtils.isNull(payload)) {
			orderEntity.setPayload(payload);
		}
		// Only multi-character games read the nickname number from the stored account info; all
		// others send -1.
		if (isMultiCharacterGame) {
			orderEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
		} else {
			orderEntity.setNickname_no(-1L);
		}

        // For example, a receiveMemberNo of 0 or -5 is sent as -1, while 12345 is sent unchanged.
        if(receiveMemberNo > 0){
            orderEntity.setReceiveMemberNo(receiveMemberNo);
        }else{
            orderEntity.setReceiveMemberNo(-1L);
        }

        if(receiveNicknameNo > 0){
            orderEntity.setReceiveNicknameNo(receiveNicknameNo);
        }else{
            orderEntity.setReceiveNicknameNo(-1L);
        }

        // 1: SDK 결제, 2: 그 외
        orderEntity.setTradeType(useSdk ? 1:2);

		OrderResult result = new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_MYCARD_ORDER, orderEntity, OrderResult.class);
		
		return result;
	}
}
