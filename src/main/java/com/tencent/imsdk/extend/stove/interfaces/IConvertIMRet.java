/*
 * Contract for turning a Stove JSON response string into an IMResult.
 */
package com.tencent.imsdk.extend.stove.interfaces;

import com.tencent.imsdk.IMResult;

public interface IConvertIMRet {
	public abstract IMResult convert(String json);
}
