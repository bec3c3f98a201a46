/*
 * Drives purchases against the SDK server. newCreateOrder posts an order and stores the returned
 * order id, and then one of the pay paths takes over: opening a jump_pay page in an external
 * viewer, fetching an order string from jump_pay and handing it to Alipay's PayTask on a worker
 * thread, or posting to wechat_jump_pay. The Alipay path also starts a Timer that polls
 * check_order_status every 20 seconds. All callers share one eager instance, and init must run
 * before onResume. Results return through Ta2Sdk.CallBack, and the server URLs come from
 * Ta2Sdk.getServerUrl.
 */
package com.ta2.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.support.NetworkSupport;
import com.ta2.channel.ui.PayCenterActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * useGooglePay flag and googlePay below.
     */
    private static PayHelper payHelper = new PayHelper();

    /**
     * Set only by init. While it is false, googlePay stays null and onResume does nothing.
     */
    private boolean useGooglePay = false;
    public GooglePay googlePay;

    public static PayHelper getInstance() {
        return payHelper;
    }

    /**
     * Must run before onResume when useGooglePay is wanted, because onResume calls googlePay as
     * soon as the flag is true.
     */
    public void init(Activity activity, boolean useGooglePay) {
        this.useGooglePay = useGooglePay;
        if (useGooglePay) {
            googlePay = new GooglePay();
            googlePay.init(activity);
        }
    }

    public void onResume(Activity activity) {
        if (useGooglePay) {
            googlePay.onResume(activity);
        }
    }

    /**
     * Builds the extra order field as one URL-encoded pair. For example, ad plan id 42 gives
     * ad_plan_id=42, which is encoded to ad_plan_id%3D42. If no ad plan id was set, the
     * concatenation yields the text null.
     */
    public String makeExtraValue() {
        String extra = "ad_plan_id=" + Ta2Sdk.getInstance().getConfig().getAdPlanId();
        // utf-8 is a charset every Java platform must support, so the catch is not reached in
        // practice. If it were, the unencoded text would be returned.
        try {
            extra = URLEncoder.encode(extra, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        return extra;
    }

    //创建订单
    public void newCreateOrder(String order_type, final String app_id, String appKey, String userId, String productId, final String product_name, final long fee, String productDesc, String price, String cpOrder, final Ta2Sdk.CallBack callBack) {
        // Posts the order form to order/store. Only the fields added below are sent; appKey,
        // userId, productId, productDesc and price play no part in the request.
        final String urlString = Ta2Sdk.getInstance().getServerUrl("order/store");

        RequestParams params = new RequestParams();
        params.add("app_id", app_id);
        params.add("mode", order_type);
        params.add("tid", cpOrder);
        params.add("subclass", "app");
        params.add("body", product_name);
        params.add("extra", makeExtraValue());
        // fee goes out as its decimal string, e.g. 600 becomes "600".
        params.add("amount", String.valueOf(fee));
        params.add("subject", "");
        params.add("config", "1");

        NetworkSupport.httpPost(urlString, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jResult = new JSONObject(response);
                    int code = jResult.getInt("statusCode");// 返回的结果
                    String msg = jResult.getString("statusDesc");

                    // On success the server's data string becomes the order id on Ta2Sdk's order
                    // before callBack.onSuccess, so later pay calls can read it. A server-side
                    // error code is also recorded through addHttpFailureEvent before the caller
                    // hears of it.
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        Ta2Sdk.getInstance().getOrder().setSdkOrder(jResult.getString("data"));// 这边才是 order_id
                        callBack.onSuccess();
                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(urlString, code, msg);
                        callBack.onError(code, msg);
                    }
                } catch (JSONException e) {
                    //服务器无法获取到数据
                    e.printStackTrace();
                    // Reached when the body isn't JSON or lacks statusCode, statusDesc or, on
                    // success, data. The caller then gets ErrorCode_Error with the parser's
                    // message.
                    callBack.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            // Transport failures pass the HTTP status and body straight to the caller and are not
            // recorded as failure events.
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                //网络请求失败
                callBack.onError(statusCode, errorResponse);
            }
        });
    }

    //新的h5支付
    public void newPayWithH5(Activity activity, final String app_id, final String order_id) {
        // Appends the ids without URL encoding, e.g. order 77 for app 5 gives the jump_pay URL
        // plus ?order_id=77&app_id=5. This path reports nothing back to the caller.
        final String urlString = Ta2Sdk.getInstance().getServerUrl("jump_pay");
        String orderStr = "order_id=" + order_id;
        String receiptData = orderStr + "&app_id=" + app_id;

        String fullUrl = urlString + "?" + receiptData;
        openUrl(activity, fullUrl);
    }

    //新的支付宝支付
    public void newPayWithAlipay(final Activity activity, final String app_id, final String order_id, final String product_name, final String product_desc, final String money, final Ta2Sdk.CallBack callBack) {
        // Same jump_pay endpoint as the H5 path, but posted as a form with is_app=1. On code 1,
        // msg is taken as the order string for PayTask.payV2.
        final String urlString = Ta2Sdk.getInstance().getServerUrl("jump_pay");
        RequestParams params = new RequestParams();
        params.add("ta2_order_id", order_id);
        params.add("app_id", app_id);
        params.add("money", money);
        params.add("product_name", product_name);
        // description repeats product_name; product_desc is not sent.
        params.add("description", product_name);
        params.add("bundle_id", activity.getPackageName()); //应用的packageId
        params.add("num", "1");

        params.add("is_app", "1");

        NetworkSupport.httpPost(urlString, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jResult = new JSONObject(response);
                    int code = jResult.getInt("code");
                    final String msg = jResult.getString("msg");

                    if (code == 1) {
                        // payV2 waits on the Alipay payment flow, so it runs on its own thread
                        // rather than on the HTTP callback's thread.
                        final Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(msg, true);
                                Log.i("msp", result.toString());

                                // The raw result map is posted with what=1 to the activity's
                                // Alipay handler. activity must be a PayCenterActivity, or the
                                // cast throws ClassCastException on the pay thread.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                ((PayCenterActivity) activity).GetAliPayhandle().sendMessage(msg);
                            }
                        };

                        // The status poll uses the configured app id rather than the app_id
                        // argument.
                        String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        newStartPayTimer(appId, order_id, money, product_name, "zhifubao");
                        // onSuccess fires as soon as the pay thread starts, before the user has
                        // paid. The outcome arrives later through the handler and the poll.
                        callBack.onSuccess();
                    } else {
                        // Any code other than 1 is reported with the server's own code and msg.
                        callBack.onError(jResult.getInt("code"), jResult.getString("msg"));
                    }
                } catch (JSONException e) {
                    //服务器无法获取到数据
                    e.printStackTrace();
                    callBack.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                //网络请求失败
                callBack.onError(statusCode, errorResponse);
            }
        });
    }

    /**
     * Polls once at once and then every 20000 ms on a Timer thread. requestCount is a one-element
     * array so the anonymous callbacks can change it. It starts at 120, and each poll that returns
     * a code other than 1 or fails uses up one. 120 such polls at 20 s spacing take about 40
     * minutes before the timer is cancelled.
     */
    public void newStartPayTimer(final String appId, final String order_id, final String money, final String product_name, String payTool) {
        Log.v("PayHelper", "startPayTimer:" + order_id + " " + product_name + " " + money);
        final int[] requestCount = {120};
        final Timer payTimer = new Timer();
        payTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Built by hand without encoding, e.g. order 77 and app 5 give
                    // check_order_status?order_id=77&app_id=5.
                    final String urlString = Ta2Sdk.getInstance().getServerUrl("check_order_status") + "?order_id=" + order_id + "&app_id" + "=" + appId;
                    NetworkSupport.httpsGet(urlString, new ISdkHttpResponse() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            try {
                                JSONObject jResult = new JSONObject(response);
                                // Code 1 cancels the timer, so no further polls are scheduled. The
                                // success is only logged here.
                                if (jResult.getInt("code") == 1) {
                                    String str = money;
                                    int nPos = money.lastIndexOf(".");
                                    if (nPos >= 0) {
                                        str = str.substring(0, nPos);
                                    }
                                    Log.v("PayHelper", "purchase success:" + order_id + " " + product_name + " " + money);
                                    payTimer.cancel();
                                } else {
                                    Log.v("PayHelper", "purchase failed:");
                                    requestCount[0]--;
                                    if (requestCount[0] <= 0) {
                                        payTimer.cancel();
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed response neither stops the timer nor uses up an
                                // attempt.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorResponse) {
                            // A transport failure uses up an attempt in the same way as a code
                            // other than 1.
                            Log.v("PayHelper", "onFailure:");
                            requestCount[0]--;
                            if (requestCount[0] <= 0) {
                                payTimer.cancel();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 20000);     // 每二十秒检查一次
    }

    //新的微信支付
    public void newPayWithWechat(final Activity activity, final String app_id, final String order_id, final String product_name, final String product_desc, final String money, final Ta2Sdk.CallBack callBack) {
        // Posts the order to wechat_jump_pay with currency CNY. Unlike the Alipay path, no client
        // payment is launched and no poll is started; calling callBack.onSuccess is the only
        // effect of code 1.
        final String urlString = Ta2Sdk.getInstance().getServerUrl("wechat_jump_pay");
        RequestParams params = new RequestParams();
        params.add("ta2_order_id", order_id);
        params.add("app_id", app_id);
        params.add("money", money);
        params.add("product_name", product_name);
        params.add("description", product_name);
        params.add("num", "1");
        params.add("is_app", "1");
        params.add("bundle_id", activity.getPackageName());
        params.add("currency", "CNY");

        NetworkSupport.httpPost(urlString, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jResult = new JSONObject(response);

                    int code = jResult.getInt("code");

                    if (code == 1) {
                        callBack.onSuccess();
                    } else {
                        callBack.onError(jResult.getInt("code"), jResult.getString("msg"));
                    }
                } catch (JSONException e) {
                    //服务器无法获取到数据
                    e.printStackTrace();
                    callBack.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                //网络请求失败
                callBack.onError(statusCode, errorResponse);
            }
        });
    }

    /**
     * Hops to the UI thread so it can be called from HTTP callback threads. ACTION_VIEW lets the
     * system choose a handler for the URL, and startActivity throws ActivityNotFoundException if
     * none exists.
     */
    public void openUrl(final Activity activity, final String urlString) {
        Log.d(Ta2Sdk.TAG, urlString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlString));
                activity.startActivity(i);
            }
        });

    }
}
