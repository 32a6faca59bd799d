package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Answer of the market item list. On success it goes to the game as it is, with its request id and
 * api id 15 filled in.
 */
public class GetMarketGameListResult extends BaseResult {
    private ItemList context;

    public GetMarketGameListResult(int ob_type, String requestId, int return_code, String return_message) {
        super(ob_type, requestId, return_code, return_message);
    }

    public ItemList getContext() {
        return context;
    }

    /**
     * The answer's context: the item_info list.
     */
    public static class ItemList {
        private List<ItemInfoModel> item_info;

        public List<ItemInfoModel> getItem_info() {
            return item_info;
        }
    }
}
