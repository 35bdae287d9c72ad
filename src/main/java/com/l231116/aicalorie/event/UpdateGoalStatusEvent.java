package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Goal check after a weight: mStatus 1 reached, 2 lose goal under a healthy BMI.
 */
public class UpdateGoalStatusEvent {
    public int mPageType;
    public int mStatus;
    public int mGoal;
    public int mPerWeeklyGoal;

    public static void post(int pageType, int status, int goal, int perWeeklyGoal) {
        UpdateGoalStatusEvent event = new UpdateGoalStatusEvent();
        event.mPageType = pageType;
        event.mStatus = status;
        event.mGoal = goal;
        event.mPerWeeklyGoal = perWeeklyGoal;
        EventBus.getDefault().post(event);
    }
}
