/*
 * Converts a Stove permission pre-check response by adding the denied permissions to the common
 * result fields. The same result instance is filled and returned on every call.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.bean.IMStovePreCheckWithNameRet;
import com.tencent.imsdk.extend.stove.bean.StovePreCheckWithNameResp;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

public class IMStvPerCheckWithNameCnv extends IMStvCnvBase{

	private IMStovePreCheckWithNameRet mRet = new IMStovePreCheckWithNameRet();
	
	@Override
	public IMResult convert(String json){
		
		try {
				
				preConvert(mRet, json);
				
				StovePreCheckWithNameResp resp = new StovePreCheckWithNameResp(json);
				
				// If the parse above throws, this line is skipped and the previous value remains.
				mRet.deniedPermissions = resp.deniedPermissions;
				
			} catch (JSONException e) {
				IMLogger.e(e.getMessage());
			}
			return mRet;
		}

}
