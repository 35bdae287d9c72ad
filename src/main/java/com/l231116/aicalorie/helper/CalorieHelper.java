package com.l231116.aicalorie.helper;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.BasicValueLite;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.event.UpdateDashboardEvent;
import com.l231116.aicalorie.event.UpdateNutrientEvent;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class CalorieHelper {
    private static final String TAG = "CalorieHelper";
    /**
     * At most one row per date when rows are written through these methods. It is null before init
     * and after recycle.
     */
    private static List<CalorieLite> mCalories;

    private CalorieHelper() {

    }

    public static void init() {
        if (mCalories == null) {
            mCalories = new ArrayList<>();
        }
        List<CalorieLite> liteList = LitePal.findAll(CalorieLite.class);
        if (liteList != null && liteList.size() > 0) {
            mCalories.addAll(liteList);
        }
        L.d(TAG, "init mCalories size: " + mCalories.size());
    }

    /**
     * Returns the live cached list itself, so callers see later changes, and any change they make
     * alters the cache.
     */
    public static List<CalorieLite> getAllCalorie() {
        return mCalories;
    }

    public static CalorieLite getDataByDate(long date) {
        if (mCalories != null && mCalories.size() > 0) {
            // Searches newest-first and returns null when no row has this exact date.
            for (int i = mCalories.size() - 1; i >= 0; i--) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Uses the class lock shared with updateSteps and with the backfill block in initBefore89Day,
     * so those cannot interleave edits to the list.
     */
    public static synchronized void saveCalorie(long date) {
        CalorieLite newLite = null;
        int index = -1;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    index = i;
                    break;
                }
            }
        }

        if (newLite == null) {
            newLite = new CalorieLite();
            // Only a new row dated today or later gets a goal type from preferences. USER_GOAL 2
            // maps to goal type 0, and any other goal copies PER_WEEKLY_GOAL. Older new rows keep
            // the default, and an existing row keeps its goal type.
            if (date >= DateUtil.getTodayDateLong()) {
                int type = (int) SPUtils.get(BaseApp.mContext, "USER_GOAL", 2);
                if (type == 2) {
                    newLite.mGoalType = 0;
                } else {
                    newLite.mGoalType = (int) SPUtils.get(BaseApp.mContext, "PER_WEEKLY_GOAL", 0);
                }
            }
        }

        L.d("XXX", "saveCalorie date: " + date + ", index: " + index + ", mGoalType: " + newLite.mGoalType);

        newLite.mDate = date;
        // Copies whatever totals DiaryHelper currently holds, whatever the date argument.
        newLite.mNCalorie = DiaryHelper.getTotalCalorie();
        newLite.mNCarbs = DiaryHelper.getCarbs();
        newLite.mNProtein = DiaryHelper.getProtein();
        newLite.mNFat = DiaryHelper.getFat();
        newLite.mNFiber = DiaryHelper.getFiber();
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        // Appends when no row matched, which needs init to have created the list.
        if (index == -1) {
            mCalories.add(newLite);
        } else {
            mCalories.set(index, newLite);
        }
    }

    /**
     * Overwrites the targets of an existing row with the given values and does nothing when no row
     * has this date. Events are posted only when DiaryHelper shows that same date.
     */
    public static void updateNCalorie(long date, float nCalorie, float nCar, float nPro, float nFat, float nFib) {
        CalorieLite newLite = null;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    break;
                }
            }
        }
        if (newLite == null) {
            return;
        }
        L.i(TAG, "iCalorie: " + nCalorie + ", " + nCar + ", " + nPro + ", " + nFat + ", " + nFib);
        newLite.mNCalorie = nCalorie;
        newLite.mNCarbs = nCar;
        newLite.mNProtein = nPro;
        newLite.mNFat = nFat;
        newLite.mNFiber = nFib;
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        if (DiaryHelper.getDate() == date) {
            UpdateNutrientEvent.post();
            UpdateDashboardEvent.post();
        }
    }

    public static void updateICalorie(long date, float iCalorie, float iCar, float iPro, float iFat, float iFib) {
        CalorieLite newLite = null;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    break;
                }
            }
        }
        if (newLite == null) {
            return;
        }
        L.i(TAG, "iCalorie: " + iCalorie + ", " + iCar + ", " + iPro + ", " + iFat + ", " + iFib);
        // Intake accumulates: logging 300 and then 200 kcal leaves 500. deleteCalorie undoes these
        // additions.
        newLite.mICalorie += iCalorie;
        newLite.mICarbs += iCar;
        newLite.mIProtein += iPro;
        newLite.mIFat += iFat;
        newLite.mIFiber += iFib;
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        UpdateNutrientEvent.post();
        UpdateDashboardEvent.post();
    }

    public static void updateECalorie(long date, float eCalorie) {
        CalorieLite newLite = null;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    break;
                }
            }
        }
        if (newLite == null) {
            return;
        }
        L.i(TAG, "eCalorie: " + eCalorie);
        // The profile comes from the snapshot in force on that date, and weight is looked up for
        // the same date from WeightHelper.
        BasicValueLite basic = BasicValueHelper.getBasicValue(newLite.mDate);
        if (basic == null) {
            return;
        }
        int gender = basic.mGender;
        float weight = WeightHelper.getWeightKG(date);
        int height = basic.mHeight;
        int age = basic.mAge;
        int act = basic.mLevel;

        L.d(TAG, "updateTodayCalories gender: " + gender + ", weight: " + weight +
                ", height: " + height + ", age: " + age + ", level: " + act);

        // basal metabolic rate, gender 0 uses the male formula
        float total = 0;
        if (gender == 0) {
            total = 10 * weight + 6.25f * height - 5 * age + 5;
        } else {
            total = 10 * weight + 6.25f * height - 5 * age - 161;
        }

        float act_per = 0;
        if (act == 0) {
            act_per = 0.2f;
        } else if (act == 1) {
            act_per = 0.375f;
        } else if (act == 2) {
            act_per = 0.55f;
        } else if (act == 3) {
            act_per = 0.725f;
        } else {
            act_per = 0.9f;
        }

        // The activity factor adds a fraction of the basal rate, so level 1 multiplies it by
        // 1.375, and levels outside 0–3 use 0.9. Example: gender 0, 70 kg, 175 cm, age 30 gives
        // 700 + 1093.75 - 150 + 5 = 1648.75, and 1648.75 × 1.375 ≈ 2267.0 before the goal
        // adjustment.
        total += act_per * total;
        total += GoalHelper.getAdditional(newLite.mGoalType);
        // Burned calories raise the allowance: stored step calories, previously logged exercise,
        // plus this new entry.
        total = total + newLite.mStepsCalories + newLite.mExerciseCalories + eCalorie;

        // Floors the daily total at 1500 for gender 0 and 1200 otherwise, so a large deficit goal
        // cannot push targets below those values.
        if (gender == 0) {
            if (total < 1500) {
                total = 1500;
            }
        } else {
            if (total < 1200) {
                total = 1200;
            }
        }

        // Converts each macro's share of energy to grams at 4 kcal per gram for carbohydrate and
        // protein and 9 for fat. A 0.5 ratio of 2000 kcal gives 250 g of carbs. Fiber is a fixed
        // 38 g or 25 g by gender, and mNCalorie is not rewritten here.
        float car = GoalHelper.getRatioCar(newLite.mGoalType) * total / 4;
        float pro = GoalHelper.getRatioPro(newLite.mGoalType) * total / 4;
        float fat = GoalHelper.getRatioFat(newLite.mGoalType) * total / 9;
        int fiber = 25;
        if (gender == 0) {
            fiber = 38;
        }

        L.i(TAG, "updateTodayCalories total: " + total + ", car: " + car +
                ", pro: " + pro + ", fat: " + fat + ", fib: " + fiber);

        // The stored exercise total is raised only after the computation above, where the new
        // entry was counted once through eCalorie.
        newLite.mExerciseCalories += eCalorie;
        newLite.mNCarbs = car;
        newLite.mNProtein = pro;
        newLite.mNFat = fat;
        newLite.mNFiber = fiber;
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        UpdateNutrientEvent.post();
        UpdateDashboardEvent.post();
    }

    public static void deleteCalorie(long date, float iCalorie, float iCar, float iPro, float iFat, float iFib) {
        CalorieLite newLite = null;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    break;
                }
            }
        }
        if (newLite == null) {
            return;
        }
        L.i(TAG, "iCalorie: " + iCalorie + ", " + iCar + ", " + iPro + ", " + iFat + ", " + iFib);
        // Each intake value is reduced and clamped at zero, so removing more than was logged
        // leaves 0 rather than a negative total.
        newLite.mICalorie -= iCalorie;
        if (newLite.mICalorie <= 0.0f) {
            newLite.mICalorie = 0.0f;
        }
        newLite.mICarbs -= iCar;
        if (newLite.mICarbs <= 0.0f) {
            newLite.mICarbs = 0.0f;
        }
        newLite.mIProtein -= iPro;
        if (newLite.mIProtein <= 0.0f) {
            newLite.mIProtein = 0.0f;
        }
        newLite.mIFat -= iFat;
        if (newLite.mIFat <= 0.0f) {
            newLite.mIFat = 0.0f;
        }
        newLite.mIFiber -= iFib;
        if (newLite.mIFiber <= 0.0f) {
            newLite.mIFiber = 0.0f;
        }
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        UpdateNutrientEvent.post();
        UpdateDashboardEvent.post();
    }

    public static void deleteExercise(long date, float eCalorie) {
        CalorieLite newLite = null;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    break;
                }
            }
        }
        if (newLite == null) {
            return;
        }
        L.i(TAG, "date: " + date + ", eCalorie: " + eCalorie);
        // Follows the same steps as updateECalorie but subtracts eCalorie, both in the computed
        // total and in the stored mExerciseCalories.
        BasicValueLite basic = BasicValueHelper.getBasicValue(newLite.mDate);
        if (basic == null) {
            return;
        }
        int gender = basic.mGender;
        float weight = WeightHelper.getWeightKG(date);
        int height = basic.mHeight;
        int age = basic.mAge;
        int act = basic.mLevel;

        L.d(TAG, "updateTodayCalories gender: " + gender + ", weight: " + weight +
                ", height: " + height + ", age: " + age + ", level: " + act);

        float total = 0;
        if (gender == 0) {
            total = 10 * weight + 6.25f * height - 5 * age + 5;
        } else {
            total = 10 * weight + 6.25f * height - 5 * age - 161;
        }

        float act_per = 0;
        if (act == 0) {
            act_per = 0.2f;
        } else if (act == 1) {
            act_per = 0.375f;
        } else if (act == 2) {
            act_per = 0.55f;
        } else if (act == 3) {
            act_per = 0.725f;
        } else {
            act_per = 0.9f;
        }

        total += act_per * total;
        total += GoalHelper.getAdditional(newLite.mGoalType);
        total = total + newLite.mStepsCalories + newLite.mExerciseCalories - eCalorie;

        if (gender == 0) {
            if (total < 1500) {
                total = 1500;
            }
        } else {
            if (total < 1200) {
                total = 1200;
            }
        }

        float car = GoalHelper.getRatioCar(newLite.mGoalType) * total / 4;
        float pro = GoalHelper.getRatioPro(newLite.mGoalType) * total / 4;
        float fat = GoalHelper.getRatioFat(newLite.mGoalType) * total / 9;
        int fiber = 25;
        if (gender == 0) {
            fiber = 38;
        }

        L.i(TAG, "updateTodayCalories total: " + total + ", car: " + car +
                ", pro: " + pro + ", fat: " + fat + ", fib: " + fiber);

        newLite.mExerciseCalories -= eCalorie;
        newLite.mNCarbs = car;
        newLite.mNProtein = pro;
        newLite.mNFat = fat;
        newLite.mNFiber = fiber;
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        UpdateNutrientEvent.post();
        UpdateDashboardEvent.post();
    }

    public static synchronized void updateSteps(long date, int steps) {
        CalorieLite newLite = null;
        int index = -1;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite temp = mCalories.get(i);
                if (temp.mDate == date) {
                    newLite = temp;
                    index = i;
                    break;
                }
            }
        }

        // A missing row is created for this date. An existing row whose step count is unchanged
        // returns early, skipping the recomputation, the save and the events.
        if (newLite == null) {
            newLite = new CalorieLite();
            newLite.mDate = date;
        } else {
            if (newLite.mSteps == steps) {
                return;
            }
        }

        BasicValueLite basic = BasicValueHelper.getBasicValue(newLite.mDate);
        // Returning here leaves a newly created row unsaved and out of the cache.
        if (basic == null) {
            return;
        }
        int gender = basic.mGender;
        float weight = WeightHelper.getWeightKG(date);
        int height = basic.mHeight;
        int age = basic.mAge;
        int act = basic.mLevel;

        L.d(TAG, "updateTodayCalories gender: " + gender + ", weight: " + weight +
                ", height: " + height + ", age: " + age + ", level: " + act);

        float total = 0;
        if (gender == 0) {
            total = 10 * weight + 6.25f * height - 5 * age + 5;
        } else {
            total = 10 * weight + 6.25f * height - 5 * age - 161;
        }

        float act_per = 0;
        if (act == 0) {
            act_per = 0.2f;
        } else if (act == 1) {
            act_per = 0.375f;
        } else if (act == 2) {
            act_per = 0.55f;
        } else if (act == 3) {
            act_per = 0.725f;
        } else {
            act_per = 0.9f;
        }

        total += act_per * total;
        total += GoalHelper.getAdditional(newLite.mGoalType);
        // Step calories come from DiaryHelper's current value rather than the stored
        // mStepsCalories, and that same value is stored below.
        total = total + newLite.mExerciseCalories + DiaryHelper.getStepsCalorie();

        if (gender == 0) {
            if (total < 1500) {
                total = 1500;
            }
        } else {
            if (total < 1200) {
                total = 1200;
            }
        }

        float car = GoalHelper.getRatioCar(newLite.mGoalType) * total / 4;
        float pro = GoalHelper.getRatioPro(newLite.mGoalType) * total / 4;
        float fat = GoalHelper.getRatioFat(newLite.mGoalType) * total / 9;
        int fiber = 25;
        if (gender == 0) {
            fiber = 38;
        }

        L.i(TAG, "updateTodayCalories total: " + total + ", car: " + car +
                ", pro: " + pro + ", fat: " + fat + ", fib: " + fiber);

        newLite.mSteps = steps;
        newLite.mStepsCalories = DiaryHelper.getStepsCalorie();
        newLite.mNCarbs = car;
        newLite.mNProtein = pro;
        newLite.mNFat = fat;
        newLite.mNFiber = fiber;
        newLite.mTimeStamp = System.currentTimeMillis();
        newLite.save();

        // Appends a newly created row, or replaces the cached slot of the matched one.
        if (index == -1) {
            mCalories.add(newLite);
        } else {
            mCalories.set(index, newLite);
        }

        UpdateNutrientEvent.post();
        UpdateDashboardEvent.post();
    }

    // fills in missing records for the 89 days before today, based on today's record
    public static void initBefore89Day() {
        // Runs on an io thread, and completion is only logged on the main thread. Nothing is
        // written unless today's row already exists.
        Observable.create(emitter -> {
            CalorieLite lite = getDataByDate(DateUtil.getTodayDateLong());
            if (lite != null) {
                Calendar tempC = Calendar.getInstance();
                int year = tempC.get(Calendar.YEAR);
                int month = tempC.get(Calendar.MONTH);
                int day = tempC.get(Calendar.DAY_OF_MONTH);
                // Days before GOAL_DATE, which defaults to today, get goal type 0 and today's
                // calorie target minus today's goal adjustment. Days from GOAL_DATE on copy
                // today's goal type and target.
                long mGoalDate = (long) SPUtils.get(BaseApp.mContext, "GOAL_DATE", DateUtil.getTodayDateLong());
                for (int i = 1; i < 90; i++) {
                    // Calendar normalizes day - i, so stepping back past the 1st rolls into the
                    // previous month or year. March 3 with i = 5 gives February 26, or 27 in a
                    // leap year. MONTH is zero-based, hence the +1 below.
                    tempC.set(year, month, day - i);
                    int nYear = tempC.get(Calendar.YEAR);
                    int nMonth = tempC.get(Calendar.MONTH) + 1;
                    int nDay = tempC.get(Calendar.DAY_OF_MONTH);
                    long temp = DateUtil.formatYMD2ymd(nYear, nMonth, nDay);
                    // Takes the lock for each day, so a row that saveCalorie or updateSteps adds
                    // meanwhile is seen here and not duplicated.
                    synchronized (CalorieHelper.class) {
                    if (mCalories != null) {
                        boolean have = false;
                        for (int j = 0; j < mCalories.size(); j++) {
                            CalorieLite t = mCalories.get(j);
                            if (t.mDate == temp) {
                                have = true;
                                break;
                            }
                        }
                        if (!have) {
                            CalorieLite newLite = new CalorieLite();
                            newLite.mDate = temp;
                            newLite.mNCalorie = lite.mNCalorie;
                            if (temp < mGoalDate) {
                                newLite.mGoalType = 0;
                                newLite.mNCalorie -= GoalHelper.getAdditional(lite.mGoalType);
                            } else {
                                newLite.mGoalType = lite.mGoalType;
                            }
                            newLite.mNCarbs = lite.mNCarbs;
                            newLite.mNProtein = lite.mNProtein;
                            newLite.mNFat = lite.mNFat;
                            newLite.mNFiber = lite.mNFiber;
                            newLite.mTimeStamp = System.currentTimeMillis();
                            newLite.save();
                            mCalories.add(newLite);
                        }
                    }
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        L.i(TAG, "--------------- initBefore89Day onComplete ---------------");
                    }
                });
    }

    /**
     * After this, init must run again before saveCalorie or updateSteps can append to the list.
     */
    public static void recycle() {
        if (mCalories != null) {
            mCalories.clear();
            mCalories = null;
        }
    }
}
