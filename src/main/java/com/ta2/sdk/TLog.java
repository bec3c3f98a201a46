package com.ta2.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 日志: 本地输出到 android.util.Log, 远程上报到 TUrl.reportUrl()
 */
public class TLog {

    private static boolean localLog = false;
    private static boolean remoteLog = false;

    public static void openLocalLog() {
        localLog = true;
    }

    public static void closeLocalLog() {
        localLog = false;
    }

    public static void openRemoteLog() {
        remoteLog = true;
    }

    public static void closeRemoteLog() {
        remoteLog = false;
    }

    public static void d(String tag, String msg) {
        if (localLog) {
            Log.d(tag, msg);
        }
        if (remoteLog) {
            report(tag + ": " + msg);
        }
    }

    // 上报不经过 d(), 以免上报本身再产生日志
    private static void report(final String line) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("msg", line);
                new AsyncHttpClient().post(TUrl.reportUrl(), params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    }
                });
            }
        });
    }
}
