/*
 * Holds a command request as a method name plus a Parameter carrying an app id, an optional action
 * and a list of product ids. Instances come only from the static factories, because both
 * constructors are private.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.ArrayList;
import java.util.List;

/**
 * request format for command_request
 * @sample
 {
   "method": "request_purchase_history",
   "param": {
     "appid": "0000001",
     "product_id": [ "0000gp001", "0000gp002", "0000gp003" ]
   }
 }
 *
 */
public class CommandRequest {
	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param){
		this.method = method;
		this.param = param;
	}
	
	public static CommandRequest makeRequest(String method, Parameter param){
		return new CommandRequest(method, param);
	}
	
	public static class Parameter{
		public final String appid;
		/**
		 * Starts empty, and an explicit null array leaves it empty. For example, makeParam("app",
		 * (String[]) null) yields no ids.
		 */
		public final List<String> product_id = new ArrayList<String>();
		public final String action;
		
		private Parameter(String appid, String action, String... product_id){
			this.appid = appid;
			this.action = action;
			
			if(product_id != null)
				for(String pid : product_id)
					this.product_id.add(pid);
		}

		private Parameter(String appid, String... product_id){
			this.appid = appid;
			this.action = null;
			
			if(product_id != null)
				for(String pid : product_id)
					this.product_id.add(pid);
		}
		
		/**
		 * Overload choice follows Java rules: makeParam("app", "p1", "p2") binds here, giving
		 * action null and two ids. makeParam("app", "buy", new String[]{"p1"}) binds to the array
		 * overload below, giving action "buy" and one id.
		 */
		public static Parameter makeParam(String appid, String... product_id){
			return new Parameter(appid, product_id);
		}
		
		public static Parameter makeParam(String appid, String action, String[] product_id){
			return new Parameter(appid, action, product_id);
		}
	}
}
