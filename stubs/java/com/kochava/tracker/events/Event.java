/*
 * Stand-in for the Kochava tracker's Event (com.kochava.tracker:tracker): build an event by name
 * or standard type, add values, send it. send hands it to Tracker, which keeps it for tests.
 */
package com.kochava.tracker.events;

import com.kochava.tracker.Tracker;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Event {
    private final String eventName;
    private final Map<String, Object> data = new LinkedHashMap<>();

    private Event(String eventName) {
        this.eventName = eventName;
    }

    public static Event buildWithEventName(String eventName) {
        return new Event(eventName);
    }

    public static Event buildWithEventType(EventType eventType) {
        return new Event(eventType.getEventName());
    }

    public Event setName(String name) {
        data.put("name", name);
        return this;
    }

    public Event setPrice(double price) {
        data.put("price", price);
        return this;
    }

    public Event setCurrency(String currency) {
        data.put("currency", currency);
        return this;
    }

    public Event setOrderId(String orderId) {
        data.put("order_id", orderId);
        return this;
    }

    public Event setCustomStringValue(String key, String value) {
        data.put(key, value);
        return this;
    }

    public void send() {
        Tracker.getInstance().record(this);
    }

    public String getEventName() {
        return eventName;
    }

    /** The values set on the event, in the order they were set. */
    public Map<String, Object> getData() {
        return Collections.unmodifiableMap(data);
    }
}
