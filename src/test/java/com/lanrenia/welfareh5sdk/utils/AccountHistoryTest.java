/*
 * Checks the three login-history helpers against the shared preferences underneath them, under
 * Robolectric. Each test saves through one helper and reads back through that same helper. The
 * account test and the remembered-account test also read SPUtil keys directly, so they pin the
 * preference key names as well as the list order.
 */
package com.lanrenia.welfareh5sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved accounts and phones: what the login screens fill in and list. */
@RunWith(RobolectricTestRunner.class)
public class AccountHistoryTest {
    /**
     * Robolectric gives each test a fresh application, so preferences saved in one test are gone
     * in the next; the empty-string checks in rememberedAccountIsReadBackIntoSettings rely on
     * that.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountHistoryIsNewestFirstWithPasswords() {
        AutoLoginUtil.saveAccountInfo(context, "first001", "pwd001");
        AutoLoginUtil.saveAccountInfo(context, "second02", "pwd002");
        // Saving first001 again with a new password has to move it back to the front rather than
        // add a duplicate, and its stored password is replaced, so the list stays at two entries.
        AutoLoginUtil.saveAccountInfo(context, "first001", "pwd003");
        assertEquals(Arrays.asList("first001", "second02"), AutoLoginUtil.getHistoryList(context));
        assertEquals("pwd003", AutoLoginUtil.getLastLoginPwd(context, "first001"));
        // The last save also has to fill the last-login account and password keys and set the
        // registered flag to true.
        assertEquals("first001", SPUtil.get(context, "LAST_LOGIN_ACCOUNT"));
        assertEquals("pwd003", SPUtil.get(context, "LAST_LOGIN_PWD"));
        assertTrue(SPUtil.get(context, "IS_ALREADY_REGISTER", false));

        AutoLoginUtil.removeAccount(context, "first001");
        assertEquals(Arrays.asList("second02"), AutoLoginUtil.getHistoryList(context));
        // A removed account's password reads back as the empty string, not null.
        assertEquals("", AutoLoginUtil.getLastLoginPwd(context, "first001"));
    }

    @Test
    public void phoneHistoryIsNewestFirst() {
        SavePhoneAccountUtil.savePhoneInfo(context, "13800000001");
        SavePhoneAccountUtil.savePhoneInfo(context, "13800000002");
        // Two saves, newest first: the second number saved leads the list.
        assertEquals(Arrays.asList("13800000002", "13800000001"), SavePhoneAccountUtil.getHistoryList(context));
        SavePhoneAccountUtil.removeAccount(context, "13800000002");
        assertEquals(Arrays.asList("13800000001"), SavePhoneAccountUtil.getHistoryList(context));
    }

    @Test
    public void rememberedAccountIsReadBackIntoSettings() {
        RemeberAccountUtil.readAccount(context);
        // With nothing remembered yet, SP_ACCOUNT reads as the empty string after readAccount.
        assertEquals("", SPUtil.get(context, "SP_ACCOUNT"));
        RemeberAccountUtil.saveAccount(context, "keep0001", "pwd777");
        // readAccount runs again after the save so the asserts below see what it copies into
        // SP_ACCOUNT and SP_PWD.
        RemeberAccountUtil.readAccount(context);
        assertEquals("keep0001", SPUtil.get(context, "SP_ACCOUNT"));
        assertEquals("pwd777", SPUtil.get(context, "SP_PWD"));
    }
}
