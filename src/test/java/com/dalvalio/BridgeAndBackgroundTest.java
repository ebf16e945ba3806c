/*
 * Robolectric tests for the bridge's install and memory helpers and for launch-time duties driven
 * by server config: battery sampling and reporting, the violation app list cache, an urgent
 * notice, and the IP check with its new-version offer. PssShadow replaces ActivityManager so that
 * the process memory query returns whatever a test puts in its static answer, which setUp resets
 * to null. Time-based work runs through idle, which advances the paused main looper clock, and log
 * output is read back through ShadowLog.
 */
package com.dalvalio;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.SdkConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity bridge helpers and the background duties that follow the config. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeAndBackgroundTest.PssShadow.class)
public class BridgeAndBackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestKit.newServer();
        PssShadow.answer = null;
    }

    @Test
    public void installApkStartsTheInstallerOnlyForAnExistingFile() throws Exception {
        TestKit.launch();
        File apk = File.createTempFile("game", ".apk");
        TestKit.unity();
        // An existing file makes the bridge log the provider authority and start a VIEW intent for
        // a content URI. The URI is that authority, the root path and the file's absolute path,
        // with read permission granted.
        assertTrue(new Unity2Android().installApk(apk.getPath()));
        assertEquals("Unity <- Driver.OnPrintLog(Android: authority:com.b01.httx.fileprovider)\n", TestKit.unity());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.b01.httx.fileprovider/root" + apk.getAbsolutePath(), intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing path returns false, logs the path, and starts no activity.
        assertFalse(new Unity2Android().installApk("/no/such.apk"));
        assertEquals("Unity <- Driver.OnPrintLog(Android: 文件不存在:/no/such.apk)\n", TestKit.unity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void memoryHelpersGiveMiBAndPssTimesThousandOrMinusOne() {
        TestKit.launch();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4294967296 bytes divided by 1048576 bytes per MiB gives the expected 4096.
        info.totalMem = 4294967296L;
        shadowOf(am).setMemoryInfo(info);
        assertEquals(4096, new Unity2Android().getTotalRAMSize());

        Debug.MemoryInfo pss = new Debug.MemoryInfo();
        pss.dalvikPss = 2048;
        PssShadow.answer = new Debug.MemoryInfo[]{pss};
        // The helper multiplies dalvikPss by 1000: 2048 becomes 2048000.
        assertEquals(2048000f, new Unity2Android().getMemory(), 0f);

        PssShadow.answer = null;
        TestKit.unity();
        // A null answer from the memory query makes the helper return -1 and log the error to
        // Unity.
        assertEquals(-1f, new Unity2Android().getMemory(), 0f);
        assertTrue(TestKit.unity().startsWith("Unity <- Driver.OnPrintLog(Android: getMemory error:"));
    }

    @Test
    public void batterySamplerReadsEveryQuarterHourAndReportsAfterAnHourUnlessCharged() {
        // recordBattery 1 turns sampling on; the level is set before launch so the first reading
        // is 80.
        TestKit.server.config.put("recordBattery", "1");
        battery(80);
        TestKit.launch();
        TestKit.pump(); // this launch's config arrives after initSDK; the next launch starts sampling
        TestKit.launch();
        assertEquals(List.of("电量:80.0"), batteryLogs("电量:"));
        idle(Duration.ofMinutes(20));
        battery(77);
        idle(Duration.ofMinutes(40));
        // Readings are taken at minutes 0 and 15 (80), then at 30 and 45 after the change (77),
        // giving four readings that are reported together at the hour.
        assertEquals(List.of("电量:80.0", "电量:80.0", "电量:77.0", "电量:77.0"), batteryLogs("电量:"));
        assertEquals(List.of("【battery】:80.0,80.0,77.0,77.0"), batteryLogs("【battery】"));
        TestKit.pump();
        assertTrue(logged("PritatixSDK", "日志上报(httx)结果：{\"status\":\"success\"}"));
        idle(Duration.ofMinutes(30));
        // After the report, 30 more minutes add no readings, so sampling has stopped.
        assertEquals(4, batteryLogs("电量:").size());

        // Clearing the logs lets this second launch's count start from zero. With the level rising
        // from 77 to 90 mid-hour, four readings are still logged but no report follows.
        ShadowLog.clear();
        TestKit.launch();
        idle(Duration.ofMinutes(20));
        battery(90);
        idle(Duration.ofMinutes(40));
        assertEquals(4, batteryLogs("电量:").size());
        assertTrue(batteryLogs("【battery】").isEmpty());
    }

    @Test
    public void violationListIsReadFromTodaysCacheElseFetchedAndItsFailureLogged() throws Exception {
        TestKit.launch();
        TestKit.pump();
        assertTrue(logged("PritatixSDK", "获取违规性应用列表配置失败"));
        // With nothing cached and the fetch failing, the failure is logged and nothing is written
        // to the cache.
        SharedPreferences cache = app.getSharedPreferences("violation_app_info_file", Context.MODE_PRIVATE);
        assertTrue(cache.getAll().isEmpty());

        // A cache stamped with today's yyyyMMdd date is read on the next launch instead of
        // fetching, and its JSON is parsed into mAppInfo.
        cache.edit().putString("violation_app_info_date", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putString("violation_app_info_list", "{\"apps\":[\"com.cheat\"]}").commit();
        ShadowLog.clear();
        TestKit.launch();
        TestKit.pump();
        assertFalse(logged("PritatixSDK", "获取违规性应用列表配置失败"));
        java.lang.reflect.Field field = SdkConfigManager.class.getDeclaredField("mAppInfo");
        field.setAccessible(true);
        assertEquals(Map.of("apps", List.of("com.cheat")), field.get(SdkConfigManager.getInstanse()));
    }

    @Test
    public void urgentNoticeShowsItsAlertAndKeepsTheLoginDeferred() {
        // An urgent notice shows a non-cancelable alert as the only dialog, and initSDK is not
        // reported to the game.
        TestKit.server.config.put("urgentNotice", Map.of("title", "停服公告", "content", "服务器维护中"));
        TestKit.launch();
        new Unity2Android().qihangLogin();
        TestKit.pump();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("停服公告", shadowOf(alert).getTitle().toString());
        assertEquals("服务器维护中", shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals(1, TestKit.dialogTexts().size());
        assertFalse(logged("PritatixSDK", "回调游戏initSDK 完成"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ipCheckOpensTheSocketAndANewerVersionIsOffered() {
        ((Map<String, Object>) TestKit.server.config.get("plugConfig"))
                .put("ipCheck", Map.of("isNeedCheck", 1, "host", "127.0.0.1", "port", TestKit.PORT));
        TestKit.server.config.put("version", Map.of("versionCode", 1904, "downloadUrl", "http://127.0.0.1/new.apk"));
        TestKit.launch();
        TestKit.pump();
        assertTrue(logged("PritatixSDK", "IP检测成功：127.0.0.1:" + TestKit.PORT));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download intent only appears after the main looper runs the click's queued work.
        idle(Duration.ZERO);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/new.apk", intent.getDataString());

        ((Map<String, Object>) TestKit.server.config.get("plugConfig"))
                .put("ipCheck", Map.of("isNeedCheck", 0, "host", "127.0.0.1", "port", TestKit.PORT));
        TestKit.server.config.put("version", Map.of("versionCode", 1903, "downloadUrl", "http://127.0.0.1/new.apk"));
        ShadowLog.clear();
        // Dismissing the old alert keeps it from counting among the dialogs checked after
        // relaunch.
        alert.dismiss();
        TestKit.launch();
        TestKit.pump();
        assertFalse(logged("PritatixSDK", "IP检测成功：127.0.0.1:" + TestKit.PORT));
        assertTrue(TestKit.dialogTexts().isEmpty());
    }

    private void battery(int level) {
        // A sticky broadcast with scale 100 makes the level read directly as a percent, so 80
        // gives 80.0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static List<String> batteryLogs(String prefix) {
        List<String> found = new ArrayList<>();
        // Only the com.pritatix.sdk tag is searched, and each message is cut from the prefix
        // onward so any leading text is dropped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.pritatix.sdk")) {
            int at = item.msg.indexOf(prefix);
            if (at >= 0) {
                found.add(item.msg.substring(at));
            }
        }
        return found;
    }

    /**
     * Only an exact match of the whole message counts.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /** The platform's process memory query, which Robolectric leaves empty (null). */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        /**
         * Static and shared across tests, which is why setUp clears it.
         */
        static Debug.MemoryInfo[] answer;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return answer;
        }
    }
}
