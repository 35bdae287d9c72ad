/*
 * Keeps one shared, static diary state: the date being viewed, a cache of up to 90 dates visited
 * going back, that day's calorie target and carbohydrate, protein, fat and fiber targets, its
 * steps and step calories, and the selected meal. init and mainInit load today's stored record
 * through CalorieHelper, or compute the targets from the stored profile values when no record
 * exists. pre and next move one day back or forward, reload the targets and post
 * UpdateNutrientEvent. The update methods store a changed profile value, recompute today's stored
 * record and post UpdateDiaryEvent with a code from 1 to 5.
 */
package com.l231116.aicalorie.helper;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.BasicValueLite;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.event.UpdateDiaryEvent;
import com.l231116.aicalorie.event.UpdateNutrientEvent;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;

/**
 * All members are static, so every screen that calls this class reads and changes the same date
 * and targets.
 */
public class DiaryHelper {
    private static final String TAG = "DiaryHelper";
    /**
     * Position of mDate inside mDates: 0 is today, and each step back in pre adds one.
     */
    private static int mDateIndex = 0;
    /**
     * Date held as eight decimal digits, four for the year, then two for the month and two for the
     * day; pre relies on this layout when it parses the substrings.
     */
    private static long mDate = 0;
    /**
     * Set from the clock by setDiningWith(); getDiningWithStr turns it into a localized meal name.
     */
    private static int mDiningWith = 0;//0零食 1早餐 2午餐 3晚餐
    private static float mTotalCalorie = 0;
    /**
     * Dates already reached by pre; slot i holds the date i steps back from today, and 0 marks a
     * slot not yet filled. The length of 90 limits going back to 89 days.
     */
    private static final long[] mDates = new long[90];
    /**
     * The carbohydrate, protein and fat targets are in grams, derived from the calorie target at
     * 4, 4 and 9 kcal per gram.
     */
    private static float mCarbs = 0;
    private static float mProtein = 0;
    private static float mFat = 0;
    private static float mFiber = 0;
    private static int mSteps = 0;
    private static int mStepsCalorie = 0;

    /**
     * Private, so the class is used only through its static methods.
     */
    private DiaryHelper() {

    }

    /**
     * Starts at today with index 0. If a stored record exists, its calorie target and steps are
     * used; otherwise calculateTotalCalorie computes the targets and saves a record for today.
     * NutrientHelper.init() runs only after these values are set.
     */
    public static void init() {
        mDate = DateUtil.getTodayDateLong();
        mDateIndex = 0;
        mDates[0] = mDate;

        CalorieLite calorieLite = CalorieHelper.getDataByDate(mDate);
        if (calorieLite == null) {
            calculateTotalCalorie();
        } else {
            mTotalCalorie = calorieLite.mNCalorie;
            mSteps = calorieLite.mSteps;
            mStepsCalorie = (int) calorieLite.mStepsCalories;
        }
        NutrientHelper.init();
    }

    /**
     * Steps are zeroed first, so they stay 0 when no record exists. The cached history is cleared
     * only when the day has changed since the last load, so cached earlier dates stay valid within
     * the same day.
     */
    public static void mainInit() {
        mSteps = 0;
        mStepsCalorie = 0;
        mDateIndex = 0;
        long today = DateUtil.getTodayDateLong();
        if (today != mDate) {
            Arrays.fill(mDates, 0);
            mDate = today;
            mDates[mDateIndex] = today;
        }
        CalorieLite calorieLite = CalorieHelper.getDataByDate(mDate);
        if (calorieLite == null) {
            calculateTotalCalorie();
        } else {
            mTotalCalorie = calorieLite.mNCalorie;
            mSteps = calorieLite.mSteps;
            mStepsCalorie = (int) calorieLite.mStepsCalories;
        }
        NutrientHelper.init();
    }

    public static long getDate() {
        return mDate;
    }

    /**
     * Gives the localized "Today" text when today is viewed; otherwise the date as formatted by
     * DateUtil.
     */
    public static String getDateStr() {
        long today = DateUtil.getTodayDateLong();
        if (mDate == today) {
            return BaseApp.mContext.getString(R.string.Today);
        } else {
            return DateUtil.formatDate(mDate);
        }
    }

    /**
     * Moves the view one day back, or does nothing at the last slot of mDates. A slot already
     * filled is reused; otherwise the previous day is worked out from mDate. A stored record
     * supplies every target and the steps; without one, steps are reset and calculateTotalCalorie
     * computes defaults and also saves a record for that date. Exceptions are printed, not thrown.
     */
    public static void pre() {
        try {
            if (mDateIndex >= mDates.length - 1) {
                return;
            }
            mDateIndex++;
            if (mDates[mDateIndex] == 0) {
                String strOldDate = String.valueOf(mDate);

                int year = Integer.parseInt(strOldDate.substring(0, 4));
                int month = Integer.parseInt(strOldDate.substring(4, 6));
                int day = Integer.parseInt(strOldDate.substring(6, 8));

                Calendar calendar = Calendar.getInstance();
                // Calendar is lenient by default, so day - 1 rolls over: day 1 of a month becomes
                // the last day of the month before, and day 1 of January becomes the last day of
                // December of the year before.
                calendar.set(year, month - 1, day - 1);

                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                mDate = DateUtil.formatYMD2ymd(year, month, day);
                mDates[mDateIndex] = mDate;
            } else {
                mDate = mDates[mDateIndex];
            }
            CalorieLite calorieLite = CalorieHelper.getDataByDate(mDate);
            if (calorieLite != null) {
                mTotalCalorie = calorieLite.mNCalorie;
                mCarbs = calorieLite.mNCarbs;
                mProtein = calorieLite.mNProtein;
                mFat = calorieLite.mNFat;
                mFiber = calorieLite.mNFiber;
                // Passing the stored step calories, never -1, keeps the saved value instead of
                // recomputing it; setSteps also writes the steps back for mDate.
                setSteps(calorieLite.mSteps, (int) calorieLite.mStepsCalories);
            } else {
                mSteps = 0;
                mStepsCalorie = 0;
                calculateTotalCalorie();
            }
            UpdateNutrientEvent.post();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one day forward. It does nothing when today is already shown or the index is 0. Every
     * slot below the current index was filled by pre, so the date comes from the cache without any
     * date arithmetic.
     */
    public static void next() {
        try {
            if (isToday()) {
                return;
            }
            if (mDateIndex <= 0) {
                return;
            }
            mDateIndex--;
            mDate = mDates[mDateIndex];
            CalorieLite calorieLite = CalorieHelper.getDataByDate(mDate);
            if (calorieLite != null) {
                mTotalCalorie = calorieLite.mNCalorie;
                mCarbs = calorieLite.mNCarbs;
                mProtein = calorieLite.mNProtein;
                mFat = calorieLite.mNFat;
                mFiber = calorieLite.mNFiber;
                setSteps(calorieLite.mSteps, (int) calorieLite.mStepsCalories);
            } else {
                mSteps = 0;
                mStepsCalorie = 0;
                calculateTotalCalorie();
            }
            UpdateNutrientEvent.post();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No range check is made; values other than 0 to 3 give an empty name from getDiningWithStr.
     */
    public static void setDiningWith(int type) {//0零食 1早餐 2午餐 3晚餐
        mDiningWith = type;
    }

    /**
     * Hours 5 to 9 pick 1, 10 to 13 pick 2 and 17 to 20 pick 3. Any other hour, such as 15 or 23,
     * picks 0.
     */
    public static void setDiningWith() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 10)
            setDiningWith(1);
        else if (hour >= 10 && hour < 14)
            setDiningWith(2);
        else if (hour >= 17 && hour < 21)
            setDiningWith(3);
        else
            setDiningWith(0);
    }

    public static String getDiningWithStr() {
        return getDiningWithStr(mDiningWith);
    }

    /**
     * Returns an empty string for any type other than 0 to 3.
     */
    public static String getDiningWithStr(int type) {
        switch (type) {
            case 0:
                return BaseApp.mContext.getString(R.string.Snacks);
            case 1:
                return BaseApp.mContext.getString(R.string.Breakfast);
            case 2:
                return BaseApp.mContext.getString(R.string.Lunch);
            case 3:
                return BaseApp.mContext.getString(R.string.Dinner);
        }
        return "";
    }

    public static int getDiningWith() {
        return mDiningWith;
    }

    public static float getTotalCalorie() {
        return mTotalCalorie;
    }

    public static float getCarbs() {
        return mCarbs;
    }

    public static float getProtein() {
        return mProtein;
    }

    public static float getFat() {
        return mFat;
    }

    public static float getFiber() {
        return mFiber;
    }

    /**
     * A stepsCal of -1 means the step calories are derived from height and the new step count; any
     * other value is stored as given. The steps are always persisted for the viewed date.
     */
    public static void setSteps(int steps, int stepsCal) {
        mSteps = steps;
        if (stepsCal == -1) {
            calculateStepsCalorie();
        } else {
            mStepsCalorie = stepsCal;
        }
        CalorieHelper.updateSteps(mDate, steps);
    }

    public static int getSteps() {
        return mSteps;
    }

    /**
     * Stride is height in metres times 0.415, and each km counts as 27 kcal. Example: 170 cm and
     * 10000 steps give 0.7055 m × 10000 / 1000 = 7.055 km, and 7.055 × 27 = 190.485, truncated to
     * 190.
     */
    private static void calculateStepsCalorie() {
        //行走公里数 = 身高（米）*0.415*步数 /1000
        mStepsCalorie = (int) ((getHeightCM() * 0.415f / 100) * mSteps / 1000 * 27);
    }

    public static int getStepsCalorie() {
        return mStepsCalorie;
    }

    /**
     * Computes the viewed day's targets from the stored profile values and the weekly goal, then
     * saves them for mDate. resetAdditional must run before GoalHelper.ADDITIONAL is read below.
     * The stored age must parse as an integer, or parseInt throws.
     */
    protected static void calculateTotalCalorie() {
        int weeklyGoal = (int) SPUtils.get(BaseApp.mContext, "PER_WEEKLY_GOAL", 0);
        GoalHelper.resetAdditional(weeklyGoal);

        //男性 (10W + 6.25H - 5A + 5)
        //女性 (10W + 6.25H - 5A - 161)
        int gender = (int) SPUtils.get(BaseApp.mContext, "USER_GENDER", 1);
        float weight = WeightHelper.getWeightKG();
        int height = getHeightCM();
        int age = Integer.parseInt((String) SPUtils.get(BaseApp.mContext, "USER_OLD", ""));
        int level = (int) SPUtils.get(BaseApp.mContext, "USER_LEVEL", 0);
        L.d(TAG, "calculateTotalCalorie gender: " + gender + ", weight: " + weight + ", height: " + height + ", age: " + age + ", level: " + level);

        // Example with gender 0, 70 kg, 175 cm and age 30: 700 + 1093.75 - 150 + 5 = 1648.75.
        float BDT = 0;
        if (gender == 0) {
            BDT = 10 * weight + 6.25f * height - 5 * age + 5;
        } else {
            BDT = 10 * weight + 6.25f * height - 5 * age - 161;
        }

        // Levels 0 to 3 map to 0.2 to 0.725; any other level, including negative values, gets 0.9.
        float activityFactor = 0.2f;
        if (level == 0) {
            activityFactor = 0.2f;
        } else if (level == 1) {
            activityFactor = 0.375f;
        } else if (level == 2) {
            activityFactor = 0.55f;
        } else if (level == 3) {
            activityFactor = 0.725f;
        } else {
            activityFactor = 0.9f;
        }
        // Continuing the example at level 2: 1648.75 × 1.55 = 2555.56, plus the goal adjustment,
        // before the gender minimum is applied.
        mTotalCalorie = BDT + (BDT * activityFactor) + GoalHelper.ADDITIONAL;
        if (gender == 0) {//男性：至少每日摄入热量1500kcal
            if (mTotalCalorie < 1500) {
                mTotalCalorie = 1500;
            }
        } else {//女性：至少每日摄入热量1200kcal
            if (mTotalCalorie < 1200) {
                mTotalCalorie = 1200;
            }
        }

        float car = GoalHelper.getRatioCar(weeklyGoal);
        float pro = GoalHelper.getRatioPro(weeklyGoal);
        float fat = GoalHelper.getRatioFat(weeklyGoal);
        // Grams are found from each kcal share; for example, 2000 kcal with a carbohydrate ratio
        // of 0.5 gives 250 g.
        mCarbs = mTotalCalorie * car / 4;
        mProtein = mTotalCalorie * pro / 4;
        mFat = mTotalCalorie * fat / 9;
        if (gender == 0) {
            mFiber = 38;
        } else {
            mFiber = 25;
        }
        // Called last, after every target field has been assigned.
        CalorieHelper.saveCalorie(mDate);
        L.i(TAG, "calculateTotalCalorie mTotalCalorie: " + mTotalCalorie + ", mCarbs: " + mCarbs + ", mProtein: " + mProtein
                + ", mFat: " + mFat + ", mFiber: " + mFiber);
    }

    /**
     * Height is stored as "unit|value". Unit "1" means feet and inches as "feet.inches", so "5.10"
     * gives (60 + 10) × 2.54 = 177.8, truncated to 177 cm; any other unit means the value is whole
     * centimetres.
     */
    public static int getHeightCM() {
        String height = (String) SPUtils.get(BaseApp.mContext, "USER_HEIGHT", "");
        String[] arr = height.split("\\|");
        if (arr[0].equals("1")) {
            String[] arr1 = arr[1].split("\\.");
            return (int) ((Integer.parseInt(arr1[0]) * 12 + Integer.parseInt(arr1[1])) * 2.54f);
        } else {
            return Integer.parseInt(arr[1]);
        }
    }

    /**
     * Does nothing when the gender is unchanged. Otherwise it stores the value, calls
     * BasicValueHelper.setValue, recomputes today's record and posts event code 1. The height,
     * age, weight and level methods use codes 2, 3, 4 and 5.
     */
    public static void updateGender(int gender) {
        int gender1 = (int) SPUtils.get(BaseApp.mContext, "USER_GENDER", 1);
        if (gender1 == gender) {
            return;
        }
        SPUtils.put(BaseApp.mContext, "USER_GENDER", gender);
        BasicValueHelper.setValue();
        updateTodayCalories();
        UpdateDiaryEvent.post(1);
    }

    public static void updateHeight(String height) {
        String height1 = (String) SPUtils.get(BaseApp.mContext, "USER_HEIGHT", "");
        if (height1.equals(height)) {
            return;
        }
        SPUtils.put(BaseApp.mContext, "USER_HEIGHT", height);
        BasicValueHelper.setValue();
        updateTodayCalories();
        UpdateDiaryEvent.post(2);
    }

    public static void updateAge(String age) {
        String age1 = (String) SPUtils.get(BaseApp.mContext, "USER_OLD", "");
        if (age1.equals(age)) {
            return;
        }
        SPUtils.put(BaseApp.mContext, "USER_OLD", age);
        BasicValueHelper.setValue();
        updateTodayCalories();
        UpdateDiaryEvent.post(3);
    }

    public static void updateWeight(String weight) {
        // Weight is "type|kg", e.g. "0|70.5". Saving runs on the io scheduler; recalculating and
        // the event follow on the main thread only after saving finishes.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                    String[] arr = weight.split("\\|");
                    int weightType = Integer.parseInt(arr[0]);
                    float weightKG = Float.parseFloat(arr[1]);
                    WeightHelper.save(weightType, weightKG);
                    // An exception from parsing or saving goes to onError instead, so onComplete
                    // never runs and neither the recalculation nor event 4 happens.
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        updateTodayCalories();
                        UpdateDiaryEvent.post(4);
                    }
                });
    }

    public static void updateLevel(int level) {
        int level1 = (int) SPUtils.get(BaseApp.mContext, "USER_LEVEL", 0);
        if (level1 == level) {
            return;
        }
        SPUtils.put(BaseApp.mContext, "USER_LEVEL", level);
        BasicValueHelper.setValue();
        updateTodayCalories();
        UpdateDiaryEvent.post(5);
    }

    /**
     * Recomputes today's targets only when today's record exists. It uses the weight for today and
     * the goal type stored in that record, not the weekly-goal preference, and it leaves
     * GoalHelper.ADDITIONAL unchanged.
     */
    public static void updateTodayCalories() {
        long today = DateUtil.getTodayDateLong();
        CalorieLite calorieLite = CalorieHelper.getDataByDate(today);
        if (calorieLite == null) {
            return;
        }

        //男性 (10W + 6.25H - 5A + 5)
        //女性 (10W + 6.25H - 5A - 161)
        int gender = (int) SPUtils.get(BaseApp.mContext, "USER_GENDER", 1);
        float weight = WeightHelper.getWeightKG(DateUtil.getTodayDateLong());
        int height = getHeightCM();
        int age = Integer.parseInt((String) SPUtils.get(BaseApp.mContext, "USER_OLD", ""));
        int level = (int) SPUtils.get(BaseApp.mContext, "USER_LEVEL", 0);
        L.d(TAG, "updateTodayCalories gender: " + gender + ", weight: " + weight + ", height: " + height + ", age: " + age + ", level: " + level);
        float BDT = 0;
        if (gender == 0) {
            BDT = 10 * weight + 6.25f * height - 5 * age + 5;
        } else {
            BDT = 10 * weight + 6.25f * height - 5 * age - 161;
        }

        float activityFactor = 0.2f;
        if (level == 0) {
            activityFactor = 0.2f;
        } else if (level == 1) {
            activityFactor = 0.375f;
        } else if (level == 2) {
            activityFactor = 0.55f;
        } else if (level == 3) {
            activityFactor = 0.725f;
        } else {
            activityFactor = 0.9f;
        }
        float totalCalorie = BDT + (BDT * activityFactor) + GoalHelper.getAdditional(calorieLite.mGoalType);

        if (gender == 0) {//男性：至少每日摄入热量1500kcal
            if (totalCalorie < 1500) {
                totalCalorie = 1500;
            }
        } else {//女性：至少每日摄入热量1200kcal
            if (totalCalorie < 1200) {
                totalCalorie = 1200;
            }
        }

        // nutrient targets also cover the calories burnt by steps and exercise
        float calorie = calorieLite.mStepsCalories + totalCalorie + calorieLite.mExerciseCalories;
        float car = GoalHelper.getRatioCar(calorieLite.mGoalType);
        float pro = GoalHelper.getRatioPro(calorieLite.mGoalType);
        float fat = GoalHelper.getRatioFat(calorieLite.mGoalType);
        float carPercent = car * calorie / 4;
        float proPercent = pro * calorie / 4;
        float fatPercent = calorie * fat / 9;
        int fibPercent = 0;
        if (gender == 0) {
            fibPercent = 38;
        } else {
            fibPercent = 25;
        }
        L.i(TAG, "updateTodayCalories total: " + totalCalorie + ", car: " + carPercent + ", pro: " + proPercent
                + ", fat: " + fatPercent + ", fib: " + fibPercent);
        updateTodayCalories(totalCalorie, carPercent, proPercent, fatPercent, fibPercent);
    }

    /**
     * The in-memory fields change only while today is viewed, so a past day that is being browsed
     * keeps its values; today's stored record is always updated.
     */
    public static void updateTodayCalories(float totalCalorie, float carbs, float protein, float fat, float fiber) {
        if (isToday()) {
            mTotalCalorie = totalCalorie;
            mCarbs = carbs;
            mProtein = protein;
            mFat = fat;
            mFiber = fiber;
        }
        CalorieHelper.updateNCalorie(DateUtil.getTodayDateLong(), totalCalorie, carbs, protein, fat, fiber);
    }

    /**
     * Recomputes a given day's record from the profile snapshot stored for that date, not from the
     * current preferences. It returns at once if either the record or the snapshot is missing, and
     * it never changes the in-memory fields.
     */
    public static void updateCaloriesByDate(long date) {
        CalorieLite calorieLite = CalorieHelper.getDataByDate(date);
        BasicValueLite limitValue = BasicValueHelper.getBasicValue(date);
        if (calorieLite == null || limitValue == null) {
            return;
        }
        //男性 (10W + 6.25H - 5A + 5)
        //女性 (10W + 6.25H - 5A - 161)
        int gender = limitValue.mGender;
        float weight = WeightHelper.getWeightKG(date);
        int height = limitValue.mHeight;
        int age = limitValue.mAge;
        int level = limitValue.mLevel;
        L.d(TAG, "calculateTotalCalorie gender: " + gender + ", weight: " + weight + ", height: " + height + ", age: " + age + ", level: " + level);
        // Each stage is truncated to int here. From 1648.75 kcal, BDT becomes 1648, and at level
        // 2, 1648 × 1.55 = 2554.4 becomes 2554.
        int BDT = 0;
        if (gender == 0) {
            BDT = (int) (10 * weight + 6.25f * height - 5 * age + 5);
        } else {
            BDT = (int) (10 * weight + 6.25f * height - 5 * age - 161);
        }

        // This variable holds the whole activity-adjusted total, BDT plus its activity share, not
        // the factor itself.
        int activityFactor = 0;
        if (level == 0) {
            activityFactor = (int) (BDT + (BDT * 0.2f));
        } else if (level == 1) {
            activityFactor = (int) (BDT + (BDT * 0.375f));
        } else if (level == 2) {
            activityFactor = (int) (BDT + (BDT * 0.55f));
        } else if (level == 3) {
            activityFactor = (int) (BDT + (BDT * 0.725f));
        } else {
            activityFactor = (int) (BDT + (BDT * 0.9f));
        }
        int totalCalorie = activityFactor + GoalHelper.getAdditional(calorieLite.mGoalType);
        if (gender == 0) {//男性：至少每日摄入热量1500kcal
            if (totalCalorie < 1500) {
                totalCalorie = 1500;
            }
        } else {//女性：至少每日摄入热量1200kcal
            if (totalCalorie < 1200) {
                totalCalorie = 1200;
            }
        }

        // nutrient targets also cover the calories burnt by steps and exercise
        float calorie = calorieLite.mStepsCalories + totalCalorie + calorieLite.mExerciseCalories;
        float car = GoalHelper.getRatioCar(calorieLite.mGoalType);
        float pro = GoalHelper.getRatioPro(calorieLite.mGoalType);
        float fat = GoalHelper.getRatioFat(calorieLite.mGoalType);
        // Grams are truncated too; for example, 2490 kcal × 0.5 / 4 = 311.25 is stored as 311.
        int carPercent = (int) (car * calorie / 4);
        int proPercent = (int) (pro * calorie / 4);
        int fatPercent = (int) (calorie * fat / 9);
        int fibPercent = 0;
        if (gender == 0) {
            fibPercent = 38;
        } else {
            fibPercent = 25;
        }
        CalorieHelper.updateNCalorie(date, totalCalorie, carPercent, proPercent, fatPercent, fibPercent);
    }

    /**
     * Compares against the current day on every call, so after midnight it returns false even
     * though mDate has not changed.
     */
    public static boolean isToday() {
        return mDate == DateUtil.getTodayDateLong();
    }

}
