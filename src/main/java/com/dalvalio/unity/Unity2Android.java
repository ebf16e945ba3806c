/*
 * Lets Unity script call into Android and sends messages back to it. callUnity reaches
 * UnityPlayer.UnitySendMessage by reflection, and other classes use it for log lines and SDK
 * results. The instance methods forward qihang* requests to the current CustomActivity, install an
 * APK file, and report device and process memory. The activity is looked up once from
 * UnityPlayer.currentActivity and cached in the instance.
 */
package com.dalvalio.unity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import androidx.core.content.FileProvider;

import com.dalvalio.CustomActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Unity2Android {
    // 获取当前的activity
    private CustomActivity _unityActivity;
    /**
     * Reads the static currentActivity field by reflection on first use and caches the result. If
     * any of the caught reflection exceptions occurs, it is swallowed and null is returned. The
     * cast assumes the current activity is a CustomActivity.
     */
    private  CustomActivity getActivity() {
        if(_unityActivity == null) {
            try {
                Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = playerClass.getDeclaredField("currentActivity");
                this._unityActivity =  (CustomActivity) activityField.get(playerClass);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {

            }
        }
        return this._unityActivity;
    }


    // 通过 UnitySendMessage 调用 Unity 中对象的方法
    public static boolean callUnity(String objName, String funName, String msg) {
        try {
            Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver passed to invoke is ignored. The method
            // returns false only for the four caught reflection exceptions.
            method.invoke(playerClass, objName, funName, msg);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            return false;
        }
    }

    /**
     * 安装apk
     *
     * @param url 这里应该填filepatch，而不是url
     * @return 文件存在时返回 true
     */
    public boolean installApk(String url) {
        boolean flag = false;
        File file = new File(url);
        // The result reflects only whether the file exists. A failure while building or launching
        // the install intent is printed, and the method still returns true.
        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String packageName = UnityPlayer.currentActivity.getPackageName() + ".fileprovider";
                    callUnity("Driver", "OnPrintLog", "Android: authority:" + packageName);
                    ProviderInfo info = UnityPlayer.currentActivity.getPackageManager().resolveContentProvider(packageName, PackageManager.GET_META_DATA);
                    if (null == info) {
                        callUnity("Driver", "OnPrintLog", "Android: info == null");
                    }
                    Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, packageName, file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                UnityPlayer.currentActivity.startActivity(intent);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            flag = true;
        } else {
            callUnity("Driver", "OnPrintLog", "Android: 文件不存在:" + url);
        }
        return flag;
    }

    public int getTotalRAMSize()
    {
        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);

        // totalMem is in bytes. Two divisions by 1024 give whole mebibytes, truncated; for
        // example, 4,294,967,296 bytes gives 4096.
        return (int) (memInfo.totalMem / 1024 / 1024);
    }

    public float getMemory() {
        float memory = 0F;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager myActivityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] mi= myActivityManager.getProcessMemoryInfo(new int[]{pid});
            // Only one pid is requested, so mi has a single entry. The PSS total is multiplied by
            // 1000; for example, 150,000 becomes 150,000,000. Any exception is logged through
            // Unity and the method returns -1.
            int totalMem=mi[0].getTotalPss(); // 获取当前已使用内存
            memory = totalMem*1000F;
        } catch (Exception e) {
            callUnity("Driver", "OnPrintLog", "Android: getMemory error:" + e.toString());
            memory = -1F;
        }
        return memory;
    }

    /**
     * Each qihang* forwarder resolves the cached activity. The activity's method then posts the
     * SDK call to the UI thread.
     */
    public void qihangLogin() {
        getActivity().qihangLogin();
    }
    public void qihangAccountCenter() {
        getActivity().qihangAccountCenter();
    }

    public void qihangSwitchAccount() {
        getActivity().qihangSwitchAccount();
    }

    public void qihangLogout() {
        getActivity().qihangLogout();
    }

    public void qihangStartPrivacy() {
        getActivity().qihangStartPrivacy();
    }

    public void qihangStartLicense() {
        getActivity().qihangStartLicense();
    }
}
