package com.ta2.channel.inf;

public interface ISdkInit {
    void onSdkInitSuccess();

    void onSdkInitFailed(int errCode, String errMsg);
}
