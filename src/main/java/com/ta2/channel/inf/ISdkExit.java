package com.ta2.channel.inf;

public interface ISdkExit {
    void onSdkExitConfirm();
}
