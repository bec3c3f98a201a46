/*
 * Shows toasts on the activity's UI thread, either from a DTMessage string resource or from
 * literal text. The last toast is kept in a shared static field so that the next call can cancel
 * it first.
 */
package com.ta2.channel.support;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;

public class TipsManager {
    private static Toast mToast;

    public static void showTips(final Activity activity, DTMessage msg) {
        // The resource text is looked up on the calling thread before posting, so a lookup failure
        // surfaces in the caller.
        final String text = IdentifyUtil.getString(activity, msg.getTextIdentify());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Texts under 20 characters use LENGTH_SHORT; a 19-character text is short and a
                // 20-character one is long.
                int dur = text.length() < 20 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
                // On Android 9 (API 28) the previous toast is left alone; on every other version
                // it is cancelled before the new one is shown.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                    if(mToast != null)
                    {
                        mToast.cancel();
                        mToast = null;
                    }

                }
                mToast = Toast.makeText(activity, text, dur);
                mToast.show();
            }
        });
    }

    public static void showTips(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                    if(mToast != null)
                    {
                        mToast.cancel();
                        mToast = null;
                    }

                }
                // This overload always uses LENGTH_SHORT, whatever the text length.
                mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
}
