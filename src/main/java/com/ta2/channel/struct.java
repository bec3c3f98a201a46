/*
 * Carries an order id and a payment id together with a timer that runs a payment task after a
 * delay chosen from `time` by `tmCount`.
 */
package com.ta2.channel;

import java.util.Timer;
import java.util.TimerTask;

class struct implements Cloneable
{
    int tmCount = 0;
    private String orderIdArr = "";
    private String paymentIdArr = "";

    private Timer mTimer = new Timer();
    public long[] time = { 5000 , 30000 , 60000 , 120000 };

    public final String getorderId(){
        return orderIdArr;
    }

    public void setorderId(String o){
        orderIdArr = o;
    }

    public final String getpaymentId(){
        return paymentIdArr;
    }

    public void setpaymentId(String o){
        paymentIdArr = o;
    }

    public void TimerPayment(TimerTask task) {
        // `tmCount` must stay within 0 to 3. For example, 2 schedules the task after 60000 ms,
        // while 4 throws `ArrayIndexOutOfBoundsException`.
        mTimer.schedule(task, time[tmCount]);
    }
}
