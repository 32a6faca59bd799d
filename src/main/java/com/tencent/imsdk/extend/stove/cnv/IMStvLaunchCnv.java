/*
 * Converts a Stove launch-UI response. After the common mapping, it copies the UI number and item
 * id, plus the member and access-token fields when the response carries register info.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIResp;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIRet;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

public class IMStvLaunchCnv extends IMStvCnvBase{
	
	private IMStoveLaunchUIRet mRet = new IMStoveLaunchUIRet();
	
	@Override
	public IMResult convert(String json){
			
		try {
				
				preConvert(mRet, json);

				IMStoveLaunchUIResp resp = new IMStoveLaunchUIResp(json);

				mRet.uiNum             = resp.uiNum;
				mRet.itemId            = resp.itemId;

				// Without register info the member fields are left unchanged, so on this reused
				// instance they keep any values from an earlier call.
				if(resp.registerInfo != null){
				mRet.memberNo          = resp.registerInfo.memberNo;
				mRet.memberId          = resp.registerInfo.memberId;
				mRet.portrait          = resp.registerInfo.portrait;
				mRet.nickName          = resp.registerInfo.nickName;
				mRet.accountType       = resp.registerInfo.accountType;
				mRet.accessToken       = resp.registerInfo.accessToken;
				}

			} catch (JSONException e) {
				IMLogger.e(e.getMessage());
			}
		
		
			return mRet;
		}

}
