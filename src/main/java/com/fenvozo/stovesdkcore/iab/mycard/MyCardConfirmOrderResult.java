package com.fenvozo.stovesdkcore.iab.mycard;

/**
 * Result that the MyCard pay page hands to closeCommunity, e.g.
 * {"returnCode":"0","returnMessage":"..."}. returnCode is a number in a string; "0" is success.
 */
public class MyCardConfirmOrderResult {
	private String returnCode;
	private String returnMessage;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
