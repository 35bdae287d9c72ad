// A plain stand-in for the Kochava tracker's event types (not served here).
package com.kochava.tracker.events;

public enum EventType {
    PURCHASE, SUBSCRIBE, START_TRIAL
}
