/*
 * Stand-in for the TouTiao applog EventUtils (com.ss.android.common.lib): the login event. It
 * sends nothing; it keeps each event, oldest first, as "log_in method=<method> success=<bool>".
 */
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventUtils {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private EventUtils() {
    }

    public static void setLogin(String method, boolean isSuccess) {
        events.add("log_in method=" + method + " success=" + isSuccess);
    }

    public static List<String> getEvents() {
        return events;
    }
}
