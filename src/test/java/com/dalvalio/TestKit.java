package com.dalvalio;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import com.pritatix.sdk.util.PropertiesUtil;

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
    public static AccountServer newServer() throws java.io.IOException {
        if (server != null) {
            server.stop();
        }
        server = new AccountServer(PORT);
        server.start();
        return server;
    }

    /** A second server on a free port that answers every request with the given body. */
    public static com.sun.net.httpserver.HttpServer answering(String body) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer other = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        return other;
    }

    /**
     * Launches CustomActivity as a new process would: singletons cleared, the settings read again
     * and then changed by the given key/value pairs.
     */
    public static ActivityController<CustomActivity> launch(String... settings) {
        resetSingletons();
        try {
            java.lang.reflect.Field field = PropertiesUtil.class.getDeclaredField("sProperties");
            field.setAccessible(true);
            field.set(null, null);
            PropertiesUtil.load(RuntimeEnvironment.getApplication());
            for (int i = 0; i + 1 < settings.length; i += 2) {
                ((java.util.Properties) field.get(null)).setProperty(settings[i], settings[i + 1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (realOut == null) {
            realOut = System.out;
            System.setOut(new PrintStream(new TeeStream(realOut), true));
        }
        return Robolectric.buildActivity(CustomActivity.class).setup();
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

    /**
     * Runs the main looper for a while, and on while a request is still out, so that worker-thread
     * answers arrive and are handled.
     */
    public static void pump() {
        long start = System.currentTimeMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long now = System.currentTimeMillis();
            if (now > start + 15000 || (now > start + 800 && !requestOut())) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!requestOut() || now > start + 15000) {
                    return;
                }
            }
        }
    }

    private static boolean requestOut() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.pritatix.sdk.util.HttpUtils")) {
                    return true;
                }
            }
        }
        return false;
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

    /** The visible view on a shown dialog whose text, hint or id name is the given one; null if none. */
    public static View find(String textOrId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null) {
                View view = find(dialog.getWindow().getDecorView(), textOrId);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private static View find(View view, String textOrId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() > 0 && textOrId.equals(idName(view))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (textOrId.contentEquals(tv.getText()) || (tv.getHint() != null && textOrId.contentEquals(tv.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Clicks the view found by {@link #find(String)}, or as a finger would its nearest clickable
     * parent, and lets the looper run.
     */
    public static void click(String textOrId) {
        View view = find(textOrId);
        if (view == null) {
            throw new AssertionError("not on screen: " + textOrId + " in " + dialogTexts());
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        pump();
    }

    /** Types into the field found by its hint or id name. */
    public static void type(String hintOrId, String value) {
        View view = find(hintOrId);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no field: " + hintOrId + " in " + dialogTexts());
        }
        ((EditText) view).setText(value);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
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
