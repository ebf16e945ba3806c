/*
 * Finds one IPv4 address of the device and logs it. Nothing is returned or stored, so the result
 * shows up only in the debug log.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Logs the device's IPv4 address.
 */
public class DeviceIpHelper {

    private static DeviceIpHelper sInstance;

    public static DeviceIpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceIpHelper();
        }
        return sInstance;
    }

    /**
     * Logs the first non-loopback IPv4 address of the device.
     */
    public void initDeviceIp(Activity activity) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设备IP：" + address.getHostAddress());
                        return;
                    }
                }
            }
            // Reached only when no interface has a non-loopback IPv4 address.
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "设备IP：无");
        } catch (Exception e) {
            // Any failure, such as a SocketException from listing interfaces, is logged and never
            // thrown to the caller.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "获取设备IP失败：" + e);
        }
    }
}
