package com.l231116.aicalorie.callback;

/**
 * The steps typed into CalorieStepsDialog.
 */
public interface CalorieStepsCallback {
    void submit(int steps);
}
