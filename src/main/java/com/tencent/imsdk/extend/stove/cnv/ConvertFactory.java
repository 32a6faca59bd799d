/*
 * Static factory that returns a new converter on every call, one kind per Stove response type;
 * each converter turns a Stove JSON string into an IMResult or a subclass of it for that response
 * type.
 */
package com.tencent.imsdk.extend.stove.cnv;

import com.tencent.imsdk.extend.stove.interfaces.IConvertIMRet;

public class ConvertFactory {
	
	public static IConvertIMRet optBase (){
		return new IMStvCnvBase();
	}

	public static IConvertIMRet optLaunch (){
		return new IMStvLaunchCnv();
	}
	
	public static IConvertIMRet optConfig (){
		return new IMStvConfigCnv();
	}
	
	public static IConvertIMRet optGetPushInfo (){
		return new IMStvGetPushCnv();
	}
	
	public static IConvertIMRet optPreHasGranted (){
		return new IMStvPerHasGrantedCnv();
	}
	
	public static IConvertIMRet optPreCheckWithName (){
		return new IMStvPerCheckWithNameCnv();
	}
}
