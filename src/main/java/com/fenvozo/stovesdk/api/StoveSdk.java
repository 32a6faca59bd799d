/*
 * Keeps one process-wide StoveSdk, built on StoveCore and created on first use; double-checked
 * locking over a volatile field makes concurrent first callers share that one instance.
 */
package com.fenvozo.stovesdk.api;

import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * SDK 초기화 및 공통 오픈 API.
 */
public class StoveSdk extends StoveCore {

	public static final String TAG = "StoveSdk";
	
	public static volatile StoveSdk palmpleSdk = null;
	
	/**
	 * SDK 인스턴스
	 * @return
	 */
	public static StoveSdk getInstance() {
		StoveLogger.d(TAG, "getInstance()");
		if (palmpleSdk == null) {
			synchronized(StoveSdk.class) {
				// Checked again inside the lock so a thread that waited does not replace an
				// instance another thread just created.
				if (palmpleSdk == null) {
					palmpleSdk = new StoveSdk();
				}
			}
		}
		return palmpleSdk; 
	}	
	
}
