package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;

/**
 * Answer of the single item look-up. Its context is one item of the same shape as the entries of
 * the market item list.
 */
public class ItemInfoResult extends BaseResult {
    private ItemInfoModel context;

    public ItemInfoResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public ItemInfoModel getContext() {
        return context;
    }
}
