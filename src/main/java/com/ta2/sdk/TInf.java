package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 插件接口定义
 */
public class TInf {

    public interface ISDKVersion {
        String getVersion();
    }

    public interface IPluginChannel {
        void init(ISDKInitCallback initCallback, ISDKUserListener userListener);

        void login(ISDKLoginCallback loginCallback);

        void logout(ISDKLogoutCallback logoutCallback);

        void pay(String paramsJson, ISDKUPayCallback payCallback);

        void submitData(int type, String paramsJson);

        void exit(ISDKExitCallback exitCallback);

        boolean supportSwitchAccountInf();

        void switchAccount();

        void showToolbar();

        void hideToolbar();

        void requestLogin(String userId, String token, ISDKCallback<TUser> loginCallback);

        void requestOrder(ISDKCallback<TOrder> orderCallback);

        String getPluginVersion();

        String getSDKVersion();
    }

    public interface IActivity {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onStart();

        void onRestart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onNewIntent(Intent intent);

        void onSaveInstanceState(Bundle outState);

        void onWindowFocusChanged(boolean hasFocus);

        void onConfigurationChanged(Configuration newConfig);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface IApplication {
        void onApplicationCreate(Application application);

        void onApplicationAttachBaseContext(Application application, Context context);

        void onApplicationConfigurationChanged(Application application, Configuration configuration);
    }

    public interface ISDKInitCallback {
        void onInitSuccess();

        void onInitFailed(int errCode, String errMsg);
    }

    public interface ISDKUserListener {
        void onLoginSuccess(String tsdkUserId, String tsdkToken, String channelUserId, String channelToken);

        void onLoginFailed(int errCode, String errMsg);

        void onLogout();
    }

    public interface ISDKLoginCallback {
        void onLoginSuccess(String tsdkUserId, String tsdkToken, String channelUserId, String channelToken);

        void onLoginFailed(int errCode, String errMsg);
    }

    public interface ISDKLogoutCallback {
        void onLogout();
    }

    public interface ISDKSwitchAccountCallback {
    }

    public interface ISDKUPayCallback {
        void onPayFinish();

        void onPayFailed(int errCode, String errMsg);
    }

    public interface ISDKExitCallback {
        void onGameExit();

        void onChannelConfirmExit();

        void onChannelCancelExit();
    }

    public interface ISDKCallback<T> {
        void onSuccess(T info);

        void onFailed(int errCode, String errMsg);
    }

    public interface IResponse {
        void onSuccess(int code, String responseString);

        void onFailure(int code, String responseString);
    }

    public interface ISplash {
        void play(Activity activity, ISplashListener listener);
    }

    public interface ISplashListener {
        void onFinish();
    }

    public interface ISplashLoadListener {
        void onLoadSuccess();

        void onLoadFailed();
    }
}
