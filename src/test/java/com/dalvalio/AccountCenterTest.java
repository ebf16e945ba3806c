/*
 * Robolectric tests that drive the SDK through the Unity2Android bridge against the local server
 * TestKit builds. They check the account centre, switching account, logout, the privacy and
 * licence pages, help lookups, and the BaseService calls that PritatixSDK does not forward. Each
 * test gets a new server in setUp and launches through start. After each action it calls
 * TestKit.pump before assertions read dialogs, toasts, logs or the text sent to Unity. The helpers
 * act on the most recent dialog, and service reaches the channel service through a private field
 * by reflection.
 */
package com.dalvalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.js.SdkWebActivity;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account centre, switch account, logout, pages and the service's other calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {
    /**
     * Text of the login index dialog; finding it among the last dialog's texts is how these tests
     * tell that the login dialog is up.
     */
    private static final String INDEX = "您好，请登录/注册";
    /**
     * Exact output Unity gets when a session ends; switching, logging out and opening the centre
     * while logged out all end with it.
     */
    private static final String LOGOUT = "Unity <- Driver.OnQihangLoginOut({\"status\":\"1\",\"memo\":\"注销成功\"})\n";

    @Before
    public void setUp() throws Exception {
        TestKit.newServer();
    }

    @Test
    public void accountCentreLogsInFirstThenShowsTheAccountAndSwitches() {
        start();
        new Unity2Android().qihangAccountCenter();
        TestKit.pump();
        // Opened with nobody logged in, the centre sends Unity only the bridge log and the logout
        // line, and the login index shows instead.
        assertEquals("Unity <- Driver.OnPrintLog(Android: qihangAccountCenter)\n" + LOGOUT, TestKit.unity());
        assertTrue(top().contains(INDEX));
        accountLogin();
        new Unity2Android().qihangAccountCenter();
        TestKit.pump();
        // Once logged in, the last dialog holds exactly these three texts, in this order.
        assertEquals(List.of("个人中心", "当前账号：tester", "切换账号"), top());
        assertNotNull(TestKit.find("lt_iv_dialog_close"));
        assertNotNull(TestKit.find("lt_iv_dialog_help"));
        // Switching from inside the centre ends the session as well as returning to the login
        // index.
        TestKit.click("切换账号");
        assertTrue(top().contains(INDEX));
        assertFalse(PritatixUserManager.getInstance().isUserLogin());
    }

    @Test
    public void switchAccountTellsUnityAndShowsTheLogin() {
        start();
        accountLogin();
        // Drains the login's Unity output so the next assertion sees only what the switch
        // produced.
        TestKit.unity();
        new Unity2Android().qihangSwitchAccount();
        TestKit.pump();
        assertEquals("Unity <- Driver.OnPrintLog(Android: qihangSwitchAccount)\n" + LOGOUT, TestKit.unity());
        assertTrue(top().contains(INDEX));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void guestAndTapTapUsersGetTheirOwnCentres() {
        start();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        TestKit.click("guest_login");
        // Guest login needs two answers: the reminder's continue, then the agreement's agree.
        answer(AlertDialog.BUTTON_POSITIVE); // 继续游戏
        answer(AlertDialog.BUTTON_POSITIVE); // 同意
        new Unity2Android().qihangAccountCenter();
        TestKit.pump();
        assertTrue(alertMessage(), alertMessage().matches("游客账号：游客\\d+"));

        // Turns on the Tap login plug by setting the helper's qualified flag and giving plugConfig
        // a clientId, then relaunching with plugs set to TapLogin.
        TapLoginHelper.qualified = true;
        ((Map<String, Object>) TestKit.server.config.get("plugConfig")).put("taplogin", Map.of("clientId", "cid"));
        TestKit.launch("plugs", "TapLogin");
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        answer(AlertDialog.BUTTON_POSITIVE); // 同意
        new Unity2Android().qihangAccountCenter();
        TestKit.pump();
        // The centre names whichever user the plug logged in, so the expected text is read from
        // the user manager.
        assertEquals("TapTap账号：" + PritatixUserManager.getInstance().getLoginUser().getUsername(), alertMessage());
    }

    @Test
    public void logoutTellsUnityClearsTheSessionAndClosesTheCentre() {
        start();
        accountLogin();
        new Unity2Android().qihangAccountCenter();
        TestKit.pump();
        // Drains output from the login and the centre so only the logout lines remain to compare.
        TestKit.unity();
        new Unity2Android().qihangLogout();
        TestKit.pump();
        assertEquals("Unity <- Driver.OnPrintLog(Android: qihangLogout)\n" + LOGOUT, TestKit.unity());
        assertFalse(PritatixUserManager.getInstance().isUserLogin());
        // No dialog still on screen may show the centre's title after logout.
        assertFalse(TestKit.dialogTexts().toString(), TestKit.dialogTexts().toString().contains("个人中心"));
        new Unity2Android().qihangLogin();
        TestKit.pump();
        assertTrue(top().contains(INDEX));
    }

    @Test
    public void privacyAndLicencePagesShowTheConfiguredAddressAndClose() {
        start();
        // Each row pairs the expected dialog title with the config key whose value the WebView
        // must load; the key also picks which bridge call opens the page.
        String[][] pages = {{"隐私政策", "privacyUrl"}, {"用户协议", "licenseUrl"}};
        for (String[] page : pages) {
            if (page[1].equals("privacyUrl")) {
                new Unity2Android().qihangStartPrivacy();
            } else {
                new Unity2Android().qihangStartLicense();
            }
            TestKit.pump();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(page[0], shadowOf(alert).getTitle().toString());
            WebView web = findWebView(alert.getWindow().getDecorView());
            // The WebView's last loaded URL must equal the raw config value, not a rewritten one.
            assertEquals(TestKit.server.config.get(page[1]), shadowOf(web).getLastLoadedUrl());
            // The negative button must both close the dialog and leave it not showing after
            // pumping.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestKit.pump();
            assertFalse(alert.isShowing());
        }
    }

    @Test
    public void helpIconAndTroubleLinkFindNoCustomerService() {
        // This test launches without start, so plugs can be set to Sobot and Aihelp; even so, both
        // the trouble link and the help icon toast that customer service is not supported.
        TestKit.launch("plugs", "Sobot,Aihelp");
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        TestKit.click("遇到问题");
        assertEquals("游戏暂不支持客服功能", TestKit.toast());
        // Clearing the toast makes the second assertion depend on the help icon alone, not on the
        // earlier toast.
        ShadowToast.reset();
        TestKit.click("lt_iv_dialog_help");
        assertEquals("游戏暂不支持客服功能", TestKit.toast());
    }

    @Test
    public void serviceCallsWithNobodyLoggedIn() throws Exception {
        start();
        BaseService service = service();
        List<String> got = new ArrayList<>();
        IPritaTixCallback game = new IPritaTixCallback() {
            public void loginCallBack(String result) { got.add("login " + result); }
            public void payCallBack(String result) { got.add("pay " + result); }
            public void loginOutCallBack(String result) { got.add("logout " + result); }
            public void quitCallBack(String result) { got.add("quit " + result); }
        };
        // Answers come back through callbacks in call order: the ext info first (adult -1 with
        // nobody logged in), then quit's status 1.
        service.getChannelExtInfo("httx", "adult", got::add);
        service.quit(game);
        TestKit.pump();
        assertEquals(List.of("{\"adult\":\"-1\"}", "quit {\"status\":\"1\",\"memo\":\"退出成功\"}"), got);
        service.pay("{}", game);
        // Pay gives no callback, only a toast saying payment is not open.
        assertEquals("起航sdk暂未开通充值功能", TestKit.toast());
        service.showHelpPage();
        TestKit.pump();
        assertTrue(TestKit.dialogTexts().toString(), top().contains("客服电话：400-000-0000"));
        // Both reports accept a null callback; their effect is a PritatixSDK log line quoting the
        // JSON.
        service.createRoleReport("{\"role\":\"r1\"}", null);
        service.levelUpReport("{\"level\":2}", null);
        String logs = ShadowLog.getLogsForTag("PritatixSDK").toString();
        assertTrue(logs.contains("调用createRoleReport 接口--》{\"role\":\"r1\"}") && logs.contains("调用levelUpReport 接口--》{\"level\":2}"));
        service.loginNotify("{\"status\":\"2\"}");
        TestKit.pump();
        assertEquals("登录失败", TestKit.toast());
        // Status 2 counts as a failed login: a toast, plus loginCallBack receiving the status with
        // a memo added, at index 2 after the two earlier answers.
        assertEquals("login {\"status\":\"2\",\"memo\":\"登录失败\"}", got.get(2));
    }

    @Test
    public void serviceCallsForTheLoggedInUser() throws Exception {
        Activity activity = start();
        BaseService service = service();
        Map<String, Object> tester = TestKit.server.users.get("tester");
        // Logs in from outside the dialogs, using the server's sid for tester and realNameAuth 1;
        // that is why adult later reads 1.
        service.loginNotify("{\"status\":\"1\",\"username\":\"tester\",\"sid\":\"" + tester.get("sid")
                + "\",\"realNameAuth\":\"1\",\"isSetPwd\":1}");
        TestKit.pump();
        // Accepts the agreement dialog, which must be answered before Unity is told of the login.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestKit.unity().contains("OnQihangLogin({\"status\":\"1\""));
        List<String> answers = new ArrayList<>();
        service.getChannelExtInfo("httx", "adult", answers::add);
        TestKit.pump();
        assertEquals(List.of("{\"adult\":\"1\"}"), answers);
        // activate with a null callback still shows its dialog, titled 激活 and naming the account.
        service.activate(null);
        TestKit.pump();
        assertEquals("激活", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(TestKit.dialogTexts().toString(), TestKit.find("账号：tester") != null);

        // protocol starts an activity rather than a dialog, so the started intent is replayed
        // through Robolectric to build the page.
        service.protocol(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SdkWebActivity page = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals(TestKit.server.config.get("accountUrl") + "/mobile/sdk/protocol.html", shadowOf(web).getLastLoadedUrl());
        // The page registers a JavaScript interface named pritatix whose user data carries the
        // logged-in username; its close finishes the page.
        BaseObject js = (BaseObject) shadowOf(web).getJavascriptInterface("pritatix");
        assertTrue(js.getUserData(), js.getUserData().contains("\"username\":\"tester\""));
        js.close();
        assertTrue(page.isFinishing());
    }

    /**
     * Launches, pumps, then drains the launch's Unity output so each test's first assertion sees
     * only its own lines.
     */
    private static CustomActivity start() {
        CustomActivity activity = TestKit.launch().get();
        TestKit.pump();
        TestKit.unity();
        return activity;
    }

    /** The channel service behind PritatixSDK.getInstance(), for the calls it does not forward. */
    private static BaseService service() throws ReflectiveOperationException {
        // Must match PritatixSDK's private field name; if the field is renamed there, this throws
        // NoSuchFieldException.
        java.lang.reflect.Field field = PritatixSDK.class.getDeclaredField("mService");
        field.setAccessible(true);
        return (BaseService) field.get(PritatixSDK.getInstance());
    }

    /** Logs tester in from the login dialog on screen (opening it first when none shows). */
    private static void accountLogin() {
        // Opens the login dialog only when the account-login control is not already on screen, so
        // this works both fresh and after a switch.
        if (TestKit.find("lt_account_login") == null) {
            new Unity2Android().qihangLogin();
            TestKit.pump();
        }
        TestKit.click("lt_account_login");
        // Advances the paused looper clock 600 ms so the next click is not dropped as too soon
        // after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestKit.type("请输入账号", "tester");
        TestKit.type("请输入密码", "123456");
        TestKit.click("lt_common_submit");
        // Accepts the agreement dialog that follows a successful login.
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    private static void answer(int button) {
        // Acts only on the most recent alert dialog; if none has been shown this fails with a
        // NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestKit.pump();
    }

    private static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Texts of the last dialog shown. */
    private static List<String> top() {
        List<List<String>> all = TestKit.dialogTexts();
        // Returns an empty list rather than failing when no dialog has been shown.
        return all.isEmpty() ? List.of() : all.get(all.size() - 1);
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
