/*
 * Holds server-side SDK options (logo display, a temp flag and the in-app payment type) and
 * resolves the server URL from AndroidManifest metadata by locale language. requestServerConf
 * sends a GET keyed by the configured app id and reports only success or failure to its callback.
 */
package com.ta2.channel;

import android.app.Activity;

import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.support.NetworkSupport;

import java.util.Locale;

public class ServerConfig {

    public enum IapType {
        IapType_Unknown,
        IapType_InAppPurchase,
        IapType_H5Pay,
        IapType_NativePay,
        IapType_PayPal
    }

    // 远程服务器地址
    private String serverUrl = "http://api.example:8088/api/channel_sdk/v1";
    private boolean useLogo = true;// 统一显示自己的Logo页面
    /**
     * H5 payment is the default until setIapType changes it.
     */
    private IapType iapType = IapType.IapType_H5Pay;
    private boolean allowTemp = false;

    // 从AndroidManifest里读
    public String getServerUrl(Activity activity) {
        // Same locale rule as SdkConfig.getChannelId: eng_server_url for en and chs_server_url
        // otherwise. The serverUrl field is not consulted.
        String key = "chs_server_url";
        String name = Locale.getDefault().getLanguage();
        if (name.compareTo("en") == 0) {
            key = "eng_server_url";
        }

        return NetworkSupport.getMetaData(activity, key);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isUseLogo() {
        return useLogo;
    }

    public void setUseLogo(boolean useLogo) {
        this.useLogo = useLogo;
    }

    public boolean isAllowTemp() {
        return allowTemp;
    }

    public void setAllowTemp(boolean allowTemp) {
        this.allowTemp = allowTemp;
    }

    public IapType getIapType() {
        return iapType;
    }

    public void setIapType(IapType iapType) {
        this.iapType = iapType;
    }

    public void requestServerConf(final SdkConfig config, final Ta2Sdk.CallBack cbDone) {
        String url = "http://gateway.example:8082/api/channel_sdk/getGameDescById";
        // The app id goes into the query unencoded, e.g. game_id=1001.
        String addParam = "game_id=" + config.getAppId();
        String urlString = url + "?" + addParam;

        NetworkSupport.httpGet(urlString, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String response) {

                // The response body is not parsed; any successful HTTP reply counts as done.
                cbDone.onSuccess();
            }

            @Override
            public void onFailure(int i, String s) {
                cbDone.onError(i, s);
            }
        });
    }
}
