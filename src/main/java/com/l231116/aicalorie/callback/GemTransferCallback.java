package com.l231116.aicalorie.callback;

/**
 * Result of moving gems from another code.
 */
public interface GemTransferCallback {
    void success();
    void fail();
}
