/*
 * Application subclass that forwards its create, base-context attach and configuration-change
 * callbacks to TPluginChannel, each after the framework's own handling.
 */
package com.ta2.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * TApplication
 */
public class TApplication extends Application {

    private static TPluginChannel pluginChannel = TPluginChannel.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        pluginChannel.onApplicationCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the channel receives the application and its
        // base context first.
        pluginChannel.onApplicationAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pluginChannel.onApplicationConfigurationChanged(this, newConfig);
    }

}
