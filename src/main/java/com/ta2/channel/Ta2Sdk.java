/*
 * Wraps several analytics and attribution libraries, account login and order payment behind one
 * process-wide singleton that a game calls into. `init` must run first: it stores the activity and
 * config, prepares local storage and payment, starts each tracker and sends the first store event.
 * Store events go to AppsFlyer and Kochava, then are posted to a store endpoint tagged with a user
 * sign. Events that arrive before any sign exists are queued and replayed once a response supplies
 * one. `login`, `pay` and `switchUser` hand work to `LoginHelper` or `PayHelper` and open the
 * matching screen from their callbacks.
 */
package com.ta2.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.loopj.android.http.RequestParams;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ta2.channel.inf.ISdkExit;
import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.inf.ISdkInit;
import com.ta2.channel.inf.ISdkLogin;
import com.ta2.channel.inf.ISdkLogout;
import com.ta2.channel.inf.ISdkUPay;
import com.ta2.channel.pdi.PDITool;
import com.ta2.channel.support.NetworkSupport;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.ui.FirstLoginActivity;
import com.ta2.channel.ui.FloatView;
import com.ta2.channel.ui.LoginActivity;
import com.ta2.channel.ui.LoginSuccessActivity;
import com.ta2.channel.ui.PayCenterActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Ta2Sdk {
    public static String TAG = "Ta2Sdk";
    public static final int REQUEST_CODE_PAYPAL_PAYMENT = 100;
    public static final int REQUEST_CODE_IAB = 500;
    /**
     * Application context stored by `init`; AppsFlyer calls use it, so events logged before `init`
     * receive null.
     */
    public static Context context;
    private Activity activity;
    private User user;
    private Order order;
    private SdkConfig config;
    private ISdkLogin loginCallback;
    private ISdkLogout logoutCallback;
    private ISdkUPay upayCallback;
    private ServerConfig serverConfig;

    /**
     * Sign returned by the store endpoint and shared by every instance and callback. It is
     * persisted under "userSign" so that a later process can reload it. Until it is non-empty,
     * store events other than the init node are queued.
     */
    public static String USER_SIGN = "";

    // touTiao
    private boolean useTouTiao = false;
    public boolean isUseTouTiao() {
        return useTouTiao;
    }
    public String toutiaoBatch = "";
    String storeBaseUrl = "http://mkt.example";


    /**
     * Built eagerly at class load, so `getInstance` never returns null. Even so, `config` and
     * `activity` stay null until `init` runs.
     */
    private static Ta2Sdk instance = new Ta2Sdk();

    private Ta2Sdk() {
        serverConfig = new ServerConfig();
        user = new User();
        order = new Order();
    }

    public static Ta2Sdk getInstance() {
        return instance;
    }

    public Activity getActivity(){
        return activity;
    }


    /**
     * Holds the arguments of a store call that could not be posted yet, so it can be replayed
     * through `addStoreEvent` with the same values.
     */
    class StoreEvent{
        public String node_id;
        public String unique_num;
        public String number;

        public StoreEvent(String nodeId, String uniqueNum, String number){
            node_id = nodeId;
            unique_num = uniqueNum;
            this.number = number;
        }
    }

    /**
     * Queue of events waiting for a user sign. It is filled by `addStoreEvent` and drained only in
     * the store response handler, once a sign is known.
     */
    public ArrayList<StoreEvent> saveEvents = new ArrayList<>();
    /**
     * Every call first forwards the event to AppsFlyer (when the node maps to a non-empty name)
     * and to Kochava. Both happen even if local storage is not ready or the event ends up queued.
     * The store endpoint is reached only after storage is initialised and a sign is available or
     * the node is the init node.
     */
    public void addStoreEvent(final String node_id, final String unique_num, final String number){

        //appsflyer event
        String eventName = StoreEventEnum.getAppsFlyer(node_id);
        if (!eventName.isEmpty()){
            addAppsFlyerEvent(eventName, new HashMap<String, Object>());
        }

        //kochava event
        Event event = com.kochava.tracker.events.Event.buildWithEventName(node_id);
        event.send();

        // Storage is initialised inside `init`, so a call made before it only reaches the two
        // trackers and is neither posted nor queued.
        if(!LocalStorageHelper.getInstance().isInit()){
            return;
        }

        // without a user sign, events are kept until the init event returns one
        if (USER_SIGN.length() <= 0){
            // Before queuing, it tries the sign persisted by an earlier run. A returning install
            // therefore posts at once.
            USER_SIGN = LocalStorageHelper.getInstance().getValue("userSign");

            if (USER_SIGN.length() <= 0){
                if (node_id != StoreEventEnum.STORE_NODE_INITSDK){
                    saveEvents.add(new StoreEvent(node_id, unique_num, number));
                    return;
                }
            }
        }

        String listId = IdentifyUtil.getString(activity, "list_id");
        // With no "list_id" value stored, the default list id is used.
        if (listId.length() <= 0){
            listId = "1001";
        }

        String current_time = String.valueOf((new Date()).getTime());
        String batchNum = IdentifyUtil.getString(activity, "batch_num");
        if (batchNum.length() <= 0){
            // With no stored batch number, the request time in milliseconds stands in. For
            // example, at 1700000000000 ms both "batch_num" and "time" carry that value.
            batchNum = current_time;
        }

        String path = storeBaseUrl + "/api/store";
        RequestParams reqParams = new RequestParams();
        reqParams.add("node_id", node_id);
        reqParams.add("list_id", listId);
        reqParams.add("unique_num", unique_num);
        reqParams.add("number", number);
        reqParams.add("user_sign", USER_SIGN);
        reqParams.add("batch_num", batchNum);
        reqParams.add("time", current_time);

        NetworkSupport.httpPost(path, reqParams, new ISdkHttpResponse(){
            @Override
            public void onSuccess(int statusCode, String result){

                try {

                    JSONObject request = new JSONObject(result);
                    int _statusCode = request.getInt("statusCode");
                    String _statusDesc = request.getString("statusDesc");
                    // The sign is only replaced on status code 0. Any other code leaves the old
                    // sign and the queue untouched.
                    if (_statusCode == 0){
                        JSONObject data = request.getJSONObject("data");
                        USER_SIGN = data.getString("user");
                        LocalStorageHelper.getInstance().setValue("userSign", USER_SIGN);
                    }

                    // Replay waits for a sign; addStoreEvent then finds it and posts each event
                    // instead of queuing it again.
                    if (saveEvents.size() > 0 && USER_SIGN.length() > 0){
                        for(int i = 0 ;i < saveEvents.size(); i++){
                            StoreEvent event = saveEvents.get(i);
                            addStoreEvent(event.node_id, event.unique_num, event.number);
                        }

                        // Clearing after the loop is safe because replayed calls find a sign and
                        // post directly, so they never add to the list being iterated.
                        saveEvents.clear();
                    }
                } catch ( JSONException ex){
                }

            }

            @Override
            public void onFailure( int statusCode, String error) {

                Log.v(TAG, "onFailure " + error);

            }

        });
    }

    public void addStoreEvent(String node_id){
        addStoreEvent(node_id, "0","0");
    }

    /**
     * Reports a failed HTTP call as a "HttpFailure" event whose value is a JSON string holding the
     * status code, response body, url and package name. It reads `config`, so it must not run
     * before `init`.
     */
    public void addHttpFailureEvent(String url, int statusCode, String responseString){

        RequestParams reqParams = new RequestParams();
        reqParams.add("app_id", config.getReportAppId());
        reqParams.add("list_id", "1001");
        reqParams.add("user_sign", "1");
        reqParams.add("event_name", "HttpFailure");
        reqParams.add("client_at", String.valueOf(System.currentTimeMillis()));
        // The current user sign is sent as the batch number. Before any sign is known, this is an
        // empty string.
        reqParams.add("batch_num", USER_SIGN);

        JSONObject obj = new JSONObject();
        try {
            obj.put("statusCode", statusCode);
            obj.put("responseString", responseString);
            obj.put("url", url);
            obj.put("packageName", config.getPackageName());

        } catch (JSONException e) {
            e.printStackTrace();
        }



        reqParams.add("event_value", obj.toString());

        final String url_post = storeBaseUrl + "/api/uenvent/store";
        NetworkSupport.httpPost(url_post, reqParams, new ISdkHttpResponse(){
            @Override
            public void onSuccess(int statusCode, String result){

                try {

                    JSONObject request = new JSONObject(result);
                    int _statusCode = request.getInt("statusCode");
                    String _statusDesc = request.getString("statusDesc");
                    Log.v(TAG, "onSuccess:" + _statusDesc);


                } catch ( JSONException ex){
                }

            }

            @Override
            public void onFailure( int statusCode, String error) {

                Log.v(TAG, "onFailure " + error);

            }

        }, false);
    }

    /**
     * Logs to AppsFlyer asynchronously; the listener only writes to the log. Logging the
     * registration name also raises the one-shot flag read by `isRegistrationEvent`.
     */
    public void addAppsFlyerEvent(String eventName, Map<String, Object> eventValue){
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Log.v(TAG, "onSuccess");
                    }

                    @Override
                    public void onError(int i, String error) {
                        Log.v(TAG, "onFailure " + error);
                    }
                });

        if (eventName.equals("af_complete_registration")){
            addRegistrationEvent();
        }
    }

    /**
     * Raised by `addRegistrationEvent` and lowered on the first read in `isRegistrationEvent`.
     */
    private boolean isRegistration = false;
    public void addRegistrationEvent(){
        isRegistration = true;
    }
    /**
     * Returns true once per raise. A second call without another registration event returns false.
     */
    public boolean isRegistrationEvent(){
        if (isRegistration){
            isRegistration = false;
            return true;
        }
        return false;
    }

    /**
     * The order of steps matters. Local storage is initialised before the init store event,
     * because `addStoreEvent` does nothing before then, and `context` is set before the first
     * AppsFlyer call. Errors outside the two guarded blocks propagate to the caller, and
     * `onSdkInitSuccess` is then not called.
     */
    public void init(Activity activity, SdkConfig config, ISdkInit callback) throws Exception {
        this.activity = activity;

        PDITool pdi = new PDITool(this.activity);

        Locale locale = activity.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Any language code containing "en" turns the logo off, which in turn makes `isKt` return
        // true.
        boolean isEn = language.contains("en");

        if(isEn){
            serverConfig.setUseLogo(false);
        }

        StoreEventEnum.initAppFlyerEvent();

        serverConfig.setIapType(ServerConfig.IapType.IapType_NativePay); // 默认iap原生支付

        boolean useGooglePayGateWay = false;
        try {
            String s_useGooglePayGateWay = NetworkSupport.getMetaData(activity, "use_google_pay");
            // Missing or non-numeric metadata throws and is caught below, so the native payment
            // type stays selected. Only a value above 0 switches to in-app purchase.
            if(Integer.parseInt(s_useGooglePayGateWay) > 0){
                useGooglePayGateWay = true;
            }

            if(useGooglePayGateWay){
                serverConfig.setIapType(ServerConfig.IapType.IapType_InAppPurchase);
            }

        } catch (Exception ex){

            Log.w(Ta2Sdk.TAG, "Init GooglePay error ", ex);
        }


        this.config = config;
        context = activity.getApplicationContext();
        LocalStorageHelper.getInstance().init(activity.getApplicationContext());

        PayHelper.getInstance().init(activity, useGooglePayGateWay);

        //appsflyer init
        String appFlyerKey = config.getAppsFlyerKey();
        String appsflyerKey = NetworkSupport.getMetaData(activity, "ta2_applsflyer_key");
        // A key in the manifest metadata overrides the config key, unless it is null, "null" or
        // empty.
        if (appsflyerKey != null && !"null".equals(appsflyerKey) && !"".equals(appsflyerKey)){
            appFlyerKey = appsflyerKey;
        }
        AppsFlyerLib.getInstance().init(appFlyerKey, null, context);
        AppsFlyerLib.getInstance().start(context);

        //kochava init
        String kochavaId = NetworkSupport.getMetaData(activity, "kochava_appid");
        Tracker.getInstance().startWithAppGuid(context, kochavaId);


        addAppsFlyerEvent("INIT", new HashMap<String, Object>());
        addStoreEvent(StoreEventEnum.STORE_NODE_INITSDK);
        Event event = com.kochava.tracker.events.Event.buildWithEventName("INIT");
        event.send();



        //ToutiaoSdk init
        String ttAppName = NetworkSupport.getMetaData(activity, "toutiao_appname");
        String ttChannel = NetworkSupport.getMetaData(activity, "toutiao_channel");
        String ttAppID = NetworkSupport.getMetaData(activity, "toutiao_appid");
        try {
            int agent = 0;
            if (ttAppID.length() > 0){
                agent = Integer.parseInt(ttAppID);
            }

            // An empty id leaves `agent` at 0. A non-numeric id throws and skips this assignment,
            // so `useTouTiao` keeps false in both cases.
            useTouTiao = agent > 0;

        } catch (Exception ex){
        }

        Log.v(TAG, "ttAppId: " + ttAppID);
        if (useTouTiao){
            TeaAgent.init(TeaConfigBuilder.create(activity)
                    .setAppName(ttAppName)
                    .setChannel(ttChannel)
                    .setAid(Integer.parseInt(ttAppID))
                    .createTeaConfig());
        }
        callback.onSdkInitSuccess();
    }

    public void setLogoutCallback(ISdkLogout callback) {
        logoutCallback = callback;
    }

    /**
     * The callback is stored even when `config` is null, but then nothing else happens. Calling
     * this before `init` therefore opens no screen.
     */
    public void login(final Activity activity, ISdkLogin callback) {
        loginCallback = callback;
        if (config == null) {
            return;
        }

        addStoreEvent(StoreEventEnum.STORE_NODE_OPENSDK);

        // Auto-login success opens the success screen. A failure opens, in portrait, the first-login
        // page on a device with no saved account, else the login screen.
        LoginHelper.getInstance().checkAutologin(activity, new CallBack(){
            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, LoginSuccessActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                boolean firstLogin = LocalStorageHelper.getInstance().getFirstUserAccount().isEmpty();
                Intent intent = new Intent(activity, firstLogin ? FirstLoginActivity.class : LoginActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Both callbacks are empty, so callers are not told how the logout turned out.
     */
    public void logout(final Activity activity){
        final String appId = config.getAppId();
        final String userId = user.getUserId();
        final String accessToken = user.getAccessToken();

        LoginHelper.getInstance().logout(appId, userId, accessToken, new CallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    /**
     * `price` must parse as a float, or `NumberFormatException` leaves this method after the order
     * has been partly filled. The amount in fen is derived from it: for "6.99", `priceInFen` is
     * about 699.0 and `Math.round` sends 699.
     */
    public void pay( final Activity activity, final String productId, final String productName, final String productDesc,
                     String price, String cpOrder, ISdkUPay payCallback) {
        upayCallback = payCallback;

        Ta2Sdk sdk = Ta2Sdk.getInstance();
        Order order = sdk.getOrder();
        order.setCpOrder(cpOrder);
        order.setCpExt("");
        order.setProductId(productId);
        order.setProductName(productName);
        order.setProductDesc(productDesc);
        order.setPriceStr(price);
        float priceInFen = Float.parseFloat(price) * 100;
        order.setMoneyInFen(priceInFen);
        order.setMoneyInYuan(Float.parseFloat(price));

        // Channel "1" is used for native and H5 payment; "3" marks the Google in-app billing path.
        String channel = "1";
        if (serverConfig.getIapType() == ServerConfig.IapType.IapType_InAppPurchase) {
            channel = "3"; // googleIAB
        }

        final Activity act = activity;
        final String appId = getConfig().getAppId();
        final String appKey = getConfig().getAppKey();
        final String userId = getCurrentUser().getUserId();

        final ISdkUPay nativePayCallBack = payCallback;
        PayHelper.getInstance().newCreateOrder(channel, appId, appKey, userId, productId, productName,
                Math.round(priceInFen), productDesc, price, cpOrder, new CallBack(){
                    @Override
                    public void onError(int errorCode, String msg) {
                        nativePayCallBack.onSdkPayFailed(errorCode, msg);
                    }

                    @Override
                    public void onSuccess() {
                        // By the time `onSuccess` runs, `newCreateOrder` must have stored the
                        // server order JSON on the shared `Order`; its "order_id" becomes the
                        // purchase's order id. A parse error is only printed, and the pay callback
                        // is then never invoked.
                        try {
                            String sdkOrder = getInstance().getOrder().getSdkOrder();
                            JSONObject jsonObj = new JSONObject(sdkOrder);
                            String sdk_order_id = jsonObj.getString("order_id");

                            if(serverConfig.getIapType() == ServerConfig.IapType.IapType_H5Pay){
                                PayHelper.getInstance().newPayWithH5(act, appId, sdkOrder);
                                nativePayCallBack.onSdkPayFinish(); //如果支付取消还是会回调成功
                            } else if (serverConfig.getIapType() == ServerConfig.IapType.IapType_InAppPurchase) {
                                // On this path the outcome is reported by the Google payment flow,
                                // not by this callback.
                                PayHelper.getInstance().googlePay.pay(productId, sdk_order_id, userId);
                            } else {
                                // The native branch also reports nothing here; `PayCenterActivity`
                                // takes over from this point.
                                Intent intent = new Intent(activity, PayCenterActivity.class);
                                activity.startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Confirms exit at once, with no dialog.
     */
    public void exit(Activity activity, ISdkExit callback) {
        callback.onSdkExitConfirm();
    }


    public User getCurrentUser() {
        return user;
    }

    /**
     * Logs the current user out first and opens the login screen only if the logout succeeds;
     * otherwise the error message is shown.
     */
    public void switchUser(final Activity activity) {
        final String appId = config.getAppId();
        final String userId = user.getUserId();
        final String accessToken = user.getAccessToken();
        CallBack callback = new CallBack(){
            @Override
            public void onSuccess() {

                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);

            }

            @Override
            public void onError(int errorCode, String msg) {
                TipsManager.showTips(activity, msg);
            }
        };

        LoginHelper.getInstance().logout(appId, userId, accessToken,callback);
    }

    public void showFloatButton(Activity activity) {
        // The toolbar is only shown for a logged-in user; a call before login does nothing.
        if (getCurrentUser().isLogin()) {
            FloatView.showToolbar(activity);
        }
    }

    public void hideFloatButton(Activity activity) {
        FloatView.hideToolbar(activity);
    }

    public void onCreate(Activity activity){

    }

    public void onDestroy(Activity activity) {
        FloatView.onDestroy(activity);
    }

    public void onPause(Activity activity){
        FloatView.onPause(activity);

        if (useTouTiao){
            TeaAgent.onPause(activity);
        }
    }

    /**
     * `PayHelper` is resumed on every call, whether or not a user is logged in, while the float
     * view is resumed only for a logged-in user.
     */
    public void onResume(Activity activity) {
        if (Ta2Sdk.getInstance().getCurrentUser().isLogin()) {
            FloatView.onResume(activity);
        }

        PayHelper.getInstance().onResume(activity);

        if (useTouTiao){
            TeaAgent.onResume(activity);
        }

    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data){
    }

    public boolean isKt() {
        return !serverConfig.isUseLogo();
    }

    public boolean allowTemp() {
        return serverConfig.isAllowTemp();
    }

    public boolean isLogin(){
        return false;
    }

    /**
     * Treats the argument as an ordinal of `IapType`. For example, 0 picks the first declared
     * constant, and a negative or too-large value throws `ArrayIndexOutOfBoundsException`.
     */
    public void setIapType(int iapType){
        // ServerConfig.IapType.values()[index] 获取枚举
        serverConfig.setIapType(ServerConfig.IapType.values()[iapType]);
    }
    public ServerConfig.IapType getIapType(){
        return serverConfig.getIapType(); // 获取支付类型
    }

    public String getSdkVersion() {
        return "1.1.0";
    }

    public ISdkLogin getLoginCallback() {
        return loginCallback;
    }

    public ISdkLogout getLogoutCallback() {
        return logoutCallback;
    }

    public ISdkUPay getPayCallback() {
        return upayCallback;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * The base URL comes from `serverConfig` for the stored activity, so `init` must have run. The
     * path is appended as given.
     */
    public String getServerUrl(String path) {
        return serverConfig.getServerUrl(activity) + path;
    }

    public Order getOrder() {
        return order;
    }

    public User getUser() {
        return user;
    }

    /**
     * `onSuccessWithCode` has an empty default, so implementations that only need plain success
     * and error can skip it.
     */
    public interface CallBack {
        void onSuccess();
        default void onSuccessWithCode(int successCode){}
        void onError(int errorCode, String msg);
    }

    public interface FastRegisterCallBack extends CallBack{
        void onInfo(String key, String value);
    }

    public interface OnClickCallBack{
        void OnClick(String value);
    }

}
