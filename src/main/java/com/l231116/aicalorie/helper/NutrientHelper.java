/*
 * Turns food and exercise recognition results into two comma-separated string tables, mFoodItems
 * and mCalories, each starting with a header row. Three formats are handled: a legacy text layout
 * split on "AAAA", a single JSON object read with Gson (version 2), and a list of typed JSON
 * fragments (version 3). The save methods write a NutrientLite record from those fields, add it to
 * the cache, and send calorie and nutrient totals read back out of the tables to CalorieHelper.
 * The delete methods work the totals out again from the stored record and pass them to
 * CalorieHelper for removal. obtainNutrientByDate replays each cached record of a date through the
 * same parsers to fill the per-meal lists. init must run first: while the cache list is null,
 * saves neither cache the record nor update CalorieHelper.
 */
package com.l231116.aicalorie.helper;

import com.google.gson.Gson;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.event.ResultDataV3Event;
import com.l231116.aicalorie.event.UpdateDataV3Event;
import com.l231116.aicalorie.event.UpdateDiningWithEvent;
import com.l231116.aicalorie.event.UpdateNutrientByDateEvent;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.MotionModel;
import com.l231116.aicalorie.model.NutrientItemModel;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.model.PV3FoodItem;
import com.l231116.aicalorie.model.PV3FoodTotal;
import com.l231116.aicalorie.model.PV3Nutrient;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ListUtil;
import com.l231116.aicalorie.utils.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Holds the current recognition result and the cache of saved NutrientLite records in static
 * fields shared by the whole app. The parse methods, obtainNutrientByDate and the table rebuild
 * in percentageDataV3 all overwrite the same fields, so whatever ran last decides what the getters
 * return.
 */
public class NutrientHelper {
    private static final String TAG = "NutrientHelper";
    
    /**
     * Every row loaded by init plus every record saved since, in insertion order. getDataById
     * searches only this list, and the delete methods remove from it. It is null until init and
     * again after recycle.
     */
    private static List<NutrientLite> mNutrientLites;
    /**
     * Source of the current result. Saves store it as mSource, and obtainNutrientByDate passes
     * that mSource back as info and also uses it as the item's picture.
     */
    private static String mInfo;
    /**
     * Only the legacy parser assigns it, when the data has a third "AAAA" section, and only
     * recycle clears it. The other parse paths leave the previous value in place, so a save
     * carries whatever was last set.
     */
    private static String mMessage;
    /**
     * Raw data string of the current result. It is saved as the record's mData, and
     * percentageDataV3 hands it back to recognitionResult when it rebuilds the tables.
     */
    private static String mResultData;
    /**
     * Raw version 3 fragments accepted so far, in arrival order. Saves store ListUtil.deepCopy of
     * it as mDataV3. percentageDataV3 swaps in a rescaled list.
     */
    private static List<String> mResultDataV3;
    private static String mExerciseInfo;
    /**
     * Filled from type 5 and type 6 fragments. Every recognitionResult call resets them to empty
     * first, so replaying a record with no such fragments leaves them empty instead of keeping an
     * earlier result's text.
     */
    private static String mNutritionAnalysis;
    private static String mMicronutrientsInfo;
    private static String mAdditionalAnalysis;
    /**
     * Meal name or exercise title of the current result. obtainNutrientByDate copies it into each
     * item's name straight after replaying that item's record.
     */
    private static String mResultTitle;
    private static String mServingSize;
    /**
     * Item table. Row 0 is a header, then one "name,weight,calories" row per item, and usually a
     * last "Total,weight,calories" row such as "Total,23g,87Cal". saveNutrient, saveExercise and
     * obtainNutrientByDate all read the third column of the last row as the calorie total.
     */
    private static List<String> mFoodItems;
    /**
     * Nutrient table: a header, then rows such as "Total Carbs,~14g". saveNutrient matches rows by
     * label text, not by position.
     */
    private static List<String> mCalories;
    private static List<String> mExtendedData;
    
    /**
     * Per-meal lists and calorie sums for one date, rebuilt by obtainNutrientByDate. mDiningWith 0
     * is snacks, 1 breakfast, 2 lunch, 3 dinner, and any other value lands in the exercise list.
     */
    private static List<NutrientItemModel> mSnacks;
    private static float mTotalSnacks;
    private static List<NutrientItemModel> mBreakfast;
    private static float mTotalBreakfast;
    private static List<NutrientItemModel> mLunch;
    private static float mTotalLunch;
    private static List<NutrientItemModel> mDinner;
    private static float mTotalDinner;
    private static List<NutrientItemModel> mExercise;
    private static float mTotalExercise;
    private static int mPageType;
    
    /**
     * Selected record id used by the no-argument getDataById, deleteNutrient, deleteExercise,
     * updateDiningWith and getExtendedData. Any value of 0 or less matches nothing.
     */
    private static long mId;
    private static String mAllJson;
    
    /**
     * No instances; all state is static.
     */
    private NutrientHelper() {
    }
    
    /**
     * The existing cache list is appended to, not cleared. Calling init again without recycle in
     * between therefore adds every stored row a second time.
     */
    public static void init() {
        if (mNutrientLites == null) {
            mNutrientLites = new ArrayList<>();
        }
        List<NutrientLite> list = LitePal.findAll(NutrientLite.class);
        if (list != null && list.size() > 0) {
            mNutrientLites.addAll(list);
        }
        // This replays every record of the current diary date through the parsers. Afterwards the
        // current-result fields hold the last matching record, not a live recognition.
        obtainNutrientByDate(DiaryHelper.getDate());
        L.d(TAG, "init mCalorieLites size: " + mNutrientLites.size());
    }
    
    public static void setId(long id) {
        mId = id;
    }
    
    // 食物识别结果分析
    public static void recognitionResult(String info, String data, List<String> dataV3, int version) {
        // This overload carries no serving size, so any earlier one is dropped. Because clear is
        // passed as true, a version 3 result starts from freshly reset tables.
        mServingSize = "";
        recognitionResult(info, data, dataV3, version, true);
    }
    
    public static void recognitionResult(String info, String data, List<String> dataV3, List<String> extendedData, String servingSize, int version) {
        mServingSize = servingSize;
        recognitionResult(info, data, dataV3, version, true);
        // Assigned after the inner call because, for version 3, that call's clearResultDataV3
        // empties mExtendedData; setting it earlier would lose the new list.
        mExtendedData = ListUtil.deepCopy(extendedData);
    }
    
    /**
     * Dispatches on version: 2 goes to the Gson parser, 3 to the fragment loop, and any other
     * value to the legacy text parser. With clear false, as percentageDataV3 passes, the caller
     * must already have reset the tables, and fragments are not appended to mResultDataV3 again.
     */
    public static void recognitionResult(String info, String data, List<String> dataV3, int version, boolean clear) {
        mInfo = info;
        mResultData = data;
        mNutritionAnalysis = "";
        mMicronutrientsInfo = "";
        mAdditionalAnalysis = "";
        if (version == 2) {
            analysisV2(data);
        } else if (version == 3) {
            if (clear) {
                // Resets the raw fragment list and both tables and puts the food header in row 0,
                // so the fragment rows below are appended after it.
                clearResultDataV3(0);
            }
            int size = ListUtil.getListSize(dataV3);
            if (size > 0) {
                String dataV3_Str;
                String type;
                // Each fragment is routed by its "type" to the matching addResultDataV3 code. post
                // is false, so no per-fragment events fire during a batch parse, and add equals
                // clear, so fragments are stored only on a fresh parse. Unknown types are skipped.
                for (int i = 0; i < dataV3.size(); i++) {
                    try {
                        dataV3_Str = dataV3.get(i);
                        JSONObject json = new JSONObject(dataV3_Str);
                        // A fragment without "type" or with bad JSON throws here. The catch is
                        // inside the loop, so only that fragment is skipped and the rest still
                        // parse.
                        type = json.getString("type");
                        if (type.equals("meal_name")) {
                            addResultDataV3(dataV3_Str, 1, false, clear);
                        } else if (type.equals("food_items")) {
                            addResultDataV3(dataV3_Str, 2, false, clear);
                        } else if (type.equalsIgnoreCase("total")) {
                            addResultDataV3(dataV3_Str, 3, false, clear);
                        } else if (type.equals("total_nutrients")) {
                            addResultDataV3(dataV3_Str, 4, false, clear);
                        } else if (type.equals("nutrition_analysis")) {
                            addResultDataV3(dataV3_Str, 5, false, clear);
                        } else if (type.equals("micronutrients_info")) {
                            addResultDataV3(dataV3_Str, 6, false, clear);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            analysis(data);
        }
    }
    
    // 运动识别结果分析
    public static void recognitionExercise(String title, String data, String info, List<String> dataV3, int version) {
        // The title also becomes mInfo, so saveExercise stores it as the record's source.
        mInfo = title;
        mResultTitle = title;
        mResultData = data;
        mExerciseInfo = info;
        String dataV3_Str;
        String type;
        if (version == 3) {
            // Passing 1 puts the exercise header in row 0 instead of the food header.
            clearResultDataV3(1);
            int size = ListUtil.getListSize(dataV3);
            if (size > 0) {
                for (int i = 0; i < dataV3.size(); i++) {
                    try {
                        dataV3_Str = dataV3.get(i);
                        JSONObject json = new JSONObject(dataV3_Str);
                        type = json.getString("type");
                        if (type.equals("msg")) {
                            addExerciseDataV3(dataV3_Str, 1, false);
                        } else if (type.equals("movement_items")) {
                            addExerciseDataV3(dataV3_Str, 2, false);
                        } else if (type.equalsIgnoreCase("total")) {
                            addExerciseDataV3(dataV3_Str, 3, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            analysisExercise(data);
        }
    }
    
    /**
     * Expects "title AAAA item lines, a blank line, nutrient lines", optionally followed by "AAAA
     * message". Example: "Lunch AAAA Rice,150g,200Cal\nTotal,150g,200Cal\n\nTotal Carbs,~40g"
     * gives title "Lunch", two item rows and one nutrient row. A string with no "AAAA" or no blank
     * line after it fails on the array indexing.
     */
    private static void analysis(String data) {
        if (StringUtil.isEmpty(data)) {
            return;
        }
        String[] all = data.split("AAAA");
        mResultTitle = all[0];
        String[] strings = all[1].split("\n\n");
        String[] foodItem = strings[0].split("\n");
        if (mFoodItems == null) {
            mFoodItems = new ArrayList<>();
        } else {
            mFoodItems.clear();
        }
        mFoodItems.addAll(Arrays.asList(foodItem));
        // The legacy item lines carry no header. One is inserted at index 0 unless the first line
        // is empty, so an empty item section stays without a header.
        if (mFoodItems.size() > 0 && !StringUtil.isEmpty(mFoodItems.get(0))) {
            // 第一个是表头，需补上
            String row0 = BaseApp.mContext.getString(R.string.FoodItemMeterHeader);
            mFoodItems.add(0, row0);
        }
        String[] calories = strings[1].split("\n");
        if (mCalories == null) {
            mCalories = new ArrayList<>();
        } else {
            mCalories.clear();
        }
        mCalories.addAll(Arrays.asList(calories));
        // The message section is optional; when it is absent mMessage keeps its previous value.
        if (all.length > 2) {
            mMessage = all[2];
        }
    }
    
    /**
     * Produces the same table layout as the legacy parser from a NutrientModel: header, one row
     * per food item, then a Total row. Nutrient rows follow the header in mCalories.
     */
    private static void analysisV2(String data) {
        if (StringUtil.isEmpty(data)) {
            return;
        }
        Gson gson = new Gson();
        NutrientModel nutrientModel = gson.fromJson(data, NutrientModel.class);
        L.i(TAG, "analysisV2 nutrient: " + nutrientModel);
        mResultTitle = nutrientModel.meal_name;
        NutrientModel.FoodItem item;
        String row;
        if (nutrientModel.food_items != null) {
            if (mFoodItems == null) {
                mFoodItems = new ArrayList<>();
            } else {
                mFoodItems.clear();
            }
            row = BaseApp.mContext.getString(R.string.FoodItemMeterHeader);
            mFoodItems.add(row);
            for (int i = 0; i < nutrientModel.food_items.size(); i++) {
                item = nutrientModel.food_items.get(i);
                row = item.name + "," + item.weight + "," + item.calories;
                mFoodItems.add(row);
            }
        }
        if (nutrientModel.total != null) {
            // When food_items is null the list was not cleared here, so the Total row is appended
            // to whatever an earlier parse left in it.
            if (mFoodItems != null) {
                row = BaseApp.mContext.getString(R.string.Total) + "," + nutrientModel.total.total_weight + "," + nutrientModel.total.total_calories;
                mFoodItems.add(row);
            }
        }
        if (nutrientModel.total_nutrients != null) {
            if (mCalories == null) {
                mCalories = new ArrayList<>();
            } else {
                mCalories.clear();
            }
            row = BaseApp.mContext.getString(R.string.NutrientMeterHeader);
            mCalories.add(row);
            // Only non-empty nutrients get a row, so the row positions can shift. For example,
            // with no carbohydrates, fat sits at index 2.
            if (StringUtil.isNotEmpty(nutrientModel.total_nutrients.carbohydrates)) {
                row = "Total Carbs" + "," + nutrientModel.total_nutrients.carbohydrates;
                mCalories.add(row);
            }
            if (StringUtil.isNotEmpty(nutrientModel.total_nutrients.protein)) {
                row = "Total Protein" + "," + nutrientModel.total_nutrients.protein;
                mCalories.add(row);
            }
            if (StringUtil.isNotEmpty(nutrientModel.total_nutrients.fat)) {
                row = "Total Fat" + "," + nutrientModel.total_nutrients.fat;
                mCalories.add(row);
            }
            if (StringUtil.isNotEmpty(nutrientModel.total_nutrients.dietary_fiber)) {
                row = "Total Dietary Fiber" + "," + nutrientModel.total_nutrients.dietary_fiber;
                mCalories.add(row);
            }
        }
    }
    
    /**
     * Builds the exercise table: an exercise header, one "type,metrics,burned" row per movement,
     * then a Total row.
     */
    private static void analysisExercise(String data) {
        if (StringUtil.isEmpty(data)) {
            return;
        }
        Gson gson = new Gson();
        MotionModel motionModel = gson.fromJson(data, MotionModel.class);
        MotionModel.Item item;
        String row;
        if (motionModel.movement_items != null) {
            if (mFoodItems == null) {
                mFoodItems = new ArrayList<>();
            } else {
                mFoodItems.clear();
            }
            row = BaseApp.mContext.getString(R.string.ExerciseMeterHeader);
            mFoodItems.add(row);
            for (int i = 0; i < motionModel.movement_items.size(); i++) {
                item = motionModel.movement_items.get(i);
                row = item.Movement_Type + "," + item.Metrics + "," + item.Burned;
                mFoodItems.add(row);
            }
        }
        if (motionModel.total != null) {
            if (mFoodItems != null) {
                // The blank second column keeps calories in the third column, where saveExercise
                // and obtainNutrientByDate read it. Example: "Total, ,300Cal".
                row = BaseApp.mContext.getString(R.string.Total) + ", ," + motionModel.total.total_calories;
                mFoodItems.add(row);
            }
        }
    }
    
    /**
     * These getters return "" instead of null, so callers can show the text directly.
     */
    public static String getResultTitle() {
        return mResultTitle == null ? "" : mResultTitle;
    }
    
    public static String getNutritionAnalysis() {
        return mNutritionAnalysis == null ? "" : mNutritionAnalysis;
    }
    
    public static String getMicronutrientsInfo() {
        return mMicronutrientsInfo == null ? "" : mMicronutrientsInfo;
    }
    
    public static String getAdditionalAnalysis() {
        return mAdditionalAnalysis == null ? "" : mAdditionalAnalysis;
    }
    
    /**
     * Returns the live list, which later parses clear and refill. It is null before any parse and
     * after recycle.
     */
    public static List<String> getFoodItems() {
        return mFoodItems;
    }
    
    public static List<String> getCalories() {
        return mCalories;
    }
    
    public static void setRecognitionInfo(String info) {
        NutrientHelper.mInfo = info;
    }
    
    public static String getRecognitionInfo() {
        return mInfo;
    }
    
    public static String getExerciseInfo() {
        return mExerciseInfo;
    }
    
    /**
     * Uses DiaryHelper's current date and dining slot.
     */
    public static void saveNutrient(int type) {
        long date = DiaryHelper.getDate();
        int with = DiaryHelper.getDiningWith();
        saveNutrient(type, date, with);
    }
    
    /**
     * Snapshots the current-result fields into a new record. mVersion is taken from
     * BaseApp.mHttpVersion, not from the version given to recognitionResult, and deleteNutrient
     * later picks its parsing path from this stored value.
     */
    public static void saveNutrient(int type, long date, int diningWith) {
        NutrientLite lite = new NutrientLite();
        lite.mDate = date;
        lite.mData = mResultData;
        lite.mDataV3 = ListUtil.deepCopy(mResultDataV3);
        lite.mDiningWith = diningWith;
        lite.mMessage = mMessage;
        lite.mType = type;
        lite.mSource = mInfo;
        lite.mExtendedData = ListUtil.deepCopy(mExtendedData);
        lite.mOverlayFX = HttpUtils.getOverlayFX();
        lite.mServingSize = mServingSize;
        lite.mTimestamp = System.currentTimeMillis();
        lite.mVersion = BaseApp.mHttpVersion;
        // LitePal's save inserts the row and assigns the id that getBaseObjId returns, which
        // getDataById and the item models use.
        lite.save();
        // 同时更新本地数据列表
        if (mNutrientLites != null) {
            mNutrientLites.add(lite);
            String str;
            String[] strs0;
            String value0;
            String value1;
            float totalCal = 0f;
            // The last item row is taken as the total. Example: "Total, 23g, 87Cal" splits to "
            // 87Cal", becomes "87" and then 87f. If there is no Total row, the last item's
            // calories are used instead. A parse failure only logs and leaves 0.
            if (mFoodItems != null && mFoodItems.size() > 0) {
                // 食量表中total的热量
                try {
                    str = mFoodItems.get(mFoodItems.size() - 1); // Total, 23g, 87Cal
                    strs0 = str.split(",");
                    str = strs0[2];
                    str = str.replace("Cal", "");
                    str = str.replace("cal", "");
                    str = str.trim();
                    totalCal = Float.parseFloat(StringUtil.getNumberByStr(str));
                } catch (Exception e) {
                    L.w("XXX", "saveNutrient total Exception");
                }
            }
            // All four index branches below do the same parse, so a row's position does not change
            // how it is read. The label decides: "car" sets carbs, "fat" fat, "pro" protein and
            // "die" fiber, checked in that order. Example: "Total Carbs,~14g" becomes "14" and
            // then carbs 14. A later row with the same label overwrites an earlier one.
            float carbs = 0f, protein = 0f, fat = 0f, fiber = 0f;
            if (mCalories != null) {
                for (int i = 0; i < mCalories.size(); i++) {
                    str = mCalories.get(i); // Total Carbs,~14g
                    strs0 = str.split(",");
                    if (i == 1) {
                        value0 = strs0[0];
                        value1 = strs0[1];
                        value1 = value1.replace("~", "");
                        value1 = value1.replace("g", "");
                        value1 = value1.trim();
                        try {
                            if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                                carbs = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                                fat = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                                protein = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                                fiber = Float.parseFloat(value1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (i == 2) {
                        value0 = strs0[0];
                        value1 = strs0[1];
                        value1 = value1.replace("~", "");
                        value1 = value1.replace("g", "");
                        value1 = value1.trim();
                        try {
                            if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                                carbs = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                                fat = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                                protein = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                                fiber = Float.parseFloat(value1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (i == 3) {
                        value0 = strs0[0];
                        value1 = strs0[1];
                        value1 = value1.replace("~", "");
                        value1 = value1.replace("g", "");
                        value1 = value1.trim();
                        try {
                            if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                                carbs = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                                fat = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                                protein = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                                fiber = Float.parseFloat(value1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        value0 = strs0[0];
                        value1 = strs0[1];
                        value1 = value1.replace("~", "");
                        value1 = value1.replace("g", "");
                        value1 = value1.trim();
                        try {
                            if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                                carbs = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                                fat = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                                protein = Float.parseFloat(value1);
                            } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                                fiber = Float.parseFloat(value1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs only while the cache exists, so totals are added for records that also went
            // into the cache.
            CalorieHelper.updateICalorie(date, totalCal, carbs, protein, fat, fiber);
        }
    }
    
    /**
     * The caller supplies both the record and its totals, so nothing is parsed from the tables. A
     * null record does nothing.
     */
    public static void saveDietaryToNutrient(NutrientLite nutrientLite, long date, float totalCalorie, float carbs, float protein, float fat, float fiber) {
        if (nutrientLite == null) {
            return;
        }
        nutrientLite.save();
        if (mNutrientLites != null) {
            mNutrientLites.add(nutrientLite);
        }
        CalorieHelper.updateICalorie(date, totalCalorie, carbs, protein, fat, fiber);
    }
    
    public static void saveExercise() {
        long date = DiaryHelper.getDate();
        int with = DiaryHelper.getDiningWith();
        saveExercise(date, with);
    }
    
    /**
     * mVersion is fixed at 3, so deleteExercise always takes its JSON-fragment path for records
     * saved here. mType is not set.
     */
    public static void saveExercise(long date, int diningWith) {
        NutrientLite lite = new NutrientLite();
        lite.mDate = date;
        lite.mData = mResultData;
        lite.mExerciseInfo = mExerciseInfo;
        lite.mDataV3 = ListUtil.deepCopy(mResultDataV3);
        lite.mDiningWith = diningWith;
        lite.mMessage = mMessage;
        lite.mSource = mInfo;
        lite.mTimestamp = System.currentTimeMillis();
        lite.mVersion = 3;
        lite.save();
        // 同时更新本地数据列表
        if (mNutrientLites != null) {
            mNutrientLites.add(lite);
            // Reads the last table row. The table must exist, which clearResultDataV3 and the
            // exercise parsers ensure when they run first.
            String str = mFoodItems.get(mFoodItems.size() - 1);
            float totalCal = 0f;
            // Only a row containing the Total label counts. Example: "Total, ,300Cal" gives
            // temp[2] "300Cal", then "300", then 300f. Parse failures are swallowed and leave 0.
            if (str.contains(BaseApp.mContext.getString(R.string.Total))) {
                try {
                    String[] temp = str.split(",");
                    totalCal = Float.parseFloat(StringUtil.getNumberByStr(temp[2].replace("Cal", "").replace("cal", "").trim()));
                } catch (Exception e) {
                }
            }
            CalorieHelper.updateECalorie(date, totalCal);
        }
    }
    
    /**
     * Changes only the selected record's slot and persists it. No calorie totals are touched here;
     * the posted event is what tells listeners to refresh.
     */
    public static void updateDiningWith(int diningWith) {
        NutrientLite lite = getDataById(mId);
        if (lite == null) {
            return;
        }
        lite.mDiningWith = diningWith;
        lite.save();
        UpdateDiningWithEvent.post();
    }
    
    public static void deleteNutrient() {
        deleteNutrient(mId);
    }
    
    /**
     * Looks the record up in the cache, deletes it from the database and the cache, then works out
     * its totals again from the stored data, using the path chosen by its stored version, and
     * passes them to CalorieHelper.deleteCalorie. An id that is not cached does nothing.
     */
    public static void deleteNutrient(long id) {
        NutrientLite lite = getDataById(id);
        if (lite == null) {
            return;
        }
        lite.delete();
        if (mNutrientLites != null && mNutrientLites.size() > 0) {
            mNutrientLites.remove(lite);
        }
        String data = lite.mData;
        int version = lite.mVersion;
        long date = lite.mDate;
        
        float totalAmount = 0f, carbs = 0f, protein = 0f, fat = 0f, fiber = 0f;
        // Calories are summed over every food_items fragment rather than read from the total
        // fragment. Example: "120Cal" and "80Cal" give 200. A single try covers the whole loop, so
        // an exception keeps whatever was summed before it.
        if (version == 3) {
            try {
                List<String> dataV3 = lite.mDataV3;
                int size = ListUtil.getListSize(dataV3);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String dataV3_Str = dataV3.get(i);
                        JSONObject json = new JSONObject(dataV3_Str);
                        if (json.has("type")) {
                            String type = json.getString("type");
                            String temp;
                            if (type.equals("food_items")) {
                                String calories = json.getString("calories");
                                calories = StringUtil.getNumberByStr(calories);
                                temp = calories.replace("Cal", "").replace("cal", "").trim();
                                totalAmount += Float.parseFloat(temp);
                            } else if (type.equals("total_nutrients")) {
                                String s = json.getString("carbohydrates");
                                s = s.replace("~", "").replace("g", "").trim();
                                carbs = Float.parseFloat(StringUtil.getNumberByStr(s));
                                s = json.getString("protein");
                                s = s.replace("~", "").replace("g", "").trim();
                                protein = Float.parseFloat(StringUtil.getNumberByStr(s));
                                s = json.getString("fat");
                                s = s.replace("~", "").replace("g", "").trim();
                                fat = Float.parseFloat(StringUtil.getNumberByStr(s));
                                s = json.getString("dietary_fiber");
                                s = s.replace("~", "").replace("g", "").trim();
                                fiber = Float.parseFloat(StringUtil.getNumberByStr(s));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (version == 2) {
            Gson gson = new Gson();
            NutrientModel nutrientModel = gson.fromJson(data, NutrientModel.class);
            if (nutrientModel != null && nutrientModel.total != null) {
                // Example: "87Cal" becomes "87" and then 87f. The nutrient strings below lose "~"
                // and "g", so "~9g" becomes 9.
                String temp = nutrientModel.total.total_calories.replace("Cal", "").replace("cal", "");
                totalAmount = Float.parseFloat(temp.trim());
            }
            if (nutrientModel != null && nutrientModel.total_nutrients != null) {
                String s = nutrientModel.total_nutrients.carbohydrates; // 9g
                s = s.replace("~", "").replace("g", "").trim();
                carbs = Float.parseFloat(s);
                s = nutrientModel.total_nutrients.protein; // 2g
                s = s.replace("~", "").replace("g", "").trim();
                protein = Float.parseFloat(s);
                s = nutrientModel.total_nutrients.fat; // 8g
                s = s.replace("~", "").replace("g", "").trim();
                fat = Float.parseFloat(s);
                s = nutrientModel.total_nutrients.dietary_fiber;
                s = s.replace("~", "").replace("g", "").trim();
                fiber = Float.parseFloat(s);
            }
        } else {
            // Same layout as the legacy parser: the last item line gives the total only when it
            // contains the Total label, and the nutrient lines are matched by label as in
            // saveNutrient.
            String list = data.split("AAAA")[1];
            String[] temp = list.split("\n\n");
            String foodItemStr = temp[0];
            String calorieStr = temp[1];
            String[] foodItems = foodItemStr.split("\n");
            String str = foodItems[foodItems.length - 1]; // Total, 23g, 87Cal
            if (str.contains(BaseApp.mContext.getString(R.string.Total))) {
                String[] strings = str.split(",");
                str = strings[2]; // 87Cal
                str = str.replace("Cal", "");
                str = str.replace("cal", "");
                str = str.trim();
                totalAmount = Float.parseFloat(str);
            }
            String[] rows = calorieStr.split("\n");
            String value0;
            String value1;
            for (int i = 0; i < rows.length; i++) {
                str = rows[i]; // Total Carbs,~14g
                String[] strings = str.split(",");
                if (i == 1) {
                    value0 = strings[0];
                    value1 = strings[1]; // 2g
                    value1 = value1.replace("~", "");
                    value1 = value1.replace("g", "");
                    value1 = value1.trim();
                    try {
                        if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                            carbs = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                            fat = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                            protein = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                            fiber = Float.parseFloat(value1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (i == 2) {
                    value0 = strings[0];
                    value1 = strings[1];
                    value1 = value1.replace("~", "");
                    value1 = value1.replace("g", "");
                    value1 = value1.trim();
                    try {
                        if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                            carbs = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                            fat = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                            protein = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                            fiber = Float.parseFloat(value1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (i == 3) {
                    value0 = strings[0];
                    value1 = strings[1];
                    value1 = value1.replace("~", "");
                    value1 = value1.replace("g", "");
                    value1 = value1.trim();
                    try {
                        if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                            carbs = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                            fat = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                            protein = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                            fiber = Float.parseFloat(value1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    value0 = strings[0];
                    value1 = strings[1];
                    value1 = value1.replace("~", "");
                    value1 = value1.replace("g", "");
                    value1 = value1.trim();
                    try {
                        if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("car")) {
                            carbs = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("fat")) {
                            fat = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("pro")) {
                            protein = Float.parseFloat(value1);
                        } else if (StringUtil.isNotEmpty(value0) && value0.toLowerCase().contains("die")) {
                            fiber = Float.parseFloat(value1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs even when every value stayed at 0, for example after a parse failure.
        CalorieHelper.deleteCalorie(date, totalAmount, carbs, protein, fat, fiber);
    }
    
    public static void deleteExercise() {
        deleteExercise(mId);
    }
    
    /**
     * For version 3 records, the first "total" fragment supplies total_calories and the loop stops
     * there. Any other version is read as a MotionModel JSON object.
     */
    public static void deleteExercise(long id) {
        NutrientLite lite = getDataById(id);
        if (lite == null) {
            return;
        }
        lite.delete();
        if (mNutrientLites != null && mNutrientLites.size() > 0) {
            mNutrientLites.remove(lite);
        }
        String data = lite.mData;
        long date = lite.mDate;
        float totalAmount = 0f;
        if (lite.mVersion == 3) {
            try {
                List<String> dataV3 = lite.mDataV3;
                int size = ListUtil.getListSize(dataV3);
                if (size > 0) {
                    String dataV3_Str;
                    JSONObject json;
                    String temp;
                    for (int i = 0; i < dataV3.size(); i++) {
                        dataV3_Str = dataV3.get(i);
                        json = new JSONObject(dataV3_Str);
                        if (json.has("type")) {
                            String type = json.getString("type");
                            if (type.equalsIgnoreCase("total")) {
                                String calories = json.getString("total_calories");
                                calories = StringUtil.getNumberByStr(calories);
                                temp = calories.replace("Cal", "").replace("cal", "").trim();
                                totalAmount = Float.parseFloat(temp);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Gson gson = new Gson();
            MotionModel motionModel = gson.fromJson(data, MotionModel.class);
            if (motionModel != null && motionModel.total != null) {
                String temp = motionModel.total.total_calories.replace("Cal", "").replace("cal", "");
                totalAmount = Float.parseFloat(temp.trim());
            }
        }
        CalorieHelper.deleteExercise(date, totalAmount);
    }
    
    public static List<NutrientItemModel> obtainSnacks() {
        return mSnacks;
    }
    
    /**
     * formatFloat0 output followed by the localized Cal suffix. These totals reflect the last
     * obtainNutrientByDate run.
     */
    public static String getTotalSnacksStr() {
        return StringUtil.formatFloat0(mTotalSnacks) + BaseApp.mContext.getString(R.string.Cal);
    }
    
    public static List<NutrientItemModel> obtainBreakfast() {
        return mBreakfast;
    }
    
    public static String getTotalBreakfastStr() {
        return StringUtil.formatFloat0(mTotalBreakfast) + BaseApp.mContext.getString(R.string.Cal);
    }
    
    public static List<NutrientItemModel> obtainLunch() {
        return mLunch;
    }
    
    public static String getTotalLunchStr() {
        return StringUtil.formatFloat0(mTotalLunch) + BaseApp.mContext.getString(R.string.Cal);
    }
    
    public static List<NutrientItemModel> obtainDinner() {
        return mDinner;
    }
    
    public static String getTotalDinnerStr() {
        return StringUtil.formatFloat0(mTotalDinner) + BaseApp.mContext.getString(R.string.Cal);
    }
    
    public static List<NutrientItemModel> obtainExercise() {
        return mExercise;
    }
    
    public static String getTotalExerciseStr() {
        // Step calories from DiaryHelper are added on top of the logged exercise total.
        return StringUtil.formatFloat0(DiaryHelper.getStepsCalorie() + mTotalExercise) + BaseApp.mContext.getString(R.string.Cal);
    }
    
    /**
     * Every list and sum is reset before the scan, so each call fully rebuilds one date's view.
     * The event is posted on both the empty-cache return and the normal path, so listeners always
     * get a refresh.
     */
    public static void obtainNutrientByDate(long date) {
        mTotalSnacks = 0f;
        mTotalBreakfast = 0f;
        mTotalLunch = 0f;
        mTotalDinner = 0f;
        mTotalExercise = 0f;
        if (mSnacks == null) {
            mSnacks = new ArrayList<>();
        } else {
            mSnacks.clear();
        }
        if (mBreakfast == null) {
            mBreakfast = new ArrayList<>();
        } else {
            mBreakfast.clear();
        }
        if (mLunch == null) {
            mLunch = new ArrayList<>();
        } else {
            mLunch.clear();
        }
        if (mDinner == null) {
            mDinner = new ArrayList<>();
        } else {
            mDinner.clear();
        }
        if (mExercise == null) {
            mExercise = new ArrayList<>();
        } else {
            mExercise.clear();
        }
        
        if (mNutrientLites == null || mNutrientLites.size() <= 0) {
            UpdateNutrientByDateEvent.post();
            return;
        }
        NutrientLite lite;
        NutrientItemModel itemModel;
        String totalStr;
        for (int i = 0; i < mNutrientLites.size(); i++) {
            lite = mNutrientLites.get(i);
            // Dates are compared with ==, so only records whose stored mDate is exactly the given
            // value are included.
            if (lite.mDate == date) {
                if (lite.mDiningWith == 4) {
                    // Replaying overwrites the current-result fields (title, tables, raw data)
                    // with this record's content.
                    recognitionExercise(lite.mSource, lite.mData, lite.mExerciseInfo, lite.mDataV3, lite.mVersion);
                } else {
                    recognitionResult(lite.mSource, lite.mData, lite.mDataV3, lite.mVersion);
                }
                itemModel = new NutrientItemModel();
                itemModel.mDining = lite.mDiningWith;
                itemModel.mName = mResultTitle;
                itemModel.mPic = lite.mSource;
                // The LitePal row id, so a click on the item can be resolved through getDataById.
                itemModel.mId = lite.getBaseObjId();
                float totalCal = 0f;
                if (mFoodItems != null) {
                    totalStr = mFoodItems.get(mFoodItems.size() - 1); // Total, 23g, 87Cal
                    L.d(TAG, "obtainNutrientByDate totalStr: " + totalStr);
                    if (StringUtil.isNotEmpty(totalStr)) {
                        // The table needs a header plus at least one row. A two-row table takes
                        // its only row as the total, while a longer one needs a Total label in the
                        // last row. Example: header plus "Rice,150g,200Cal" gives weight "150g",
                        // calorie "200Cal" and 200. A three-row table with no Total row gives 0
                        // and leaves the weight and calorie unset.
                        if (mFoodItems.size() > 1 && (mFoodItems.size() <= 2 || totalStr.contains(BaseApp.mContext.getString(R.string.Total)))) {
                            try {
                                String[] temp = totalStr.split(",");
                                itemModel.mWeight = temp[1];
                                itemModel.mCalorie = temp[2];
                                String value = StringUtil.getNumberByStr(temp[2]);
                                // If parsing fails here, mWeight and mCalorie may already be set
                                // while totalCal stays 0.
                                totalCal = Float.parseFloat(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                itemModel.mType = lite.mType;
                if (lite.mDiningWith == 0) {
                    mTotalSnacks += totalCal;
                    mSnacks.add(itemModel);
                } else if (lite.mDiningWith == 1) {
                    mTotalBreakfast += totalCal;
                    mBreakfast.add(itemModel);
                } else if (lite.mDiningWith == 2) {
                    mTotalLunch += totalCal;
                    mLunch.add(itemModel);
                } else if (lite.mDiningWith == 3) {
                    mTotalDinner += totalCal;
                    mDinner.add(itemModel);
                } else {
                    mTotalExercise += totalCal;
                    mExercise.add(itemModel);
                }
            }
        }
        UpdateNutrientByDateEvent.post();
    }
    
    public static NutrientLite getDataById() {
        return getDataById(mId);
    }
    
    /**
     * Linear search of the cache by LitePal id. A row that exists only in the database is not
     * found.
     */
    public static NutrientLite getDataById(long id) {
        if (id <= 0) {
            return null;
        }
        if (mNutrientLites != null && mNutrientLites.size() > 0) {
            NutrientLite lite;
            for (int i = 0; i < mNutrientLites.size(); i++) {
                lite = mNutrientLites.get(i);
                if (lite.getBaseObjId() == id) {
                    return lite;
                }
            }
        }
        return null;
    }
    
    public static void setPageType(int type) {
        mPageType = type;
    }
    
    public static int getPageType() {
        return mPageType;
    }
    
    // type: 1. 标题；
    //       2. 单个食物的名称、重量、热量；
    //       3. 总重量和总热量；
    //       4. 营养成分：碳水、蛋白质、脂肪、膳食纤维；
    //       5. 营养分析；
    //       6. 微量营养素信息
    public static void addResultDataV3(String dataV3Str, int type, boolean post) {
        // Fragments that arrive one at a time use this overload, which always stores the raw
        // fragment in mResultDataV3.
        addResultDataV3(dataV3Str, type, post, true);
    }
    
    /**
     * Applies one fragment to the tables, then optionally stores the raw fragment and optionally
     * posts ResultDataV3Event with its type code. Types 2 to 4 require mFoodItems and mCalories to
     * exist, which clearResultDataV3 ensures when it runs first.
     */
    public static void addResultDataV3(String dataV3Str, int type, boolean post, boolean add) {
        if (StringUtil.isEmpty(dataV3Str)) {
            return;
        }
        if (mResultDataV3 == null) {
            mResultDataV3 = new ArrayList<>();
        }
        try {
            JSONObject json = new JSONObject(dataV3Str);
            if (type == 1) {
                mResultTitle = json.getString("meal_name");
            } else if (type == 2) {
                // A missing key throws JSONException, so the fragment is neither stored nor
                // posted.
                String row = json.getString("name") + "," + json.getString("weight") + "," + json.getString("calories");
                mFoodItems.add(row);
            } else if (type == 3) {
                String row = json.getString("total_weight");
                String value = json.getString("total_calories");
                row = BaseApp.mContext.getString(R.string.Total) + "," + row + "," + value;
                mFoodItems.add(row);
            } else if (type == 4) {
                // 营养成分表分析
                mCalories.add(BaseApp.mContext.getString(R.string.NutrientMeterHeader));
                String row;
                // A missing nutrient gets a placeholder row from string resources, so each type 4
                // fragment adds a header plus exactly four rows. A second type 4 fragment adds a
                // second block.
                if (json.has("carbohydrates")) {
                    row = json.getString("carbohydrates");
                    row = "Total Carbs" + "," + row;
                    mCalories.add(row);
                } else {
                    row = BaseApp.mContext.getString(R.string.TotalCarbsEmpty);
                    mCalories.add(row);
                }
                if (json.has("protein")) {
                    row = json.getString("protein");
                    row = "Total Protein" + "," + row;
                    mCalories.add(row);
                } else {
                    row = BaseApp.mContext.getString(R.string.TotalProteinEmpty);
                    mCalories.add(row);
                }
                if (json.has("fat")) {
                    row = json.getString("fat");
                    row = "Total Fat" + "," + row;
                    mCalories.add(row);
                } else {
                    row = BaseApp.mContext.getString(R.string.TotalFatEmpty);
                    mCalories.add(row);
                }
                if (json.has("dietary_fiber")) {
                    row = json.getString("dietary_fiber");
                    row = "Total Dietary Fiber" + "," + row;
                    mCalories.add(row);
                } else {
                    row = BaseApp.mContext.getString(R.string.TotalDietaryFiberEmpty);
                    mCalories.add(row);
                }
            } else if (type == 5) {
                mNutritionAnalysis = json.getString("brief");
            } else if (type == 6) {
                mMicronutrientsInfo = json.getString("micronutrients_info");
            }
            // Reached only after the fragment parsed without error, so a failing fragment is never
            // stored.
            if (add) {
                mResultDataV3.add(dataV3Str);
            }
            if (post) {
                ResultDataV3Event.post(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike addResultDataV3 there is no add flag: each fragment that parses is stored.
     * recognitionExercise clears the list first, so a replay does not duplicate fragments.
     */
    public static void addExerciseDataV3(String dataV3Str, int type, boolean post) {
        if (StringUtil.isEmpty(dataV3Str)) {
            return;
        }
        if (mResultDataV3 == null) {
            mResultDataV3 = new ArrayList<>();
        }
        try {
            JSONObject json = new JSONObject(dataV3Str);
            if (type == 1) {
                String row = json.getString("msg");
                // Appended to the info text that recognitionExercise set first, so "msg" text
                // follows it.
                mExerciseInfo += row;
            } else if (type == 2) {
                String row = json.getString("Movement_Type") + "," + json.getString("Metrics") + "," + json.getString("Burned");
                mFoodItems.add(row);
            } else if (type == 3) {
                String value = json.getString("total_calories");
                String row = BaseApp.mContext.getString(R.string.Total) + ", ," + value;
                mFoodItems.add(row);
            }
            mResultDataV3.add(dataV3Str);
            if (post) {
                ResultDataV3Event.post(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Afterwards both tables exist: mFoodItems holds only a header (exercise for 1, food
     * otherwise) and mCalories is empty. The raw fragments and extended data are emptied too.
     */
    public static void clearResultDataV3(int type) {
        if (mResultDataV3 != null) {
            mResultDataV3.clear();
        }
        if (mFoodItems == null) {
            mFoodItems = new ArrayList<>();
        } else {
            mFoodItems.clear();
        }
        if (type == 1) {
            mFoodItems.add(BaseApp.mContext.getString(R.string.ExerciseMeterHeader));
        } else {
            mFoodItems.add(BaseApp.mContext.getString(R.string.FoodItemMeterHeader));
        }
        if (mCalories == null) {
            mCalories = new ArrayList<>();
        } else {
            mCalories.clear();
        }
        if (mExtendedData != null) {
            mExtendedData.clear();
        }
    }
    
    /**
     * Rescales weights, calories and nutrients of the current version 3 result by target /
     * original. Example: original 200 and target 100 halve every value. Nothing happens when no
     * fragments are stored.
     */
    public static void percentageDataV3(float original, float target) {
        if (mResultDataV3 == null || mResultDataV3.size() <= 0) {
            return;
        }
        // The JSON rewrite runs on an IO thread on a copy. The table rebuild and the update event
        // run only after it completes, on the main thread.
        final List<String> scaled = new ArrayList<>(mResultDataV3);
        // The observable never emits items and only completes. Every fragment's work is inside its
        // own try, so onComplete is always reached.
        Observable.create(emitter -> {
            String dataV3_Str;
            String type;
            for (int i = 0; i < scaled.size(); i++) {
                try {
                    dataV3_Str = scaled.get(i);
                    JSONObject json = new JSONObject(dataV3_Str);
                    type = json.getString("type");
                    String dataJson;
                    if (type.equals("food_items")) {
                        Gson gson = new Gson();
                        PV3FoodItem foodItem = gson.fromJson(dataV3_Str, PV3FoodItem.class);
                        // Weight is converted as a mass or volume (type 1) and calories as energy
                        // (type 2), so each gets the right unit back.
                        foodItem.weight = convert(foodItem.weight, 1, original, target);
                        foodItem.calories = convert(foodItem.calories, 2, original, target);
                        dataJson = gson.toJson(foodItem);
                        L.d(TAG, "percentageDataV3 dataJson: " + dataJson);
                        scaled.set(i, dataJson);
                    } else if (type.equalsIgnoreCase("total")) {
                        Gson gson = new Gson();
                        PV3FoodTotal foodTotal = gson.fromJson(dataV3_Str, PV3FoodTotal.class);
                        foodTotal.total_weight = convert(foodTotal.total_weight, 1, original, target);
                        foodTotal.total_calories = convert(foodTotal.total_calories, 2, original, target);
                        dataJson = gson.toJson(foodTotal);
                        L.d(TAG, "percentageDataV3 dataJson: " + dataJson);
                        scaled.set(i, dataJson);
                    } else if (type.equals("total_nutrients")) {
                        Gson gson = new Gson();
                        PV3Nutrient nutrient = gson.fromJson(dataV3_Str, PV3Nutrient.class);
                        // Nutrient amounts are converted as grams. Fragments of other types, such
                        // as meal_name or nutrition_analysis, stay in the list unchanged.
                        nutrient.carbohydrates = convert(nutrient.carbohydrates, 1, original, target);
                        nutrient.protein = convert(nutrient.protein, 1, original, target);
                        nutrient.fat = convert(nutrient.fat, 1, original, target);
                        nutrient.dietary_fiber = convert(nutrient.dietary_fiber, 1, original, target);
                        dataJson = gson.toJson(nutrient);
                        L.d(TAG, "percentageDataV3 dataJson: " + dataJson);
                        scaled.set(i, dataJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) // 切回主线程发送更新事件
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        // Fragments added to mResultDataV3 after the copy was taken are not in
                        // scaled, so this assignment drops them.
                        mResultDataV3 = scaled;
                        if (mFoodItems == null) {
                            mFoodItems = new ArrayList<>();
                        } else {
                            mFoodItems.clear();
                        }
                        mFoodItems.add(BaseApp.mContext.getString(R.string.FoodItemMeterHeader));
                        if (mCalories == null) {
                            mCalories = new ArrayList<>();
                        } else {
                            mCalories.clear();
                        }
                        // clear is false, so the rescaled fragments are not appended again and
                        // extended data is kept. The analysis strings that recognitionResult
                        // resets are refilled by the replayed type 5 and 6 fragments.
                        recognitionResult(mInfo, mResultData, mResultDataV3, 3, false);
                        UpdateDataV3Event.post();
                    }
                });
    }
    
    /**
     * Strips "~", the unit and decimal commas, multiplies by target / original, rounds to one
     * decimal and appends the unit again. Example: "~150g" with 200 to 100 gives 75.0, then "75g";
     * "87Cal" with the same factor gives "43.5" followed by the Cal resource. Equal ratios return
     * the input unchanged, "~" included.
     */
    private static String convert(String value, int type, float original, float target) {
        if (StringUtil.isEmpty(value)) {
            return value;
        }
        if (original == target) {
            return value;
        }
        // Turns a decimal comma into a dot, so "1,5g" becomes "1.5g" before parsing.
        value = value.replace("~", "").replace(",", ".").trim();
        String temp = "g";
        if (type == 1) {
            // Volumes keep "ml"; anything else is treated as grams and loses its "g".
            if (value.endsWith("ml")) {
                value = value.replace("ml", "");
                temp = "ml";
            } else {
                value = value.replace("g", "");
            }
        } else {
            value = value.replace("Cal", "");
            temp = BaseApp.mContext.getString(R.string.Cal);
        }
        if (StringUtil.isEmpty(value)) {
            // 去掉单位后为空时按0处理
            value = "0";
        }
        float f = Float.parseFloat(StringUtil.getNumberByStr(value));
        f = f / original * target;
        // "#.0" omits the leading zero, so 0.4 formats as ".4" and is fixed to "0.4" below. The
        // comma replace covers locales that format with a decimal comma.
        String value2 = new DecimalFormat("#.0").format(f).replace(",", ".");
        String[] strings = value2.split("\\.");
        if (StringUtil.isEmpty(strings[0])) {
            strings[0] = "0";
            value2 = "0" + value2;
        }
        try {
            // A zero decimal part is dropped, so whole results read "75g" instead of "75.0g".
            if (strings[1].equals("0")) {
                value2 = strings[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value2 + temp;
    }
    
    public static String getServingSize() {
        return mServingSize;
    }
    
    public static void setAllJson(String json) {
        mAllJson = json;
    }
    
    public static String getAllJson() {
        return mAllJson;
    }
    
    /**
     * Creates the list on demand and ignores empty strings.
     */
    public static void addExtendedData(String data) {
        if (mExtendedData == null) {
            mExtendedData = new ArrayList<>();
        }
        if (StringUtil.isNotEmpty(data)) {
            mExtendedData.add(data);
        }
    }
    
    /**
     * Returns the extended data of the saved record selected by mId, not the mExtendedData being
     * collected for the current result.
     */
    public static List<String> getExtendedData() {
        NutrientLite lite = getDataById();
        if (lite != null) {
            return lite.mExtendedData;
        }
        return null;
    }
    
    /**
     * Clears the cache and the current-result fields. Until init runs again, saves skip the cache
     * and the CalorieHelper update. mExerciseInfo, the analysis strings, the meal lists and their
     * totals, and mId keep their values.
     */
    public static void recycle() {
        if (mNutrientLites != null) {
            mNutrientLites.clear();
            mNutrientLites = null;
        }
        mInfo = null;
        mResultData = null;
        mResultTitle = null;
        mServingSize = null;
        if (mFoodItems != null) {
            mFoodItems.clear();
            mFoodItems = null;
        }
        if (mResultDataV3 != null) {
            mResultDataV3.clear();
            mResultDataV3 = null;
        }
        if (mCalories != null) {
            mCalories.clear();
            mCalories = null;
        }
        if (mExtendedData != null) {
            mExtendedData.clear();
            mExtendedData = null;
        }
        mMessage = null;
    }
}
