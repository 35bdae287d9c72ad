/*
 * Checks each profile row of Settings after the guide. Each row opens a dialog by tag, where a
 * wheel or list choice plus Save stores a preference and refreshes the row text. assertTarget then
 * checks today's stored target as BMR times the level factor. The steps build on one another,
 * gender, height in feet then cm, age, level and weight, so each expected figure uses the values
 * set before it. The test ends on the Diary's top card showing the same target as the stored row.
 */
package com.l231116.aicalorie.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.WorkoutRoutineAdapter;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.ui.hometop.HomeCalorieFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile rows of the Settings tab: each edit is stored, today's calorie target is worked out
 * again, and Settings and the Diary show the new figures.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Set at the start of the test and read by open and text.
     */
    private SettingsFragment mSettings;

    @Test
    public void profileEditsAreStoredAndTodaysTargetFollows() throws Exception {
        MainActivity main = SettingsSteps.startAfterGuide();
        mSettings = SettingsSteps.openSettings(main);
        // the guide's answers: female, 25, 5 ft 4 in, 130 lbs, not active
        assertEquals(mApp.getString(R.string.Female), text(R.id.mTvGender));
        assertEquals("5ft4in", text(R.id.mTvHeight));
        assertEquals("130.0lbs", text(R.id.mTvWeight));

        View gender = open(R.id.mGenderLayout, "SelectGender");
        AppHost.chooseWheel(gender.findViewById(R.id.mWheelView), mApp.getString(R.string.Man));
        AppHost.click(gender.findViewById(R.id.mTvSave));
        // Choosing male stores gender code 0.
        assertEquals(0, SPUtils.get(mApp, "USER_GENDER", -1));
        assertEquals(mApp.getString(R.string.Male), text(R.id.mTvGender));
        // The male BMR adds 5 where the guide's female value subtracted 161. Worked: 589.67 +
        // 1012.5 - 125 + 5 = 1482.17, times 1.2 = 1778.6.
        assertTarget(10 * 130 / 2.20462f + 6.25f * 162 - 5 * 25 + 5, 1.2f);

        View height = open(R.id.mHeightLayout, "SelectHeight");
        AppHost.chooseWheel(height.findViewById(R.id.mWheelViewFT1), "6");
        AppHost.chooseWheel(height.findViewById(R.id.mWheelViewFT2), "0");
        AppHost.click(height.findViewById(R.id.mTvSave));
        // Height is stored as unit|value: "1|6.0" here for feet, "2|175" below for cm.
        assertEquals("1|6.0", SPUtils.get(mApp, "USER_HEIGHT", ""));
        assertEquals("6ft", text(R.id.mTvHeight));
        assertTarget(10 * 130 / 2.20462f + 6.25f * 182 - 5 * 25 + 5, 1.2f); // 72 in = 182.88 cm

        height = open(R.id.mHeightLayout, "SelectHeight");
        // Switching the picker to cm shows 6 ft as 182, the whole-cm figure used in the target.
        AppHost.click(height.findViewById(R.id.mTvCM));
        assertEquals("182", ((WheelView) height.findViewById(R.id.mWheelViewCM)).getSelectedText());
        AppHost.chooseWheel(height.findViewById(R.id.mWheelViewCM), "175");
        AppHost.click(height.findViewById(R.id.mTvSave));
        assertEquals("2|175", SPUtils.get(mApp, "USER_HEIGHT", ""));
        assertEquals("175cm", text(R.id.mTvHeight));

        View age = open(R.id.mAgeLayout, "SelectAge");
        AppHost.chooseWheel(age.findViewById(R.id.mWheelView), "40");
        AppHost.click(age.findViewById(R.id.mTvSave));
        assertEquals("40", SPUtils.get(mApp, "USER_OLD", ""));
        assertEquals("40", text(R.id.mTvAge));
        // Worked: 589.67 + 1093.75 - 200 + 5 = 1488.42.
        float bmr = 10 * 130 / 2.20462f + 6.25f * 175 - 5 * 40 + 5;
        assertTarget(bmr, 1.2f);

        // each level's row shows the day's calories it would give, in whole calories from the
        // whole-number BMR
        View level = open(R.id.mWorkoutLayout, "SelectLevel");
        RecyclerView rows = level.findViewById(R.id.mRvWorkoutRoutine);
        WorkoutRoutineAdapter adapter = (WorkoutRoutineAdapter) rows.getAdapter();
        // Factors for the level rows, by adapter position 0 to 3.
        float[] factors = {1.2f, 1.375f, 1.55f, 1.725f};
        for (int i = 0; i < 4; i++) {
            // Rows use the whole-number BMR; e.g. row 0 is 1488 x 1.2 = 1785.6, allowed 1 kcal
            // either way.
            assertEquals((int) bmr * factors[i], adapter.getData().get(i).mCalories, 1f);
        }
        // Position 3 is the extremely active level, which stores USER_LEVEL 3.
        AppHost.click(rows.findViewHolderForAdapterPosition(3).itemView);
        AppHost.click(level.findViewById(R.id.mTvSave));
        assertEquals(3, SPUtils.get(mApp, "USER_LEVEL", -1));
        assertEquals(mApp.getString(R.string.ExtremelyActive), text(R.id.mTvWorkout));
        // Worked: 1488.42 x 1.725 = 2567.5.
        assertTarget(bmr, 1.725f);

        View weight = open(R.id.mWeightLayout, "SelectWeight");
        AppHost.chooseWheel(weight.findViewById(R.id.mWheelViewLBS), "150");
        AppHost.click(weight.findViewById(R.id.mTvSave));
        // saved on io threads; a new weight works the day out again in whole calories
        bmr = 10 * 150 / 2.20462f + 6.25f * 175 - 5 * 40 + 5;
        // Worked: 1500/2.20462 = 680.39, so the BMR is 1579.14; then 1579 x 1.725 = 2723.775,
        // which truncates to 2723.
        float whole = (int) ((int) bmr * 1.725f);
        // The exact comparison works because whole is already a whole number.
        SettingsSteps.until("the day worked out again", () ->
                CalorieHelper.getDataByDate(DateUtil.getTodayDateLong()).mNCalorie == whole);
        WeightLite today = WeightHelper.getWeight(DateUtil.getTodayDateLong());
        assertEquals(1, today.mType);
        assertEquals(150f, today.mValue, 0f);
        assertTrue(text(R.id.mTvWeight).endsWith("lbs"));
        // The label is parsed as a number, so any decimal format of 150 passes.
        assertEquals(150f, Float.parseFloat(text(R.id.mTvWeight).replace("lbs", "")), 0f);
        // A factor of 1 is passed because whole already includes the level factor. The stored
        // value is returned for the Diary check.
        float target = assertTarget(whole, 1f);

        // the Diary's top card shows the new target
        AppHost.click(main.findViewById(R.id.mRbTabDiary));
        HomeCalorieFragment card = null;
        // The top card is a child of one of the activity's fragments, so each fragment's children
        // are searched.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof HomeCalorieFragment) {
                    card = (HomeCalorieFragment) child;
                }
            }
        }
        assertNotNull(card);
        assertEquals(target, Float.parseFloat(
                ((TextView) card.requireView().findViewById(R.id.mTvBaseGoal)).getText().toString()), 0.01f);
    }

    /**
     * Today's stored target is the BMR times the level's factor (maintain: no goal change).
     */
    private float assertTarget(float bmr, float factor) {
        CalorieLite day = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
        // Float work on both sides can differ slightly, so 0.05 kcal is allowed.
        assertEquals(bmr * factor, day.mNCalorie, 0.05f);
        return day.mNCalorie;
    }

    /**
     * Taps a Settings row and returns the view of the dialog that opened, found by tag in the
     * Settings fragment's child manager. Fails with the tag's name if it did not open.
     */
    private View open(int row, String tag) {
        AppHost.click(SettingsSteps.view(mSettings, row));
        DialogFragment dialog = (DialogFragment) mSettings.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog.requireView();
    }

    private String text(int id) {
        return ((TextView) SettingsSteps.view(mSettings, id)).getText().toString();
    }
}
