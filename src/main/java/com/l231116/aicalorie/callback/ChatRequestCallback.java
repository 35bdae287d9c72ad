package com.l231116.aicalorie.callback;

/**
 * A streamed server reply: each event, then the end.
 */
public interface ChatRequestCallback {
    void onResponse(String respond);
    void onFinish();
}
