/*
 * Default channel behaviour for the plugin: it stores the game's callbacks, copies JSON strings
 * from the game into the shared user and order objects, and calls the backend to set up payment,
 * verify login and create orders. onCreate has to run first, because it sets the activity and
 * parses the configuration that init, requestLogin and requestOrder read. pay and submitData only
 * record data. requestOrder later sends those order and user fields, signed with requestSign, and
 * then either hands the filled order back or starts PayHelper's payment itself. Every lifecycle,
 * application and toolbar hook other than onCreate has an empty body.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits activity, conf, user and order from TPluginCore. Every request method below reads or
 * writes these per-instance fields, not the static TPluginCore instance.
 */
class TPluginChannelBase extends TPluginCore
        implements TInf.IPluginChannel, TInf.IActivity, TInf.IApplication {

    /**
     * Each callback field below only holds whatever was last set. A setter overwrites the earlier
     * value and does not check for null.
     */
    private TInf.ISDKLogoutCallback logoutCallback;

    public final TInf.ISDKLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public final void setLogoutCallback(TInf.ISDKLogoutCallback callback) {
        this.logoutCallback = callback;
    }

    private TInf.ISDKLoginCallback loginCallback;
    public final TInf.ISDKLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public final void setLoginCallback(TInf.ISDKLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    private TInf.ISDKSwitchAccountCallback switchAccountCallback;
    public final TInf.ISDKSwitchAccountCallback getSwitchAccountCallback() {
        return switchAccountCallback;
    }

    public final void setSwitchAccountCallback(TInf.ISDKSwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
    }

    private TInf.ISDKUserListener userListener;

    public final TInf.ISDKUserListener getUserListener() {
        return userListener;
    }

    public final void setUserListener(TInf.ISDKUserListener userListener) {
        this.userListener = userListener;
    }

    private TInf.ISDKInitCallback initCallback;

    public final TInf.ISDKInitCallback getInitCallback() {
        return initCallback;
    }

    public final void setInitCallback(TInf.ISDKInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    private TInf.ISDKUPayCallback payCallback;

    public final TInf.ISDKUPayCallback getPayCallback() {
        return payCallback;
    }

    public final void setPayCallback(TInf.ISDKUPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    private TInf.ISDKExitCallback exitCallback;

    public final TInf.ISDKExitCallback getExitCallback() {
        return exitCallback;
    }

    public final void setExitCallback(TInf.ISDKExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    @Override
    public void init(TInf.ISDKInitCallback initCallback, TInf.ISDKUserListener userListener) {
        //init sdk params
        setInitCallback(initCallback);
        setUserListener(userListener);

        // Payment setup runs asynchronously, so init returns before the response arrives.
        // initCallback is stored here but not called.
        initTSDKPay();
    }


    //初始化付款方式相关
    public void initTSDKPay() {
        String urlString = TUrl.initUrl();
        // An empty init URL skips payment setup entirely and leaves PayHelper's ids as they were.
        if(urlString.length() == 0) {
            return;
        }
        String param = "game_id=" + getConf().getGameId();
        param += "&channel_id=" + getConf().getChannelId();
        param += "&bundle_id=" + TPluginSupport.getBundleId(getActivity());

        // Example: game 5, channel 9 and package com.x give
        // urlString?game_id=5&channel_id=9&bundle_id=com.x.
        urlString += "?" + param;
        TPluginSupport.sendGet(urlString, new TInf.IResponse() {
            @Override
            public void onSuccess(int code, String responseString) {
                try {
                    // Keys are read in order. A missing key throws JSONException and skips the
                    // remaining setters, so a response without op_id still leaves the app id set
                    // and the WX API registered.
                    JSONObject jsonBody = new JSONObject(responseString);
                    PayHelper.setAppId(jsonBody.getString("app_id"));

                    String wxappId = jsonBody.getString("wxappid");
                    PayHelper.setWxAppId(wxappId);
                    // The WX API object is created with the current activity and registered under
                    // the returned wxappid, so getActivity() must already return the activity set
                    // in onCreate.
                    PayHelper.wxApi = WXAPIFactory.createWXAPI(getActivity(), null);
                    PayHelper.wxApi.registerApp(wxappId);

                    PayHelper.setOpId(jsonBody.getString("op_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String responseString) {

            }
        });
    }

    @Override
    public void login(TInf.ISDKLoginCallback loginCallback) {
        //request login callback
        setLoginCallback(loginCallback);
    }

    @Override
    public void logout(TInf.ISDKLogoutCallback logoutCallback) {
        //request logout callback
        setLogoutCallback(logoutCallback);
    }

    @Override
    public void pay(String paramsJson, TInf.ISDKUPayCallback payCallback) {
        // Stores the callback and copies four fields from the game's JSON into the shared order,
        // which requestOrder sends later. A missing or mistyped key stops parsing there, so
        // earlier fields keep the new values and later ones keep those of the previous order.
        setPayCallback(payCallback);
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            order.setCpOrder(jsonObject.getString("cp_order_id"));
            order.setCpExt(jsonObject.getString("cp_ext_data"));
            order.setProductId(jsonObject.getString("product_id"));
            order.setProductCount(jsonObject.getInt("product_num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void submitData(int type, String paramsJson) {
        //submit extra user game info
        try {
            // Copies role and server details into the shared user. requestOrder later sends
            // role_name, server_id and server_name taken from here. As in pay, a missing or
            // non-numeric key stops parsing and leaves the later fields at their old values.
            JSONObject jsonObject = new JSONObject(paramsJson);
            user.setServerId(jsonObject.getInt("server_id"));
            user.setServerName(jsonObject.getString("server_name"));
            user.setRoleId(jsonObject.getInt("role_id"));
            user.setRoleName(jsonObject.getString("role_name"));
            user.setRoleLevel(jsonObject.getInt("role_level"));
            user.setVipLevel(jsonObject.getInt("vip_level"));
            user.setFreeToken(jsonObject.getInt("free_token"));
            user.setGuildName(jsonObject.getString("party_name"));
            user.setRoleCTime(jsonObject.getInt("role_create_time"));
            user.setRoleUTime(jsonObject.getInt("role_levelup_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(TInf.ISDKExitCallback exitCallback) {
        //call exit call back
        setExitCallback(exitCallback);
    }

    //region [IActivity]

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The activity set here is later read by getBundleId, getBundleSign and the WX API setup.
        // parseConf fills the configuration that supplies the game, channel, cps and ad plan ids
        // used in every request.
        setActivity(activity);

        getConf().parseConf(activity);
    }

    @Override
    public void onNewIntent(Intent intent){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permission,int[] grantResult){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){

    }

    @Override
    public boolean supportSwitchAccountInf() {
        // Reports that this channel has no switch-account interface, which matches the empty
        // switchAccount below.
        return false;
    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void showToolbar() {

    }

    @Override
    public void hideToolbar() {

    }

    //endregion

//region [IApplication]

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onApplicationAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {

    }

//endregion

    //region [UTILS]

    @Override
    public void requestLogin(final String userId, final String token, final TInf.ISDKCallback<TUser> loginCallback) {
        // The token is URL-encoded before it joins the query string, so characters such as & or =
        // inside it cannot split a parameter.
        String channelToken = TPluginSupport.urlencode(token);

        String urlString = TUrl.checkLoginUrl(getActivity());
        String param = "game_id=" + getConf().getGameId();
        param += "&channel_id=" + getConf().getChannelId();
        param += "&channel_user=" + userId;
        param += "&channel_token=" + channelToken;
        param += "&cps_id=" + getConf().getCpsId();
        param += "&plugin_core_version=" + getVersion();
        param += "&plugin_version=" + getPluginVersion();
        param += "&plugin_sdk_version=" + getSDKVersion();
        param += "&bundle_id=" + TPluginSupport.getBundleId(getActivity());
        param += "&bundle_sign=" + TPluginSupport.getBundleSign(getActivity());
        param += "&platform=" + TPluginSupport.getPlatform();
        param += "&ad_plan_id=" + getConf().getAdPlanId();
        // The sign is computed over every parameter appended so far and is appended last. A
        // parameter added after this line would be sent but not covered by the signature.
        param += "&sign=" + TPluginSupport.requestSign(getActivity(), param);

        RequestParams requestParams = new RequestParams();
        // The same string is parsed into the POST body and also kept as the URL query, so the
        // parameters travel in both places.
        TPluginSupport.parseParamString(requestParams, param);
        final String urlTmp = urlString + "?" + param;

        // Only the base URL is logged, without the query that carries the token.
        TLog.d("TSdk", "requestLogin url:" + urlString);

        TPluginSupport.sendPost(urlTmp, requestParams, new TInf.IResponse() {
            @Override
            public void onSuccess(int code, String responseString) {
                try {
                    TLog.d("TSdk", "login onSuccess");

                    JSONObject jsonBody = new JSONObject(responseString);
                    int status = jsonBody.getInt("code");
                    // code 0 means success: the four ids from data are stored on the shared user
                    // before onSuccess receives it. Any other code passes data as the message, so
                    // code 3 with data "bad token" gives onFailed(3, "bad token").
                    if (status == 0) {
                        JSONObject jsonData = jsonBody.getJSONObject("data");
                        user.setToken(jsonData.getString("token"));
                        user.setUserId(jsonData.getString("user_id"));
                        user.setChannelToken(jsonData.getString("channel_token"));
                        user.setChannelUserId(jsonData.getString("channel_userid"));
                        loginCallback.onSuccess(user);
                    } else {
                        String msg = jsonBody.getString("data");
                        loginCallback.onFailed(status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key reports -1 with the parser's message. Any
                    // user fields set before the error stay set.
                    loginCallback.onFailed(-1, e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int code, String responseString) {
                // An HTTP failure also reports -1. Here responseString is the HTTP status code as
                // text, because that is what sendPost passes.
                loginCallback.onFailed(-1, responseString);
            }
        });
    }

    @Override
    public void requestOrder(final TInf.ISDKCallback<TOrder> orderCallback) {

        String cpExt = null;
        try {
            // The ext data is Base64-encoded from its UTF-8 bytes and written back into order.
            // Base64.DEFAULT wraps lines and ends with a newline, hence the removal. For example,
            // abc becomes YWJj. The result is URL-encoded again below, because Base64 text can
            // contain +, / and =.
            cpExt = Base64.encodeToString(order.getCpExt().getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
            order.setCpExt(cpExt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        String urlString = TUrl.createOrderUrl(getActivity());
        String param = "game_id=" + getConf().getGameId();
        param += "&channel_id=" + getConf().getChannelId();
        param += "&user_id=" + user.getUserId();
        param += "&product_id=" + order.getProductId();
        param += "&cp_order=" + order.getCpOrder();
        param += "&cp_ext=" + TPluginSupport.urlencode(order.getCpExt());
        param += "&cps_id=" + getConf().getCpsId();
        param += "&role_name=" + TPluginSupport.urlencode(user.getRoleName());
        param += "&server_id=" + user.getServerId();
        param += "&server_name=" + TPluginSupport.urlencode(user.getServerName());
        param += "&plugin_core_version=" + getVersion();
        param += "&plugin_version=" + getPluginVersion();
        param += "&plugin_sdk_version=" + getSDKVersion();
        param += "&bundle_id=" + TPluginSupport.getBundleId(getActivity());
        param += "&bundle_sign=" + TPluginSupport.getBundleSign(getActivity());
        param += "&platform=" + TPluginSupport.getPlatform();
        param += "&ad_plan_id=" + getConf().getAdPlanId();
        // As in requestLogin, the sign covers every parameter above and must stay the last one
        // appended.
        param += "&sign=" + TPluginSupport.requestSign(getActivity(), param);

        RequestParams requestParams = new RequestParams();
        TPluginSupport.parseParamString(requestParams, param);

        final String urlTmp = urlString + "?" + param;
        TPluginSupport.sendPost(urlTmp, requestParams, new TInf.IResponse() {
            @Override
            public void onSuccess(int code, String responseString) {
                try {
                    JSONObject jsonBody = new JSONObject(responseString);
                    int status = jsonBody.getInt("code");
                    // On code 0, every field of data is copied into the shared order before the
                    // switch flag decides who continues the purchase.
                    if (status == 0) {
                        JSONObject jsonData = jsonBody.getJSONObject("data");
                        order.setTSdkOrder(jsonData.getString("order"));
                        order.setTimeStamp(jsonData.getString("timestamp"));
                        order.setNotifyUrl(jsonData.getString("notify"));
                        order.setMoneyInFen(jsonData.getInt("money"));
                        order.setProductName(jsonData.getString("name"));
                        order.setProductDesc(jsonData.getString("desc"));
                        order.setChannelOrder(jsonData.getString("channel_order"));
                        order.setChannelProductId(jsonData.getString("ch_pid"));
                        Boolean fIsBuyFromT2 = jsonData.getBoolean("switch");
                        // If switch is true, PayHelper starts the payment with the filled order
                        // and orderCallback is not called. If it is false, the order goes back to
                        // the caller through onSuccess.
                        if(fIsBuyFromT2) {
                            PayHelper.getInstance().sdkPay(getActivity(), order, user.getUserId());
                        } else {
                            orderCallback.onSuccess(order);
                        }
                    } else {
                        // Unlike requestLogin, the failure text is read from msg, not from data.
                        String msg = jsonBody.getString("msg");
                        orderCallback.onFailed(status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    orderCallback.onFailed(-1, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, String responseString) {
                // Transport failures report -1, with the status code as text.
                orderCallback.onFailed(-1, responseString);
            }
        });
    }

    /**
     * Returns an empty string for every key.
     */
    public String getChannelUserData(String key) {
        return "";
    }

    @Override
    public String getPluginVersion() {
        return "core";
    }

    @Override
    public String getSDKVersion() {
        return "core";
    }
    //endregion
}
