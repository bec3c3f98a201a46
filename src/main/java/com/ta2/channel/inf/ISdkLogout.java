package com.ta2.channel.inf;

public interface ISdkLogout {
    void onSdkLogout();
}
