/*
 * Hosts the Unity player and connects it to the Pritatix SDK singleton. onCreate starts SDK
 * initialization, and the public qihang* methods, reached from Unity through Unity2Android, post
 * SDK calls onto the UI thread. One shared callback object turns SDK login, logout, pay and quit
 * results into messages for the Unity object "Driver".
 */
package com.dalvalio;

import android.content.Intent;
import android.os.Bundle;

import com.dalvalio.unity.Unity2Android;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity host activity. Every lifecycle, new-intent, activity-result and permission event goes to
 * the base class first and then to the Pritatix SDK singleton.
 */
public class CustomActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent flagged as brought-to-front means an existing task was reordered to the front.
        // This instance finishes at once and returns, so qihangInit, and with it initSDK, is never
        // called from it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        qihangInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Created once per activity and passed to initSDK, login, accountCenter, switchAccount and
     * logout. Every SDK result those calls produce arrives here and is forwarded to Unity's
     * "Driver" object.
     */
    private IPritaTixCallback callback = new IPritaTixCallback() {
        // 游戏登录的回调
        @Override
        public void loginCallBack(String arg) {
            // Unity receives four fields joined by '|': the SDK's login argument, the "media"
            // property, then getDeviceInfo("1") and getDeviceInfo("5"). For example, arg "u1" and
            // media "m" give "u1|m|<info1>|<info5>". The Unity side splits on '|', so a '|' inside
            // any field shifts the fields that follow it.
            Unity2Android.callUnity("Driver", "OnQihangLogin", arg+"|"+PritatixSDK.getInstance().getPropertiesValue("media")+"|"+ PritatixSDK.getInstance().getDeviceInfo("1") +"|"+PritatixSDK.getInstance().getDeviceInfo("5"));
        }

        // 游戏支付的回调
        @Override
        public void payCallBack(String arg) {
            // Payment results reach Unity only as a log line through OnPrintLog, not as a separate
            // message.
            Unity2Android.callUnity("Driver", "OnPrintLog", "Android: payCallBack:"+arg);
        }

        // 游戏登出的回调
        @Override
        public void loginOutCallBack(String arg) {
            Unity2Android.callUnity("Driver", "OnQihangLoginOut", arg);

        }

        // 游戏退出的回调
        @Override
        public void quitCallBack(String arg) {
            Unity2Android.callUnity("Driver", "OnQihangQuit", arg);

        }
    };

    // sdk初始化，在onCreate中调用
    public void qihangInit() {
        // runOnUiThread runs the task at once when already on the UI thread, as it is from
        // onCreate, and otherwise queues it. The completion Callable ignores its Boolean, so the
        // outcome of init is not reported to Unity here.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.initSDK(CustomActivity.this, callback, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean param) {
                    }
                });
            }
        });
    }

    // 登录接口
    public void qihangLogin() {
        // Called from Unity's thread through Unity2Android, so the SDK call is posted to the UI
        // thread. The log line goes to Unity before login starts.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unity2Android.callUnity("Driver", "OnPrintLog", "Android: qihangLogin");
                PritatixSDK.getInstance().login(callback);
            }
        });
    }
    // sdk自带的用户中心
    public void qihangAccountCenter() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unity2Android.callUnity("Driver", "OnPrintLog", "Android: qihangAccountCenter");
                PritatixSDK.getInstance().accountCenter(callback);
            }
        });
    }

    // 切换账号接口
    public void qihangSwitchAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unity2Android.callUnity("Driver", "OnPrintLog", "Android: qihangSwitchAccount");
                PritatixSDK.getInstance().switchAccount(callback);
            }
        });
    }

    // 登出接口
    public void qihangLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unity2Android.callUnity("Driver", "OnPrintLog", "Android: qihangLogout");
                PritatixSDK.getInstance().logout(callback);
            }
        });
    }

    public void qihangStartPrivacy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unity2Android.callUnity("Driver", "OnPrintLog", "Android: qihangStart");
                // Opens the SDK's "Privacy" page. qihangStartLicense differs only in passing
                // "License". Both methods log the same "qihangStart" text, so Unity logs cannot
                // tell them apart.
                PritatixSDK.getInstance().start("Privacy", null,"");
            }
        });
    }

    public void qihangStartLicense() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unity2Android.callUnity("Driver", "OnPrintLog", "Android: qihangStart");
                PritatixSDK.getInstance().start("License",null, "");
            }
        });
    }
}
