/*
 * Keeps the dashboard's selected day and the Monday-to-Sunday week around it as yyyyMMdd longs,
 * loads that week's CalorieLite rows from LitePal in the background, and derives chart and summary
 * values from them. setSelectDate builds the week and calls initCaloriesData, which swaps the rows
 * in on the main thread and posts DashboardShowEvent(true). pre and next move the selection inside
 * the week with DashboardShowEvent(false), or rebuild the week when they step past its edge. Those
 * cross-week steps are allowed only inside the 90-day window built by getWeightEntriesV2, so that
 * method must run before pre, next or getDisplayDate. All state is static and shared, and recycle
 * clears the calorie list, the week and the selected day.
 */
package com.l231116.aicalorie.helper;

import com.github.mikephil.charting.data.Entry;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.event.DashboardShowEvent;
import com.l231116.aicalorie.model.DPCaloriesModel;
import com.l231116.aicalorie.model.DPNutrientsModel;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

public class DashboardHelper {

    private static final String TAG = "DashboardHelper";

    private DashboardHelper() {

    }

    /**
     * Dates of the displayed week, Monday at index 0 through Sunday at index 6, as yyyyMMdd longs;
     * null until the first setSelectDate and again after recycle.
     */
    private static long[] mSelectDates;

    /**
     * Selected day as a yyyyMMdd long; 0 after recycle.
     */
    private static long mSelectDate;

    public static void setSelectDate(long selectDate) {
        try {
            // While the new array is still all zeros the range test below fails for any yyyyMMdd
            // date, so the first call always builds a week.
            if (mSelectDates == null) {
                mSelectDates = new long[7];
            }
            mSelectDate = selectDate;
            // A date inside the current week only updates mSelectDate and returns, without
            // reloading rows or posting an event.
            if (mSelectDate >= mSelectDates[0] && mSelectDate <= mSelectDates[6]) {
                return;
            }
            // Requires an eight-digit yyyyMMdd value; a shorter one throws in substring, the catch
            // below prints it, and mSelectDates keep their previous dates.
            String dateStr = String.valueOf(selectDate);
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(4, 6));
            int day = Integer.parseInt(dateStr.substring(6, 8));
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, day);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday and Sunday get their own
            // branches to land at index 0 and 6.
            int week = c.get(Calendar.DAY_OF_WEEK);
            L.i(TAG, "setSelectDate week: " + week);
            if (week == Calendar.MONDAY) {
                mSelectDates[0] = mSelectDate;
                for (int i = 1; i < mSelectDates.length; i++) {
                    // Calendar is lenient, so a day past the month's end rolls into the next
                    // month, e.g. January 31 + 1 reads back as February 1.
                    c.set(year, month - 1, day + i);
                    int y = c.get(Calendar.YEAR);
                    int m = c.get(Calendar.MONTH) + 1;
                    int d = c.get(Calendar.DAY_OF_MONTH);
                    mSelectDates[i] = DateUtil.formatYMD2ymd(y, m, d);
                }
            } else if (week == Calendar.SUNDAY) {
                mSelectDates[6] = mSelectDate;
                for (int i = 0; i < mSelectDates.length - 1; i++) {
                    c.set(year, month - 1, day - (mSelectDates.length - 1 - i));
                    int y = c.get(Calendar.YEAR);
                    int m = c.get(Calendar.MONTH) + 1;
                    int d = c.get(Calendar.DAY_OF_MONTH);
                    mSelectDates[i] = DateUtil.formatYMD2ymd(y, m, d);
                }
            } else {
                // Tuesday (3) to Saturday (7) map to index 1..5. Example: 20240103 is a Wednesday,
                // so index 2; the loops fill 20240101 and 20240102 before it and
                // 20240104..20240107 after it.
                int index = week - Calendar.MONDAY;
                mSelectDates[index] = mSelectDate;
                for (int i = 0; i < index; i++) {
                    c.set(year, month - 1, day - (index - i));
                    int y = c.get(Calendar.YEAR);
                    int m = c.get(Calendar.MONTH) + 1;
                    int d = c.get(Calendar.DAY_OF_MONTH);
                    mSelectDates[i] = DateUtil.formatYMD2ymd(y, m, d);
                }
                for (int i = week - Calendar.MONDAY + 1; i < 7; i++) {
                    c.set(year, month - 1, day + i - index);
                    int y = c.get(Calendar.YEAR);
                    int m = c.get(Calendar.MONTH) + 1;
                    int d = c.get(Calendar.DAY_OF_MONTH);
                    mSelectDates[i] = DateUtil.formatYMD2ymd(y, m, d);
                }
            }
            L.v(TAG, "mSelectDates: " + Arrays.toString(mSelectDates));
            // Rows are reloaded only when the week actually changed.
            initCaloriesData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of the displayed week in query order, replaced as a whole when a load completes; null
     * before the first load and after recycle.
     */
    private static List<CalorieLite> mCalories;

    /**
     * Incremented by each load so a finishing load can tell whether a newer one started after it.
     */
    private static int mLoadVersion;

    /**
     * The list is cleared at once, the week's rows are read on the IO thread and put in place on
     * the main thread, where DashboardShowEvent(true) is then posted to signal that the week's
     * rows are loaded. Only the latest load is kept. Requires mSelectDates to be built.
     */
    public static void initCaloriesData() {
        if (mCalories == null) {
            mCalories = new ArrayList<>();
        } else {
            mCalories.clear();
        }
        // Capturing the version and the week bounds here means a later setSelectDate cannot change
        // what this load queries, and cannot be overwritten by it.
        final int version = ++mLoadVersion;
        final String start = String.valueOf(mSelectDates[0]);
        final String end = String.valueOf(mSelectDates[6]);
        // Rows are collected into a private list so the IO thread never touches the shared
        // mCalories.
        final List<CalorieLite> loaded = new ArrayList<>();
        Observable.create(emitter -> {
            List<CalorieLite> dbs = LitePal.where("mDate >= ? and mDate <= ?", start,
                    end).find(CalorieLite.class);
            if (dbs != null) {
                loaded.addAll(dbs);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Object>() {
            @Override
            public void onComplete() {
                // A stale load, or one finishing after recycle set the list to null, is dropped
                // without posting.
                if (version != mLoadVersion || mCalories == null) {
                    return;
                }
                mCalories = loaded;
                DashboardShowEvent.post(true);
            }
        });
    }

    /**
     * Same as initCaloriesData: reloads the current week from the database.
     */
    public static void updateCaloriesData() {
        initCaloriesData();
    }

    /**
     * Returns the loaded row for the selected day, or null when the week is not loaded yet or has
     * no row for that day.
     */
    public static CalorieLite getCalorie() {
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite calorie = mCalories.get(i);
                if (calorie.mDate == mSelectDate) {
                    return calorie;
                }
            }
        }
        return null;
    }

    /**
     * One model per day: mValue is intake over that row's target, times 100, cast to int, e.g.
     * 1500 of 2000 gives 75. Days without a row get a model with only mDate set, and the result is
     * sorted by date.
     */
    public static List<DPCaloriesModel> getDPCalories() {
        List<DPCaloriesModel> dpCaloriesModels = new ArrayList<>();
        if (mCalories != null && mCalories.size() > 0) {
            List<Long> contain = new ArrayList<>();
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite calorie = mCalories.get(i);
                DPCaloriesModel model = new DPCaloriesModel();
                model.mValue = (int) (calorie.mICalorie / calorie.getTotalCalories() * 100);
                model.mDate = calorie.mDate;
                contain.add(calorie.mDate);
                dpCaloriesModels.add(model);
            }
            // contain.contains compares boxed Longs with equals, so days are matched by value.
            if (contain.size() < mSelectDates.length) {
                for (int i = 0; i < mSelectDates.length; i++) {
                    long d = mSelectDates[i];
                    if (!contain.contains(d)) {
                        DPCaloriesModel model = new DPCaloriesModel();
                        model.mDate = d;
                        dpCaloriesModels.add(model);
                    }
                }
            }
            // Subtracting dates and casting to int is enough because yyyyMMdd values within one
            // week differ by far less than the int range.
            dpCaloriesModels.sort((Comparator<DPCaloriesModel>) (o1, o2) -> (int) (o1.mDate - o2.mDate));
            return dpCaloriesModels;
        }
        // No rows: seven models carrying only the week's dates.
        for (int i = 0; i < 7; i++) {
            DPCaloriesModel model = new DPCaloriesModel();
            model.mDate = mSelectDates[i];
            dpCaloriesModels.add(model);
        }
        return dpCaloriesModels;
    }

    public static List<DPNutrientsModel> getNutrients() {
        List<DPNutrientsModel> models = new ArrayList<>();
        if (mCalories != null && mCalories.size() > 0) {
            List<Long> contain = new ArrayList<>();
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite calorie = mCalories.get(i);
                // Shares are of the combined carbs, fat and protein amounts, not of their
                // calories; a day whose three amounts sum to 0 keeps 0, 0, 0.
                float total = calorie.mICarbs + calorie.mIFat + calorie.mIProtein;
                float carbs = 0;
                float fat = 0;
                float protein = 0;
                if (total > 0) {
                    carbs = calorie.mICarbs * 100 / total;
                    fat = calorie.mIFat * 100 / total;
                    protein = calorie.mIProtein * 100 / total;
                    // A shortfall below 100 left by float division is added to the first non-zero
                    // share, in carbs, fat, protein order.
                    float v = 100 - carbs - fat - protein;
                    if (v > 0) {
                        if (carbs > 0) {
                            carbs += v;
                        } else if (fat > 0) {
                            fat += v;
                        } else if (protein > 0) {
                            protein += v;
                        }
                    }
                }
                DPNutrientsModel model = new DPNutrientsModel(carbs, fat, protein);
                model.mDate = calorie.mDate;
                contain.add(calorie.mDate);
                models.add(model);
            }
            if (contain.size() < mSelectDates.length) {
                for (int i = 0; i < mSelectDates.length; i++) {
                    long d = mSelectDates[i];
                    if (!contain.contains(d)) {
                        DPNutrientsModel model = new DPNutrientsModel(0, 0, 0);
                        model.mDate = d;
                        models.add(model);
                    }
                }
            }
            models.sort((Comparator<DPNutrientsModel>) (o1, o2) -> (int) (o1.mDate - o2.mDate));
            return models;
        }
        for (int i = 0; i < 7; i++) {
            DPNutrientsModel model = new DPNutrientsModel(0, 0, 0);
            model.mDate = mSelectDates[i];
            models.add(model);
        }
        return models;
    }

    public static long getSelectDate() {
        return mSelectDate;
    }

    /**
     * Returns the selected date's position in the week, or 0 when it is not in the array, which
     * pre handles the same way as Monday.
     */
    public static int getSelectIndex() {
        int index = 0;
        for (int i = 0; i < mSelectDates.length; i++) {
            if (mSelectDates[i] == mSelectDate) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Ninety consecutive days ending today, oldest at index 0, used as the weight chart's x axis
     * and as the bounds for week-crossing steps in pre and next.
     */
    private static long[] mChatDates;

    /**
     * Rebuilds the window on every call, reads WeightLite rows inside it and returns one Entry per
     * row, with x = window index + 1 (1..90) and y converted to the unit of the newest row.
     * Returns null when the window has no rows, leaving mValueType as it was.
     */
    public static List<Entry> getWeightEntriesV2() {
        if (mChatDates == null) {
            mChatDates = new long[90];
        }
        // 设置最后一个日期为今天
        long today = DateUtil.getTodayDateLong();
        mChatDates[mChatDates.length - 1] = today;

        String dateStr = String.valueOf(today);
        int year = Integer.parseInt(dateStr.substring(0, 4));
        int month = Integer.parseInt(dateStr.substring(4, 6));
        int day = Integer.parseInt(dateStr.substring(6, 8));
        Calendar c = Calendar.getInstance();

        for (int i = mChatDates.length - 2; i >= 0; i--) {
            // For i = 88 this is yesterday, and for i = 0 it is 89 days back.
            c.set(year, month - 1, day - (mChatDates.length - i - 1));
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            mChatDates[i] = DateUtil.formatYMD2ymd(y, m, d);
        }
        L.v(TAG, "dates: " + Arrays.toString(mChatDates));

        List<WeightLite> weights = LitePal.where("mDate >= ? and mDate <= ?", String.valueOf(mChatDates[0]),
                String.valueOf(mChatDates[mChatDates.length - 1])).find(WeightLite.class);
        if (weights != null && weights.size() > 0) {
            // Sorting first makes the last element the newest row, whose unit becomes the display
            // unit stored in mValueType.
            weights.sort((Comparator<WeightLite>) (o1, o2) -> (int) (o1.mDate - o2.mDate));
            mValueType = weights.get(weights.size() - 1).mType;
            List<Entry> entries = new ArrayList<>();
            if (weights.size() > 0) {
                for (int i = 0; i < weights.size(); i++) {
                    WeightLite w = weights.get(i);
                    float value = WeightHelper.formatValue(w.mType, mValueType, w.mValue);
                    long wd = w.mDate;
                    // A date not found in the window leaves index 0, giving x = 1.
                    int index = 0;
                    for (int j = 0; j < mChatDates.length; j++) {
                        if (wd == mChatDates[j]) {
                            index = j;
                            break;
                        }
                    }
                    Entry entry = new Entry(index + 1, value);
                    entries.add(entry);
                }
            }
            return entries;
        }
        return null;
    }

    /**
     * Returns the window's first, 30th, 60th and 90th days as axis labels; mChatDates must already
     * have been filled by getWeightEntriesV2.
     */
    public static long[] getDisplayDate() {
        long[] dates = new long[4];
        dates[0] = mChatDates[0];
        dates[1] = mChatDates[29];
        dates[2] = mChatDates[59];
        dates[3] = mChatDates[89];
        return dates;
    }

    public static void pre() {
        if (mSelectDates == null || mSelectDates.length <= 0) {
            return;
        }
        int index = getSelectIndex();
        L.i(TAG, "pre index: " + index);
        // At Monday, or when the selection is not in the week, the step goes back one calendar day
        // and is allowed only if that day lies in the chart window; it then rebuilds and reloads
        // the previous week. A null mChatDates throws inside the try, so nothing changes.
        if (index <= 0) {
            try {
                String dateStr = String.valueOf(mSelectDate);
                int year = Integer.parseInt(dateStr.substring(0, 4));
                int month = Integer.parseInt(dateStr.substring(4, 6));
                int day = Integer.parseInt(dateStr.substring(6, 8));
                Calendar c = Calendar.getInstance();
                c.set(year, month - 1, day - 1);
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH) + 1;
                int d = c.get(Calendar.DAY_OF_MONTH);
                long pre = DateUtil.formatYMD2ymd(y, m, d);
                int pos = -1;
                for (int i = 0; i < mChatDates.length; i++) {
                    if (pre == mChatDates[i]) {
                        pos = i;
                        break;
                    }
                }
                L.i(TAG, "pre pos: " + pos);
                if (pos == -1) {
                    return;
                }
                // setSelectDate assigns mSelectDate again before it checks whether the week
                // changed.
                mSelectDate = pre;
                setSelectDate(pre);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Inside the week the rows are already loaded, so only the selection moves and
            // DashboardShowEvent(false) is posted instead of a reload.
            long pre = mSelectDates[index - 1];
            mSelectDate = pre;
            DashboardShowEvent.post(false);
        }
    }

    public static void next() {
        if (mSelectDates == null || mSelectDates.length <= 0) {
            return;
        }
        // Stops at today: isToday is true for today and for any later date.
        if (isToday()) {
            return;
        }
        int index = getSelectIndex();
        // At Sunday the step goes to the next calendar day, allowed only inside the chart window;
        // this branch has no try block, so a parse error or a null mChatDates reaches the caller.
        if (index >= mSelectDates.length - 1) {
            String dateStr = String.valueOf(mSelectDate);
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(4, 6));
            int day = Integer.parseInt(dateStr.substring(6, 8));
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, day + 1);
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            long next = DateUtil.formatYMD2ymd(y, m, d);
            int pos = -1;
            for (int i = 0; i < mChatDates.length; i++) {
                if (next == mChatDates[i]) {
                    pos = i;
                    break;
                }
            }
            if (pos == -1) {
                return;
            }
            mSelectDate = next;
            setSelectDate(next);
        } else {
            long next = mSelectDates[index + 1];
            mSelectDate = next;
            DashboardShowEvent.post(false);
        }
    }

    /**
     * Returns the localized Today string when today is selected, otherwise DateUtil's formatting
     * of the selected date.
     */
    public static String getDateStr() {
        long today = DateUtil.getTodayDateLong();
        if (mSelectDate == today) {
            return BaseApp.mContext.getString(R.string.Today);
        }
        return DateUtil.formatDate(mSelectDate);
    }

    /**
     * Unit of the weight chart values: 1 shows lbs and any other value kg, as
     * getWeightValueTypeStr reads it; written only by getWeightEntriesV2.
     */
    private static int mValueType;

    public static String getWeightValueTypeStr() {
        if (mValueType == 1) {
            return BaseApp.mContext.getString(R.string.lbs);
        }
        return BaseApp.mContext.getString(R.string.kg);
    }

    public static int getWeightValueType() {
        return mValueType;
    }

    /**
     * Daily calorie target from the stored gender, activity level and age, the weight for the
     * selected day and the stored height. Requires USER_OLD to hold a numeric string.
     */
    public static int getTotalCalories() {
        int sex = (int) SPUtils.get(BaseApp.mContext, "USER_GENDER", 1);
        float weight = WeightHelper.getWeightKG(mSelectDate);
        int height = DiaryHelper.getHeightCM();
        int age = Integer.parseInt((String) SPUtils.get(BaseApp.mContext, "USER_OLD", ""));
        int level = (int) SPUtils.get(BaseApp.mContext, "USER_LEVEL", 0);
        // Gender 0 uses the +5 constant, any other value -161. Example: gender 0, 70 kg, 175 cm,
        // 30 years gives 700 + 1093.75 - 150 + 5 = 1648.75, truncated to 1648.
        int bmr = (int) (sex == 0 ? weight * 10 + height * 6.25f - age * 5 + 5 : weight * 10 + height * 6.25f - age * 5 - 161);
        float total;
        // Levels 0 to 3 multiply by 1.2, 1.375, 1.55 and 1.725, and any other level by 1.9; in the
        // example above, level 1 gives 1648 + 618 = 2266.
        if (level == 0) {
            total = bmr + bmr * 0.2f;
        } else if (level == 1) {
            total = bmr + bmr * 0.375f;
        } else if (level == 2) {
            total = bmr + bmr * 0.55f;
        } else if (level == 3) {
            total = bmr + bmr * 0.725f;
        } else {
            total = bmr + bmr * 0.9f;
        }
        int t = (int) total;
        // The result is raised to at least 1500 for gender 0 and at least 1200 otherwise.
        if (sex == 0) {
            if (t < 1500) {
                t = 1500;
            }
        } else {
            if (t < 1200) {
                t = 1200;
            }
        }
        L.i("XXX", "Calorie total: " + t);
        return t;
    }

    /**
     * Returns the week's excess calories as text in [0] and the label to show with it in [1].
     */
    public static String[] getOverCopyWriting() {
        String[] texts = new String[2];
        if (mSelectDates != null) {
            long today = DateUtil.getTodayDateLong();
            // When the week's Sunday is today or later, the week is still running and the label
            // for days before today is used.
            if (mSelectDates[mSelectDates.length - 1] >= today) {
                texts[1] = BaseApp.mContext.getString(R.string.OverPriorToToday);
            } else {
                texts[1] = BaseApp.mContext.getString(R.string.OverBudgetForWeek);
            }
            float overCal = 0;
            // 总摄入大于目标的摄入的情况，第一步就是看哪天超标(今天不算)
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite calorie = mCalories.get(i);
                if (calorie.mDate == today) {
                    continue;
                }
                // The target is truncated to int before comparing; e.g. target 2000 and intake
                // 2300 add 300 to the total.
                int target = (int) calorie.getTotalCalories();
                if (calorie.mICalorie > target) {
                    float dv = calorie.mICalorie - target;
                    overCal += dv;
                }
            }
            texts[0] = StringUtil.formatFloat2(overCal);
        } else {
            texts[0] = "0";
            texts[1] = BaseApp.mContext.getString(R.string.OverBudgetForWeek);
        }
        return texts;
    }

    /**
     * Average macro shares of the loaded week as percent strings for carbs, fat and protein.
     * Example: totals 2, 1, 0 give 66, 33 and 0 after truncation; the missing 1 goes to carbs, so
     * 67%, 33%, 0%.
     */
    public static String[] getAVGPercentages() {
        String[] texts = new String[3];
        float totalCar = 0;
        float totalFat = 0;
        float totalPro = 0;
        float total = 0;
        if (mCalories != null && mCalories.size() > 0) {
            for (int i = 0; i < mCalories.size(); i++) {
                CalorieLite calorie = mCalories.get(i);
                // Days without positive calorie intake are left out of the average.
                if (calorie.mICalorie <= 0) {
                    continue;
                }
                totalCar += calorie.mICarbs;
                totalFat += calorie.mIFat;
                totalPro += calorie.mIProtein;
                total += (calorie.mICarbs + calorie.mIFat + calorie.mIProtein);
            }
        }
        if (total > 0) {
            int carbs = (int) (totalCar / total * 100);
            int fat = (int) (totalFat / total * 100);
            int protein = (int) (totalPro / total * 100);
            int v = 100 - carbs - fat - protein;
            if (v > 0) {
                if (carbs > 0) {
                    carbs += v;
                } else if (fat > 0) {
                    fat += v;
                } else if (protein > 0) {
                    protein += v;
                }
            }
            texts[0] = carbs + "%";
            texts[1] = fat + "%";
            texts[2] = protein + "%";
        } else {
            texts[0] = "0%";
            texts[1] = "0%";
            texts[2] = "0%";
        }
        return texts;
    }

    public static boolean isToday() {
        long today = DateUtil.getTodayDateLong();
        if (mSelectDate >= today) {
            return true;
        }
        return false;
    }

    /**
     * Leaves mChatDates and mValueType in place; a load still running when this is called finds
     * mCalories null and is dropped.
     */
    public static void recycle() {
        if (mCalories != null) {
            mCalories.clear();
            mCalories = null;
        }
        if (mSelectDates != null) {
            mSelectDates = null;
        }
        mSelectDate = 0;
    }

}
