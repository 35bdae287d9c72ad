package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the diary to open the text analysis again.
 */
public class ShowAnalysisTextEvent {
    public static void post() {
        ShowAnalysisTextEvent event = new ShowAnalysisTextEvent();
        EventBus.getDefault().post(event);
    }
}
