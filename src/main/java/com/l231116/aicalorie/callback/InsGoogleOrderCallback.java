package com.l231116.aicalorie.callback;

/**
 * Result of registering an order with the server.
 */
public interface InsGoogleOrderCallback {
    void onSuccess();
    void onFail();
}
