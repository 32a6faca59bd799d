/*
 * Converts a Stove init/config response. After the common mapping, it treats both the success code
 * and the already-initialized code as success, and it copies the game server IP and port when they
 * are present. Any other code is reported as NOT_INITIALIZED.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetConfigRet;
import com.tencent.imsdk.extend.stove.bean.StoveInitResp;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

public class IMStvConfigCnv extends IMStvCnvBase{

	/**
	 * One result object per converter; every call fills and returns this same instance.
	 */
	private IMStoveGetConfigRet mRet = new IMStoveGetConfigRet();
	
	@Override
	public IMResult convert(String json){

		
		try {
			
			preConvert(mRet, json);
			
			StoveInitResp initResp = new StoveInitResp(json);
			
			
			
			if (initResp != null) {
				
				// Example: the code ALREADY_INITIALIZED makes preConvert set RETURN_THIRD. This
				// branch then resets retCode and imsdkRetCode to SUCCESS, while thirdRetCode and
				// thirdRetMsg keep the Stove code and its text.
				if (initResp.returnCode == IMRetCode.STOVE_SUCCESS
						|| initResp.returnCode == IMRetCode.ALREADY_INITIALIZED) {
					mRet.imsdkRetCode = IMRetCode.SUCCESS;
					mRet.retCode      = IMRetCode.SUCCESS;

				} else {
					// This replaces the Stove code that preConvert stored: thirdRetCode becomes
					// NOT_INITIALIZED and imsdkRetCode becomes RETURN_THIRD.
					mRet.retCode      = IMRetCode.NOT_INITIALIZED;
					mRet.retMsg       = IMRetCode.getErrorString(mRet.retCode);
					mRet.imsdkRetCode = IMRetCode.RETURN_THIRD;
					mRet.imsdkRetMsg  = mRet.retMsg;
					mRet.thirdRetCode = mRet.retCode;
					mRet.thirdRetMsg  = IMRetCode.getErrorString(mRet.retCode);
				}

				if (initResp.configInfo != null) {
					mRet.gameIp = initResp.configInfo.gameIp;
					mRet.gamePort = initResp.configInfo.gamePort;
				}
			}
		} catch (JSONException e) {
			IMLogger.e(e.getMessage());
		}
	
		return mRet;
	}
}
