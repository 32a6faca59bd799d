/*
 * Web shop purchase result holding an item id. It sets ob_type to 28 after the base constructor
 * has run.
 */
package com.fenvozo.stovesdkcore.models;

public class PurchaseWebShopResult extends BaseResult {

    private String item_id;

    public PurchaseWebShopResult(int return_code, String return_message, String item_id) {
        super(return_code, return_message);
        this.item_id = item_id;
        setOb_type(28);
    }
}
