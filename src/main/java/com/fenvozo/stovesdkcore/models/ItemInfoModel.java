package com.fenvozo.stovesdkcore.models;

/**
 * One billing item: an entry of the market item list, and the context of the single item answer.
 * currency and amount have no accessors; they are kept so that the list handed on to the game
 * still carries them.
 */
public class ItemInfoModel {
    private String item_id;
    private String market_item_id;
    private String subscribe_yn;
    private String price;
    private String currency;
    private int amount;

    public String getItem_id() {
        return item_id;
    }

    /**
     * getMarket_item_id and getMarketItemID read the same market_item_id field.
     */
    public String getMarket_item_id() {
        return market_item_id;
    }

    public String getMarketItemID() {
        return market_item_id;
    }

    public String getSubscribe_yn() {
        return subscribe_yn;
    }

    public String getPrice() {
        return price;
    }
}
