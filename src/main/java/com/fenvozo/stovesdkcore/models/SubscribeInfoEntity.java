package com.fenvozo.stovesdkcore.models;

/**
 * Subscription period request body, sent after a confirmed subscription purchase: the order, the
 * store's status code and the period's start and end as the store gives them. code is the key the
 * cancel body (SubscribeCancelEntity) uses on the same endpoint.
 */
public class SubscribeInfoEntity {
    private String order_id;
    private String code;
    private String start_date;
    private String end_date;

    public SubscribeInfoEntity(String order_id, String code, String start_date, String end_date) {
        this.order_id = order_id;
        this.code = code;
        this.start_date = start_date;
        this.end_date = end_date;
    }
}
