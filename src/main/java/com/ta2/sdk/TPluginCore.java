/*
 * Holds the state the channel code works on: the current activity, the parsed TConf, and the user
 * and order objects, plus the core version 3.0.2 sent with each request.
 */
package com.ta2.sdk;

import android.app.Activity;

class TPluginCore implements TInf.ISDKVersion {
    private static TPluginCore pluginCore = new TPluginCore();

    public static TPluginCore getInstance() {
        return pluginCore;
    }

    //当前页面
    private Activity activity;

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    //游戏配置信息
    private TConf conf = new TConf();


    final TConf getConf() {
        return conf;
    }

    @Override
    public final String getVersion() {
        return "3.0.2";
    }

    //当前用户
    TUser user = new TUser();
    TOrder order = new TOrder();

    TOrder getOrder() {
        return order;
    }

}
