/*
 * Stand-in for the TouTiao applog TeaAgent (com.ss.android.common.applog): init and the
 * onResume/onPause session calls. It sends nothing; it keeps the config it was started with and,
 * oldest first, each session call as "onResume <activity class>" / "onPause <activity class>".
 */
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TeaAgent {
    private static volatile TeaConfig config;
    private static final List<String> sessionCalls = Collections.synchronizedList(new ArrayList<String>());

    private TeaAgent() {
    }

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void onResume(Context context) {
        sessionCalls.add("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        sessionCalls.add("onPause " + context.getClass().getName());
    }

    /** The config given to init, or null before it. */
    public static TeaConfig getConfig() {
        return config;
    }

    public static List<String> getSessionCalls() {
        return sessionCalls;
    }
}
