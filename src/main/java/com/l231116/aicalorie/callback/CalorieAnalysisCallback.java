package com.l231116.aicalorie.callback;

/**
 * The text typed into an analysis dialog.
 */
public interface CalorieAnalysisCallback {
    void submit(String content);
}
