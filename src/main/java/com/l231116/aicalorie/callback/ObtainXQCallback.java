package com.l231116.aicalorie.callback;

/**
 * A streamed extended section: each event, then the end.
 */
public interface ObtainXQCallback {
    void onSuccess(String json);
    void onFinish();
}
