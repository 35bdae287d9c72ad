// A plain stand-in for the Kochava tracker's event builder (not served here): the setters keep
// nothing and send() sends nothing.
package com.kochava.tracker.events;

public class Event {

    public static Event buildWithEventType(EventType eventType) {
        return new Event();
    }

    public static Event buildWithEventName(String eventName) {
        return new Event();
    }

    public Event setName(String name) {
        return this;
    }

    public Event setPrice(double price) {
        return this;
    }

    public Event setCurrency(String currency) {
        return this;
    }

    public Event setCustomStringValue(String key, String value) {
        return this;
    }

    public Event setCustomNumberValue(String key, double value) {
        return this;
    }

    public void send() {
    }
}
