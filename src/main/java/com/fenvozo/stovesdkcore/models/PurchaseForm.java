package com.fenvozo.stovesdkcore.models;

/**
 * Who a purchase is for: the buyer (Self), another member (Gift) or another member's character
 * (GiftNick). Unknown until the purchase parameters are read.
 */
public enum PurchaseForm {
    Unknown, Self, Gift, GiftNick
}
