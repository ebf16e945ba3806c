package com.pritatix.sdk.plug;

import android.app.Activity;

import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the plugs listed in the "plugs" setting (classes com.pritatix.sdk.plug.<name>), once each.
 */
public class PlugManager {

    private static PlugManager sInstance;

    private final Map<String, ToolPlug> mPlugs = new HashMap<>();

    public static PlugManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlugManager();
        }
        return sInstance;
    }

    /** Whether plugName is listed in the "plugs" setting. */
    public boolean isPlugSupport(String plugName) {
        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (plugs != null) {
            for (String plug : plugs) {
                if (plug.trim().equals(plugName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The loaded plug, loading and initialising it on first use; null when not shipped.
     */
    public ToolPlug getToolPlug(String plugName, Activity activity) {
        ToolPlug plug = mPlugs.get(plugName);
        if (plug == null) {
            try {
                plug = (ToolPlug) Class.forName("com.pritatix.sdk.plug." + plugName)
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug " + plugName + " not found: " + e);
                return null;
            }
            plug.init(activity);
            mPlugs.put(plugName, plug);
        }
        return plug;
    }

    /** Loads every listed plug. */
    public void initOnActivity(Activity activity) {
        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (plugs != null) {
            for (String plug : plugs) {
                if (!plug.trim().isEmpty()) {
                    getToolPlug(plug.trim(), activity);
                }
            }
        }
    }

    public void register(String code) {
        notifyPlugs("register", code);
    }

    public void login(String code) {
        notifyPlugs("login", code);
    }

    public void pay(String code) {
        notifyPlugs("pay", code);
    }

    public void logout(String code) {
        notifyPlugs("logout", code);
    }

    /** ToolPlug has no result hook, so each loaded plug only gets a log line. */
    private void notifyPlugs(String action, String code) {
        for (String name : mPlugs.keySet()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, name + " " + action + ": " + code);
        }
    }
}
