package com.l231116.aicalorie.callback;

/**
 * The subscription query ended.
 */
public interface QuerySubsCallback {
    void queryFinish();
}
