package com.l231116.aicalorie.callback;

/**
 * End of a text analysis: 0 success, else the failure code (301, 302, 400 or the server's).
 */
public interface AnalysisTextCallback {
    void onFinish(int code);
}
