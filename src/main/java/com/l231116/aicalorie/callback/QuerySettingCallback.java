package com.l231116.aicalorie.callback;

/**
 * The server settings were read.
 */
public interface QuerySettingCallback {
    void onComplete();
}
