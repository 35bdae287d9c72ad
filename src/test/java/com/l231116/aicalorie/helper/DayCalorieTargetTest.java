package com.l231116.aicalorie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The day's calorie target: computed from the profile at the end of the guide, stored, and after a
 * restart computed again from the stored profile snapshot, not from the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class DayCalorieTargetTest {

    /**
     * The helpers' caches are static and outlive a test, as they outlive an activity.
     */
    @Before
    @After
    public void dropCaches() {
        BasicValueHelper.recycle();
        CalorieHelper.recycle();
        WeightHelper.recycle();
        NutrientHelper.recycle();
    }

    @Test
    public void dayTargetComesFromStoredProfileAndSurvivesRestart() {
        // BaseApp (the manifest's application) has set up the context and the database.
        Application app = RuntimeEnvironment.getApplication();
        long today = DateUtil.getTodayDateLong();

        // Guide answers: male, 175 cm, 30 years, level 1, lose 0x0102 (-550 kcal) a week.
        SPUtils.put(app, "USER_GENDER", 0);
        SPUtils.put(app, "USER_HEIGHT", "0|175");
        SPUtils.put(app, "USER_OLD", "30");
        SPUtils.put(app, "USER_LEVEL", 1);
        SPUtils.put(app, "USER_GOAL", 1);
        SPUtils.put(app, "PER_WEEKLY_GOAL", 0x0102);

        BasicValueHelper.init();
        CalorieHelper.init();
        WeightHelper.init();
        WeightHelper.save(2, 70f, today, true);
        BasicValueHelper.setValue();
        DiaryHelper.init();

        // (10*70 + 6.25*175 - 5*30 + 5) * 1.375 - 550 = 1717.03; carbs 55 % of it at 4 kcal/g.
        CalorieLite lite = CalorieHelper.getDataByDate(today);
        assertNotNull(lite);
        assertEquals(1717.03f, lite.mNCalorie, 0.01f);
        assertEquals(236.09f, lite.mNCarbs, 0.01f);
        assertEquals(1717.03f, DiaryHelper.getTotalCalorie(), 0.01f);

        // Restart: the caches are dropped, the database is opened again and everything is read
        // back from it.
        BasicValueHelper.recycle();
        CalorieHelper.recycle();
        WeightHelper.recycle();
        LitePal.initialize(app);
        BasicValueHelper.init();
        CalorieHelper.init();
        WeightHelper.init();

        CalorieLite stored = CalorieHelper.getDataByDate(today);
        assertNotNull(stored);
        assertEquals(0x0102, stored.mGoalType);
        assertEquals(1717.03f, stored.mNCalorie, 0.01f);

        // A later age in the preferences doesn't reach the stored day: its snapshot (age 30) is
        // used, with whole-number maths: 1648 * 1.375 = 2266, - 550 = 1716; carbs 1716 * 0.55 / 4.
        SPUtils.put(app, "USER_OLD", "60");
        DiaryHelper.updateCaloriesByDate(today);
        BasicValueHelper.recycle();
        CalorieHelper.recycle();
        BasicValueHelper.init();
        CalorieHelper.init();
        stored = CalorieHelper.getDataByDate(today);
        assertEquals(1716f, stored.mNCalorie, 0.001f);
        assertEquals(235f, stored.mNCarbs, 0.001f);
    }
}
