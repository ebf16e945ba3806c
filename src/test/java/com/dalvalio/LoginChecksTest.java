/*
 * Drives account-password logins on the default channel through Unity2Android.qihangLogin and
 * checks which follow-up step, if any, stands between the server's answer and the OnQihangLogin
 * message to Unity. Each test seeds one account with user(), then uses login() for a fresh launch
 * plus the account form, or relaunchAndLogin() where the saved session must be reused without any
 * form. TestKit.unity() drains what Unity received since its last call, so an assertFalse right
 * after a step checks only the messages that step sent. answerAlert() checks the latest
 * AlertDialog and confirms it, which is how each blocking prompt is passed.
 */
package com.dalvalio;

import android.app.AlertDialog;
import android.os.Looper;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.util.DesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks after a login on the official channel. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {
    /**
     * Prefix of a successful login call; tests match it with contains, so any later fields in the
     * JSON are allowed.
     */
    private static final String LOGIN = "Driver.OnQihangLogin({\"status\":\"1\"";

    @Before
    public void setUp() throws Exception {
        // A new account server for each test, so accounts seeded by one test do not reach the
        // next.
        TestKit.newServer();
    }

    @Test
    public void unverifiedUserBindsIdCardAndLogsInAgain() {
        // realNameAuth "0" overrides the default "1", so the login answer marks the account as
        // unverified and OnQihangLogin must be held back until the ID form is done.
        user("rn", "realNameAuth", "0");
        login("rn");
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        answerAlert("实名认证", "根据国家规定，游戏用户需进行实名认证");
        TestKit.type("请输入真实姓名", "张三");
        // A too-short number gets a toast and no login message, and the form stays open for
        // another try.
        TestKit.type("请输入身份证号", "12345");
        TestKit.click("提交");
        assertEquals("身份证信息有误", TestKit.toast());
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        // An 18-character number ending in X, which passes the check.
        TestKit.type("请输入身份证号", "11010119900307001X");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past ClickProxy's 500 ms
        TestKit.click("提交");
        assertEquals("绑定身份证成功", TestKit.toast());
        // After a successful binding the form closes, and only then is the held-back login
        // delivered with the account's userName.
        assertNull(TestKit.find("请输入身份证号"));
        String unity = TestKit.unity();
        assertTrue(unity, unity.contains(LOGIN) && unity.contains("\"userName\":\"rn\""));
    }

    @Test
    public void reAuthTipSendsAVerifiedUserBackToTheReminder() {
        // reAuthTip on an otherwise verified account: its text becomes the alert message, and
        // confirming leads to the same ID form an unverified account gets.
        user("re", "reAuthTip", "请重新实名认证");
        login("re");
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        answerAlert("实名认证", "请重新实名认证");
        assertTrue(TestKit.dialogTexts().toString(), TestKit.find("请输入身份证号") != null);
    }

    @Test
    public void sixthAutoLoginWithoutPasswordRemindsToSetOne() {
        // isSetPwd 0 marks the account as having no password; the reminder is expected on the
        // sixth relaunch after the first login, not on any of the first five.
        user("np", "isSetPwd", 0);
        login("np");
        assertTrue(TestKit.unity().contains(LOGIN));
        // Five relaunches, each restoring the saved login without the form and each delivering it
        // to Unity at once.
        for (int i = 0; i < 5; i++) {
            relaunchAndLogin();
            assertTrue("login " + i, TestKit.unity().contains(LOGIN));
        }
        // The sixth relaunch holds the login back behind the password reminder; confirming
        // releases it, and the seventh relaunch delivers at once, so the reminder does not come
        // back straight away.
        relaunchAndLogin();
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        answerAlert("温馨提示", "您的账号尚未设置密码，为了账号安全，建议尽快设置密码");
        assertTrue(TestKit.unity().contains(LOGIN));
        relaunchAndLogin();
        assertTrue(TestKit.unity().contains(LOGIN));
    }

    @Test
    public void activationStatusCallsBackWithoutSavingTheLogin() {
        // loginStatus 9 reaches Unity as status "9" with a message, and the login is not kept: the
        // next relaunch shows the phone-entry dialog instead of logging in.
        user("act", "loginStatus", 9);
        login("act");
        String unity = TestKit.unity();
        assertTrue(unity, unity.contains("\"status\":\"9\"") && unity.contains("需要激活码激活"));
        relaunchAndLogin();
        assertTrue(TestKit.dialogTexts().toString(), TestKit.dialogTexts().toString().contains("您好，请登录/注册"));
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
    }

    @Test
    public void noticeComesFirstThenTheLeakReminderAndTheTimeLeftTip() {
        // One account, three prompts: noticeId gives the notice alert that comes first,
        // warnEndDate the leak alert whose message carries the user name and date, and usableTime
        // the time-left text in minutes.
        user("nt", "noticeId", "N1", "usableTime", 30, "warnEndDate", "2030-01-01");
        login("nt");
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        answerAlert("公告", "公告：N1");
        // The login is delivered as soon as the notice is confirmed, before the leak alert is
        // answered.
        assertTrue(TestKit.unity().contains(LOGIN));
        // The latest alert after the notice is the leak warning; it is read but left open, and the
        // time-left text is found on a shown dialog as well.
        AlertDialog leak = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号nt存在密码泄露风险，请在2030-01-01前修改密码", shadowOf(leak).getMessage().toString());
        assertTrue(TestKit.dialogTexts().toString(), TestKit.find("剩余可用时间：30分钟") != null);
    }

    @Test
    public void destroyTipAloneShowsTheTimeLeftTip() {
        // destroyTip alone does not hold back the login; its text is shown on a dialog in place of
        // the time-left tip.
        user("dt", "destroyTip", "账号将于7天后注销");
        login("dt");
        assertTrue(TestKit.unity().contains(LOGIN));
        assertTrue(TestKit.dialogTexts().toString(), TestKit.find("账号将于7天后注销") != null);
    }

    @Test
    public void otherChannelCompletesAtOnce() {
        // A launch with a different channelType: although the account below has realNameAuth "0",
        // the login completes without the ID form that the first test needed.
        TestKit.launch("channelType", "210001");
        TestKit.pump();
        user("oc", "realNameAuth", "0");
        new Unity2Android().qihangLogin();
        TestKit.pump();
        accountLogin("oc");
        assertTrue(TestKit.unity().contains("Driver.OnQihangLogin("));
    }

    /** A verified user with a password (123456) and no consent page, changed by the given fields. */
    private static void user(String name, Object... fields) {
        // Defaults first, then the given name/value pairs in order, so a pair whose key matches a
        // default replaces it; an odd last element has no value and the i + 1 bound skips it. For
        // example user("rn", "realNameAuth", "0") leaves realNameAuth as "0".
        Map<String, Object> user = new LinkedHashMap<>();
        // uid comes from the name's hashCode, so it stays the same for a given name across
        // launches.
        user.put("uid", name.hashCode());
        user.put("userId", "u" + name);
        user.put("sid", "sid" + name);
        user.put("token", "tk" + name);
        user.put("username", name);
        user.put("isFast", "0");
        user.put("realNameAuth", "1");
        user.put("isSetPwd", 1);
        user.put("showProtocol", "2");
        // The server stores the password in DesUtil's encrypted form, while accountLogin types the
        // plain 123456.
        user.put("password", DesUtil.encrypt("123456"));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            user.put((String) fields[i], fields[i + 1]);
        }
        // Keyed by the name, which is also the account accountLogin types.
        TestKit.server.users.put(name, user);
    }

    /**
     * A full first login: fresh launch, pump so the config arrives, the login call, pump again so
     * the index dialog shows, then the account form.
     */
    private static void login(String name) {
        TestKit.launch();
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        accountLogin(name);
    }

    /**
     * Switches the index dialog to account login, fills both fields and submits; the server's
     * answer is handled within the pump that TestKit.click runs.
     */
    private static void accountLogin(String name) {
        TestKit.click("lt_account_login");
        TestKit.type("请输入账号", name);
        TestKit.type("请输入密码", "123456");
        TestKit.click("lt_common_submit");
    }

    /**
     * A relaunch that calls qihangLogin but fills no form, so any login that arrives must come
     * from the saved session.
     */
    private static void relaunchAndLogin() {
        TestKit.launch();
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
    }

    /**
     * Fails if the latest alert is not showing or its title or message differ, then presses its
     * positive button and pumps so the next step runs.
     */
    private static void answerAlert(String title, String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestKit.pump();
    }
}
