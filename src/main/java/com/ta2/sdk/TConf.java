package com.ta2.sdk;

import android.app.Activity;

import java.util.Properties;

/**
 * 游戏配置信息, 来自 assets 中的 mta2data
 */
class TConf {

    private String gameId = "";
    private int channelId;
    private String channelName = "";
    private String cpsId = "";
    private String adPlanId = "";

    void parseConf(Activity activity) {
        Properties properties = TPluginSupport.getConfigProperties(activity);
        gameId = properties.getProperty("t_game_id", "");
        channelId = Integer.parseInt(properties.getProperty("t_channel_id", "0").trim());
        channelName = properties.getProperty("t_channel_name", "");
        cpsId = properties.getProperty("t_cps_id", "");
        adPlanId = properties.getProperty("t_ad_plan_id", "");
    }

    String getGameId() {
        return gameId;
    }

    int getChannelId() {
        return channelId;
    }

    String getChannelName() {
        return channelName;
    }

    String getCpsId() {
        return cpsId;
    }

    String getAdPlanId() {
        return adPlanId;
    }
}
