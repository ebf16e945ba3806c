/*
 * Adds TapTap account login to the SDK. init reads the "taplogin" plug config (client id, backend
 * login path, qualification switch) and initializes TapLoginHelper, so it must run before start.
 * start either reuses a cached TapTap access token or registers a result callback and opens the
 * TapTap login page. Both paths go through checkQualification and then loginNotify, which posts
 * the token fields and game and device data to the SDK login server. Every outcome reaches the
 * caller as one JSON map with "error", "cancel" or "data" keys. The user name caught in start is
 * kept in a field and copied into the returned user data.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import java.util.HashMap;
import java.util.Map;

public class TapLogin extends ToolPlug {

	/**
	 * Path appended to the configured login URL; falls back to "/login/taptap" when the config
	 * leaves it blank.
	 */
	private String mTapLoginApi = "";
	/**
	 * Set from the TapTap profile in start and written into the UserBean in loginNotify; keeps its
	 * earlier value when no profile is available.
	 */
	private String mUserName = "";
	private String mClientId = ""; // Tap账号的clientId
	/**
	 * When true, an account without test qualification, or a failed qualification query, ends the
	 * login with an error; when false, both cases go on as qualified.
	 */
	private boolean mIsCheckQualification = true;

	/**
	 * start casts this to Activity to open the login page, so init should receive an Activity
	 * context.
	 */
	private Context mCtx;

	@Override
	public void init(Context context) {
		super.init(context);
		mCtx = context;

		// Returning early leaves mClientId empty, so a later start answers with a configuration
		// error instead of opening the login page.
		if (mCtx == null || mCtx.getApplicationContext() == null) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap init 上下文为空");
			return;
		}

		try {
			// 获取SDK配置文件中的Tap登录配置项
			Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("taplogin");
			if (plugConfig == null || plugConfig.size() <= 0) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapLogin init失败：TapLogin配置缺失");
				return;
			}

			// 初始化Tap账号的clientId
			mClientId = String.valueOf(plugConfig.get("clientId"));
			if (PreCheck.isAnyBlankOrNull(mClientId)) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapLogin init失败：clientId配置缺失");
				return;
			}

			// 获取Tap登录认证接口地址
			mTapLoginApi = String.valueOf(plugConfig.get("loginApi"));
			if (PreCheck.isAnyBlankOrNull(mTapLoginApi)) {
				mTapLoginApi = "/login/taptap";
			}

			// 是否校验Tap账号是否有测试资格, 默认校验
			if (plugConfig.containsKey("isCheckQualification")) {
				// Only the exact text "1" keeps the check on; any other value, for example "0" or
				// "true", turns it off.
				mIsCheckQualification = String.valueOf(plugConfig.get("isCheckQualification")).equals("1");
			}
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "Tap篝火测试资格检验开关：" + mIsCheckQualification);

			// 初始化TapTap登录config
			TapLoginHelper.init(mCtx, mClientId);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "Tap login 初始化完成");
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap login 初始化异常");
		}

	}

	@Override
	public void start(Context context, final Callable<Object> callback, String msg) {
		super.start(context, callback, msg);
		final Map<String, String> callbackMap = new HashMap<>();

		// Read before the try block; a non-null token means an earlier session can be reused
		// without showing the login UI.
		AccessToken currentAccessToken = TapLoginHelper.getCurrentAccessToken();
		try {
			// 判断ClientId是否为空
			if (PreCheck.isAnyBlankOrNull(mClientId)) {
				callbackMap.put("error", "TapLogin配置错误");
				callback.call(JsonUtil.getInstance().toJson(callbackMap));
				BaseUtil.logDebugMsg(ConstantUtil.TAG, "TapLogin clientId为空");
				return;
			}
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "TapTap ClientId: "+ mClientId);

			if (currentAccessToken != null) {
				Profile profile = TapLoginHelper.getCurrentProfile();
				if (profile != null) {
					mUserName = profile.getName();
				}

				// Returning here means no login callback is registered and no login page is opened
				// for a cached session.
				checkQualification(currentAccessToken.kid, currentAccessToken.access_token, currentAccessToken.mac_key, mClientId, callback);
				return;
			}

			// The cancel and error handlers share callbackMap from this call and answer the caller
			// directly, without checkQualification.
			TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
				// 登录TapTap成功回调
				@Override
				public void onLoginSuccess(AccessToken currentAccessToken) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "succeed to login with TapTap, kid: " + currentAccessToken.kid
							+ ", token_type: " + currentAccessToken.token_type);

					// 获取用户信息
					Profile profile = TapLoginHelper.getCurrentProfile();
					if (profile != null) {
						mUserName = profile.getName();
					}

					// 校验测试资格后登录到自己的服务器
					checkQualification(currentAccessToken.kid, currentAccessToken.access_token, currentAccessToken.mac_key, mClientId, callback);
				}

				// 取消登录TapTap回调
				@Override
				public void onLoginCancel() {
					callbackMap.put("cancel", "取消TapTap登录");
					callback.call(JsonUtil.getInstance().toJson(callbackMap));
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "TapTap login cancelled");
				}

				// 登录TapTap失败回调
				@Override
				public void onLoginError(AccountGlobalError error) {
					callbackMap.put("error", "TapTap登陆失败：" + error.getMessage());
					callback.call(JsonUtil.getInstance().toJson(callbackMap));
					BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapTap authorization failed. cause: " + error.getMessage());
				}
			});

			// If mCtx is not an Activity, the cast throws and the catch below reports it as a
			// login error.
			TapLoginHelper.startTapLogin((Activity) mCtx, "public_profile");
		} catch (Exception e) {
			e.printStackTrace();
			callbackMap.put("error", "TapTap登陆失败："+e.getMessage());
			callback.call(JsonUtil.getInstance().toJson(callbackMap));
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapLogin start error!" + e.getMessage());
		}
	}

	@Override
	public void close() {
		super.close();
		try {
			// Exceptions from the TapTap library are only printed, so close does not throw.
			TapLoginHelper.logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验测试资格
	 *
	 * @param kid
	 * @param accessToken
	 * @param macKey
	 * @param clientId
	 */
	private void checkQualification(final String kid, final String accessToken, final String macKey, final String clientId, final Callable<Object> actionCallback) {
		// The answer arrives asynchronously, so the caller's callback runs from inside these
		// handlers rather than from start.
		TapLoginHelper.getTestQualification(new Api.ApiCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// result：是否拥有测试资格， true：拥有许可，false：没有许可
				BaseUtil.logDebugMsg(ConstantUtil.TAG, "篝火测试资格: " + result);
				// With the check off, the real result is only logged and login proceeds as if
				// qualified.
				if (mIsCheckQualification) {
					loginNotify(kid, accessToken, macKey, clientId, result, actionCallback);
				} else {
					loginNotify(kid, accessToken, macKey, clientId, true, actionCallback);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				// 拉取测试资格失败
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapLogin getTestQualification Error: " + throwable.getMessage());
				// A failed query counts as a rejection only while the check is on; otherwise it is
				// treated like a qualified account.
				if (mIsCheckQualification) {
					Map<String, String> callbackMap = new HashMap<>();
					callbackMap.put("error", "获取篝火测试资格失败");
					actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
				} else {
					loginNotify(kid, accessToken, macKey, clientId, true, actionCallback);
				}
			}
		});
	}

	/**
	 * 登录结果回调
	 *
	 * @param kid
	 * @param accessToken
	 * @param macKey
	 * @param clientId
	 * @param hasQualification 是否拥有测试资格
	 * @param actionCallback
	 */
	private void loginNotify(final String kid, final String accessToken, final String macKey, final String clientId, final boolean hasQualification, final Callable<Object> actionCallback) {
		final Map<String, String> callbackMap = new HashMap<>();
		try {
			// These four token fields appear in every map this method returns, including error
			// maps.
			callbackMap.put("kid", kid);
			callbackMap.put("access_token", accessToken);
			callbackMap.put("mac_key", macKey);
			callbackMap.put("client_id", clientId);

			if (hasQualification) {
				// Copies the token fields and adds game, channel and device data, so the server
				// receives more than the caller gets back.
				final Map requestMap = new HashMap<>();
				requestMap.putAll(callbackMap);
				requestMap.put("game", SdkConfigManager.getInstanse().getGame());
				requestMap.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
				requestMap.put("os", "1");
				requestMap.put("serial", PhoneUtil.getSerialno(mCtx));
				requestMap.put("versionCode", ApkUtil.getVersionCode(mCtx));

				// Target is the SDK login URL plus mTapLoginApi, for example base URL +
				// "/login/taptap" when no path is configured.
				HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + mTapLoginApi, requestMap, new Callable<String>() {
					@Override
					public void call(String response) {
						try {
							// The HTTP helper can return this text instead of JSON, so it is
							// matched before parsing.
							if (response.contains("您当前网络不佳，请稍后再试")) {
								callbackMap.put("error", "您当前网络不佳，请稍后再试");
								actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
								return;
							}

							NewBaseBean<UserBean> model = JsonUtil.getInstance().fromJson(response, new TypeToken<NewBaseBean<UserBean>>() {
							}.getType());
							if (model == null) {
								callbackMap.put("error", ResUtil.getString(mCtx, "lt_data_format_msg"));
								actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
								return;
							}

							// A non-zero status counts as failure; the server message is used when
							// present, otherwise the localized login-failure string.
							if (model.getStatus() != 0) {
								callbackMap.put("error", PreCheck.isAnyBlankOrNull(model.getMessage()) ? ResUtil.getString(mCtx, "lt_login_fail_msg") : model.getMessage());
								actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
								return;
							}

							UserBean data = model.getData();
							if (data == null) {
								callbackMap.put("error", "TapTap登陆失败");
								actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
								return;
							}

							// The name from the TapTap profile and status "1" override the server
							// values before the data is returned.
							data.setUsername(mUserName);
							data.setStatus("1");

							// The user data is serialized twice: first as a JSON string, which is
							// then stored inside the outer JSON map.
							callbackMap.put("data", JsonUtil.getInstance().toJson(data));
							actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
						} catch (Exception me) {
							me.printStackTrace();
							callbackMap.put("error", ResUtil.getString(mCtx, "lt_data_format_msg"));
							actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
						}
					}
				});
			} else {
				// The "0" marker lets the caller tell a missing qualification apart from other
				// errors.
				callbackMap.put("hasQualification", "0");
				callbackMap.put("error", "该账号不具备测试资格");
				actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackMap.put("error", ResUtil.getString(mCtx, "lt_data_format_msg"));
			actionCallback.call(JsonUtil.getInstance().toJson(callbackMap));
		}
	}
}
