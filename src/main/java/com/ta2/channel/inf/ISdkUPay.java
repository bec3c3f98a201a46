package com.ta2.channel.inf;

public interface ISdkUPay {
    void onSdkPayFinish();

    void onSdkPayFailed(int errCode, String errMsg);
}
