/*
 * Contract that CrashNotifyHandler calls to obtain text attached to crash captures.
 */
package com.elriren.apollo.report;

public interface ICrashListener {

    /*
     * 抓取异常堆栈时获取扩展内容
     */
    public String OnCrashExtMessageNotify();

}
