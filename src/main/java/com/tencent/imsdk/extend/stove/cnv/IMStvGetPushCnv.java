/*
 * Converts a Stove push-info response. The common fields come from preConvert, then the isActive
 * flag comes from a second parse of the same JSON into the reused result instance.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.bean.IMStoveGetPushInfoRet;
import com.tencent.imsdk.extend.stove.bean.StoveGetPushInfoResp;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

public class IMStvGetPushCnv extends IMStvCnvBase{

private IMStoveGetPushInfoRet mRet = new IMStoveGetPushInfoRet();
	
@Override
public IMResult convert(String json){
		
	try {
			
			preConvert(mRet, json);

			// If this parse fails, the exception is caught below and isActive keeps its previous
			// value.
			StoveGetPushInfoResp resp = new StoveGetPushInfoResp(json);
			
			mRet.isActive = resp.isActive;
			
		} catch (JSONException e) {
			IMLogger.e(e.getMessage());
		}
	
		return mRet;
	}
}
