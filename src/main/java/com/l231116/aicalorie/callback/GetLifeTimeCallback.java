package com.l231116.aicalorie.callback;

/**
 * The lifetime purchase state was read.
 */
public interface GetLifeTimeCallback {
    void onComplete();
}
