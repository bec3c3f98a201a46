/*
 * Wraps the loopj AsyncHttpClient for the SDK's GET and POST calls, and adds helpers for
 * query-string parsing, MD5 hex digests and manifest metadata. Each request method logs the URL
 * and posts its work to the main looper. There it builds a new client, adds bearer and TUID
 * headers from Ta2Sdk's current user when both values are non-empty, and passes the text reply to
 * an ISdkHttpResponse. Failures go to response.onFailure and, unless the caller passes false, are
 * also recorded through Ta2Sdk.addHttpFailureEvent; the shorter overloads pass true.
 */
package com.ta2.channel.support;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.inf.ISdkHttpResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;

public class NetworkSupport {
    /**
     * Delegates with bAddHttpFailureEvent set to true, so failures are also recorded as events.
     */
    public static void httpGet(final String url, final ISdkHttpResponse response) {
        httpGet(url, response, true);
    }

    public static void httpGet(final String url, final ISdkHttpResponse response, final boolean bAddHttpFailureEvent) {
        Log.d(Ta2Sdk.TAG, url);
        // The client and its response handler are built inside a main-looper Runnable, so loopj
        // runs onSuccess and onFailure on the main thread; httpGet itself returns before the
        // request starts.
        Handler MainHandler = new Handler(Looper.getMainLooper());
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();
                // Token and user id are read when the Runnable runs, not when httpGet is called,
                // so a user change in between affects the headers.
                String token = Ta2Sdk.getInstance().getCurrentUser().getApiToken();
                String tuid = Ta2Sdk.getInstance().getCurrentUser().getUserId();
                // When either value is empty, the request goes out without the Authorization and
                // TUID headers.
                if (!token.isEmpty() && !tuid.isEmpty()) {
                    client.addHeader("Authorization", "Bearer " + token);
                    client.addHeader("TUID", tuid);
                }
                client.addHeader("accept-language", "en");
                client.get(url, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The caller gets the throwable's localized message here, while httpsGet
                        // and httpPost pass the fixed text "Link Timeout".
                        response.onFailure(statusCode, throwable.getLocalizedMessage());
                        if (bAddHttpFailureEvent) {
                            Ta2Sdk.getInstance().addHttpFailureEvent(url, statusCode, responseString);
                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.d(Ta2Sdk.TAG, s);
                        // A JSONException thrown by the caller's onSuccess is only printed;
                        // onFailure is not called and no failure event is recorded.
                        try {
                            response.onSuccess(i, s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public static void httpsGet(final String url, final ISdkHttpResponse response) {
        httpsGet(url, response, true);
    }

    public static void httpsGet(final String url, final ISdkHttpResponse response, final boolean bAddHttpFailureEvent) {

        Log.d(Ta2Sdk.TAG, url);
        Handler MainHandler = new Handler(Looper.getMainLooper());
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This client is built with ports 80 and 443 given explicitly; header handling and
                // the success path are the same as in httpGet.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                String token = Ta2Sdk.getInstance().getCurrentUser().getApiToken();
                String tuid = Ta2Sdk.getInstance().getCurrentUser().getUserId();
                if (!token.isEmpty() && !tuid.isEmpty()) {
                    client.addHeader("Authorization", "Bearer " + token);
                    client.addHeader("TUID", tuid);
                }
                client.addHeader("accept-language", "en");
                client.get(url, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Every failure reaches the caller as "Link Timeout", whatever its status
                        // or cause; the server's response text goes only to the failure event,
                        // when one is recorded.
                        response.onFailure(statusCode, "Link Timeout");
                        if (bAddHttpFailureEvent) {
                            Ta2Sdk.getInstance().addHttpFailureEvent(url, statusCode, responseString);
                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.d(Ta2Sdk.TAG, s);
                        try {
                            response.onSuccess(i, s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Delegates with failure events enabled.
     */
    public static void httpPost(final String url, final RequestParams params, final ISdkHttpResponse response) {
        httpPost(url, params, response, true);
    }

    public static void httpPost(final String url, final RequestParams params, final ISdkHttpResponse response, final boolean bAddHttpFailureEvent) {
        Log.d(Ta2Sdk.TAG, url);
        Log.d(Ta2Sdk.TAG, params.toString());
        Handler MainHandler = new Handler(Looper.getMainLooper());
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();
                String token = Ta2Sdk.getInstance().getCurrentUser().getApiToken();
                String tuid = Ta2Sdk.getInstance().getCurrentUser().getUserId();
                if (!token.isEmpty() && !tuid.isEmpty()) {
                    client.addHeader("Authorization", "Bearer " + token);
                    client.addHeader("TUID", tuid);
                }
                client.addHeader("accept-language", "en");
                // loopj encodes params into the request body; the failure path reports "Link
                // Timeout", as httpsGet does.
                client.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        response.onFailure(statusCode, "Link Timeout");
                        if (bAddHttpFailureEvent) {
                            Ta2Sdk.getInstance().addHttpFailureEvent(url, statusCode, responseString);
                        }
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.d(Ta2Sdk.TAG, s);
                        try {
                            response.onSuccess(i, s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Splits on '&', then splits each piece on its first '=' only, and adds the pairs to into.
     * Example: "a=1&b&c=x=y" puts a="1", b="" and c="x=y". Empty input adds nothing; an empty
     * piece, as between "&&", adds an empty key with an empty value.
     */
    public static void parseParamString(RequestParams into, String partString) {
        if(!partString.isEmpty()){
            String[] params = partString.split("&");
            for (String p : params) {
                String[] kv = p.split("=", 2);
                if(kv.length == 2){
                    into.put(kv[0],kv[1]);
                }else if(kv.length == 1){
                    into.put(kv[0],"");
                }
            }
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex, 32 characters for the 16 bytes. Empty input, or a
     * missing MD5 algorithm, gives "". getBytes() uses the platform default charset.
     */
    public static String md5(String s) {
        if(s.isEmpty()){
            return "";
        }
        String digestHex = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte byteData[] = md.digest(s.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns a byte such as -1 into 255 ("ff") instead of a
                // sign-extended int; a one-digit result such as 0x0a ("a") gets a leading '0', so
                // each byte yields two characters.
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            digestHex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestHex;
    }

    /**
     * Returns "" when the application info, its metaData bundle or the key is missing; other
     * values pass through String.valueOf, so an integer entry 5 comes back as "5".
     */
    public static String getMetaData(Activity context, String keyName){
        PackageManager pm = context.getPackageManager(); //得到pm对象
        String packageName = context.getPackageName();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } //通过pm获取info对象
        if (info == null || info.metaData == null)  return  "";

        Object value = info.metaData.get(keyName);
        return value == null ? "" : String.valueOf(value);
    }
}
