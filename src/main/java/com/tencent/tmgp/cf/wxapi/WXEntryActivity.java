/*
 * Empty subclass that exposes the SDK's base entry activity under this package's wxapi path,
 * inheriting all its behaviour.
 */
package com.tencent.tmgp.cf.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity
{
}
