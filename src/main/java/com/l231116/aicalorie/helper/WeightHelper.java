/*
 * Keeps weight records from LitePal in an in-memory list sorted oldest to newest by mDate, and
 * answers weight queries for a given day from that list. Saving or deleting a record writes to the
 * database, updates the list and, unless the call only stores data, starts two background jobs.
 * One checks whether the weight-gain or weight-loss goal has been reached; the other recomputes
 * the daily calorie and nutrient targets of every calorie record. init must run first so the list
 * holds the stored rows. recycle drops the list, and getters then return empty or default results.
 */
package com.l231116.aicalorie.helper;

import android.app.Activity;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.BasicValueLite;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.event.UpdateDiaryEvent;
import com.l231116.aicalorie.event.UpdateGoalStatusEvent;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.ui.RecordWeightActivity;
import com.l231116.aicalorie.ui.WeightDescActivity;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.settings.UserGoalActivity;
import com.l231116.aicalorie.utils.AppStatusManager;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/**
 * 体重辅助类
 */
public class WeightHelper {
    private static final String TAG = "WeightHelper";

    /**
     * Shared cache kept in ascending mDate order; getWeight, getWeightUnit and delete's
     * latest-record check rely on that order.
     */
    private static List<WeightLite> mWeights;

    private WeightHelper(){

    }

    /**
     * 初始化数据，在程序启动时调用
     */
    public static synchronized void init(){
        if(mWeights == null){
            mWeights = new ArrayList<>();
        }

        // Rows are appended, not swapped in, and the whole list is then sorted by mDate so lookups
        // can scan it in date order.
        List<WeightLite> tempWeight = LitePal.findAll(WeightLite.class);
        if(tempWeight != null && tempWeight.size() > 0){
            mWeights.addAll(tempWeight);
            mWeights.sort(((o1, o2) -> Long.compare(o1.mDate, o2.mDate)));
        }
    }

    /**
     * 获取所有体重记录
     * @return 返回以date从新到旧的顺序
     */
    public static List<WeightLite> obtainWeights() {
        // Builds a copy and reverses it, so callers get newest first and changes to the result do
        // not touch the cache. When there are no records the result is an empty list, never null.
        List<WeightLite> res = new ArrayList<>();
        if(mWeights != null && mWeights.size() > 0){
            for(int i = 0; i < mWeights.size(); i++){
                res.add(mWeights.get(i));
            }

            Collections.reverse(res);
        }
        return res;
    }

    /**
     * 保存体重记录(会覆盖date相同的值)
     * @param type 单位kg或lb (1 lb  2 kg)
     * @param value 值
     */
    public static void save(int type, float value) {
        save(type,value,DateUtil.getTodayDateLong());
    }

    /**
     * 保存体重记录(会覆盖date相同的值)
     * @param type 单位kg或lb (1 lb  2 kg)
     * @param value 值
     */
    public static void save(int type, float value, boolean isOnlySave) {
        save(type, value, DateUtil.getTodayDateLong(), isOnlySave);
    }

    /**
     * Without the isOnlySave flag a save always starts the goal check and the calorie
     * recomputation.
     */
    public static void save(int type, float value, long date){
        save(type, value, date, false);
    }

    /**
     * 保存体重记录(会覆盖date相同的值)
     * @param type 单位kg或lb (1 lb  2 kg)
     * @param value 值
     */
    public static synchronized void save(int type, float value, long date, boolean isOnlySave) {
        // The new row is saved before any old row for the same date is removed, so the database
        // always holds at least one record for that date.
        WeightLite weight = new WeightLite();
        weight.mDate = date;
        weight.mTimestamp = DateUtil.getTimestamp();
        weight.mType = type;
        weight.mValue = value;
        weight.save();

        // Only the first cached record with the same mDate is deleted from the database and the
        // list. If the list was never created, it is created here so the add below succeeds.
        if(mWeights != null){
            if(mWeights.size() > 0){
                for(int i = 0; i < mWeights.size(); i++){
                    WeightLite temp = mWeights.get(i);
                    if(temp.mDate == date){
                        temp.delete();
                        mWeights.remove(i);
                        break;
                    }
                }
            }
        }else{
            mWeights = new ArrayList<>();
        }

        // Re-sorting after the append puts a back-dated entry in its place among the older
        // records.
        mWeights.add(weight);
        mWeights.sort(((o1, o2) -> Long.compare(o1.mDate, o2.mDate)));

        //只保存体重信息
        if(isOnlySave){
            return;
        }

        // The 200 ms pause and updateGoalStatus run on an io thread. After completion, the main
        // thread refreshes that date's diary calories and posts diary event 4.
        Observable.create(emitter -> {
            Thread.sleep(200);

            updateGoalStatus();

            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>(){
                    @Override
                    public void onComplete() {
                        L.i(TAG,"--------------- updateGoalStatus onComplete ---------------");
                        DiaryHelper.updateCaloriesByDate(date);
                        UpdateDiaryEvent.post(4);
                    }
                });

        // Starts right after the goal job is subscribed, so the two background jobs may overlap.
        updateAllCalories();
    }

    /**
     * 获取当前体重对象
     */
    public static WeightLite getWeight() {
        return getWeight(DiaryHelper.getDate());
    }

    /**
     * Unlike getWeight, this needs an exact match on the diary date. A date that only falls back
     * to a nearby record still gives false.
     */
    public static boolean hasData() {
        if(mWeights == null || mWeights.size() <= 0){
            return false;
        }

        WeightLite res = null;
        for(int k = 0; k < mWeights.size(); k++){
            if(mWeights.get(k).mDate == DiaryHelper.getDate()){
                res = mWeights.get(k);
                break;
            }
        }

        return res != null;
    }

    /**
     * 获取当前公斤体重(无记录时返回 0.0f)
     */
    public static float getWeightKG() {
        WeightLite weight = getWeight(DiaryHelper.getDate());
        if(weight == null){
            return 0.0f;
        }

        // Type 2 is kilograms and is returned as it is. Any other type is taken as pounds, so 154
        // lb gives 154 / 2.20462 ≈ 69.85 kg.
        if(weight.mType == 2){
            return weight.mValue;
        }else{
            return  weight.mValue / 2.20462f;
        }
    }

    /**
     * Same conversion as above, but for the given day, including its fallback to the nearest
     * earlier record.
     */
    public static float getWeightKG(long date) {
        WeightLite weight = getWeight(date);
        if(weight == null){
            return 0.0f;
        }

        if(weight.mType == 2){
            return weight.mValue;
        }else{
            return  weight.mValue / 2.20462f;
        }
    }

    /**
     * 获取指定日期的体重对象
     * @param date 日期(指定某天的0时0分)
     */
    public static synchronized WeightLite getWeight(long date) {
        // Returns null only when the cache is null or empty. Otherwise an exact date match wins,
        // and the fallback below picks a nearby record.
        WeightLite res = null;
        if(mWeights != null && mWeights.size() > 0){
            for(int k = 0; k < mWeights.size(); k++){
                if(mWeights.get(k).mDate == date){
                    res = mWeights.get(k);
                    break;
                }
            }

            // A date on or before the first record gives the earliest record, and a date on or
            // after the last gives the latest. With records on days 1, 5 and 9, a query for day 0
            // returns day 1 and day 12 returns day 9.
            if(res == null){
                if(mWeights.get(0).mDate >= date){
                    return mWeights.get(0);
                }
                if(mWeights.get(mWeights.size()-1).mDate <= date){
                    return mWeights.get(mWeights.size()-1);
                }

                // Finds the record whose date is at or before the query and before the next
                // record's date. With days 1, 5 and 9, a query for day 7 returns day 5.
                for(int i = 0; i < mWeights.size(); i++){
                    WeightLite item = mWeights.get(i);

                    if(mWeights.size() > (i+1)){
                        WeightLite item2 = mWeights.get(i+1);
                        if(date >= item.mDate && date < item2.mDate){
                            return item;
                        }else{
                            continue;
                        }
                    }

                    res = item;
                }

            }
        }

        return res;
    }

    /**
     * 对指定日期的体重进行删除
     *  @param date 日期(指定某天的0时0分)
     */
    public static synchronized void delete(long date) {
        // Only the first record with an exact date match is removed. If nothing matches, no
        // background work starts.
        boolean isTodayUpdate = false;
        if(mWeights != null && mWeights.size() > 0){
            boolean isNeedUpdate = false;
            for(int i = 0; i < mWeights.size(); i++){
                // Marks whether the removed record was the newest one, the last in ascending
                // order. Only then are today's calories refreshed after the goal check.
                boolean isLast = i == (mWeights.size() - 1);
                WeightLite item = mWeights.get(i);
                if(item.mDate == date){
                    item.delete();
                    mWeights.remove(item);
                    isNeedUpdate = true;
                    isTodayUpdate = isLast;
                    break;
                }
            }

            // Runs the same delayed goal check as save, then redraws the weight line. The calorie
            // targets of all records are recomputed because later days may now fall back to
            // another record.
            if(isNeedUpdate){
                boolean finalIsTodayUpdate = isTodayUpdate;
                Observable.create(emitter -> {
                    Thread.sleep(200);

                    updateGoalStatus();

                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleObserver<Object>(){
                            @Override
                            public void onComplete() {
                                L.i(TAG,"--------------- updateGoalStatus onComplete ---------------");

                                UpdateWeightLineEvent.post();
                                if(finalIsTodayUpdate){
                                    DiaryHelper.updateTodayCalories();
                                }
                            }
                        });

                updateAllCalories();
            }
        }
    }

    /**
     * 是否只有一条体重记录
     */
    public static boolean isOnlyOne() {
        // Gives true for an empty but existing list and false once recycle has set it to null.
        return mWeights != null && mWeights.size() <= 1;
    }

    /**
     * 获取默认的体重单位
     */
    public static int getWeightUnit() {
        // The unit of the newest record is the default. With no records it is 1, which the save
        // comments call pounds.
        if(mWeights != null && mWeights.size() > 0){
            return mWeights.get(mWeights.size() - 1).mType;
        }

        return 1;
    }

    /**
     * 更新用户目标达成状态(未达成 <-> 达成)
     * 只有当增减肥目标有效，且当天有体重记录时该方法才会做处理，否则将会直接忽略
     */
    private static void updateGoalStatus() {
        // USER_GOAL 2 means no goal. As the later branches show, 1 means losing weight and any
        // other value means gaining.
        int userGoal = (int) SPUtils.get(BaseApp.mContext, "USER_GOAL", 2);

        if(userGoal == 2){
            return;
        }

        // Because of getWeight's fallback, this can be the nearest record rather than one logged
        // today.
        WeightLite weight = getWeight(DateUtil.getTodayDateLong());
        if(weight == null){
            return;
        }

        int pageType = 0;
        // pageType tells the goal event which screen is on top: 1 home, 3 goal settings, 4 weight
        // explanation, and 0 for any other screen. On the record-weight screen it looks at the
        // activity beneath it.
        if(AppStatusManager.mActivityList != null && AppStatusManager.mActivityList.size() > 0){
            Activity topActivity = AppStatusManager.mActivityList.get(AppStatusManager.mActivityList.size() - 1);
            if(topActivity != null){
                if(topActivity instanceof MainActivity || topActivity instanceof AllInOneActivity){
                    //主页
                    pageType = 1;
                }else if(topActivity instanceof UserGoalActivity){
                    //增减肥页面
                    pageType = 3;
                }else if(topActivity instanceof WeightDescActivity){
                    //体重说明页面
                    pageType = 4;
                }else if(topActivity instanceof RecordWeightActivity){
                    //记录体重页面
                    Activity secondActivity = AppStatusManager.mActivityList.get(AppStatusManager.mActivityList.size() - 2);
                    if(secondActivity instanceof MainActivity){
                        //主页
                        pageType = 1;
                    }else if(secondActivity instanceof WeightDescActivity){
                        //体重说明页面
                        pageType = 4;
                    }
                }
            }
        }

        // Rounding to one decimal means a weight shown as 69.95 compares as 70.0 against the goal.
        float cWeight = Float.parseFloat(StringUtil.formatFloat1(weight.mValue));//保留一位小数

        L.d(TAG,"updateGoalStatus pageType: " + pageType + ", cWeight: " + cWeight);

        //体重里程碑
        String goalWeightStr = (String) SPUtils.get(BaseApp.mContext, "GOAL_WEIGHT", "");
        if(StringUtil.isEmpty(goalWeightStr)){
            return;
        }
        // GOAL_WEIGHT is stored as "unit|value". The goal is converted into the unit of the
        // current weight record so the two values compare directly.
        String[] goalWeight = goalWeightStr.split("\\|");
        int goalType = Integer.parseInt(goalWeight[0]);
        float goalValue = Float.parseFloat(goalWeight[1]);
        float goalValueF = formatValue(goalType,weight.mType,goalValue);
        if(userGoal == 1){
            //减肥
            //身高
            String[] height = ((String) SPUtils.get(BaseApp.mContext, "USER_HEIGHT", "")).split("\\|");
            // USER_HEIGHT is "unit|value". For unit 1 the value is feet.inches, so "5.10" gives 5
            // × 30.48 + 10 × 2.54 = 177.8 cm, which becomes 1.778 m below.
            int hType = Integer.parseInt(height[0]);
            float hValue = Float.parseFloat(height[1]);
            if(hType == 1){
                //英尺："英尺.英寸"
                String[] arr = height[1].split("\\.");
                int[] values = {Integer.parseInt(arr[0]), Integer.parseInt(arr[1])};
                hValue = values[0] * 30.48f + values[1] * 2.54f;
            }
            hValue /= 100.0f; //转米
            // BMI needs kilograms, so pound weights are converted first. Example: 70 kg / (1.778 ×
            // 1.778) ≈ 22.1.
            float bim = (weight.mType == 1 ? cWeight / 2.20462f : cWeight) / (hValue * hValue);

            L.d(TAG,"updateGoalStatus bim: " + bim);

            // A BMI under 17.1 cancels the loss goal and posts status 2. In every branch that
            // posts, the goal is reset to none with a weekly target of 0, and GoalHelper gets 0.
            if(bim < 17.1){
                //重度营养不良，不能减肥！
                UpdateGoalStatusEvent.post(pageType,2,0,0);
                SPUtils.put(BaseApp.mContext, "USER_GOAL", 2);
                SPUtils.put(BaseApp.mContext, "PER_WEEKLY_GOAL", 0);

                GoalHelper.updateGoal(0);
            }else if(cWeight <= goalValueF){
                // The weekly target is read into the event before the reset below clears it to 0.
                UpdateGoalStatusEvent.post(pageType,1,1,(int)SPUtils.get(BaseApp.mContext, "PER_WEEKLY_GOAL", 0));
                SPUtils.put(BaseApp.mContext, "USER_GOAL", 2);
                SPUtils.put(BaseApp.mContext, "PER_WEEKLY_GOAL", 0);

                GoalHelper.updateGoal(0);
                L.d(TAG,"updateGoalStatus 减肥目标达成了");
            }
        }else{
            //增肥
            if(cWeight >= goalValueF){
                // The gain goal counts as reached once the rounded weight is at or above the
                // converted goal. The event then carries code 3, where the loss goal used 1.
                UpdateGoalStatusEvent.post(pageType,1,3,(int)SPUtils.get(BaseApp.mContext, "PER_WEEKLY_GOAL", 0));
                SPUtils.put(BaseApp.mContext, "USER_GOAL", 2);
                SPUtils.put(BaseApp.mContext, "PER_WEEKLY_GOAL", 0);

                GoalHelper.updateGoal(0);
                L.d(TAG,"updateGoalStatus 增肥目标达成了");
            }
        }
    }

    /**
     * 更新所有卡路里
     */
    private static void updateAllCalories() {
        // Takes the calorie records now and rewrites them on an io thread, so records added later
        // are not part of this pass.
        List<CalorieLite> allCalorie = CalorieHelper.getAllCalorie();
        if(allCalorie != null && allCalorie.size() > 0){
            Observable.create(emitter -> {
                for(int i = 0; i < allCalorie.size(); i++){
                    CalorieLite item = allCalorie.get(i);
                    // A null record or a day without basic values returns from the whole emitter.
                    // Later records keep their old targets and onComplete is never called.
                    if(item == null){
                        return;
                    }

                    BasicValueLite temp = BasicValueHelper.getBasicValue(item.mDate);
                    if(temp == null){
                        return;
                    }
                    int gender = temp.mGender;
                    int age = temp.mAge;
                    int height = temp.mHeight;
                    int level = temp.mLevel;

                    float bmr;

                    // The Mifflin-St Jeor equation. A man (gender 0) weighing 70 kg, 175 cm tall
                    // and aged 30 gets 700 + 1093.75 − 150 + 5 = 1648.75 kcal.
                    float curWeight = WeightHelper.getWeightKG(item.mDate);
                    if(gender == 0){
                        //男性
                        bmr = 10.0f * curWeight + 6.25f * height - 5 * age + 5;
                    }else{
                        //女性
                        bmr = 10.0f * curWeight + 6.25f * height - 5 * age - 161;
                    }

                    float bmrFactor;
                    if(level == 0){
                        //久坐，0.2
                        bmrFactor = bmr * 0.2f;
                    }else if(level == 1){
                        //轻度运动，0.375
                        bmrFactor = bmr * 0.375f;
                    }else if(level == 2){
                        //适度运动，0.55
                        bmrFactor = bmr * 0.55f;
                    }else if(level == 3){
                        //大量运动，0.725
                        bmrFactor = bmr * 0.725f;
                    }else{
                        //极大量运动，0.9
                        bmrFactor = bmr * 0.9f;
                    }
                    // The activity factor is added on top of the base. At level 1 that is 1648.75
                    // × 1.375 ≈ 2267 kcal before the goal adjustment.
                    bmr += bmrFactor;

                    //加减肥卡路里
                    bmr += GoalHelper.getAdditional(item.mGoalType);

                    // Floors apply after the goal adjustment: 1500 kcal for men and 1200 for
                    // women, so a large deficit cannot drop below them.
                    if(gender == 0){
                        if(bmr < 1500){
                            bmr = 1500;
                        }
                    }else{
                        if(bmr < 1200){
                            bmr = 1200;
                        }
                    }

                    // Macro targets use this total with step and exercise calories added.
                    // mNCalorie stores only the value without them.
                    float goalCalorie = bmr + item.mStepsCalories +  item.mExerciseCalories;

                    float ratioC = GoalHelper.getRatioCar(item.mGoalType);
                    float ratioP = GoalHelper.getRatioPro(item.mGoalType);
                    float ratioF = GoalHelper.getRatioFat(item.mGoalType);

                    // The shares of calories become grams at 4 kcal per gram for carbs and protein
                    // and 9 for fat. For example, 2000 kcal with a 0.3 fat share gives about 66.7
                    // g of fat.
                    float carbs = (goalCalorie * ratioC) / 4.0f;
                    float protein = (goalCalorie * ratioP) / 4.0f;
                    float fat = (goalCalorie * ratioF) / 9.0f;
                    int fiber = gender == 0 ? 38 : 25;//纤维

                    item.mNCalorie = bmr;
                    item.mNCarbs = carbs;
                    item.mNProtein = protein;
                    item.mNFat = fat;
                    item.mNFiber = fiber;

                    item.save();
                }

                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<Object>(){
                        @Override
                        public void onComplete() {
                            L.i(TAG,"--------------- updateAllCalories onComplete ---------------");
                        }
                    });
        }
    }

    /**
     * 回收资源
     */
    public static synchronized void recycle() {
        // After this, save creates a new empty list, but records are loaded from the database
        // again only by init.
        if(mWeights != null){
            mWeights.clear();
            mWeights = null;
        }
    }

    public static float formatValue(int fromType, int toType, float value) {
        // Type 1 is pounds and any other target type is treated as kilograms. So 70 kg becomes 70
        // × 2.20462 ≈ 154.32 lb.
        if(fromType == toType){
            return value;
        }

        if(toType == 1){
            //kg->lb
            return value * 2.20462f;
        }else{
            //lb->kg
            return value / 2.20462f;
        }
    }
}
