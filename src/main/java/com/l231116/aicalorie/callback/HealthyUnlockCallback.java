package com.l231116.aicalorie.callback;

/**
 * A locked row was tapped.
 */
public interface HealthyUnlockCallback {
    void unlock();
}
