package com.ta2.channel.inf;

public interface ISdkLogin {
    void onSdkLoginSuccess();

    void onSdkLoginFailed(int errCode, String errMsg);
}
