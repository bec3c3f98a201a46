/*
 * Stand-in for the Kochava tracker (com.kochava.tracker:tracker): startWithAppGuid, and the
 * receiving end of Event.send. It sends nothing; it keeps what it was given for tests: the app
 * GUID it was started with and every sent event, oldest first.
 */
package com.kochava.tracker;

import android.content.Context;

import com.kochava.tracker.events.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Tracker {
    private static final Tracker instance = new Tracker();

    private volatile String appGuid;
    private final List<Event> sentEvents = Collections.synchronizedList(new ArrayList<Event>());

    private Tracker() {
    }

    public static Tracker getInstance() {
        return instance;
    }

    public void startWithAppGuid(Context context, String appGuid) {
        this.appGuid = appGuid;
    }

    /** The GUID given to startWithAppGuid, or null before it. */
    public String getAppGuid() {
        return appGuid;
    }

    /** Every event sent so far, oldest first. */
    public List<Event> getSentEvents() {
        return sentEvents;
    }

    /** Called by Event.send. */
    public void record(Event event) {
        sentEvents.add(event);
    }
}
