/*
 * Empty subclass exposing the SDK's base entry activity under this package's wxapi path, with all
 * behaviour inherited.
 */
package com.tencent.tmgp.cfalpha.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity
{
}
