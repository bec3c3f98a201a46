/*
 * Keeps a table of up to ten pending payment/order id pairs, loaded from the stored value
 * paypal_issue, and retries their server verification. inspectPaypalment parses the stored text
 * into the table without duplicates. TimerPaymentLssueAll walks the table on a background thread,
 * one entry per second, and TimerPaymentLssue hands each entry's verify POST as a TimerTask to its
 * TimerPayment. An answered request clears the entry from both the table and storage, while a
 * failed one reschedules it until the entry's tmCount reaches the length of its time array.
 */
package com.ta2.channel;

import com.loopj.android.http.RequestParams;
import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.support.NetworkSupport;
import com.ta2.channel.tools.LocalStorageHelper;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentIssue {

    private static PaymentIssue mIns = new PaymentIssue();
    /**
     * Capacity of the table. A pair that finds no free slot is dropped by inspectPaypalment.
     */
    private static final int num = 10;
    /**
     * Static, so the contents persist across calls and are shared by every thread. A null slot is
     * free.
     */
    private static struct[] paymentId = new struct[num];

    public static PaymentIssue getInstance() {
        return mIns;
    }

    private PaymentIssue() {
    }

    public void inspectPaypalment() {
        LocalStorageHelper localStorageHelper = LocalStorageHelper.getInstance();
        final String paypalissue = localStorageHelper.getValue("paypal_issue");

        // 存储格式为 ",paymentId|orderId" 的重复拼接
        String[] issueArry = paypalissue.split(",|\\|");
        // Splitting on either , or | turns ",p1|o1,p2|o2" into ["", p1, o1, p2, o2]. That is why
        // the loop starts at 1, with odd indices holding payment ids and even ones order ids.
        // paym_order is reused as scratch for each pair.
        struct paym_order = new struct();

        for (int i = 1; i < issueArry.length; i++) {
            int remainder = i % 2;
            if (remainder == 1) {
                String sub = issueArry[i];
                paym_order.setpaymentId(sub);
            } else if (remainder == 0) {
                String sub = issueArry[i];
                paym_order.setorderId(sub);

                // repeat stays true only when no slot already holds this exact pair; only then is
                // the pair copied into the first free slot.
                boolean repeat = true;
                for (int j = 0; j < num; j++) {
                    if (paymentId[j] != null) {
                        if (paym_order.getpaymentId().equals(paymentId[j].getpaymentId()) && paym_order.getorderId().equals(paymentId[j].getorderId())) {
                            repeat = false;
                            break;
                        }
                    }
                }

                if (repeat == true) {
                    for (int j = 0; j < num; j++) {
                        if (paymentId[j] == null) {
                            // A fresh copy is stored because paym_order is overwritten by the next
                            // pair.
                            struct payment_order = new struct();
                            payment_order.setpaymentId(paym_order.getpaymentId());
                            payment_order.setorderId(paym_order.getorderId());
                            paymentId[j] = payment_order;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on a new thread so the one-second gaps between entries don't block the caller. Empty
     * slots are skipped with no pause.
     */
    public void TimerPaymentLssueAll(final Ta2Sdk.CallBack cb) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < num; j++) {

                    if(paymentId[j] != null) {
                        TimerPaymentLssue(paymentId[j].getpaymentId(), paymentId[j].getorderId(), cb);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * A pair not in the table is only purged from storage, and no request is sent.
     */
    public void TimerPaymentLssue(final String paymentId, final String orderId, final Ta2Sdk.CallBack cb) {
        int order_sub = getOrderSub(paymentId, orderId);
        if (order_sub != -1) {
            final struct orderManage = PaymentIssue.paymentId[order_sub];
            orderManage.TimerPayment(new TimerTask() {
                @Override
                public void run() {
                    PayPalPayment(orderManage, cb);
                }
            });
        } else {
            removeValue(paymentId, orderId);
        }
    }

    private void PayPalPayment(final struct orderManage, final Ta2Sdk.CallBack cb) {
        // The ids are joined into a query string and parsed back into form parameters, e.g.
        // payment_id=P1&order_id=O1.
        String strparams = "payment_id=" + orderManage.getpaymentId();
        strparams += "&order_id=" + orderManage.getorderId();

        RequestParams params = new RequestParams();
        NetworkSupport.parseParamString(params, strparams);
        final String url = "http://verify.example:8602/PayPal/verify";
        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String body) {
                try {
                    JSONObject jResult = new JSONObject(body);
                    // Code 0 means verified. Any other code, or an unparseable body, is reported
                    // as an error, but in every case the entry is then cleared because the server
                    // answered.
                    if (jResult.getInt("code") == 0) {
                        cb.onSuccess();
                    } else {
                        cb.onError(jResult.getInt("code"), jResult.getString("msg"));
                    }
                } catch (JSONException e) {
                    //服务器无法获取到数据
                    e.printStackTrace();
                    cb.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }

                // The slot is cleared only when getOrderSub still finds the pair, and storage is
                // rewritten first.
                for (int i = 0; i < num; i++) {
                    int order_sub = getOrderSub(orderManage.getpaymentId(), orderManage.getorderId());
                    if (order_sub == i) {
                        removeValue(orderManage.getpaymentId(), orderManage.getorderId());
                        paymentId[i] = null;
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // For a pair no longer in the table, storage is purged and cb is not called.
                // Otherwise the entry is rescheduled while tmCount is below its time array's
                // length, or dropped once it is not. In both of those cases cb receives the
                // transport error.
                int order_sub = getOrderSub(orderManage.getpaymentId(), orderManage.getorderId());

                if (order_sub == -1) {
                    removeValue(orderManage.getpaymentId(), orderManage.getorderId());
                    return;
                } else if (paymentId[order_sub].tmCount < paymentId[order_sub].time.length) {

                    TimerPaymentLssue(orderManage.getpaymentId(), orderManage.getorderId(), cb);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    paymentId[order_sub].tmCount++;
                } else {
                    removeValue(orderManage.getpaymentId(), orderManage.getorderId());
                    paymentId[order_sub] = null;
                }
                cb.onError(statusCode, errorResponse);
            }
        });
    }

    /**
     * Reloads storage into the table, then rewrites paypal_issue in the ",payId|orderId" format
     * that inspectPaypalment reads. Any entry that shares the given payment id or order id is left
     * out.
     */
    private void removeValue(String payId, String orderId) {
        LocalStorageHelper localStorageHelper = LocalStorageHelper.getInstance();
        PaymentIssue.getInstance().inspectPaypalment();
        String strSum = "";
        for (int i = 0; i < num; i++) {

            if (paymentId[i] != null) {
                if (!payId.equals(paymentId[i].getpaymentId()) && !orderId.equals(paymentId[i].getorderId())) {
                    // For example, pairs (P1,O1) and (P2,O2) become ",P1|O1,P2|O2".
                    String str = ",%s|%s";
                    String strSub = String.format(str, paymentId[i].getpaymentId(), paymentId[i].getorderId());
                    strSum += strSub;
                }
            }
        }
        localStorageHelper.setValue("paypal_issue", strSum);
    }

    /**
     * Returns the first slot holding exactly this pair, or -1 when there is none.
     */
    private int getOrderSub(String payId, String orderId) {
        int order_sub = -1;
        for (int k = 0; k < num; k++) {
            if (paymentId[k] != null) {
                if (payId.equals(paymentId[k].getpaymentId()) && orderId.equals(paymentId[k].getorderId())) {
                    order_sub = k;
                    break;
                }
            }
        }
        return order_sub;
    }

}
