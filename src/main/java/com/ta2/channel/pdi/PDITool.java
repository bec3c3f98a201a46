package com.ta2.channel.pdi;

import android.app.Activity;

/**
 * Made by Ta2Sdk.init for the host activity; the SDK calls nothing else on it.
 */
public class PDITool {
    private final Activity activity;

    public PDITool(Activity activity) {
        this.activity = activity;
    }
}
