/*
 * Shows the current order's product name and price and lets the player pay with Alipay or WeChat
 * through PayHelper. Each pay handler reads the order from Ta2Sdk again at tap time and passes on
 * the app id, SDK order id, name, description and price string. Every pay outcome finishes this
 * screen before the SDK pay callback runs. onActivityResult handles a PayPal payment confirmation
 * under request code 100 and only logs what it receives.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.ta2.channel.ErrorCode;
import com.ta2.channel.Order;
import com.ta2.channel.PayHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.IdentifyUtil;

import java.util.Map;

import org.json.JSONException;

/**
 * Payment choice for the order currently held by Ta2Sdk. The Alipay and WeChat paths report their
 * outcome to the SDK pay callback; the close button just finishes.
 */
public class PayCenterActivity  extends Activity {
    /**
     * Set from the order in onCreate. The pay handlers read the order's SDK id directly instead of
     * using this field.
     */
    private String orderId = "";

    public static final int ALIPAY_PAY_FLAG = 1;
    /**
     * Messages whose what equals ALIPAY_PAY_FLAG carry a Map<String,String> in obj, cast without a
     * type check. Other message codes fall through the switch.
     */
    private Handler aliPayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_PAY_FLAG:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    break;
            }
        };
    };

    /**
     * Exposes the handler so outside code can post Alipay results to it. They are delivered on the
     * looper of the thread that created this activity.
     */
    public Handler GetAliPayhandle() {
        return aliPayHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ta2_page_paycenter", "layout", getPackageName()));

        // Ta2Sdk must already hold an order when this activity starts, because its fields are read
        // here without a null check.
        Order order = Ta2Sdk.getInstance().getOrder();
        orderId = order.getSdkOrder();

        TextView dTextView =  IdentifyUtil.getTextView(this,"ta2_paycenter_orderinfo_desc");
        dTextView.setText(order.getProductName());

        TextView tvMoney =  IdentifyUtil.getTextView(this, "ta2_paycenter_orderinfo_price");
        // Example: a getMoneyInYuan value of 6.0 is shown as "6.00元". %.2f rounds to two decimals
        // in the default locale's number format.
        float rmbMoney = order.getMoneyInYuan();
        String rMoneyString = String.format("%.2f元", rmbMoney);
        tvMoney.setText(rMoneyString);

        IdentifyUtil.getView(this, "tapay_ali").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String gameId = Ta2Sdk.getInstance().getConfig().getAppId();
                // Read again at tap time, so the order paid is whatever Ta2Sdk holds now, not
                // necessarily the one shown since onCreate.
                Order order = Ta2Sdk.getInstance().getOrder();
                PayHelper.getInstance().newPayWithAlipay(PayCenterActivity.this, gameId, order.getSdkOrder(),order.getProductName(),order.getProductDesc(),order.getPriceStr(), new Ta2Sdk.CallBack() {
                    @Override
                    public void onSuccess() {
                        // The screen is finished before onSdkPayFinish runs, so the game's handler
                        // runs while this activity is closing.
                        PayCenterActivity.this.finish();
                        Ta2Sdk.getInstance().getPayCallback().onSdkPayFinish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        TipsManager.showTips(PayCenterActivity.this, msg);
                        PayCenterActivity.this.finish();
                        // The game receives the ordinal of ErrorCode_Failed and the fixed text
                        // "failed". PayHelper's own code and msg reach only the tip shown above.
                        Ta2Sdk.getInstance().getPayCallback().onSdkPayFailed(ErrorCode.ErrorCode_Failed.ordinal(),"failed");
                    }
                });
            }
        });

        // Same flow as the Alipay handler, through newPayWithWechat with the same order fields.
        IdentifyUtil.getView(this, "tapay_wechat").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String gameId = Ta2Sdk.getInstance().getConfig().getAppId();
                Order order =Ta2Sdk.getInstance().getOrder();
                PayHelper.getInstance().newPayWithWechat(PayCenterActivity.this, gameId, order.getSdkOrder(),order.getProductName(),order.getProductDesc(),order.getPriceStr(),new Ta2Sdk.CallBack() {
                    @Override
                    public void onSuccess() {
                        PayCenterActivity.this.finish();
                        Ta2Sdk.getInstance().getPayCallback().onSdkPayFinish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        TipsManager.showTips(PayCenterActivity.this, msg);
                        PayCenterActivity.this.finish();
                        Ta2Sdk.getInstance().getPayCallback().onSdkPayFailed(ErrorCode.ErrorCode_Failed.ordinal(),"failed");
                    }
                });
            }
        });

        IdentifyUtil.getButton(this, "ta2_btn_close_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayCenterActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled; any other request code is ignored without calling
        // super.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the confirmation is read from the extra. A missing extra gives
                // null and nothing is logged.
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        // toString(4) pretty-prints the JSON with four-space indents. A
                        // JSONException is caught and logged, not rethrown.
                        Log.i("Ta2", confirm.toJSONObject().toString(4));
                        Log.i("Ta2", confirm.getPayment().toJSONObject()
                                .toString(4));
                    } catch (JSONException e) {
                        Log.e("Ta2", "an extremely unlikely failure occurred: ",
                                e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled PayPal flow is only logged; no pay callback is called here.
                Log.i("Ta2", "The user canceled.");
            } else if (resultCode == 2) {
                // invalid payment or configuration
                Log.i("Ta2", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }
}
