/*
 * Robolectric tests for login flows against the TestKit server: password login and its errors,
 * automatic login from a saved token, guest registration and reuse, a register answer with no
 * user, and a special login status. setUp gives each test a fresh server and drains Unity output.
 * openIndex launches and opens the login index, accountLogin fills in and submits the account
 * form, and answerAlert checks a dialog's title before clicking so that the wrong dialog fails the
 * test.
 */
package com.dalvalio;

import android.app.AlertDialog;
import android.os.Looper;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account-password login, automatic login, guest login and the pay-login answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private static final String INDEX = "您好，请登录/注册";

    @Before
    public void setUp() throws Exception {
        TestKit.newServer();
        TestKit.unity();
    }

    @Test
    public void accountLoginReachesUnity() {
        openIndex();
        accountLogin("tester", "123456");
        // Unity hears nothing until the agreement dialog is accepted.
        answerAlert("用户协议和隐私政策", AlertDialog.BUTTON_POSITIVE);
        String unity = TestKit.unity();
        assertTrue(unity, unity.contains("Driver.OnQihangLogin({\"status\":\"1\""));
        // The login line carries the username, isGuest 0 and the official channel tag.
        assertTrue(unity, unity.contains("\"userName\":\"tester\"") && unity.contains("\"isGuest\":\"0\"}|official|"));
    }

    @Test
    public void wrongPasswordToastsAndUnknownAccountIsDropped() {
        CustomActivity activity = openIndex();
        // An empty password is refused with a prompt toast before any check against the server's
        // password.
        accountLogin("tester", "");
        assertEquals("请输入账号和密码", TestKit.toast());
        accountLogin("tester", "654321");
        assertEquals("密码错误", TestKit.toast());
        accountLogin("tester", "123456");
        answerAlert("用户协议和隐私政策", AlertDialog.BUTTON_POSITIVE);
        // The history list stores a username only after a full, accepted login.
        assertEquals(List.of("tester"), PritatixUserManager.getInstance().getUsernameHistoryList(activity));
        // Removing the account on the server while a saved name exists shows that a failed login
        // also drops that name from history.
        TestKit.server.users.remove("tester");
        new Unity2Android().qihangSwitchAccount();
        TestKit.pump();
        TestKit.unity();
        accountLogin("tester", "123456");
        assertEquals("账号不存在", TestKit.toast());
        // A failed login sends Unity nothing at all.
        assertEquals("", TestKit.unity());
        assertEquals(List.of(), PritatixUserManager.getInstance().getUsernameHistoryList(activity));
    }

    @Test
    public void savedTokenLogsInWithoutDialogAndARejectedOneLogsOut() {
        openIndex();
        accountLogin("tester", "123456");
        answerAlert("用户协议和隐私政策", AlertDialog.BUTTON_POSITIVE);
        // A relaunch keeps the saved token, so the next login reaches Unity without showing the
        // index.
        TestKit.launch();
        TestKit.unity();
        login();
        assertFalse(TestKit.dialogTexts().toString(), TestKit.dialogTexts().toString().contains(INDEX));
        assertTrue(TestKit.unity().contains("OnQihangLogin({\"status\":\"1\""));

        // Changing the server's token makes the saved one stale: a toast, the index shown, and no
        // login sent to Unity.
        TestKit.server.users.get("tester").put("token", "issued-elsewhere");
        TestKit.launch();
        login();
        assertEquals("登录已失效，请重新登录", TestKit.toast());
        assertTrue(TestKit.dialogTexts().toString().contains(INDEX));
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        ShadowToast.reset();
        // A third launch finds no token left, so it shows the index without another automatic
        // attempt or toast.
        TestKit.launch();
        login();
        assertTrue(TestKit.dialogTexts().toString().contains(INDEX));
        assertNull("no second automatic login", TestKit.toast());
    }

    @Test
    public void guestRegistersIsRemindedAndIsReusedNextTime() {
        openIndex();
        TestKit.click("guest_login");
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        // The reminder comes before any login reaches Unity.
        assertEquals("您当前为游客账号，建议绑定手机号，以免账号丢失", shadowOf(remind).getMessage().toString());
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
        answerAlert("温馨提示", AlertDialog.BUTTON_POSITIVE);
        answerAlert("用户协议和隐私政策", AlertDialog.BUTTON_POSITIVE);
        String guest = userName(TestKit.unity());
        assertTrue(guest, guest.startsWith("游客"));

        // Relaunching with visitorRemind 1 makes the second guest click log in straight away, with
        // no dialogs to answer.
        TestKit.launch("visitorRemind", "1");
        TestKit.pump();
        new Unity2Android().qihangSwitchAccount();
        TestKit.pump();
        TestKit.click("guest_login");
        assertEquals(guest, userName(TestKit.unity()));
        // Two users, tester plus the one guest, show that the guest account was reused rather than
        // registered again.
        assertEquals(2, TestKit.server.users.size());
        assertEquals(5, PritatixUserManager.getInstance().getLoginUser().getLoginType());
    }

    @Test
    public void guestRegisterAnswerWithoutUserFailsTheLogin() throws Exception {
        // A second local server answers every request with status 0 and no user data; pointing
        // accountUrl at it turns the guest click into a -4 failure sent to Unity.
        com.sun.net.httpserver.HttpServer other = TestKit.answering("{\"status\":0,\"message\":\"注册成功\"}");
        TestKit.server.config.put("accountUrl", "http://127.0.0.1:" + other.getAddress().getPort());
        openIndex();
        TestKit.click("guest_login");
        other.stop(0);
        assertTrue(TestKit.unity().contains("Driver.OnQihangLogin({\"status\":\"-4\",\"memo\":\"登录失败:-4\"}"));
    }

    @Test
    public void payLoginAnswerShowsTheServerMessage() {
        // Login status 10019 from the server leads to an alert showing the server's message, and
        // Unity is not told of any login.
        TestKit.server.users.get("tester").put("loginStatus", 10019);
        openIndex();
        accountLogin("tester", "123456");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("充值登录提示", shadowOf(alert).getMessage().toString());
        assertFalse(TestKit.unity().contains("OnQihangLogin"));
    }

    /** userName of the guest login Unity received (isGuest 1). */
    private static String userName(String unity) {
        // Dot does not cross newlines, so the match stays within one Unity line; only a login
        // marked isGuest 1 counts, and the test fails when there is none.
        Matcher m = Pattern.compile("OnQihangLogin\\(\\{.*\"userName\":\"([^\"]+)\".*\"isGuest\":\"1\"}").matcher(unity);
        assertTrue(unity, m.find());
        return m.group(1);
    }

    private static void login() {
        new Unity2Android().qihangLogin();
        TestKit.pump();
    }

    private static CustomActivity openIndex() {
        CustomActivity activity = TestKit.launch().get();
        TestKit.pump();
        login();
        return activity;
    }

    /** From the login index: 账号登录, the username and password, 登录. */
    private static void accountLogin(String username, String password) {
        // Opens the account form only if the password field is not already showing, so repeated
        // calls reuse the same form.
        if (TestKit.find("lt_et_password") == null) {
            TestKit.click("lt_account_login");
        }
        // ClickProxy drops a click within 500 ms of the last one by the (paused) looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestKit.type("请输入账号", username);
        TestKit.type("请输入密码", password);
        TestKit.click("lt_common_submit");
    }

    private static void answerAlert(String title, int button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        alert.getButton(button).performClick();
        TestKit.pump();
    }
}
