/*
 * Stand-in for the Kochava tracker's EventType (com.kochava.tracker:tracker): the standard event
 * types the SDK uses.
 */
package com.kochava.tracker.events;

public enum EventType {
    PURCHASE("Purchase");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
