/*
 * Turns commands into JSON strings through the shared StoveGson instance, so the JSON keys follow
 * how Gson maps CommandRequest and its Parameter.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import com.fenvozo.stovesdkcore.utils.StoveGson;

/**
 * Builds the JSON commands that IapPlugin.sendCommandRequest takes.
 */
public class CommandBuilder {

	/**
	 * e.g. {"method":"request_purchase_history","param":{"appid":"0000001","product_id":["0000gp001"]}}
	 */
	public String requestPurchaseHistory(String appId, String productId) {
		return StoveGson.gson.toJson(CommandRequest.makeRequest("request_purchase_history",
				CommandRequest.Parameter.makeParam(appId, productId)));
	}
}
