package com.l231116.aicalorie.googlesubs;

/**
 * The store connection is ready.
 */
public interface ConnectGoogleCallback {
    void onSuccess();
}
