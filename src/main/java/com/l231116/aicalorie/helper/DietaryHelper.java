/*
 * Keeps one in-memory dietary description per meal slot (breakfast, lunch, dinner, snacks) beside
 * a list of every description loaded from or saved to LitePal, and moves them through a receive
 * cycle. init fills the list and binds slots to the recipes RecipesHelper shows; startReceive
 * drops the slot's stored description and installs a fresh unsaved one keyed by a meals id.
 * addResultDataV3 copies a parsed DietAllJsonModel into the slot with that id, and endReceive
 * clears the slot's receiving flag, persists it and posts events. addToDiary turns a slot into a
 * NutrientLite entry for today. Slot indices are 0-based for recipes, flags and GeneratingEvent,
 * but 1-based in DietaryDescLite.mMealType and DietaryDescEvent.
 */
package com.l231116.aicalorie.helper;

import com.google.gson.Gson;
import com.l231116.aicalorie.db.DietaryDescLite;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.db.RecipesLite;
import com.l231116.aicalorie.event.DietaryDescEvent;
import com.l231116.aicalorie.event.EndReceiveEvent;
import com.l231116.aicalorie.event.GeneratingEvent;
import com.l231116.aicalorie.model.DietAllJsonModel;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ListUtil;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Description: 管理饮食描述
 * <br>
 */
public class DietaryHelper {
    private static final String TAG = "DietaryHelper";
    /**
     * Currently selected slot as a 0-based index (1 lunch, 2 dinner, 3 snacks, anything else
     * breakfast), read by getDietaryDesc(); volatile so a value set on one thread is seen by
     * others.
     */
    private static volatile int mMealType;
    /**
     * Descriptions that exist in the database: loaded by init and appended in endReceive after
     * save; refreshDietary only deletes slot descriptions found here.
     */
    private static List<DietaryDescLite> mAllDietaryDesc;
    /**
     * Each slot may hold an unsaved object created by startReceive until endReceive saves it.
     */
    private static DietaryDescLite mBreakfastDesc;
    private static DietaryDescLite mLunchDesc;
    private static DietaryDescLite mDinnerDesc;
    private static DietaryDescLite mSnacksDesc;
    /**
     * Description picked by setDescLite for a recipe id, or null.
     */
    private static DietaryDescLite mDescLite;
    //各餐的接收状态，1 表示仍在接收中
    private static Map<Integer, Integer> mEndReceive = new HashMap<>();

    private DietaryHelper() {

    }

    /**
     * 加载饮食描述
     */
    public static void init() {
        // The list is created even when the database holds nothing, so later contains/add calls on
        // it have a list to work on.
        if (mAllDietaryDesc == null) {
            mAllDietaryDesc = new ArrayList<>();
        }
        List<DietaryDescLite> findAll = LitePal.findAll(DietaryDescLite.class);
        // With no stored rows, the slots keep whatever they held before.
        if (findAll == null || findAll.size() <= 0) {
            return;
        }
        mAllDietaryDesc.addAll(findAll);
        // Only recipes currently shown get a slot; for each, the first stored description with the
        // same recipe id wins and the inner loop stops.
        List<RecipesLite> list = RecipesHelper.obtainShowRecipes();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RecipesLite recipesLite = list.get(i);
                DietaryDescLite dietaryDescLite;
                for (int j = 0; j < mAllDietaryDesc.size(); j++) {
                    dietaryDescLite = mAllDietaryDesc.get(j);
                    if (dietaryDescLite.mRecipeId != recipesLite.getBaseObjId()) {
                        continue;
                    }
                    // Stored meal types are 1-based; any value other than 1-3 lands in the snacks
                    // slot.
                    if (dietaryDescLite.mMealType == 1) {
                        mBreakfastDesc = dietaryDescLite;
                    } else if (dietaryDescLite.mMealType == 2) {
                        mLunchDesc = dietaryDescLite;
                    } else if (dietaryDescLite.mMealType == 3) {
                        mDinnerDesc = dietaryDescLite;
                    } else {
                        mSnacksDesc = dietaryDescLite;
                    }
                    break;
                }
            }
        }
        L.i(TAG, "mBreakfastDesc: " + mBreakfastDesc + "\nmLunchDesc: " + mLunchDesc +
                "\nmDinnerDesc: " + mDinnerDesc + "\nmSnacksDesc: " + mSnacksDesc);
    }

    /**
     * Begins receiving for the recipe's 0-based meal slot: refreshDietary deletes the previously
     * saved description of that slot, then a new unsaved one is built with mMealType = mType + 1
     * (mType 1, lunch, gives 2). With refresh true the name and calories stay unset for
     * addResultDataV3 to supply. The meals id is what addResultDataV3 later matches on.
     */
    public static void startReceive(RecipesLite recipesLite, final String mealsId, boolean refresh) {
        refreshDietary(recipesLite.mType);
        DietaryDescLite dietaryDescLite = new DietaryDescLite();
        dietaryDescLite.mMealType = recipesLite.mType + 1;
        dietaryDescLite.mOutlineId = recipesLite.mOutlineId;
        dietaryDescLite.mRecipeId = recipesLite.getBaseObjId();
        if (!refresh) {
            dietaryDescLite.mMealName = recipesLite.mMealName;
            dietaryDescLite.mCalories = recipesLite.mCalories;
        }
        dietaryDescLite.mMealsId = mealsId;
        // 0-based here: 1, 2, 3 map to lunch, dinner, snacks and any other value to breakfast.
        if (recipesLite.mType == 1) {
            mLunchDesc = dietaryDescLite;
        } else if (recipesLite.mType == 2) {
            mDinnerDesc = dietaryDescLite;
        } else if (recipesLite.mType == 3) {
            mSnacksDesc = dietaryDescLite;
        } else {
            mBreakfastDesc = dietaryDescLite;
        }
        // The flag stays 1 until endReceive gets the matching 1-based type string, and blocks
        // EndReceiveEvent meanwhile.
        mEndReceive.put(recipesLite.mType, 1);
    }

    /**
     * A null model, empty id or no slot with that meals id changes nothing and posts no event.
     * Slots are checked breakfast, lunch, dinner, snacks, so if two share an id the earlier one is
     * filled.
     */
    public static void addResultDataV3(DietAllJsonModel dataV2, String mealsId) {
        if (dataV2 == null || StringUtil.isEmpty(mealsId)) {
            return;
        }
        DietaryDescLite dietaryDescLite = null;
        if (mBreakfastDesc != null && mBreakfastDesc.mMealsId.equals(mealsId)) {
            dietaryDescLite = mBreakfastDesc;
        } else if (mLunchDesc != null && mLunchDesc.mMealsId.equals(mealsId)) {
            dietaryDescLite = mLunchDesc;
        } else if (mDinnerDesc != null && mDinnerDesc.mMealsId.equals(mealsId)) {
            dietaryDescLite = mDinnerDesc;
        } else if (mSnacksDesc != null && mSnacksDesc.mMealsId.equals(mealsId)) {
            dietaryDescLite = mSnacksDesc;
        }
        if (dietaryDescLite == null) {
            return;
        }
        //解析详细内容
        try {
            // Ingredients and recipe steps are stored as one JSON string per element; a missing
            // list stores an empty one.
            Gson mGson = new Gson();
            dietaryDescLite.mMealName = dataV2.meal_name;
            dietaryDescLite.mCalories = dataV2.Calories;
            List<DietAllJsonModel.Ingredients> ingredients = dataV2.ingredients;
            List<String> list = new ArrayList<>();
            if (ingredients != null && ingredients.size() > 0) {
                for (int i = 0; i < ingredients.size(); i++) {
                    list.add(mGson.toJson(ingredients.get(i)));
                }
            }
            dietaryDescLite.mIngredients = list;
            List<DietAllJsonModel.RecipeSteps> recipeSteps = dataV2.Recipe_Steps;
            list = new ArrayList<>();
            if (recipeSteps != null && recipeSteps.size() > 0) {
                for (int i = 0; i < recipeSteps.size(); i++) {
                    list.add(mGson.toJson(recipeSteps.get(i)));
                }
            }
            dietaryDescLite.mRecipeSteps = list;

            DietAllJsonModel.FoodName mFoodName = dataV2.food_name;
            List<String> mFoodNames = new ArrayList<>();
            // The food-name list always starts with the marker entry "000", then the food_name and
            // total objects tagged through their type field; addToDiary tells them apart by the
            // text "food_name", and the marker fails to parse there as JSON so it is dropped.
            mFoodNames.add("000");
            if (mFoodName != null) {
                mFoodName.type = "food_name";
                mFoodNames.add(mGson.toJson(mFoodName));
            }
            DietAllJsonModel.Total mTotal = dataV2.total;
            if (mTotal != null) {
                mTotal.type = "total";
                mFoodNames.add(mGson.toJson(mTotal));
            }
            dietaryDescLite.mFoodNames = mFoodNames;
            DietAllJsonModel.TotalNutrients mNutrients = dataV2.Total_Nutrients;
            // Without Total_Nutrients, mNutrients keeps its earlier value, which addToDiary then
            // reads.
            if (mNutrients != null) {
                mNutrients.type = "total_nutrients";
                dietaryDescLite.mNutrients = mGson.toJson(mNutrients);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resolves the slot again by meals id to post its 1-based meal type (1 breakfast through 4
        // snacks), or 0 when none matches.
        final int mealType;
        if (mBreakfastDesc != null && mBreakfastDesc.mMealsId.equals(mealsId)) {
            mBreakfastDesc = dietaryDescLite;
            mealType = 1;
        } else if (mLunchDesc != null && mLunchDesc.mMealsId.equals(mealsId)) {
            mLunchDesc = dietaryDescLite;
            mealType = 2;
        } else if (mDinnerDesc != null && mDinnerDesc.mMealsId.equals(mealsId)) {
            mDinnerDesc = dietaryDescLite;
            mealType = 3;
        } else if (mSnacksDesc != null && mSnacksDesc.mMealsId.equals(mealsId)) {
            mSnacksDesc = dietaryDescLite;
            mealType = 4;
        } else {
            mealType = 0;
        }
        DietaryDescEvent.post(mealType);
    }

    //删除该餐已保存的描述，并标记为接收中
    public static synchronized void refreshDietary(int mealType) {
        // Takes a 0-based slot; every value other than 0, 1 and 2 reaches the snacks branch. A
        // slot is deleted from the database only when its object is in mAllDietaryDesc, so an
        // unsaved description from startReceive is left in place.
        if (mealType == 0) {
            if (mBreakfastDesc != null && mAllDietaryDesc != null && mAllDietaryDesc.contains(mBreakfastDesc)) {
                mAllDietaryDesc.remove(mBreakfastDesc);
                mBreakfastDesc.delete();
                mBreakfastDesc = null;
            }
        } else if (mealType == 1) {
            if (mLunchDesc != null && mAllDietaryDesc != null && mAllDietaryDesc.contains(mLunchDesc)) {
                mAllDietaryDesc.remove(mLunchDesc);
                mLunchDesc.delete();
                mLunchDesc = null;
            }
        } else if (mealType == 2) {
            if (mDinnerDesc != null && mAllDietaryDesc != null && mAllDietaryDesc.contains(mDinnerDesc)) {
                mAllDietaryDesc.remove(mDinnerDesc);
                mDinnerDesc.delete();
                mDinnerDesc = null;
            }
        } else if (mSnacksDesc != null && mAllDietaryDesc != null && mAllDietaryDesc.contains(mSnacksDesc)) {
            mAllDietaryDesc.remove(mSnacksDesc);
            mSnacksDesc.delete();
            mSnacksDesc = null;
        }
        // The flag is stored under mealType as given, for every value, including those outside
        // 0-3.
        mEndReceive.put(mealType, 1);
    }

    /**
     * type is a 1-based string ("1" breakfast, "2" lunch, "3" dinner, anything else snacks) and
     * must not be null, since equals is called on it first. The current slot, saved or not, goes
     * to RecipesHelper.updateRegenerate, and EndReceiveEvent fires only when no flag is left at 1.
     * Example: flags {0:0, 1:1}, endReceive(id, "2") sets key 1 to 0, so the event fires, then
     * lunch is saved and GeneratingEvent(1, 0) posted.
     */
    public static void endReceive(String id, String type) {
        DietaryDescLite saved = null;
        if (type.equals("1")) {
            mEndReceive.put(0, 0);
            saved = mBreakfastDesc;
        } else if (type.equals("2")) {
            mEndReceive.put(1, 0);
            saved = mLunchDesc;
        } else if (type.equals("3")) {
            mEndReceive.put(2, 0);
            saved = mDinnerDesc;
        } else {
            mEndReceive.put(3, 0);
            saved = mSnacksDesc;
        }
        RecipesHelper.updateRegenerate(saved);
        boolean retValue = true;
        Set<Map.Entry<Integer, Integer>> entries = mEndReceive.entrySet();
        for (Map.Entry<Integer, Integer> entry :
                entries) {
            Integer value = entry.getValue();
            if (value != null && value == 1) {
                retValue = false;
                break;
            }
        }
        if (retValue) {
            EndReceiveEvent.post();
        }
        // Only when both id and type are empty does it stop before saving; an empty type with a
        // non-empty id saves the snacks slot.
        if (StringUtil.isEmpty(id) && StringUtil.isEmpty(type)) {
            return;
        }
        // The slot must hold a description here; save() persists it so a later refreshDietary
        // finds it in mAllDietaryDesc and can delete it.
        if (type.equals("1")) {
            mBreakfastDesc.save();
            mAllDietaryDesc.add(mBreakfastDesc);
            GeneratingEvent.post(0, 0);
        } else if (type.equals("2")) {
            mLunchDesc.save();
            mAllDietaryDesc.add(mLunchDesc);
            GeneratingEvent.post(1, 0);
        } else if (type.equals("3")) {
            mDinnerDesc.save();
            mAllDietaryDesc.add(mDinnerDesc);
            GeneratingEvent.post(2, 0);
        } else {
            mSnacksDesc.save();
            mAllDietaryDesc.add(mSnacksDesc);
            GeneratingEvent.post(3, 0);
        }
    }

    /**
     * Takes a 0-based slot; an out-of-range type, an empty slot or a description without food-name
     * entries returns false and saves nothing. A description filled by addResultDataV3 always
     * passes the size check because of its marker entry.
     */
    public static boolean addToDiary(int mType) {
        DietaryDescLite descLite = null;
        if (mType == 0) {
            descLite = mBreakfastDesc;
        } else if (mType == 1) {
            descLite = mLunchDesc;
        } else if (mType == 2) {
            descLite = mDinnerDesc;
        } else if (mType == 3) {
            descLite = mSnacksDesc;
        }
        if (descLite == null || descLite.mFoodNames == null || descLite.mFoodNames.size() <= 0) {
            return false;
        }
        addToDiary(descLite);
        return true;
    }

    /**
     * Builds a NutrientLite for today from a list of JSON strings (meal name, food items, total,
     * nutrients) with lower-cased keys, plus calorie and macro totals parsed from them, and hands
     * it to NutrientHelper.saveDietaryToNutrient. Parse errors in the totals only zero those
     * numbers; any other exception, such as a null mNutrients or mFoodNames, reaches the outer
     * catch and nothing is saved.
     */
    public static void addToDiary(DietaryDescLite dietaryDescLite) {
        if (dietaryDescLite == null) {
            return;
        }
        //饮食保存到营养
        try {
            // 1-based meal types 1-3 keep their value; snacks (4) and anything else become 0.
            final int handleType;
            if (dietaryDescLite.mMealType == 1) {
                handleType = 1;
            } else if (dietaryDescLite.mMealType == 2) {
                handleType = 2;
            } else if (dietaryDescLite.mMealType == 3) {
                handleType = 3;
            } else {
                handleType = 0;
            }
            final List<String> nutrientList = new ArrayList<>();
            // The meal name is spliced into the JSON text as is.
            String foodNames = "{\n" +
                    "    \"overlay\":false,\n" +
                    "    \"meal_name\":\"" + dietaryDescLite.mMealName + "\",\n" +
                    "    \"type\":\"meal_name\"\n" +
                    "    }";
            nutrientList.add(foodNames);
            float totalMealCalories = 0;
            List<String> dietFoodName = dietaryDescLite.mFoodNames;
            for (int i = 0; i < dietFoodName.size(); i++) {
                String foodName = dietFoodName.get(i);
                // Food-name entries get lower-cased keys and type food_items; every other entry,
                // the marker included, is tried as the total object.
                if (foodName.contains("food_name")) {
                    foodName = foodName.replace("Name", "name");
                    foodName = foodName.replace("Weight", "weight");
                    foodName = foodName.replace("Calories", "calories");
                    foodName = foodName.replace("food_name", "food_items");
                    nutrientList.add(foodName);
                } else {
                    foodName = foodName.replace("Total_weight", "total_weight");
                    foodName = foodName.replace("Total_calories", "total_calories");
                    try {
                        JSONObject mTotalObject = new JSONObject(foodName);
                        String caloriesStr = mTotalObject.getString("total_calories");
                        // A value such as "650 Cal" loses its unit, is reduced by
                        // StringUtil.getNumberByStr and parsed to 650. The total JSON is appended
                        // only when this parse succeeds, and with several totals the last one
                        // wins.
                        caloriesStr = StringUtil.getNumberByStr(caloriesStr.replace("Cal", "").replace("cal", "").trim());
                        totalMealCalories = Float.parseFloat(caloriesStr);
                        nutrientList.add(foodName);
                    } catch (Exception e) {
                        L.w("XXX", "addToDiary total Exception");
                    }
                }
            }
            float totalCalories = totalMealCalories;
            float totalCarbohydrates = 0;
            float totalProtein = 0;
            float totalFat = 0;
            float totalDietaryFiber = 0;
            String nutrients = dietaryDescLite.mNutrients;
            // These renames are substring replacements over the whole text, values included.
            nutrients = nutrients.replace("Total_Nutrients", "total_nutrients");
            nutrients = nutrients.replace("Carbohydrates", "carbohydrates");
            nutrients = nutrients.replace("Protein", "protein");
            nutrients = nutrients.replace("Fat", "fat");
            nutrients = nutrients.replace("Dietary_Fiber", "dietary_fiber");
            // The nutrients JSON is appended even if its numbers fail to parse below.
            nutrientList.add(nutrients);
            try {
                JSONObject mNutrientsObject = new JSONObject(nutrients);
                // Each value drops "~" and "g" before parsing, so "~45g" gives 45. Parsing stops
                // at the first failure: values read before it keep their numbers, the rest stay 0.
                String carStr = mNutrientsObject.getString("carbohydrates");
                carStr = carStr.replace("~", "");
                carStr = carStr.replace("g", "");
                totalCarbohydrates = Float.parseFloat(carStr.trim());
                carStr = mNutrientsObject.getString("protein");
                carStr = carStr.replace("~", "");
                carStr = carStr.replace("g", "");
                totalProtein = Float.parseFloat(carStr.trim());
                carStr = mNutrientsObject.getString("fat");
                carStr = carStr.replace("~", "");
                carStr = carStr.replace("g", "");
                totalFat = Float.parseFloat(carStr.trim());
                carStr = mNutrientsObject.getString("dietary_fiber");
                carStr = carStr.replace("~", "");
                carStr = carStr.replace("g", "");
                totalDietaryFiber = Float.parseFloat(carStr.trim());
            } catch (Exception e) {
                L.w("XXX", "addToDiary nutrients Exception");
            }
            NutrientLite lite = new NutrientLite();
            lite.mDate = DateUtil.getTodayDateLong();
            // The list is deep-copied by ListUtil before it is stored on the entry.
            lite.mDataV3 = ListUtil.deepCopy(nutrientList);
            lite.mDiningWith = handleType;
            lite.mType = 1;
            lite.mSource = dietaryDescLite.mMealName;
            lite.mTimestamp = System.currentTimeMillis();
            lite.mVersion = 3;
            NutrientHelper.saveDietaryToNutrient(lite, DateUtil.getTodayDateLong(),
                    totalCalories, totalCarbohydrates, totalProtein, totalFat, totalDietaryFiber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMealType(int type) {
        mMealType = type;
    }

    public static int getMealType() {
        return mMealType;
    }

    /**
     * Returns the slot chosen by setMealType, which is null when that slot is empty.
     */
    public static DietaryDescLite getDietaryDesc() {
        if (mMealType == 1) {
            return mLunchDesc;
        } else if (mMealType == 2) {
            return mDinnerDesc;
        } else if (mMealType == 3) {
            return mSnacksDesc;
        } else {
            return mBreakfastDesc;
        }
    }

    /**
     * Searches only descriptions in mAllDietaryDesc (loaded or saved) and returns the first with
     * this recipe id; a negative id or an empty list gives null.
     */
    public static DietaryDescLite getDietaryDesc(long mRecipeId) {
        if (mRecipeId >= 0 && mAllDietaryDesc != null && mAllDietaryDesc.size() > 0) {
            for (int i = 0; i < mAllDietaryDesc.size(); i++) {
                DietaryDescLite descLite = mAllDietaryDesc.get(i);
                if (descLite.mRecipeId == mRecipeId) {
                    return descLite;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDietaryDesc(long), but the result is kept in mDescLite for getDescLite; no
     * match resets it to null.
     */
    public static void setDescLite(long mRecipeId) {
        if (mRecipeId >= 0 && mAllDietaryDesc != null && mAllDietaryDesc.size() > 0) {
            for (int i = 0; i < mAllDietaryDesc.size(); i++) {
                DietaryDescLite descLite = mAllDietaryDesc.get(i);
                if (descLite.mRecipeId == mRecipeId) {
                    mDescLite = descLite;
                    return;
                }
            }
            mDescLite = null;
        } else {
            mDescLite = null;
        }
    }

    public static DietaryDescLite getDescLite() {
        return mDescLite;
    }

    /**
     * Clears only the four slots; mAllDietaryDesc, the stored rows and the receive flags stay.
     */
    public static void resetDietDesc() {
        mBreakfastDesc = null;
        mLunchDesc = null;
        mDinnerDesc = null;
        mSnacksDesc = null;
    }

    /**
     * Drops all in-memory state; init builds the list again, but nothing in this class recreates
     * the receive map that startReceive, refreshDietary and endReceive use.
     */
    public static void recycle() {
        mBreakfastDesc = null;
        mLunchDesc = null;
        mDinnerDesc = null;
        mSnacksDesc = null;
        if (mAllDietaryDesc != null) {
            mAllDietaryDesc.clear();
            mAllDietaryDesc = null;
        }
        if (mEndReceive != null) {
            mEndReceive.clear();
            mEndReceive = null;
        }
    }
}
