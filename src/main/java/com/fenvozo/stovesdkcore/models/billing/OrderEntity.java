package com.fenvozo.stovesdkcore.models.billing;

/**
 * Order request body. payload and nation stay null when not set. The three receiver and trade
 * fields are sent by the MyCard order only.
 */
public class OrderEntity {
    private String market_item_id;
    private long member_no;
    private String product_info;
    private String nation;
    private String price;
    private String payload;
    private long nickname_no;
    private long receiveMemberNo;
    private long receiveNicknameNo;
    /**
     * 1 for a payment made through the SDK, 2 otherwise.
     */
    private int tradeType;

    public void setMarket_item_id(String market_item_id) {
        this.market_item_id = market_item_id;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setProduct_info(String product_info) {
        this.product_info = product_info;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setNickname_no(long nickname_no) {
        this.nickname_no = nickname_no;
    }

    public void setReceiveMemberNo(long receiveMemberNo) {
        this.receiveMemberNo = receiveMemberNo;
    }

    public void setReceiveNicknameNo(long receiveNicknameNo) {
        this.receiveNicknameNo = receiveNicknameNo;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }
}
