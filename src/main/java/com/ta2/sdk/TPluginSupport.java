/*
 * Static helpers behind the channel's requests: URL encoding, manifest and package lookups,
 * loading an encrypted asset into Properties, MD5 request signing, and asynchronous GET and POST
 * through AsyncHttpClient. Package lookups that hit NameNotFoundException return an empty string
 * instead of throwing. Both HTTP senders hand failures to IResponse with the status code as text
 * in place of the body.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ta2.channel.support.NetworkSupport;
import com.ta2.security.crypto.DESUtil;
import com.ta2.security.crypto.FileUtil;
import com.ta2.security.crypto.InvalidDataException;
import com.ta2.security.crypto.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.http.Header;

class TPluginSupport {
    //region [STATIC_METHOD]
    public static String md5(String source) {
        return MD5Util.md5(source);
    }

    /**
     * On an encoding error the input is returned unchanged. Otherwise a space becomes + and &
     * becomes %26.
     */
    static String urlencode(String string) {
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    public static String getMetaData(Activity pActivity, String key) {
        PackageManager pm = pActivity.getPackageManager();
        String pkgName = pActivity.getPackageName();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the application info, its meta-data bundle or the key is
        // missing. Other values become text through String.valueOf, so an integer 7 gives 7.
        if (info == null || info.metaData == null) {
            return "";
        }

        Object value = info.metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    //region Properties

    private static String readConfig(Context pActivity, String sourceName, String key) {

        // The whole asset is read as text. Because isEncrypted returns true, the text is always
        // decrypted with the given key. An unreadable asset or invalid data yields an empty
        // string.
        try {
            String dest = FileUtil.readFile(pActivity.getAssets().open(sourceName));
            if (isEncrypted()) {
                dest = DESUtil.decrypt(key, dest);
            }
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        return "";
    }


    static Properties getConfigProperties(Activity pActivity) {
        return TPluginSupport.readConfigProperty(pActivity, "mta2data", "CONFIG_PASSWORD");
    }

    static Properties readConfigProperty(Activity pActivity, String sourceName, String key) {
        Properties prop = new Properties();

        // Empty config text loads into an empty Properties, so callers see missing keys rather
        // than an exception.
        try {
            String fileContent = readConfig(pActivity, sourceName, key);
            byte[] buffer = fileContent.getBytes("UTF-8");

            ByteArrayInputStream is = new ByteArrayInputStream(buffer);
            //进来获取整个文件的输入流对象
            prop.load(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prop;
    }

//AndroidManifest

    public static String getBundleDisplayName(Activity pActivity) {
        ApplicationInfo applicationInfo = pActivity.getApplicationInfo();
        return String.valueOf(pActivity.getPackageManager().getApplicationLabel(applicationInfo));
    }

    static String getBundleId(Activity pActivity) {
        return pActivity.getPackageName();
    }

    static String getBundleSign(Activity pActivity) {
        PackageManager pm = pActivity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Uses the app's own package name, so only this app's signing certificates are read.
            packageInfo = pm.getPackageInfo(getBundleId(pActivity), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return "";
        }
        // Hashes only the first signing certificate, so any later certificates do not affect the
        // result.
        return MD5Util.md5(packageInfo.signatures[0].toByteArray());
    }

    public static String getBundleVersionName(Activity pActivity) {
        PackageManager pm = pActivity.getPackageManager();
        String pkgName = pActivity.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    public static String getBundleVersionCode(Activity pActivity) {
        PackageManager pm = pActivity.getPackageManager();
        String pkgName = pActivity.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return "";
        }
        return String.valueOf(packageInfo.versionCode);
    }
//endregion

    public static String getPlatform() {
        return "Android";
    }

    static void parseParamString(RequestParams pRequestParams, String pSource) {
        NetworkSupport.parseParamString(pRequestParams, pSource);
    }

    /**
     * The signature is the MD5 of the source, an ampersand and the certificate hash. Example:
     * source game_id=1&channel_id=2 with certificate hash H gives md5(game_id=1&channel_id=2&H).
     */
    static String requestSign(Activity pActivity, String pSource) {
        String signString = getBundleSign(pActivity);
        return MD5Util.md5(pSource + "&" + signString);
    }


    public static void sendGet(final String url, final TInf.IResponse response) {
        TLog.d("TSdk", url);
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();          // 创建异步请求的客户端对象

                client.get(url, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        TLog.d("TSdk", "statusCode:" + statusCode);
                        // The body is dropped on failure, and callers receive the status code as
                        // text: a 404 arrives as 404.
                        response.onFailure(statusCode, String.valueOf(statusCode));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        TLog.d("TSdk", responseString);
                        response.onSuccess(statusCode, responseString);
                    }
                });
            }
        });

    }

    //region [HTTP POST]
    static void sendPost(final String url, final RequestParams params, final TInf.IResponse response) {
        // only the path is logged, the query carries tokens
        TLog.d("TSdk", url.split("\\?")[0]);
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
                // The parameters are sent as the POST body while the URL may also carry them as a
                // query.
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        TLog.d("TSdk", "statusCode:" + statusCode);
                        response.onFailure(statusCode, String.valueOf(statusCode));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        TLog.d("TSdk", "statusCode:" + statusCode);
                        // Both POST outcomes log only the status code, never the body.
                        response.onSuccess(statusCode, responseString);
                    }
                });
            }
        });
    }

    //获取是否加密的配置情况
    private static boolean isEncrypted() {
        // Always true, so readConfig always decrypts.
        return true;
    }
//endregion
}
