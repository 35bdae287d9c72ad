/*
 * Two separate choices, one method each; neither passes the report itself.
 */
package com.l231116.aicalorie.callback;

/**
 * ShareReportDialog's choice.
 */
public interface ShareReportCallback {
    void share();
    void download();
}
