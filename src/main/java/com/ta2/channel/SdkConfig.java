/*
 * Holds the SDK's app settings as plain fields read and set through accessors, except the channel
 * id, which is read from AndroidManifest metadata on each call.
 */
package com.ta2.channel;

import com.ta2.channel.support.NetworkSupport;

import java.util.Locale;

public class SdkConfig {
    private String appId;
    private String appKey;
    private boolean landscape;
    private String channelId = "1002";
    private String appsFlyerKey;

    // 广告Id
    private String adPlanId;
    private String wxpartnerId;
    private String wxappId;
    /**
     * These two start as empty strings, while the other string fields start as null.
     */
    private String packageName = "";
    private String reportAppId = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Picks eng_channel_id when the default locale's language is en (e.g. en-US), and
     * chs_channel_id for any other language such as zh. The value is read from the Ta2Sdk
     * activity's manifest metadata; the channelId field plays no part in it.
     */
    public String getChannelId() {
        String name = Locale.getDefault().getLanguage();
        String key = "chs_channel_id";
        if (name.compareTo("en") == 0) {
            key = "eng_channel_id";
        }

        // 从AndroidManifest里读
        return NetworkSupport.getMetaData(Ta2Sdk.getInstance().getActivity(), key);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        this.appsFlyerKey = appsFlyerKey;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    /**
     * Read by PayHelper.makeExtraValue for each order's extra field.
     */
    public String getAdPlanId() {
        return adPlanId;
    }

    public void setAdPlanId(String adPlanId) {
        this.adPlanId = adPlanId;
    }

    public String getWxpartnerId() {
        return wxpartnerId;
    }

    public void setWxpartnerId(String wxpartnerId) {
        this.wxpartnerId = wxpartnerId;
    }

    public String getWxappId() {
        return wxappId;
    }

    public void setWxappId(String wxappId) {
        this.wxappId = wxappId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getReportAppId() {
        return reportAppId;
    }

    public void setReportAppId(String reportAppId) {
        this.reportAppId = reportAppId;
    }
}
