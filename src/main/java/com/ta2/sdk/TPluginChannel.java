/*
 * Adapts the Ta2Sdk channel to the plugin base: onCreate reads config properties, starts the SDK
 * and registers its logout hook, and the overridden calls forward to Ta2Sdk and report back
 * through the base's init callback, user listener, pay and exit callbacks. Because the SDK's init
 * result can arrive before an init callback is set, it is held in two flags and replayed when
 * init() runs. Login and pay each go through a base-class request step around the SDK call, login
 * and registration are also logged to Firebase Analytics, and game events go to the SDK's event
 * calls.
 */
package com.ta2.sdk;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ta2.channel.SdkConfig;
import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.inf.ISdkInit;
import com.ta2.channel.inf.ISdkLogin;
import com.ta2.channel.inf.ISdkLogout;
import com.ta2.channel.inf.ISdkUPay;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class TPluginChannel extends TPluginChannelBase {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static TPluginChannel pluginChannel = new TPluginChannel();
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Together these hold an init result that came in while no init callback was set; initSuccess
     * means nothing unless needNotifyInit is true.
     */
    private boolean initSuccess = false;
    private boolean needNotifyInit = false;

    private TPluginChannel() {
    }

    public static TPluginChannel getInstance() {
        return pluginChannel;
    }

    @Override
    public void init(TInf.ISDKInitCallback initCallback, TInf.ISDKUserListener userListener) {

        super.init(initCallback, userListener);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // The replay runs on the UI thread; the flags are not cleared here, so each call of init
        // replays the held result again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (needNotifyInit) {
                    if (initSuccess) {
                        getInitCallback().onInitSuccess();
                    } else {
                        // A held failure keeps no code or message, so a fixed code with an empty
                        // message is sent; the exception path in onCreate also ends up here.
                        final int errCode = 1;
                        final String errMsg = "";
                        getInitCallback().onInitFailed(errCode, errMsg);
                    }
                }
            }
        });

    }

    @Override
    public void login(TInf.ISDKLoginCallback loginCallback) {
        super.login(loginCallback);
        Ta2Sdk.getInstance().login(getActivity(),
                new ISdkLogin() {
                    @Override
                    public void onSdkLoginSuccess() {

                        // 注册
                        if (Ta2Sdk.getInstance().isRegistrationEvent()) {
                            // Logged as sign_up only when the SDK flags this login as a
                            // registration, and before the server login step.
                            final Bundle bundle = new Bundle();
                            bundle.putString("method", "Registration");
                            mFirebaseAnalytics.logEvent("sign_up", bundle);
                        }

                        String channelUserId = Ta2Sdk.getInstance().getCurrentUser().getUserId();
                        String channelToken = Ta2Sdk.getInstance().getCurrentUser().getAccessToken();

                        // The channel user id and token are exchanged through the base class's
                        // login request; only its success reaches the user listener as a login
                        // success, with ids read from the user field rather than from info.
                        requestLogin(channelUserId, channelToken, new TInf.ISDKCallback<TUser>() {
                            @Override
                            public void onSuccess(TUser info) {
                                // 登录
                                final Bundle bundle = new Bundle();
                                bundle.putString("method", "Login");
                                mFirebaseAnalytics.logEvent("login", bundle);
                                getUserListener().onLoginSuccess(user.getUserId(), user.getToken(), user.getChannelUserId(), user.getChannelToken());
                            }

                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                getUserListener().onLoginFailed(errCode, errMsg);
                            }
                        });
                    }

                    @Override
                    public void onSdkLoginFailed(int errCode, String errMsg) {
                        // SDK and server failures both reach the user listener, which TNativeStub
                        // routes to a held callback or to native code.
                        getUserListener().onLoginFailed(errCode, errMsg);
                    }
                });
    }

    @Override
    public void logout(TInf.ISDKLogoutCallback logoutCallback) {
        super.logout(logoutCallback);
        // Completion comes later through the SDK logout hook set in onCreate, which calls the user
        // listener's onLogout.
        Ta2Sdk.getInstance().logout(getActivity());
    }

    @Override
    public void showToolbar() {
        super.showToolbar();
        Ta2Sdk.getInstance().showFloatButton(getActivity());
    }

    @Override
    public void hideToolbar() {
        super.hideToolbar();
        Ta2Sdk.getInstance().hideFloatButton(getActivity());
    }

    @Override
    public void pay(final String payInfo, final TInf.ISDKUPayCallback uPayCallback) {

        super.pay(payInfo, uPayCallback);

        requestOrder(new TInf.ISDKCallback<TOrder>() {

            @Override
            public void onSuccess(TOrder tOrder) {
                // Locale.CHINA fixes '.' as the decimal separator, so 1999 fen becomes "19.99"
                // whatever the device locale.
                final String price = String.format(Locale.CHINA, "%.2f", order.getMoneyInYuan());
                // The channel product id comes from the returned order, while the name,
                // description and order id are read from the order field.
                final String productId = tOrder.getChannelProductId();

                Ta2Sdk.getInstance().pay(
                        getActivity(),
                        productId,
                        order.getProductName(),
                        order.getProductDesc(),
                        price,
                        order.getTSdkOrder(),
                        new ISdkUPay() {
                            @Override
                            public void onSdkPayFinish() {
                                getPayCallback().onPayFinish();
                            }

                            @Override
                            public void onSdkPayFailed(int errCode, String errMsg) {
                                getPayCallback().onPayFailed(errCode, errMsg);
                            }
                        }
                );
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // An order request failure is reported like a payment failure, and the SDK payment
                // is never started.
                getPayCallback().onPayFailed(errCode, errMsg);
            }
        });
    }

    @Override
    public void submitData(int eventCode, String extraData) {
        super.submitData(eventCode, extraData);

        // Codes 0 and 1 send the user id, the role id as text and the role name under different
        // event names, code 2 sends a store level event, and any other code goes only to the base
        // class.
        if (eventCode == 0) {
            // 进入服务器
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_customer_user_id", user.getUserId());
            eventValue.put("af_param_1", Long.toString(user.getRoleId()));
            eventValue.put("af_param_2", user.getRoleName());
            Ta2Sdk.getInstance().addAppsFlyerEvent("EnterServer", eventValue);
        } else if (eventCode == 1) {
            // 创建游戏角色
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_customer_user_id", user.getUserId());
            eventValue.put("af_param_1", Long.toString(user.getRoleId()));
            eventValue.put("af_param_2", user.getRoleName());
            Ta2Sdk.getInstance().addAppsFlyerEvent("CreateCharacter", eventValue);
        } else if (eventCode == 2) {
            // Store
            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_LEVEL, "0", "0");
        }
    }

    @Override
    public void switchAccount() {
        super.switchAccount();
        // Because supportSwitchAccountInf returns true, TNativeStub.switchAccount calls this
        // instead of its logout-then-login fallback.
        Ta2Sdk.getInstance().switchUser(getActivity());
    }


    @Override
    public void exit(TInf.ISDKExitCallback callback) {
        super.exit(callback);

        // No confirmation step: the game-exit callback fires at once on the calling thread.
        getExitCallback().onGameExit();

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Read from the activity's config; landscape, app_id, apikey, t_channel_id and t_bundle_id
        // are expected, and a missing landscape key throws a NullPointerException here.
        Properties properties = TPluginSupport.getConfigProperties(getActivity());

        boolean landscape = properties.getProperty("landscape").equalsIgnoreCase("1");

        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.setAppId(properties.getProperty("app_id"));
        sdkConfig.setAppKey(properties.getProperty("apikey"));
        PayHelper.setAppKey(properties.getProperty("apikey"));
        sdkConfig.setLandscape(landscape);
        sdkConfig.setChannelId(properties.getProperty("t_channel_id"));
        sdkConfig.setPackageName(properties.getProperty("t_bundle_id"));
        sdkConfig.setReportAppId("YOUR_REPORT_APP_ID");
        sdkConfig.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
        // The ad plan id comes from the base configuration, not from the properties.
        sdkConfig.setAdPlanId(this.getConf().getAdPlanId());

        // An init exception is printed and held as a failure for init() to report. The logout
        // callback below is still registered.
        try {
            Ta2Sdk.getInstance().init(
                    getActivity(),
                    sdkConfig,
                    new ISdkInit() {
                        @Override
                        public void onSdkInitSuccess() {

                            // With no init callback set the result is held for init() to replay;
                            // otherwise it is delivered now and the hold is dropped.
                            if (getInitCallback() == null) {
                                needNotifyInit = true;
                                initSuccess = true;
                            } else {
                                needNotifyInit = false;
                                getInitCallback().onInitSuccess();
                            }

                        }

                        @Override
                        public void onSdkInitFailed(int errCode, String errMsg) {

                            if (getInitCallback() == null) {
                                needNotifyInit = true;
                                initSuccess = false;
                            } else {
                                needNotifyInit = false;
                                getInitCallback().onInitFailed(errCode, errMsg);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            needNotifyInit = true;
            initSuccess = false;
        }

        Ta2Sdk.getInstance().setLogoutCallback(new ISdkLogout() {
            @Override
            public void onSdkLogout() {
                // Logout events that arrive before a user listener is set are dropped.
                if (getUserListener() == null) {
                    return;
                }
                getUserListener().onLogout();
            }
        });

        // Below Android 10 the quick-register screenshot is written to external storage
        // (LoginHelper); from Android 10 on it goes through MediaStore and needs no permission.
        // Nothing waits for the grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TPermissionSupport.getInstance().onCreate(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new TPermissionSupport.Callback() {
                @Override
                public void onAllPermissionGranted() {
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call runs the base class first, then the SDK with the same activity.
        Ta2Sdk.getInstance().onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Ta2Sdk.getInstance().onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Ta2Sdk.getInstance().onDestroy(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so the storage request started in onCreate can go on or stop.
        TPermissionSupport.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }


    public static void reportEvent(String eventId) {
        // Static shortcut that sends any event id as a store event with both extra values "0".
        Ta2Sdk.getInstance().addStoreEvent(eventId, "0", "0");
    }

    @Override
    public String getPluginVersion() {
        return "20190803";
    }

    @Override
    public String getSDKVersion() {
        return "20190803";
    }

    @Override
    public boolean supportSwitchAccountInf() {
        return true;
    }
}
