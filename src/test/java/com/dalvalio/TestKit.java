package com.dalvalio;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: the account server stand-in, a fresh SDK per launch, the main
 * looper pump, what Unity received, and the texts of the dialogs on screen.
 */
public final class TestKit {
    public static final int PORT = 18080;
    public static AccountServer server;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static PrintStream realOut;

    private TestKit() {
    }

    /** A new account server and no SDK state: the state of a freshly installed app. */
    public static AccountServer newServer() {
        if (server != null) {
            server.stop();
        }
        server = new AccountServer(PORT);
        server.start();
        return server;
    }

    /** Launches CustomActivity as a new process would: singletons cleared, application first. */
    public static ActivityController<CustomActivity> launch() {
        resetSingletons();
        if (realOut == null) {
            realOut = System.out;
            System.setOut(new PrintStream(new TeeStream(realOut), true));
        }
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
        pump();
        return controller;
    }

    private static void resetSingletons() {
        String[] names = {"com.pritatix.sdk.PritatixSDK", "com.pritatix.sdk.SdkConfigManager",
                "com.pritatix.sdk.channel.pritatix.PritatixUserManager", "com.pritatix.sdk.dialog.DialogStack",
                "com.pritatix.sdk.plug.PlugManager", "com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory"};
        for (String name : names) {
            try {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** Runs the main looper for a while so that worker-thread answers arrive and are handled. */
    public static void pump() {
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The UnitySendMessage lines printed since the last call. */
    public static String unity() {
        StringBuilder lines = new StringBuilder();
        synchronized (OUT) {
            for (String line : OUT.toString().split("\n")) {
                if (line.startsWith("Unity <- ")) {
                    lines.append(line).append('\n');
                }
            }
            OUT.reset();
        }
        return lines.toString();
    }

    /** The visible texts of every dialog on screen, one list per dialog. */
    public static List<List<String>> dialogTexts() {
        List<List<String>> all = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                List<String> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                all.add(texts);
            }
        }
        return all;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final PrintStream real;

        TeeStream(PrintStream real) {
            this.real = real;
        }

        @Override
        public void write(int b) {
            real.write(b);
            synchronized (OUT) {
                OUT.write(b);
            }
        }
    }
}
