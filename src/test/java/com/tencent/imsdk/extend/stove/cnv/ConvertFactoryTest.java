/*
 * Checks how ConvertFactory's converters and StoveLoginRet turn Stove's raw JSON results into the
 * framework's result beans. Each bean is then serialized with toUnityString into Unity's own key
 * names. Stove's return_code 0 maps to IMRetCode.SUCCESS. Any other code, including -1, maps to
 * RETURN_THIRD, with Stove's code and message kept as the third-party fields.
 */
package com.tencent.imsdk.extend.stove.cnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.imsdk.extend.stove.base.IMRetCode;
import com.tencent.imsdk.extend.stove.bean.IMStoveLaunchUIRet;
import com.tencent.imsdk.extend.stove.bean.IMStovePreCheckWithNameRet;
import com.tencent.imsdk.extend.stove.bean.StoveLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertFactoryTest {

    @Test
    public void launchResultCarriesRegisterInfoToUnity() throws Exception {
        // member_no 12345678901 is larger than the int maximum 2147483647, so it only survives if
        // it is read and written as a long.
        String stove = "{\"api_id\":4,\"request_id\":\"r1\",\"return_code\":0,\"return_message\":\"Success\","
                + "\"ui_num\":7,\"item_id\":\"item9\",\"register_info\":{\"member_no\":12345678901,"
                + "\"member_id\":\"a@b.c\",\"nickname\":\"Nick\",\"profile_img_url\":\"http://img\","
                + "\"game_access_token\":\"tok\",\"account_type\":2}}";

        // optLaunch's convert returns a general type, so the cast to the launch bean is needed to
        // read its fields.
        IMStoveLaunchUIRet ret = (IMStoveLaunchUIRet) ConvertFactory.optLaunch().convert(stove);

        assertEquals(IMRetCode.SUCCESS, ret.retCode);
        // On success both retCode and imsdkRetCode are SUCCESS.
        assertEquals(IMRetCode.SUCCESS, ret.imsdkRetCode);
        assertEquals(7, ret.uiNum);
        assertEquals(12345678901L, ret.memberNo);
        assertEquals("Nick", ret.nickName);
        assertEquals("tok", ret.accessToken);
        // The Unity JSON renames keys: ui_num becomes uiNum, member_no becomes memberNo,
        // profile_img_url becomes portrait, account_type becomes accountType and return_message
        // becomes retMsg.
        JSONObject unity = new JSONObject(ret.toUnityString());
        assertEquals(7, unity.getInt("uiNum"));
        assertEquals(12345678901L, unity.getLong("memberNo"));
        assertEquals("Nick", unity.getString("nickName"));
        assertEquals("http://img", unity.getString("portrait"));
        assertEquals(2, unity.getInt("accountType"));
        assertEquals(IMRetCode.SUCCESS, unity.getInt("retCode"));
        // Stove's own return_code is passed through as thirdRetCode, 0 here.
        assertEquals(0, unity.getInt("thirdRetCode"));
        assertEquals("Success", unity.getString("retMsg"));
    }

    @Test
    public void stoveFailureBecomesReturnThirdWithItsCode() throws Exception {
        // This input has no request_id and no register_info; the converter must still succeed.
        IMStoveLaunchUIRet ret = (IMStoveLaunchUIRet) ConvertFactory.optLaunch()
                .convert("{\"api_id\":4,\"return_code\":39001,\"return_message\":\"Network Error\",\"ui_num\":3}");

        assertEquals(IMRetCode.RETURN_THIRD, ret.retCode);
        assertEquals(39001, ret.thirdRetCode);
        assertEquals("Network Error", ret.thirdRetMsg);
        // uiNum is read even on failure, so a caller can tell which screen failed.
        assertEquals(3, ret.uiNum);
        // Without register_info the profile fields stay null, not empty.
        assertNull(ret.nickName);
    }

    @Test
    public void loginResultKeepsItsLoginInfoOnlyWhenSent() throws Exception {
        StoveLoginRet login = new StoveLoginRet("{\"api_id\":1,\"return_code\":0,\"return_message\":\"Success\","
                + "\"login_info\":{\"member_no\":42,\"member_id\":\"a@b.c\",\"nickname\":\"Nick\","
                + "\"game_access_token\":\"tok\",\"account_type\":1}}");
        assertEquals(0, login.returnCode);
        assertEquals(1, login.apiId);
        assertEquals(42L, login.loginInfo.memberNo);
        assertEquals("Nick", login.loginInfo.nickName);
        assertEquals("tok", login.loginInfo.gameAccessToken);

        // When login_info is absent, loginInfo is null rather than an empty object.
        assertNull(new StoveLoginRet("{\"api_id\":1,\"return_code\":39006}").loginInfo);
    }

    @Test
    public void permissionCheckCarriesDeniedPermissions() throws Exception {
        IMStovePreCheckWithNameRet ret = (IMStovePreCheckWithNameRet) ConvertFactory.optPreCheckWithName()
                .convert("{\"api_id\":13,\"return_code\":-1,\"return_message\":\"Android permission denied.\","
                        + "\"denied_permissions\":[\"android.permission.CAMERA\",\"android.permission.READ_CONTACTS\"]}");

        // return_code -1 is non-zero, so it maps to RETURN_THIRD just like 39001, with -1 kept as
        // thirdRetCode.
        assertEquals(IMRetCode.RETURN_THIRD, ret.retCode);
        assertEquals(-1, ret.thirdRetCode);
        assertEquals(2, ret.deniedPermissions.length());
        // The denied permissions keep their order from the input array; the Unity JSON below
        // exposes the same array as deniedPermissions.
        assertEquals("android.permission.READ_CONTACTS", ret.deniedPermissions.getString(1));
        JSONObject unity = new JSONObject(ret.toUnityString());
        assertEquals("android.permission.CAMERA", unity.getJSONArray("deniedPermissions").getString(0));
    }
}
