/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): getInstance and
 * logEvent. It sends nothing; it keeps every logged event, oldest first, for tests
 * (getLoggedEvents).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logEvent call: the name and a copy of the parameters (null if none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<LoggedEvent> logged = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        logged.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** Every logged event so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        return logged;
    }
}
