/*
 * Runs payments against the SDK server. sdkPay asks createOrder for a signed server order and, on
 * success, opens PayCenterActivity with the order id and product details. From there,
 * payWithAlipay or payWithWechat fetch channel-specific payment data and hand it to Alipay's
 * PayTask or the WeChat IWXAPI. The static appId, appKey, opId and wxAppId are shared by all calls
 * and stay empty until the package-level setters run, so those setters must be called before
 * paying. Each server reply is JSON whose integer "code" is 1 on success, with the payload or
 * error text in "msg".
 */
package com.ta2.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.ta2.sdk.ui.PayCenterActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * Created eagerly; the configuration it uses lives in static fields, so it is the same for
     * every caller.
     */
    private static PayHelper payHelper = new PayHelper();
    private static String appId = "";
    private static String appKey = "";
    private static String opId = "";
    private static String wxAppId = "";
    /**
     * Assigned from outside this class. payWithWechat dereferences it, so it must be set before a
     * WeChat payment reply arrives.
     */
    public static IWXAPI wxApi;

    public static PayHelper getInstance() {
        return payHelper;
    }

    static void setAppId(String appId) {
        TLog.d("TSdk", "Set appid:" + appId);
        PayHelper.appId = appId;
    }

    static void setAppKey(String appKey) {
        // Unlike the other setters, this one does not log the value.
        TLog.d("TSdk", "Set appkey");
        PayHelper.appKey = appKey;
    }

    static void setOpId(String opId) {
        TLog.d("TSdk", "Set ta2 opid:" + opId);
        PayHelper.opId = opId;
    }

    static void setWxAppId(String wxAppId) {
        TLog.d("TSdk", "Set wx appid:" + wxAppId);
        PayHelper.wxAppId = wxAppId;
    }

    public void sdkPay(final Activity activity, final TOrder order, final String userId) {
        // The amount is sent as the text of getMoneyInYuan(), and getTSdkOrder() becomes
        // out_trade_no. The server's order id, returned in data, is forwarded to PayCenterActivity
        // as "orderId".
        createOrder(appId, appKey, userId, order.getProductId(), order.getProductName(), order.getProductDesc(), String.valueOf(order.getMoneyInYuan()), order.getTSdkOrder(), new TInf.ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Intent intent = new Intent(activity, PayCenterActivity.class);
                intent.putExtra("orderId", data);
                intent.putExtra("productName", order.getProductName());
                intent.putExtra("productDesc", order.getProductDesc());
                intent.putExtra("moneyInYuan", order.getMoneyInYuan());
                activity.startActivity(intent);
            }

            @Override
            public void onFailed(int statusCode, String err) {

            }
        });
    }

    public void createOrder(String appid, String appkey, String userId,
                            String storeId, String subject, String body, String money,
                            String outTradeNo, final TInf.ISDKCallback<String> callBack) {
        String url = "http://sdk.example:8088/api/channel_sdk/v1/pay_create_order";
        // Current time in milliseconds as decimal text; it is part of the signed string.
        String timestamp = System.currentTimeMillis() + "";

        // The parameters are built into one query-style string in a fixed field order. The
        // signature covers exactly this text, so reordering fields or changing any value changes
        // the sign.
        String string = String.format("app_id=%s", appid);
        string += String.format("&op_id=%s", opId);
        string += String.format("&body=%s", subject);
        string += String.format("&money=%s", money);
        string += String.format("&out_trade_no=%s", outTradeNo);
        string += String.format("&store_id=%s", storeId);
        string += String.format("&subject=%s", subject);
        string += String.format("&timestamp=%s", timestamp);
        string += String.format("&user_id=%s", userId);
        // sign is the MD5 of the whole parameter string with appkey appended directly, without a
        // separator. For example, with string "app_id=a&...&user_id=u" and key k, the hashed input
        // is "app_id=a&...&user_id=uk". The key itself is not sent as a parameter.
        string += "&sign=" + TPluginSupport.md5(string + appkey);

        RequestParams requestParams = new RequestParams();
        // The finished string, sign included, is turned into form parameters by
        // TPluginSupport.parseParamString.
        TPluginSupport.parseParamString(requestParams, string);

        TPluginSupport.sendPost(url, requestParams, new TInf.IResponse() {
            @Override
            public void onSuccess(int statusCode, String response) {
                TLog.d("TSdk", "tsdk createOrder success:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 1 means "msg" holds the new order id, which is passed to callBack.
                    // Any other code is reported with that code and msg as the error text. A reply
                    // that is not JSON, or lacks code or msg, becomes onFailed(-1, ...).
                    if (jsonObject.getInt("code") == 1) {
                        String order = jsonObject.getString("msg");
                        callBack.onSuccess(order);
                    } else {
                        callBack.onFailed(jsonObject.getInt("code"), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-1, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                TLog.d("TSdk", "tsdk createOrder failed:" + err);
                // A transport failure passes the HTTP status code and error text through
                // unchanged.
                callBack.onFailed(statusCode, err);
            }
        });
    }

    public void payWithAlipay(final Activity activity, String out_trade_no, String subject, String body, String money, final TInf.ISDKCallback<TOrder> cb) {
        String url = "http://sdk.example:8088/api/channel_sdk/v1/jump_pay";

        // Unlike createOrder, this request is unsigned and carries no timestamp; num and is_app
        // are always "1".
        String string = String.format("ta2_order_id=%s", out_trade_no);
        string += String.format("&money=%s", money);
        string += String.format("&product_name=%s", subject);
        string += String.format("&description=%s", subject);
        string += String.format("&num=%s", "1");
        string += String.format("&is_app=%s", "1");

        RequestParams requestParams = new RequestParams();
        TPluginSupport.parseParamString(requestParams, string);

        TPluginSupport.sendPost(url, requestParams, new TInf.IResponse() {

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        final String orderInfo = jsonObject.getString("msg");

                        // payV2 waits for Alipay to finish, so it runs on a new worker thread. The
                        // result map goes back to PayCenterActivity's handler as ALIPAY_PAY_FLAG,
                        // which requires the activity passed in to be a PayCenterActivity because
                        // of the cast.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = PayCenterActivity.ALIPAY_PAY_FLAG;
                                msg.obj = result;
                                ((PayCenterActivity) activity).GetAliPayhandle().sendMessage(msg);

                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                        // cb.onSuccess(null) fires as soon as the thread starts, before the user
                        // pays. The payment outcome arrives only through the handler message.
                        cb.onSuccess(null);
                    } else {
                        cb.onFailed(jsonObject.getInt("code"), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed(-1, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                cb.onFailed(statusCode, err);
            }
        });
    }

    public void payWithWechat(final Activity activity, String out_trade_no, String subject, String body, String money, final TInf.ISDKCallback<TOrder> cb) {
        String url = "http://sdk.example:8088/api/channel_sdk/v1/wechat_jump_pay";

        String string = String.format("ta2_order_id=%s", out_trade_no);
        string += String.format("&money=%s", money);
        string += String.format("&product_name=%s", subject);
        string += String.format("&description=%s", subject);
        string += String.format("&num=%s", "1");
        string += String.format("&is_app=%s", "1");
        string += String.format("&currency=%s", "CNY");

        RequestParams requestParams = new RequestParams();
        TPluginSupport.parseParamString(requestParams, string);

        TPluginSupport.sendPost(url, requestParams, new TInf.IResponse() {

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        // Here "msg" holds a nested JSON string whose partnerid, prepayid,
                        // noncestr, timestamp and sign are copied into the WeChat PayReq. The app
                        // id comes from the configured wxAppId, and the package value is always
                        // "Sign=WXPay".
                        JSONObject ret = new JSONObject(jsonObject.getString("msg"));

                        PayReq req = new PayReq();
                        req.appId = wxAppId;
                        req.partnerId = ret.getString("partnerid");
                        req.prepayId = ret.getString("prepayid");
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = ret.getString("noncestr");
                        req.timeStamp = ret.getString("timestamp");
                        req.sign = ret.getString("sign");

                        // sendReq only reports whether the request was handed to WeChat. Its
                        // result is logged, and cb.onSuccess(null) is called either way, so a
                        // success callback does not mean the payment completed.
                        boolean retCode = wxApi.sendReq(req);
                        TLog.d("TSdk", retCode ? "wxpay success" : "wxpay failed");

                        cb.onSuccess(null);
                    } else {
                        cb.onFailed(jsonObject.getInt("code"), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed(-1, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {
                cb.onFailed(statusCode, err);
            }
        });
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it. The start is posted to the UI
     * thread, so callers on network or worker threads can use it.
     */
    public void openUrl(final Activity activity, final String urlString) {
        TLog.d("TSdk", urlString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                activity.startActivity(intent);
            }
        });
    }
}
