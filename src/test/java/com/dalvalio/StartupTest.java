/*
 * Checks SDK start-up under Robolectric: a login asked for before the config arrives runs once it
 * does, PritatixSDK.initSDK reports true or false to its callback, a failed config shows a
 * blocking alert, a launch flagged as brought to front finishes, and a teardown after logout sends
 * nothing more to Unity. Each launch goes through TestKit, which clears the SDK singletons first.
 */
package com.dalvalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.PritatixSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SDK start-up, its failure, a brought-to-front launch and the lifecycle calls. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        TestKit.newServer();
    }

    @Test
    public void launchInitialisesAndRunsALoginMadeBeforeTheConfig() {
        TestKit.launch();
        new Unity2Android().qihangLogin();
        // Right after launch the config request is still out, so the login call shows nothing
        // until the pump delivers the answer.
        assertTrue(TestKit.dialogTexts().isEmpty());
        TestKit.pump();
        assertTrue(TestKit.dialogTexts().toString(), TestKit.dialogTexts().get(0).contains("您好，请登录/注册"));
    }

    @Test
    public void initCallableGetsTrueOnceTheConfigArrives() {
        TestKit.launch();
        List<Boolean> results = new ArrayList<>();
        // A null second argument and a callback that records each result; a list of exactly one
        // true means the callback ran once.
        PritatixSDK.initSDK(Robolectric.buildActivity(Activity.class).setup().get(), null, results::add);
        TestKit.pump();
        assertEquals(List.of(true), results);
    }

    @Test
    public void refusedOrMissingConfigShowsThePackageAbnormalAlert() {
        // A config status of 1 counts as refused; stopping the server then covers no answer at
        // all, and both must end in false and the same alert.
        TestKit.server.configStatus = 1;
        assertInitFails();
        TestKit.server.stop();
        assertInitFails();
    }

    private void assertInitFails() {
        TestKit.launch();
        List<Boolean> results = new ArrayList<>();
        PritatixSDK.initSDK(Robolectric.buildActivity(Activity.class).setup().get(), null, results::add);
        TestKit.pump();
        assertEquals(List.of(false), results);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("安装包异常", shadowOf(alert).getTitle().toString());
        assertEquals("游戏初始化失败，请检查网络或重新下载安装包", shadowOf(alert).getMessage().toString());
        assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Closed so that the second call checks a newly shown alert rather than this one.
        alert.dismiss();
    }

    @Test
    public void broughtToFrontLaunchFinishesWithoutInitialisingAgain() {
        TestKit.launch();
        TestKit.pump();
        PritatixSDK sdk = PritatixSDK.getInstance();
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Created with FLAG_ACTIVITY_BROUGHT_TO_FRONT after a first launch: it finishes in
        // onCreate and PritatixSDK keeps the same instance.
        CustomActivity second = Robolectric.buildActivity(CustomActivity.class, intent).create().get();
        assertTrue(second.isFinishing());
        assertSame(sdk, PritatixSDK.getInstance());
    }

    @Test
    public void onDestroyReachesTheServiceAndDropsPendingResults() {
        ActivityController<CustomActivity> controller = TestKit.launch();
        TestKit.pump();
        // Drains earlier output so the assert sees only what logout and the teardown send.
        TestKit.unity();
        controller.get().qihangLogout();
        controller.pause().stop().destroy();
        TestKit.pump();
        assertEquals("Unity <- Driver.OnPrintLog(Android: qihangLogout)\n", TestKit.unity());
    }
}
