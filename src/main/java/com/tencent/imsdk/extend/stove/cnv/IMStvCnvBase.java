/*
 * Maps the fields common to every Stove JSON response onto an IMResult. The Stove return message
 * fills both message fields, and the Stove return code decides the result code. Each subclass
 * calls preConvert on its own result object first, then adds its own fields.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.extend.stove.bean.StoveRespBase;
import com.tencent.imsdk.extend.stove.interfaces.IConvertIMRet;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

public class IMStvCnvBase implements IConvertIMRet{

	protected IMResult preConvert(IMResult baseRet, String json){
		
		try {
			StoveRespBase base = new StoveRespBase(json);
			
			baseRet.retMsg       = base.returnMessage;
			baseRet.imsdkRetMsg  = baseRet.retMsg;
			
			// Only the Stove success code maps to SUCCESS. Any other code gives RETURN_THIRD, and
			// the raw code plus its error text go in the third-party fields.
			if(base.returnCode == IMRetCode.STOVE_SUCCESS){
				baseRet.retCode         = IMRetCode.SUCCESS;
				baseRet.thirdRetCode    = base.returnCode;
			}
			else{
				baseRet.retCode         = IMRetCode.RETURN_THIRD;
				baseRet.thirdRetCode    = base.returnCode;
				baseRet.thirdRetMsg     = IMRetCode.getErrorString(baseRet.thirdRetCode);
			}
			
			baseRet.imsdkRetCode    = baseRet.retCode;
			
		} catch (JSONException e) {
			// On JSON that can't be parsed, the error is logged and baseRet is returned holding
			// whatever values it already had.
			IMLogger.e(e.getMessage());
		}
		
		return baseRet;
	}
	
	@Override
	public IMResult convert(String json){
		return preConvert(
				new IMResult(),
				json
				);
	}
}
