package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Meal plan stream state: 1 data, 2 cleared, 100 done, 200 order needed.
 */
public class RecipesDataV3Event {
    public int mType;

    public static void post(int type) {
        RecipesDataV3Event event = new RecipesDataV3Event();
        event.mType = type;
        EventBus.getDefault().post(event);
    }
}
