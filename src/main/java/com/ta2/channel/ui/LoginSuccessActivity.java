/*
 * Shows the login-success page briefly, then closes itself after 1.5 seconds with no exit
 * animation.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LoginSuccessActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("ta2_page_loginsuccess", "layout", getPackageName()));

        Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                LoginSuccessActivity.this.finish();
                LoginSuccessActivity.this.overridePendingTransition(0, 0); //没有进入和退出的动画
                timer.cancel();
            }
        };
        // The task runs once, 1500 ms after onCreate, on the Timer's own thread. Cancelling the
        // timer then lets that thread end.
        timer.schedule(task, 1500);
    }
}
