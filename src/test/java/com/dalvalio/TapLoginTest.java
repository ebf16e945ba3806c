/*
 * Covers two TapTap paths: the TapLogin plug, where TapTap is the channel's own login, and the
 * TapTap button on the index dialog under the tapCollections plug, where an unbound account must
 * bind a phone first. plug() writes a plug's settings into the server config, and the launch's
 * plugs setting names which plugs load. TapLoginHelper is reset before each test with qualified
 * on, and the helpers unity(), waitFor() and agree() pump up to ten times because first requests
 * can be slow. SEEN keeps every byte printed to standard output from class load onward, so code()
 * can find SMS codes in any test.
 */
package com.dalvalio;

import android.app.AlertDialog;
import android.app.Dialog;

import com.dalvalio.unity.Unity2Android;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** TapTap channel login (TapLogin plug) and the TapTap button with phone binding. */
@RunWith(RobolectricTestRunner.class)
public class TapLoginTest {

    /**
     * Prefix of a successful login message.
     */
    private static final String OK = "Driver.OnQihangLogin({\"status\":\"1\"";
    private static final ByteArrayOutputStream SEEN = new ByteArrayOutputStream();

    // Keeps a copy of standard output, where the account server prints the SMS codes it sends.
    static {
        // Each byte also goes on to the stream that was current at class load, so output still
        // reaches it.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (SEEN) {
                    SEEN.write(b);
                }
            }
        }, true));
    }

    @Before
    public void setUp() throws Exception {
        TestKit.newServer();
        // Every test starts with a qualified TapTap account and no TapTap session.
        TapLoginHelper.qualified = true;
        TapLoginHelper.logout();
    }

    @Test
    public void channelLoginAndSwitchGoThroughTapTapAndLogoutClosesIt() {
        plug("taplogin", "clientId", "cid");
        // plugs set to TapLogin replaces the phone index dialog with TapTap's login, as the check
        // below confirms.
        TestKit.launch("plugs", "TapLogin");
        TestKit.pump();
        TestKit.unity();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        agree();
        // The first login uses a TapUser name; switching sends a logout to Unity, then logs in
        // with a different userName, which name() extracts.
        String first = unity(OK);
        assertTrue(first, first.contains("\"userName\":\"TapUser"));
        assertFalse(TestKit.dialogTexts().toString().contains("您好，请登录/注册"));

        new Unity2Android().qihangSwitchAccount();
        TestKit.pump();
        String second = unity(OK);
        assertTrue(second, second.contains("Driver.OnQihangLoginOut("));
        assertFalse(second, second.contains(name(first)));

        // Logout sends OnQihangLoginOut and clears the TapTap access token.
        new Unity2Android().qihangLogout();
        TestKit.pump();
        assertTrue(TestKit.unity().contains("Driver.OnQihangLoginOut("));
        assertNull(TapLoginHelper.getCurrentAccessToken());
    }

    @Test
    public void unqualifiedAccountOrMissingClientIdEndsInTheCodesErrorAnswer() {
        // Three cases in one test: an unqualified account fails with the qualification error,
        // isCheckQualification 0 skips that check, and a config with loginApi but no clientId
        // fails as a config error.
        TapLoginHelper.qualified = false;
        plug("taplogin", "clientId", "cid");
        assertLoginFails("该账号不具备测试资格");

        plug("taplogin", "clientId", "cid", "isCheckQualification", "0");
        TestKit.launch("plugs", "TapLogin");
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        agree();
        unity(OK);

        TapLoginHelper.qualified = true;
        plug("taplogin", "loginApi", "/login/taptap");
        assertLoginFails("TapLogin配置错误");
    }

    @Test
    public void tapButtonShowsOnlyWhenTapCollectionsIsListedAndOpen() {
        // The button needs both tapCollections in the launch's plugs and tapLoginIsOpen 1 in its
        // config; without either it is hidden.
        plug("tapCollections", "clientId", "cid", "loginApi", "/login/tap_union", "tapLoginIsOpen", 1);
        assertTrue(openLoginIndex("TapCollections").contains("TapTap登录"));
        assertFalse(openLoginIndex("").contains("TapTap登录"));
        plug("tapCollections", "clientId", "cid", "loginApi", "/login/tap_union", "tapLoginIsOpen", 0);
        assertFalse(openLoginIndex("TapCollections").contains("TapTap登录"));
    }

    @Test
    public void unboundTapAccountBindsItsPhoneWithTheCodeThenLogsIn() {
        openBindDialog();
        // The code button sends a code and is disabled while the countdown runs; a wrong code,
        // here the real one with a digit appended, is refused before the right one binds.
        TestKit.type("lt_et_phone", "13812345678");
        click("lt_btn_get_code");
        assertTrue(ShadowToast.showedToast("验证码已发送"));
        assertFalse(TestKit.find("lt_btn_get_code").isEnabled());

        TestKit.type("lt_et_code", code("13812345678") + "0");
        click("lt_common_submit");
        assertEquals("验证码错误", TestKit.toast());
        TestKit.type("lt_et_code", code("13812345678"));
        click("lt_common_submit");
        assertTrue(ShadowToast.showedToast("绑定成功"));
        // After binding the code dialog is gone, and the TapTap button logs the account in with
        // the bound phone as userName.
        assertNull(TestKit.find("lt_et_code"));

        TestKit.unity();
        click("lt_tap_login");
        agree();
        String unity = unity(OK);
        assertTrue(unity, unity.contains("\"userName\":\"13812345678\""));
    }

    @Test
    public void bindCodeAnswersUplinkOrAMessage() {
        openBindDialog();
        // The first number gets a message as a toast; the second gets dialog texts carrying the
        // recipient and code, and its positive button completes the binding, closes both dialogs
        // and leaves the TapTap button on screen.
        TestKit.type("lt_et_phone", "13712345678");
        click("lt_btn_get_code");
        assertEquals("该手机号未注册，请使用账号密码登录", TestKit.toast());

        TestKit.type("lt_et_phone", "13912345678");
        click("lt_btn_get_code");
        String texts = TestKit.dialogTexts().toString();
        assertTrue(texts, texts.contains("10690000") && texts.contains(code("13912345678")));
        click("btn_positive");
        assertTrue(ShadowToast.showedToast("绑定成功"));
        assertNull(TestKit.find("btn_positive"));
        assertNull(TestKit.find("lt_et_code"));
        assertNotNull(TestKit.find("lt_tap_login"));
    }

    private void assertLoginFails(String error) {
        TestKit.launch("plugs", "TapLogin");
        TestKit.pump();
        TestKit.unity();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        // A failed login reaches Unity as status 2 with the error as memo and is also toasted.
        unity("Driver.OnQihangLogin({\"status\":\"2\",\"memo\":\"" + error + "\"");
        assertEquals(error, TestKit.toast());
    }

    /** Launches with the plugs and opens the login dialog; the texts of that dialog. */
    private List<String> openLoginIndex(String plugs) {
        // Dismisses dialogs left from the previous launch so that dialogTexts().get(0) is the new
        // index dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss(); // the last launch's screen
        }
        TestKit.launch("plugs", plugs);
        TestKit.pump();
        new Unity2Android().qihangLogin();
        waitFor("您好，请登录/注册");
        return TestKit.dialogTexts().get(0);
    }

    /** A fresh TapTap account (no phone bound) pressing the TapTap button: the bind dialog opens. */
    private void openBindDialog() {
        plug("tapCollections", "clientId", "cid", "loginApi", "/login/tap_union");
        openLoginIndex("TapCollections");
        click("lt_tap_login");
        agree();
        assertTrue(TestKit.dialogTexts().toString(), waitFor("TapTap绑定手机号"));
    }

    /** Clicks after the clock has moved on, so that ClickProxy takes a repeated click. */
    private static void click(String id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TestKit.click(id);
    }

    /** Pumps until a dialog on screen shows the text (slow first requests); whether it did. */
    private static boolean waitFor(String text) {
        // Up to ten pumps, each of which may itself wait while a request is out, so this bounds
        // the wait rather than fixing it.
        for (int i = 0; i < 10 && !TestKit.dialogTexts().toString().contains(text); i++) {
            TestKit.pump();
        }
        return TestKit.dialogTexts().toString().contains(text);
    }

    /** What Unity received, pumping until it holds the given part. */
    private static String unity(String part) {
        // Accumulates across pumps because TestKit.unity() drains its buffer on each call; if the
        // part never comes the assert fails showing everything seen.
        StringBuilder seen = new StringBuilder(TestKit.unity());
        for (int i = 0; i < 10 && seen.indexOf(part) < 0; i++) {
            TestKit.pump();
            seen.append(TestKit.unity());
        }
        assertTrue(seen.toString(), seen.indexOf(part) >= 0);
        return seen.toString();
    }

    /** Clicks 同意 on the privacy alert once it shows. */
    private static void agree() {
        // Waits for an alert that is showing, since the latest alert may still be null or an old
        // closed one.
        for (int i = 0; i < 10 && !showing(ShadowAlertDialog.getLatestAlertDialog()); i++) {
            TestKit.pump();
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no alert", showing(alert));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestKit.pump();
    }

    private static boolean showing(AlertDialog alert) {
        return alert != null && alert.isShowing();
    }

    @SuppressWarnings("unchecked")
    private static void plug(String name, Object... pairs) {
        Map<String, Object> config = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            config.put((String) pairs[i], pairs[i + 1]);
        }
        ((Map<String, Object>) TestKit.server.config.get("plugConfig")).put(name, config);
    }

    /** The last code the server printed for the phone. */
    private static String code(String phone) {
        String out;
        synchronized (SEEN) {
            out = SEEN.toString();
        }
        // Any number of digits, unlike the six-digit pattern in PhoneLoginTest; the last match
        // wins, and finding none fails the test.
        Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(out);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no code for " + phone, code);
        return code;
    }

    private static String name(String unity) {
        // Returns the whole userName pair with its quotes, so contains() on it cannot match a
        // longer name that merely starts the same; "TapUser1" with its closing quote is not found
        // in "TapUser12".
        Matcher m = Pattern.compile("\"userName\":\"([^\"]+)\"").matcher(unity);
        assertTrue(unity, m.find());
        return "\"userName\":\"" + m.group(1) + "\"";
    }
}
