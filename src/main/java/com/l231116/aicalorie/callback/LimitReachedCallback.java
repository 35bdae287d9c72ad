/*
 * A single method, called when the dialog's only action is chosen.
 */
package com.l231116.aicalorie.callback;

/**
 * LimitReachedDialog's action.
 */
public interface LimitReachedCallback {
    void backToHome();
}
