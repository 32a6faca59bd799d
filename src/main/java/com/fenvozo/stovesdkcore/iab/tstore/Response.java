package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.List;

/**
 * Reply of the OneStore plugin to a payment or command request, read with Gson. A payment fills
 * code, message, txid and receipt; a purchase history fills product.
 */
public class Response {
	public Result result;

	public static class Result {
		/**
		 * "0000" is success and "9100" a purchase the user canceled.
		 */
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public List<Product> product;
	}

	public static class Product {
		/**
		 * Remaining validity of a subscription; 0 when none is left.
		 */
		public int validity;
		public Status status;
		public String startDate;
		public String endDate;
	}

	public static class Status {
		/**
		 * "PH00" for a subscription in force.
		 */
		public String code;
	}
}
