/*
 * Follows phone-number login through the index dialog: the number and agreement checks, the dialog
 * where the user enters a received code, the dialog where the user sends an SMS themselves, error
 * answers, first-login consent, the saved session and the number-history popup. start() launches
 * the activity and, on its first call in a test, tees System.out into mOut so that code() and
 * sends() can read the lines the account server prints for each phone. tearDown puts the saved
 * stream back. Which dialog follows a number depends on the number used, so each test picks its
 * phone to reach one path.
 */
package com.dalvalio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone number, from qihangLogin to Unity's OnQihangLogin. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Every byte printed since the first start() in this test; the writer in start() appends to it
     * under its lock.
     */
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    /**
     * The System.out in place before the tee; null until start() first runs, which also stops a
     * second start() from wrapping the tee in another one.
     */
    private PrintStream mSaved;

    @Before
    public void setUp() throws Exception {
        TestKit.newServer();
    }

    @After
    public void tearDown() {
        if (mSaved != null) {
            // Restores the earlier stream so the next test's tee wraps it rather than this one.
            System.setOut(mSaved);
        }
    }

    /** Launches, records the server's output (its SMS codes) and calls qihangLogin. */
    private CustomActivity start() {
        // TestKit.launch may itself replace System.out with its own tee, so the stream saved below
        // is whichever is current after that launch.
        CustomActivity activity = TestKit.launch().get();
        if (mSaved == null) {
            mSaved = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Each byte still goes on to the earlier stream, which after TestKit.launch
                    // includes TestKit's own copy, so TestKit.unity keeps seeing this output.
                    mSaved.write(b);
                    synchronized (mOut) {
                        mOut.write(b);
                    }
                }
            }, true));
        }
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        return activity;
    }

    /** The last code the server printed for the phone. */
    private String code(String phone) {
        // Lines read as the phone, a colon and six digits; the loop keeps the last match, so after
        // a resend the newest code wins, and null means none was printed.
        Matcher m = Pattern.compile(phone + ": (\\d{6})").matcher(mOut.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** How many codes the server printed for the phone. */
    private int sends(String phone) {
        // Counts occurrences by splitting on the phone and its separator; limit -1 keeps trailing
        // empty pieces, so two occurrences give three pieces and a count of 2.
        return mOut.toString().split(phone + ": ", -1).length - 1;
    }

    private static void later(int seconds) {
        // Advances the main looper's clock by the given seconds and runs any delayed tasks that
        // fall due, such as the countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks a button of the latest alert and pumps so the result of the click is handled.
     */
    private static void press(int button) {
        alert().getButton(button).performClick();
        TestKit.pump();
    }

    private static String text(String id) {
        return ((TextView) TestKit.find(id)).getText().toString();
    }

    /** Ticks the agreement and asks for a code for the phone. */
    private static void next(String phone) {
        TestKit.type("et_content", phone);
        if (!((CheckBox) TestKit.find("lt_cb_agreement")).isChecked()) {
            TestKit.click("lt_cb_agreement");
        }
        TestKit.click("下一步");
    }

    @Test
    public void indexDialogShowsThePhoneEntryAndTheGuestEntryOnlyForGuestLogin3() {
        // The first start shows the index dialog with its guest entry; the list holds the first
        // dialog's visible texts, including hints of empty fields.
        start();
        List<String> texts = TestKit.dialogTexts().get(0);
        assertTrue(texts.toString(), texts.containsAll(List.of("您好，请登录/注册", "请输入您的手机号码", "下一步", "账号登录",
                "游客登录", "遇到问题", "我已阅读并同意《用户协议》和《隐私政策》")));
        assertTrue(TestKit.find("iv_option") != null);
        assertFalse(((CheckBox) TestKit.find("lt_cb_agreement")).isChecked());

        // Clears the first start's dialogs before guestLogin is set to 1 in the pritatix channel
        // config, after which the next index dialog has no guest entry.
        DialogStack.getInstance().clear();
        ((Map<String, Object>) ((Map<String, Object>) TestKit.server.config.get("channelConfig")).get("pritatix")).put("guestLogin", 1);
        start();
        assertTrue(TestKit.find("下一步") != null);
        assertNull(TestKit.find("游客登录"));
    }

    @Test
    public void nextStepRejectsABadNumberThenAsksForTheAgreementAndTicksItOnAgree() {
        start();
        // This eleven-digit number is refused with a toast before any agreement prompt, so no
        // alert exists yet.
        TestKit.type("et_content", "12345678901");
        TestKit.click("下一步");
        assertEquals("请输入正确的手机号码", TestKit.toast());
        assertNull(alert());

        TestKit.type("et_content", "13812345678");
        CheckBox box = (CheckBox) TestKit.find("lt_cb_agreement");
        // Moves the clock on so the second click on the same button is not dropped as a repeat.
        later(1);
        TestKit.click("下一步");
        assertEquals("用户协议与隐私政策", shadowOf(alert()).getTitle().toString());
        // With the agreement unticked no code is requested yet; the positive button on the
        // agreement alert ticks the box and carries on to the code request.
        assertNull(code("13812345678"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(box.isChecked());
        assertEquals("验证码已发送至：13812345678", text("lt_tv_phone"));
    }

    @Test
    public void downlinkCodeDialogResendsAfterTheCountdownAndLogsInWithTheRightCode() {
        start();
        next("13812345678");
        // The resend button counts down from 59s right after the code is sent, and a wrong code
        // gets a toast without closing the dialog.
        assertEquals("59s", text("lt_btn_get_code"));
        TestKit.type("lt_et_code", "wrong");
        TestKit.click("登录");
        assertEquals("验证码错误", TestKit.toast());

        // Sixty seconds on, the countdown has ended and the button offers a new code; clicking it
        // sends a second one, seen as a second printed line for the phone.
        later(60);
        assertEquals("获取验证码", text("lt_btn_get_code"));
        TestKit.click("获取验证码");
        assertEquals("验证码已发送", TestKit.toast());
        assertEquals("59s", text("lt_btn_get_code"));
        assertEquals(2, sends("13812345678"));

        // code() now returns the second code, the last one printed; logging in with it brings the
        // first-login consent alert and closes the code dialog.
        TestKit.type("lt_et_code", code("13812345678"));
        later(1);
        TestKit.click("登录");
        assertEquals("用户协议和隐私政策", shadowOf(alert()).getTitle().toString());
        assertNull(TestKit.find("lt_et_code"));
    }

    @Test
    public void uplinkShowsTheSmsToSendStartsItRefreshesAndLogsInOnceSent() {
        CustomActivity activity = start();
        next("13912345678");
        // The SMS dialog masks the middle four digits of the number and shows the printed code as
        // the message text and the number to send it to.
        assertEquals("请用手机139****5678发送以下短信", text("verify_sms_text"));
        assertEquals(code("13912345678"), text("verify_sms_content"));
        assertEquals("10690000", text("verify_sms_phone"));

        // Sending starts an ACTION_SENDTO activity whose smsto: data and sms_body extra carry that
        // number and code; Robolectric only records the intent.
        TestKit.click("verify_sms_send");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10690000", sms.getDataString());
        assertEquals(code("13912345678"), sms.getStringExtra("sms_body"));

        // After the 60-second countdown the refresh sends a new code, and the shown message text
        // follows it.
        later(60);
        TestKit.click("重新获取");
        assertEquals(2, sends("13912345678"));
        assertEquals(code("13912345678"), text("verify_sms_content"));

        // Confirming the message was sent brings two alerts in a row before Unity gets the login
        // with the phone as userName.
        TestKit.click("我已发送");
        press(AlertDialog.BUTTON_POSITIVE); // this dialog's own agreement
        press(AlertDialog.BUTTON_POSITIVE); // first login: the consent page
        String unity = TestKit.unity();
        assertTrue(unity, unity.contains("OnQihangLogin({\"status\":\"1\"") && unity.contains("\"userName\":\"13912345678\""));
    }

    @Test
    @Config(qualifiers = "land")
    public void uplinkDialogHasItsLandscapeLayout() {
        start();
        next("13912345678");
        assertEquals("请用手机139****5678发送以下短信", text("verify_sms_text"));
        assertEquals(code("13912345678"), text("verify_sms_content"));
        assertEquals("10690000", text("verify_sms_phone"));
    }

    @Test
    public void otherStatusToastsAndLogsTheMessageAnd10004OpensPasswordLogin() {
        start();
        // This number's answer is an error status whose message is toasted and logged under the
        // PritatixSDK tag with a message starting "log loginError".
        next("17012345678");
        assertEquals("虚拟运营商号段暂不支持验证码登录", TestKit.toast());
        assertTrue(ShadowLog.getLogsForTag("PritatixSDK").stream().anyMatch(l -> l.msg.startsWith("log loginError")));

        // The second number's answer opens an alert; its negative button closes it and opens the
        // account-login form with its password field.
        later(1);
        next("13712345678");
        assertEquals("温馨提示", shadowOf(alert()).getTitle().toString());
        assertEquals("该手机号未注册，请使用账号密码登录", shadowOf(alert()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(alert().isShowing());
        assertEquals("账号登录", text("lt_common_title"));
        assertTrue(TestKit.find("lt_et_password") != null);
    }

    @Test
    public void firstLoginAsksConsentThenWelcomesSavesTheSessionAndTellsUnity() throws Exception {
        // A fixed ANDROID_ID makes the device id in the Unity message predictable; it is checked
        // after the channel name near the end of the message.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        CustomActivity activity = start();
        next("13812345678");
        TestKit.type("lt_et_code", code("13812345678"));
        TestKit.click("登录");
        // Drains Unity's output so the checks below see only what follows the consent.
        TestKit.unity();
        assertEquals("用户协议和隐私政策", shadowOf(alert()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);

        Map<String, Object> user = TestKit.server.users.get("13812345678");
        String unity = TestKit.unity();
        // The Unity message's userId carries the server's sid, and the session's uid and sid are
        // read back from SdkConfigManager by reflection.
        assertTrue(unity, unity.startsWith("Unity <- Driver.OnQihangLogin({\"status\":\"1\","));
        assertTrue(unity, unity.contains("\"userId\":\"" + user.get("sid") + "\""));
        assertTrue(unity, unity.endsWith("}|official|a1b2c3|robolectric)\n"));
        // The last dialog on screen holds only the welcome text, and the number is the only
        // history entry.
        assertEquals(List.of("欢迎回来，13812345678"), TestKit.dialogTexts().get(TestKit.dialogTexts().size() - 1));
        assertEquals(List.of("13812345678"), PritatixUserManager.getInstance().getUsernameHistoryList(activity));
        assertEquals(String.valueOf(user.get("uid")), field("mLoginUid"));
        assertEquals(user.get("sid"), field("mLoginSid"));

        // After logout a second login with a fresh code needs no consent alert and reaches Unity
        // directly; later(1) lets the same button be clicked again.
        activity.qihangLogout();
        TestKit.pump();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        later(1);
        next("13812345678");
        TestKit.type("lt_et_code", code("13812345678"));
        TestKit.click("登录");
        assertTrue(TestKit.unity().contains("OnQihangLogin({\"status\":\"1\""));
    }

    @Test
    public void privacyReportCallsBackOnAnEmptyAnswer() throws Exception {
        // A server on a free port answering 200 with no body; the log monitor URL points there so
        // the privacy report gets an empty answer.
        com.sun.net.httpserver.HttpServer empty = TestKit.answering("");
        TestKit.server.config.put("logmonitorUrl", "http://127.0.0.1:" + empty.getAddress().getPort());
        start();
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        final boolean[] called = {false};
        PritatixUserManager.getInstance().getPritatixSdkUser().reportPrivacyPolicyPermission(
                new java.util.HashMap<>(), answer -> called[0] = true);
        TestKit.pump();
        // Stops the extra server at once; the callback must already have run during the pump.
        empty.stop(0);
        assertTrue(called[0]);
    }

    /**
     * Reads a private field of the instance getInstanse returns, by reflection.
     */
    private static Object field(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = SdkConfigManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(SdkConfigManager.getInstanse());
    }

    @Test
    public void historyArrowListsSavedNumbersDeletesAfterConfirmingAndFillsThePick() {
        // Saves two numbers in one launch; the history outlives the relaunch in start(), which
        // clears the SDK singletons.
        CustomActivity activity = TestKit.launch().get();
        PritatixUserManager.getInstance().saveLoginUsername(activity, "13800000001");
        PritatixUserManager.getInstance().saveLoginUsername(activity, "13800000002");
        start();
        TestKit.click("iv_option");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(activity.getResources().getIdentifier("lt_lv_user", "id", activity.getPackageName()));
        // The most recently saved number comes first.
        assertEquals("13800000002", list.getAdapter().getItem(0));
        assertEquals(2, list.getAdapter().getCount());

        // The delete icon in the first row asks for confirmation; on positive both the row and the
        // stored entry go, leaving only the older number.
        list.getChildAt(0).findViewById(activity.getResources().getIdentifier("lt_iv_delete", "id", activity.getPackageName())).performClick();
        assertEquals("确定删除该账号记录吗？", shadowOf(alert()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("13800000001"), PritatixUserManager.getInstance().getUsernameHistoryList(activity));

        // Picking the remaining row fills the number field and closes the popup.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("13800000001", ((EditText) TestKit.find("et_content")).getText().toString());
        assertFalse(pop.isShowing());
    }
}
