package com.pritatix.sdk;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

/**
 * IP check: opens a socket to the ipCheck config's host and port and logs the outcome.
 */
public class SocketHelper {

    private static SocketHelper sInstance;

    public static SocketHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SocketHelper();
        }
        return sInstance;
    }

    /**
     * Connects on a worker thread (3000 ms timeout), logs success or failure, and closes.
     */
    public static void Run() {
        final Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("ipCheck");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = String.valueOf(config.get("host"));
                try (Socket socket = new Socket()) {
                    int port = ((Number) config.get("port")).intValue();
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "IP检测成功：" + host + ":" + port);
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "IP检测失败：" + host + "，" + e);
                }
            }
        }).start();
    }
}
