package com.dalvalio;

import android.os.Looper;

import com.dalvalio.unity.Unity2Android;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the account server stand-in on 127.0.0.1, CustomActivity launched under
 * Robolectric (CustomApplication first), then Unity's part: one Unity2Android method name a line from
 * standard input ("installApk <path>" takes its path), and the player's part: "type <hint or id name>
 * <text>", "click <text or id name>" and "wait <seconds>" of device time. After each line it prints
 * what Unity receives, return values, toasts and the texts of the dialogs on screen.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private String lastToast;

        @Test
        public void run() throws Exception {
            TestKit.newServer();
            TestKit.launch();
            TestKit.pump();
            show();
            Unity2Android unity = new Unity2Android();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts[0].isEmpty()) {
                    continue;
                }
                System.out.println("> " + line.trim());
                if (player(parts)) {
                    show();
                    continue;
                }
                Object value;
                Method method;
                try {
                    if ("installApk".equals(parts[0])) {
                        method = Unity2Android.class.getMethod("installApk", String.class);
                        value = method.invoke(unity, parts.length > 1 ? parts[1] : "");
                    } else {
                        method = Unity2Android.class.getMethod(parts[0]);
                        value = method.invoke(unity);
                    }
                } catch (NoSuchMethodException e) {
                    System.out.println("no such method: " + parts[0]);
                    continue;
                }
                TestKit.pump();
                if (method.getReturnType() != void.class) {
                    System.out.println("returned " + value);
                }
                show();
            }
        }

        /** The player's lines: type, click (which lets the looper run) and wait; false for any other line. */
        private boolean player(String[] parts) {
            String arg = parts.length > 1 ? parts[1] : "";
            try {
                if ("type".equals(parts[0])) {
                    String[] field = arg.split("\\s+", 2);
                    TestKit.type(field[0], field.length > 1 ? field[1] : "");
                } else if ("click".equals(parts[0])) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    TestKit.click(arg);
                } else if ("wait".equals(parts[0])) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
                    TestKit.pump();
                } else {
                    return false;
                }
            } catch (AssertionError | NumberFormatException e) {
                System.out.println(String.valueOf(e.getMessage()).split(" in \\[")[0]);
            }
            return true;
        }

        private void show() {
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("Toast: " + toast);
            }
            lastToast = toast;
            for (List<String> texts : TestKit.dialogTexts()) {
                System.out.println("Dialog: " + String.join(" | ", texts));
            }
        }
    }
}
