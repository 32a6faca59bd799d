package com.fenvozo.stovesdkcore.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * What the SDK stores encrypted for the next start reads back the same.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    private static AccountInfo account(long memberNo, String memberId) {
        AccountInfo info = new AccountInfo();
        info.setAccount_type(1);
        info.setMember_no(memberNo);
        info.setMember_id(memberId);
        info.setAccount_nickname("nick" + memberNo);
        return info;
    }

    @Test
    public void recentLoginListReadsBackTheSameAccountsAndIsNotStoredInPlain() {
        Context ctx = RuntimeEnvironment.getApplication();
        StoveLoginInfoManager.addRecentLoginInfo(ctx, account(11, "first@example.com"));
        StoveLoginInfoManager.addRecentLoginInfo(ctx, account(22, "second@example.com"));

        ArrayList<AccountInfo> list = StoveLoginInfoManager.getRecentLoginInfo(ctx);
        assertEquals(2, list.size());
        assertEquals(11, list.get(0).getMember_no());
        assertEquals("first@example.com", list.get(0).getMember_id());
        assertEquals(22, list.get(1).getMember_no());
        assertEquals("second@example.com", list.get(1).getMember_id());
        assertEquals("nick22", list.get(1).getAccount_nickname());

        String stored = ctx.getSharedPreferences("stoveSDK_login_info", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("second@example.com"));
    }

    @Test
    public void guestFileReadsBackTheSameTokenAndIsNotStoredInPlain() throws Exception {
        String token = "guest-refresh-token-0123456789";
        StoveFile.setGuestRefreshToken(token);

        assertEquals(token, StoveFile.getGuestRefreshToken());
        File guestFile = new File(StoveDefine.SDCARD_PATH + "/.StovePlatform/StoveGuestlive.txt");
        String written = new String(Files.readAllBytes(guestFile.toPath()), StandardCharsets.UTF_8);
        assertFalse(written, written.contains(token));

        StoveFile.removeGuestRefreshToken();
        assertFalse(StoveFile.existGuestInfo());
    }
}
