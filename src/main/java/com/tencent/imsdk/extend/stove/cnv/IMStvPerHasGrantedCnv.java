/*
 * Converts a Stove permission-granted response by copying the permission and its isAsk flag onto
 * the common result fields, all in one reused result instance.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.bean.IMStovePreHasGrantedRet;
import com.tencent.imsdk.extend.stove.bean.StovePreGrantedResp;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

public class IMStvPerHasGrantedCnv extends IMStvCnvBase{
	
private IMStovePreHasGrantedRet mRet = new IMStovePreHasGrantedRet();
	
	@Override
	public IMResult convert(String json){
			
			try {
					
					preConvert(mRet, json);
					
					StovePreGrantedResp resp = new StovePreGrantedResp(json);
					
					// Both fields are set only if the second parse succeeds; otherwise the
					// exception is logged and the earlier values remain.
					mRet.isAsk = resp.isAsk;
					mRet.permission = resp.permission;
					
				} catch (JSONException e) {
					IMLogger.e(e.getMessage());
				}
				return mRet;
			}

}
