// Stand-in for the TapTap SDK's TapLoginHelper (not the real TapTap SDK): each sign-in creates a
// new TapTap user with a random token; the token and profile are kept until logout.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.net.Api;

import java.util.UUID;

public class TapLoginHelper {

    /** Answer of getTestQualification; tests may set it to false. */
    public static boolean qualified = true;

    private static String sClientId;
    private static AccessToken sToken;
    private static Profile sProfile;
    private static TapLoginResultCallback sCallback;
    private static int sUserCount = 0;

    /** Result of startTapLogin. */
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void init(Context context, String clientId) {
        sClientId = clientId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sToken;
    }

    public static Profile getCurrentProfile() {
        return sProfile;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        sCallback = callback;
    }

    /** Signs in as a new TapTap user and tells the registered callback on the main thread. */
    public static void startTapLogin(Activity activity, String... permissions) {
        final AccessToken token = new AccessToken();
        token.kid = "k" + randomHex();
        token.access_token = randomHex();
        token.mac_key = randomHex();
        token.token_type = "mac";
        sUserCount++;
        sToken = token;
        sProfile = new Profile("TapUser" + sUserCount);
        final TapLoginResultCallback callback = sCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginSuccess(token);
            }
        });
    }

    public static void logout() {
        sToken = null;
        sProfile = null;
    }

    public static void getTestQualification(Api.ApiCallback<Boolean> callback) {
        callback.onSuccess(qualified);
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
