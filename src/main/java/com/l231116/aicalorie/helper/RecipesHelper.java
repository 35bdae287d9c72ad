/*
 * Keeps static, in-memory caches of stored meal recipes and diet or food preference options,
 * loaded from LitePal by init and dropped by recycle. init loads every RecipesLite, keeps the
 * newest one of each meal type (0 breakfast, 1 lunch, 2 dinner, 3 snacks) as the shown set, then
 * loads ChooseDietLite rows or seeds and saves a default set. addResultDataV3 turns a generated
 * JSON result into a recipe that replaces the shown one of its type, and saveGenerateRecipes
 * writes the shown set to the database once all four types are present. Preference options are
 * grouped by mFlag (10 and 11 on the like side, 20 and 21 on the dislike side), which the obtain
 * methods filter, copy or reset. Selections staged with saveSelectedDiets are written back by
 * updateDiets. init must run before addResultDataV3 or addCustomize, because those two use the
 * lists without a null check.
 */
package com.l231116.aicalorie.helper;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.db.DietaryDescLite;
import com.l231116.aicalorie.db.RecipesLite;
import com.l231116.aicalorie.event.GeneratingEvent;
import com.l231116.aicalorie.event.RecipesDataV3Event;
import com.l231116.aicalorie.model.DietaryHistory;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RecipesHelper {
    private static final String TAG = "RecipesHelper";
    /**
     * Every recipe row read by init, plus each shown recipe that saveGenerateRecipes saves;
     * obtainHistories groups this list.
     */
    private static List<RecipesLite> mAllRecipes;
    /**
     * At most one recipe per meal type. init builds it that way, and addResultDataV3 removes the
     * old entry of a type before adding the new one. obtainShowRecipes hands out this same list
     * object.
     */
    private static List<RecipesLite> mShowRecipes;
    /**
     * Every preference option, whether loaded from the database or seeded by initDefaultDiet,
     * across all mFlag groups.
     */
    private static List<ChooseDietLite> mChooseDiets;
    /**
     * The likes list given to saveSelectedDiets, held by reference until updateDiets applies it.
     * recycle leaves it alone.
     */
    private static List<ChooseDietLite> mLikes;
    /**
     * The dislikes list given to saveSelectedDiets, held by reference and applied by updateDiets.
     */
    private static List<ChooseDietLite> mDislikes;

    /**
     * The private constructor prevents instances; all state and behaviour are static.
     */
    private RecipesHelper() {}

    /**
     * Each list is reused and cleared rather than appended to, so calling init again rebuilds the
     * caches from the database without duplicate entries.
     */
    public static void init() {
        if (mAllRecipes == null) {
            mAllRecipes = new ArrayList<>();
        } else {
            mAllRecipes.clear();
        }
        if (mShowRecipes == null) {
            mShowRecipes = new ArrayList<>();
        } else {
            mShowRecipes.clear();
        }
        if (mChooseDiets == null) {
            mChooseDiets = new ArrayList<>();
        } else {
            mChooseDiets.clear();
        }

        // Load all recipes
        List<RecipesLite> recipesList = LitePal.findAll(RecipesLite.class);
        // With no stored recipes the shown list stays empty, so hasData returns false until a
        // result arrives.
        if (recipesList != null && recipesList.size() > 0) {
            mAllRecipes.addAll(recipesList);

            // Get latest data in order to show recipes
            RecipesLite breakfastLite = null;
            RecipesLite lunchLite = null;
            RecipesLite dinnerLite = null;
            RecipesLite snacksLite = null;

            // A single pass keeps the newest row of each type. Because the comparison is strict, a
            // tie keeps the row seen first. For example, breakfast rows with timestamps 100 and
            // 200 leave the 200 row. A row with a type outside 0 to 3 is never shown.
            for (int i = 0; i < mAllRecipes.size(); i++) {
                RecipesLite recipesLite = mAllRecipes.get(i);
                // 0,1,2,3: breakfast,lunch,dinner,snacks
                if (recipesLite.mType == 0) {
                    if (breakfastLite == null || recipesLite.mTimestamp > breakfastLite.mTimestamp)
                        breakfastLite = recipesLite;
                } else if (recipesLite.mType == 1) {
                    if (lunchLite == null || recipesLite.mTimestamp > lunchLite.mTimestamp)
                        lunchLite = recipesLite;
                } else if (recipesLite.mType == 2) {
                    if (dinnerLite == null || recipesLite.mTimestamp > dinnerLite.mTimestamp)
                        dinnerLite = recipesLite;
                } else if (recipesLite.mType == 3) {
                    if (snacksLite == null || recipesLite.mTimestamp > snacksLite.mTimestamp)
                        snacksLite = recipesLite;
                }
            }

            // add final recipes
            if (breakfastLite != null)
                mShowRecipes.add(breakfastLite);
            // Adding in breakfast, lunch, dinner, snacks order leaves the list sorted by mType,
            // the same order addResultDataV3 restores after each insert.
            if (lunchLite != null)
                mShowRecipes.add(lunchLite);
            if (dinnerLite != null)
                mShowRecipes.add(dinnerLite);
            if (snacksLite != null)
                mShowRecipes.add(snacksLite);
        }

        DietaryHelper.init();

        // Load all diets
        List<ChooseDietLite> chooseDietLiteList = LitePal.findAll(ChooseDietLite.class);
        // An empty table means a first run. initDefaultDiet both fills mChooseDiets and saves it,
        // so the next init takes this branch instead.
        if (chooseDietLiteList != null && chooseDietLiteList.size() > 0) {
            mChooseDiets.addAll(chooseDietLiteList);
        } else {
            initDefaultDiet();
        }

        L.d(TAG, "init mAllRecipes size: " + mAllRecipes.size()
                + ", mShowRecipes size: " + mShowRecipes.size()
                + ", mChooseDiets size: " + mChooseDiets.size());
    }

    /**
     * Returns false before init, after clearShowRecipes and after recycle, as well as when no
     * recipe has been stored.
     */
    public static boolean hasData() {
        if (mShowRecipes != null && mShowRecipes.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * content must be a JSON object with string fields "type", "meal_name" and "Calories". A
     * missing field throws JSONException, which is caught and printed, so the shown list and
     * events stay unchanged. The new recipe is held in memory only; saveGenerateRecipes writes it
     * to the database.
     */
    public static void addResultDataV3(String content, String outlineId) {
        // An empty or null content string returns before any parsing, so no event is posted.
        if (StringUtil.isEmpty(content)) return;

        try {
            JSONObject jsonObject = new JSONObject(content);
            String type = jsonObject.getString("type");
            String meal_name = jsonObject.getString("meal_name");
            String calories = jsonObject.getString("Calories");

            int typeId = 0; // 0: breakfast, 1: lunch, 2: dinner, 3: snacks
            String mealTypeStr = null;
            // Only the all-lowercase or capitalized spellings match. "LUNCH" or any unknown word
            // falls through to snacks. For example, "Dinner" gives typeId 2 and "brunch" gives
            // typeId 3.
            if (type.equals("breakfast") || type.equals("Breakfast")) {
                typeId = 0;
                mealTypeStr = BaseApp.mContext.getString(R.string.Breakfast);
            } else if (type.equals("lunch") || type.equals("Lunch")) {
                typeId = 1;
                mealTypeStr = BaseApp.mContext.getString(R.string.Lunch);
            } else if (type.equals("dinner") || type.equals("Dinner")) {
                typeId = 2;
                mealTypeStr = BaseApp.mContext.getString(R.string.Dinner);
            } else {
                typeId = 3; // 3: snacks
                mealTypeStr = BaseApp.mContext.getString(R.string.Snacks);
            }

            // mDate holds today's date from DateUtil. mTimestamp is what init compares to decide
            // which stored recipe of a type is the newest.
            long todayLong = DateUtil.getTodayDateLong();
            RecipesLite recipesLite = new RecipesLite();
            recipesLite.mType = typeId;
            recipesLite.mOutlineId = outlineId;
            recipesLite.mTypeStr = mealTypeStr;
            recipesLite.mMealName = meal_name;
            recipesLite.mCalories = calories;
            recipesLite.mDate = todayLong;
            recipesLite.mTimestamp = DateUtil.getTimestamp();

            // replace the shown recipe of the same meal type
            for (int i = 0; i < mShowRecipes.size(); i++) {
                RecipesLite tempRecords = mShowRecipes.get(i);
                if (tempRecords.mType == typeId) {
                    mShowRecipes.remove(i);
                    break;
                }
            }
            // The recipe is appended and then sorted by mType, so arrival order does not matter.
            // For example, shown types [0, 2] plus a new lunch become [0, 2, 1], which sorts to
            // [0, 1, 2].
            mShowRecipes.add(recipesLite);

            mShowRecipes.sort(Comparator.comparingInt(o -> o.mType));

            // Events are posted only after the list is updated, so a listener reading
            // obtainShowRecipes sees the new recipe. The second event carries the meal type that
            // was generated.
            RecipesDataV3Event.post(1);
            GeneratingEvent.post(recipesLite.mType, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saving requires at least four shown recipes. With one recipe per type and four types, that
     * means a full day's set. A partial set is not saved.
     */
    public static void saveGenerateRecipes() {
        if (mShowRecipes == null || mShowRecipes.size() < 4) return;
        for (int i = 0; i < mShowRecipes.size(); i++) {
            RecipesLite recipesLite = mShowRecipes.get(i);
            // LitePal save inserts a new row or updates an existing one, and gives the object the
            // base id that updateRegenerate later matches.
            recipesLite.save();
            // The contains check keeps a recipe that is saved a second time from being added twice
            // to the history list.
            if (!mAllRecipes.contains(recipesLite)) mAllRecipes.add(recipesLite);
        }
    }

    /**
     * Returns the live cached list, not a copy. Changes by the caller affect the cache, and
     * clearShowRecipes or recycle empties the list the caller holds. The result is null before
     * init and after recycle.
     */
    public static List<RecipesLite> obtainShowRecipes() {
        return mShowRecipes;
    }

    /**
     * Sums the calories of the shown recipes. Each mCalories value goes through
     * StringUtil.getNumberByStr, has "Cal", "cal" and "~" stripped, and is trimmed before
     * parseInt. For example, values "450" and "300" give "750 " followed by the Cal string. An
     * empty shown list returns "".
     */
    public static String obtainTotalCalorie() {
        if (mShowRecipes != null && mShowRecipes.size() > 0) {
            int allCalorie = 0;
            for (int i = 0; i < mShowRecipes.size(); i++) {
                RecipesLite recipesLite = mShowRecipes.get(i);
                int calorie = Integer.parseInt(StringUtil.getNumberByStr(recipesLite.mCalories).replace("Cal", "").replace("cal", "").replace("~", "").trim());
                allCalorie = allCalorie + calorie;
            }
            return allCalorie + " " + BaseApp.mContext.getString(R.string.Cal);
        }
        return "";
    }

    /**
     * Clears only the in-memory shown set. Stored rows and mAllRecipes are untouched, so the next
     * init shows the newest stored recipes again.
     */
    public static void clearShowRecipes() {
        if (mShowRecipes != null) {
            mShowRecipes.clear();
        }
        DietaryHelper.resetDietDesc();
        RecipesDataV3Event.post(2);
    }

    /**
     * Seeds 42 default options: 8 with mFlag 10, 5 with 11, 25 with 20 and 4 with 21. All are
     * saved together at the end. Timestamps step down from timestamp + 99 to timestamp + 60 in
     * insertion order, so a newest-first sort reproduces the seeded order. The first option of
     * group 10 and the first of group 20 get topTimestamp so they lead their lists.
     */
    private static void initDefaultDiet() {
        long timestamp = System.currentTimeMillis();
        // ten years ahead, keeps these entries at the top
        long topTimestamp = timestamp + 10L * 365 * 24 * 60 * 60 * 1000;

        ChooseDietLite diet1 = new ChooseDietLite();
        // Only the flag 10 and 11 options get an mResIdStr. The flag 20 and 21 options below leave
        // it unset and have a title that starts with a space.
        diet1.mResIdStr = "icon_diet_balanced";
        diet1.mIconStr = "\ud83c\udf7d";
        diet1.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets1);
        diet1.mType = 0;
        diet1.mFlag = 10;
        diet1.mTimestamp = topTimestamp;
        mChooseDiets.add(diet1);

        ChooseDietLite diet2 = new ChooseDietLite();
        diet2.mResIdStr = "icon_diet_low_carb";
        diet2.mIconStr = "\ud83c\udf3e";
        diet2.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets2);
        diet2.mType = 0;
        diet2.mFlag = 10;
        diet2.mTimestamp = timestamp + 99L;
        mChooseDiets.add(diet2);

        ChooseDietLite diet3 = new ChooseDietLite();
        diet3.mResIdStr = "icon_diet_vegan";
        diet3.mIconStr = "\ud83e\udd66";
        diet3.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets3);
        diet3.mType = 0;
        diet3.mFlag = 10;
        diet3.mTimestamp = timestamp + 98L;
        mChooseDiets.add(diet3);

        ChooseDietLite diet4 = new ChooseDietLite();
        diet4.mResIdStr = "icon_diet_paleo";
        diet4.mIconStr = "\ud83c\udf57";
        diet4.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets4);
        diet4.mType = 0;
        diet4.mFlag = 10;
        diet4.mTimestamp = timestamp + 97L;
        mChooseDiets.add(diet4);

        ChooseDietLite diet5 = new ChooseDietLite();
        diet5.mResIdStr = "icon_diet_vegetarian";
        diet5.mIconStr = "\ud83e\udd55";
        diet5.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets5);
        diet5.mType = 0;
        diet5.mFlag = 10;
        diet5.mTimestamp = timestamp + 96L;
        mChooseDiets.add(diet5);

        ChooseDietLite diet6 = new ChooseDietLite();
        diet6.mResIdStr = "icon_diet_pescatarian";
        diet6.mIconStr = "\ud83d\udc1f";
        diet6.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets6);
        diet6.mType = 0;
        diet6.mFlag = 10;
        diet6.mTimestamp = timestamp + 95L;
        mChooseDiets.add(diet6);

        ChooseDietLite diet7 = new ChooseDietLite();
        diet7.mResIdStr = "icon_diet_high_fiber";
        diet7.mIconStr = "\ud83c\udf60";
        diet7.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets7);
        diet7.mType = 0;
        diet7.mFlag = 10;
        diet7.mTimestamp = timestamp + 94L;
        mChooseDiets.add(diet7);

        ChooseDietLite diet8 = new ChooseDietLite();
        diet8.mResIdStr = "icon_diet_high_protein";
        diet8.mIconStr = "\ud83e\udd69";
        diet8.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets8);
        diet8.mType = 0;
        diet8.mFlag = 10;
        diet8.mTimestamp = timestamp + 93L;
        mChooseDiets.add(diet8);

        ChooseDietLite c1 = new ChooseDietLite();
        c1.mResIdStr = "icon_cuisine_american";
        c1.mIconStr = "\uD83C\uDF54";
        c1.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets9);
        c1.mType = 0;
        c1.mFlag = 11;
        c1.mTimestamp = timestamp + 92L;
        mChooseDiets.add(c1);

        ChooseDietLite c2 = new ChooseDietLite();
        c2.mResIdStr = "icon_cuisine_japanese";
        c2.mIconStr = "\uD83C\uDF63";
        c2.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets10);
        c2.mType = 0;
        c2.mFlag = 11;
        c2.mTimestamp = timestamp + 91L;
        mChooseDiets.add(c2);

        ChooseDietLite c3 = new ChooseDietLite();
        c3.mResIdStr = "icon_cuisine_italian";
        c3.mIconStr = "\uD83C\uDF55";
        c3.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets11);
        c3.mType = 0;
        c3.mFlag = 11;
        c3.mTimestamp = timestamp + 90L;
        mChooseDiets.add(c3);

        ChooseDietLite c4 = new ChooseDietLite();
        c4.mResIdStr = "icon_cuisine_chinese";
        c4.mIconStr = "\uD83E\uDD5F";
        c4.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets12);
        c4.mType = 0;
        c4.mFlag = 11;
        c4.mTimestamp = timestamp + 89L;
        mChooseDiets.add(c4);

        ChooseDietLite c5 = new ChooseDietLite();
        c5.mResIdStr = "icon_cuisine_mexican";
        c5.mIconStr = "\uD83E\uDD67";
        c5.mTitle = BaseApp.mContext.getString(R.string.ChooseDiets13);
        c5.mType = 0;
        c5.mFlag = 11;
        c5.mTimestamp = timestamp + 88L;
        mChooseDiets.add(c5);

        ChooseDietLite diet14 = new ChooseDietLite();
        diet14.mIconStr = "\ud83d\udeab";
        // Dislike titles carry a leading space, and obtainDislikeStr appends them as they are.
        diet14.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets14);
        diet14.mType = 0;
        diet14.mFlag = 20;
        diet14.mTimestamp = topTimestamp;
        mChooseDiets.add(diet14);

        ChooseDietLite diet15 = new ChooseDietLite();
        diet15.mIconStr = "\ud83e\uddc4";
        diet15.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets15);
        diet15.mType = 0;
        diet15.mFlag = 20;
        diet15.mTimestamp = timestamp + 87L;
        mChooseDiets.add(diet15);

        ChooseDietLite diet16 = new ChooseDietLite();
        diet16.mIconStr = "\ud83c\udf72";
        diet16.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets16);
        diet16.mType = 0;
        diet16.mFlag = 20;
        diet16.mTimestamp = timestamp + 86L;
        mChooseDiets.add(diet16);

        ChooseDietLite diet17 = new ChooseDietLite();
        diet17.mIconStr = "\ud83e\udd5c";
        diet17.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets17);
        diet17.mType = 0;
        diet17.mFlag = 20;
        diet17.mTimestamp = timestamp + 85L;
        mChooseDiets.add(diet17);

        ChooseDietLite diet18 = new ChooseDietLite();
        diet18.mIconStr = "\ud83c\udf30";
        diet18.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets18);
        diet18.mType = 0;
        diet18.mFlag = 20;
        diet18.mTimestamp = timestamp + 84L;
        mChooseDiets.add(diet18);

        ChooseDietLite diet19 = new ChooseDietLite();
        diet19.mIconStr = "\ud83e\udd5b";
        diet19.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets19);
        diet19.mType = 0;
        diet19.mFlag = 20;
        diet19.mTimestamp = timestamp + 83L;
        mChooseDiets.add(diet19);

        ChooseDietLite diet20 = new ChooseDietLite();
        diet20.mIconStr = "\ud83e\udd5a";
        diet20.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets20);
        diet20.mType = 0;
        diet20.mFlag = 20;
        diet20.mTimestamp = timestamp + 82L;
        mChooseDiets.add(diet20);

        ChooseDietLite diet21 = new ChooseDietLite();
        diet21.mIconStr = "\ud83c\udf31";
        diet21.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets21);
        diet21.mType = 0;
        diet21.mFlag = 20;
        diet21.mTimestamp = timestamp + 81L;
        mChooseDiets.add(diet21);

        ChooseDietLite diet22 = new ChooseDietLite();
        diet22.mIconStr = "\ud83c\udf3e";
        diet22.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets22);
        diet22.mType = 0;
        diet22.mFlag = 20;
        diet22.mTimestamp = timestamp + 80L;
        mChooseDiets.add(diet22);

        ChooseDietLite diet23 = new ChooseDietLite();
        diet23.mIconStr = "\ud83d\udc1f";
        diet23.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets23);
        diet23.mType = 0;
        diet23.mFlag = 20;
        diet23.mTimestamp = timestamp + 79L;
        mChooseDiets.add(diet23);

        ChooseDietLite diet24 = new ChooseDietLite();
        diet24.mIconStr = "\ud83d\udc1a";
        diet24.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets24);
        diet24.mType = 0;
        diet24.mFlag = 20;
        diet24.mTimestamp = timestamp + 78L;
        mChooseDiets.add(diet24);

        ChooseDietLite diet25 = new ChooseDietLite();
        diet25.mIconStr = "\ud83c\udf6a";
        diet25.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets25);
        diet25.mType = 0;
        diet25.mFlag = 20;
        diet25.mTimestamp = timestamp + 77L;
        mChooseDiets.add(diet25);

        ChooseDietLite diet26 = new ChooseDietLite();
        diet26.mIconStr = "\ud83e\uddc5";
        diet26.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets26);
        diet26.mType = 0;
        diet26.mFlag = 20;
        diet26.mTimestamp = timestamp + 76L;
        mChooseDiets.add(diet26);

        ChooseDietLite diet27 = new ChooseDietLite();
        diet27.mIconStr = "\uD83C\uDF44";
        diet27.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets27);
        diet27.mType = 0;
        diet27.mFlag = 20;
        diet27.mTimestamp = timestamp + 75L;
        mChooseDiets.add(diet27);

        ChooseDietLite diet28 = new ChooseDietLite();
        diet28.mIconStr = "\ud83c\udf56";
        diet28.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets28);
        diet28.mType = 0;
        diet28.mFlag = 20;
        diet28.mTimestamp = timestamp + 74L;
        mChooseDiets.add(diet28);

        ChooseDietLite diet29 = new ChooseDietLite();
        diet29.mIconStr = "\ud83e\uddc0";
        diet29.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets29);
        diet29.mType = 0;
        diet29.mFlag = 20;
        diet29.mTimestamp = timestamp + 73L;
        mChooseDiets.add(diet29);

        ChooseDietLite diet30 = new ChooseDietLite();
        diet30.mIconStr = "\ud83e\udd52";
        diet30.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets30);
        diet30.mType = 0;
        diet30.mFlag = 20;
        diet30.mTimestamp = timestamp + 72L;
        mChooseDiets.add(diet30);

        ChooseDietLite diet31 = new ChooseDietLite();
        diet31.mIconStr = "\ud83c\udf46";
        diet31.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets31);
        diet31.mType = 0;
        diet31.mFlag = 20;
        diet31.mTimestamp = timestamp + 71L;
        mChooseDiets.add(diet31);

        ChooseDietLite diet32 = new ChooseDietLite();
        diet32.mIconStr = "\ud83c\udf4d";
        diet32.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets32);
        diet32.mType = 0;
        diet32.mFlag = 20;
        diet32.mTimestamp = timestamp + 70L;
        mChooseDiets.add(diet32);

        ChooseDietLite diet33 = new ChooseDietLite();
        diet33.mIconStr = "\ud83c\udf48";
        diet33.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets33);
        diet33.mType = 0;
        diet33.mFlag = 20;
        diet33.mTimestamp = timestamp + 69L;
        mChooseDiets.add(diet33);

        ChooseDietLite diet34 = new ChooseDietLite();
        diet34.mIconStr = "\uD83E\uDED2";
        diet34.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets34);
        diet34.mType = 0;
        diet34.mFlag = 20;
        diet34.mTimestamp = timestamp + 68L;
        mChooseDiets.add(diet34);

        ChooseDietLite diet35 = new ChooseDietLite();
        diet35.mIconStr = "\uD83E\uDDC5";
        diet35.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets35);
        diet35.mType = 0;
        diet35.mFlag = 20;
        diet35.mTimestamp = timestamp + 67L;
        mChooseDiets.add(diet35);

        ChooseDietLite diet36 = new ChooseDietLite();
        diet36.mIconStr = "\ud83c\udf45";
        diet36.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets36);
        diet36.mType = 0;
        diet36.mFlag = 20;
        diet36.mTimestamp = timestamp + 66L;
        mChooseDiets.add(diet36);

        ChooseDietLite diet37 = new ChooseDietLite();
        diet37.mIconStr = "\ud83c\udf4c";
        diet37.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets37);
        diet37.mType = 0;
        diet37.mFlag = 20;
        diet37.mTimestamp = timestamp + 65L;
        mChooseDiets.add(diet37);

        ChooseDietLite diet38 = new ChooseDietLite();
        diet38.mIconStr = "\ud83e\udd66";
        diet38.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets38);
        diet38.mType = 0;
        diet38.mFlag = 20;
        diet38.mTimestamp = timestamp + 64L;
        mChooseDiets.add(diet38);

        ChooseDietLite t1 = new ChooseDietLite();
        t1.mIconStr = "\ud83c\udf36";
        t1.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets39);
        t1.mType = 0;
        t1.mFlag = 21;
        t1.mTimestamp = timestamp + 63L;
        mChooseDiets.add(t1);

        ChooseDietLite t2 = new ChooseDietLite();
        t2.mIconStr = "\ud83c\udf6c";
        t2.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets40);
        t2.mType = 0;
        t2.mFlag = 21;
        t2.mTimestamp = timestamp + 62L;
        mChooseDiets.add(t2);

        ChooseDietLite t3 = new ChooseDietLite();
        t3.mIconStr = "\uD83E\uDDC2";
        t3.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets41);
        t3.mType = 0;
        t3.mFlag = 21;
        t3.mTimestamp = timestamp + 61L;
        mChooseDiets.add(t3);

        ChooseDietLite t4 = new ChooseDietLite();
        t4.mIconStr = "\ud83c\udf4b";
        t4.mTitle = " " + BaseApp.mContext.getString(R.string.ChooseDiets42);
        t4.mType = 0;
        t4.mFlag = 21;
        t4.mTimestamp = timestamp + 60L;
        mChooseDiets.add(t4);

        // Saving gives each option a base id, which the copy methods store in mId so updateDiets
        // can match copies back to cached rows.
        LitePal.saveAll(mChooseDiets);
    }

    /**
     * Returns the cached flag 10 objects themselves and clears their mSelected in memory without
     * saving. obtainDietary and getSelectedCount stop seeing them as selected until they are
     * selected again.
     */
    public static List<ChooseDietLite> obtainChooseDiets() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mFlag == 10) {
                    diet.mSelected = false;
                    list.add(diet);
                }
            }
        }
        return list;
    }

    /**
     * Builds new objects for flags 10 and 11 and keeps their selection state, so a screen can
     * toggle them without touching the cache. mId records each source row's base id for
     * updateDiets. The list is sorted newest timestamp first, so topTimestamp entries lead and
     * later custom entries come before the seeded ones.
     */
    public static List<ChooseDietLite> obtainLikeDiets() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mFlag == 10 || diet.mFlag == 11) {
                    ChooseDietLite diet1 = new ChooseDietLite();
                    diet1.mResIdStr = diet.mResIdStr;
                    diet1.mIconStr = diet.mIconStr;
                    diet1.mTitle = diet.mTitle;
                    diet1.mSelected = diet.mSelected;
                    diet1.mType = diet.mType;
                    diet1.mFlag = diet.mFlag;
                    diet1.mTimestamp = diet.mTimestamp;
                    diet1.mId = diet.getBaseObjId();
                    list.add(diet1);
                }
            }

            list.sort((o1, o2) -> Long.compare(o2.mTimestamp, o1.mTimestamp));
        }
        return list;
    }

    /**
     * Returns the cached flag 20 objects and resets their mSelected in memory, with the same side
     * effect as obtainChooseDiets.
     */
    public static List<ChooseDietLite> obtainDislikeFoods() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mFlag == 20) {
                    diet.mSelected = false;
                    list.add(diet);
                }
            }
        }
        return list;
    }

    /**
     * Mirrors obtainLikeDiets for flags 20 and 21: detached copies carrying the base id in mId,
     * newest timestamp first.
     */
    public static List<ChooseDietLite> obtainDislikeDiets() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mFlag == 20 || diet.mFlag == 21) {
                    ChooseDietLite diet1 = new ChooseDietLite();
                    diet1.mResIdStr = diet.mResIdStr;
                    diet1.mIconStr = diet.mIconStr;
                    diet1.mTitle = diet.mTitle;
                    diet1.mSelected = diet.mSelected;
                    diet1.mType = diet.mType;
                    diet1.mFlag = diet.mFlag;
                    diet1.mTimestamp = diet.mTimestamp;
                    diet1.mId = diet.getBaseObjId();
                    list.add(diet1);
                }
            }

            list.sort((o1, o2) -> Long.compare(o2.mTimestamp, o1.mTimestamp));
        }
        return list;
    }

    /**
     * Returns the cached flag 21 objects after clearing their mSelected in memory.
     */
    public static List<ChooseDietLite> obtainDislikeTastes() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mFlag == 21) {
                    diet.mSelected = false;
                    list.add(diet);
                }
            }
        }
        return list;
    }

    /**
     * Returns the cached flag 11 objects after clearing their mSelected in memory.
     */
    public static List<ChooseDietLite> obtainPickCuisines() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mFlag == 11) {
                    diet.mSelected = false;
                    list.add(diet);
                }
            }
        }
        return list;
    }

    /**
     * Appends each option not already cached, then saves the whole list, so options that were
     * already present are written again too. A null or empty argument changes nothing.
     * mChooseDiets must already exist, which means init has run.
     */
    public static void addCustomize(List<ChooseDietLite> selectDiets) {
        if (selectDiets != null && selectDiets.size() > 0) {
            for (int i = 0; i < selectDiets.size(); i++) {
                ChooseDietLite diet = selectDiets.get(i);
                if (!mChooseDiets.contains(diet)) {
                    mChooseDiets.add(diet);
                }
            }
            LitePal.saveAll(mChooseDiets);
        }
    }

    /**
     * Returns the cached objects themselves, selected and in group 10 or 11. Any obtain method run
     * earlier that reset mSelected shrinks this result.
     */
    public static List<ChooseDietLite> obtainDietary() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mSelected && (diet.mFlag == 10 || diet.mFlag == 11)) {
                    list.add(diet);
                }
            }
        }
        return list;
    }

    /**
     * Returns the selected cached objects in group 20 or 21.
     */
    public static List<ChooseDietLite> obtainDislike() {
        List<ChooseDietLite> list = new ArrayList<>();
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mSelected && (diet.mFlag == 20 || diet.mFlag == 21)) {
                    list.add(diet);
                }
            }
        }
        return list;
    }

    /**
     * Starts from the Dislike string and appends each selected group 20 or 21 title followed by a
     * comma, skipping a title exactly equal to the None string. For example, selected titles A and
     * B give Dislike + "A,B,". If nothing is appended, Dislike + "0" is returned.
     */
    public static String obtainDislikeStr() {
        StringBuilder sb = new StringBuilder(BaseApp.mContext.getString(R.string.Dislike));
        boolean noDislike = true;
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite diet = mChooseDiets.get(i);
                if (diet.mSelected && (diet.mFlag == 20 || diet.mFlag == 21) && !diet.mTitle.equals(BaseApp.mContext.getString(R.string.None))) {
                    sb.append(diet.mTitle).append(",");
                    noDislike = false;
                }
            }
        }

        if (noDislike) {
            sb.append("0");
        }
        return sb.toString();
    }

    /**
     * Stores the two lists by reference without copying them. Later changes by the caller are seen
     * by updateDiets and by both getters.
     */
    public static void saveSelectedDiets(List<ChooseDietLite> selectLikes, List<ChooseDietLite> selectDislikes) {
        mLikes = selectLikes;
        mDislikes = selectDislikes;
    }

    public static List<ChooseDietLite> getSelectedLikes() {
        return mLikes;
    }

    public static List<ChooseDietLite> getSelectedDislikes() {
        return mDislikes;
    }

    /**
     * Applies likes first, then dislikes. Either may be null, which the overload below skips. Each
     * list that is applied causes its own saveAll.
     */
    public static void updateDiets() {
        updateDiets(mLikes);
        updateDiets(mDislikes);
    }

    /**
     * Matches each item to a cached row by comparing mId with the row's base id, and copies only
     * mSelected across. An item with no match, such as a new custom option, is appended as it is.
     * Afterwards the whole cache is saved. For example, a copy with mId 5 and mSelected true marks
     * row 5 as selected. Nothing happens when either list is empty.
     */
    public static void updateDiets(List<ChooseDietLite> list) {
        if (list != null && list.size() > 0 && mChooseDiets != null && mChooseDiets.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ChooseDietLite diet = list.get(i);

                boolean notContain = true;
                for (int j = 0; j < mChooseDiets.size(); j++) {
                    ChooseDietLite diet2 = mChooseDiets.get(j);
                    if (diet.mId == diet2.getBaseObjId()) {
                        diet2.mSelected = diet.mSelected;
                        notContain = false;
                        break;
                    }
                }

                if (notContain) mChooseDiets.add(diet);
            }
            LitePal.saveAll(mChooseDiets);
        }
    }

    /**
     * Counts selected options across all flag groups, likes and dislikes together. Returns 0
     * before init.
     */
    public static int getSelectedCount() {
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            int count = 0;
            for (int i = 0; i < mChooseDiets.size(); i++) {
                boolean selected = mChooseDiets.get(i).mSelected;
                if (selected) count = count + 1;
            }
            return count;
        }
        return 0;
    }

    // Regenerate the recipe
    public static void updateRegenerate(DietaryDescLite descLite) {
        if (descLite == null) return;
        if (mShowRecipes != null && mShowRecipes.size() > 0) {
            for (int i = 0; i < mShowRecipes.size(); i++) {
                RecipesLite recipesLite = mShowRecipes.get(i);
                if (recipesLite.getBaseObjId() == descLite.mRecipeId) {
                    recipesLite.mMealName = descLite.mMealName;
                    recipesLite.save();
                    break;
                }
            }
        }
    }

    /**
     * Groups every loaded recipe into one DietaryHistory per mOutlineId. A section takes its date
     * and timestamp from the first recipe met in list order. The sections are then sorted newest
     * first. For example, recipes with outline ids A, B, A give two sections, with A holding two
     * recipes.
     */
    public static List<DietaryHistory> obtainHistories() {
        List<DietaryHistory> historyList = new ArrayList<>();
        if (mAllRecipes != null && mAllRecipes.size() > 0) {
            for (int i = 0; i < mAllRecipes.size(); i++) {
                RecipesLite recipesLite = mAllRecipes.get(i);
                String outlineId = recipesLite.mOutlineId;

                boolean isNewSection = true;
                for (int j = 0; j < historyList.size(); j++) {
                    DietaryHistory history = historyList.get(j);

                    // add to the section with the same outlineId
                    if (history.mOutlineId.equals(outlineId)) {
                        history.addRecipe(recipesLite);
                        isNewSection = false;
                        break;
                    }
                }

                // create new data
                if (isNewSection) {
                    DietaryHistory history = new DietaryHistory();
                    history.mDate = recipesLite.mDate;
                    history.mOutlineId = recipesLite.mOutlineId;
                    history.mTimestamp = recipesLite.mTimestamp;
                    history.addRecipe(recipesLite);
                    historyList.add(history);
                }
            }
        }

        // latest one in front
        historyList.sort((o1, o2) -> Long.compare(o2.mTimestamp, o1.mTimestamp));
        return historyList;
    }

    /**
     * Ids of 0 or below are ignored, so rows never saved are not looked up. A matching row is
     * deleted from the database and also removed from the cache.
     */
    public static void deleteChooseDiets(long baseObjId) {
        if (mChooseDiets != null && mChooseDiets.size() > 0) {
            if (baseObjId <= 0) return;
            for (int i = 0; i < mChooseDiets.size(); i++) {
                ChooseDietLite recordsLite = mChooseDiets.get(i);
                if (recordsLite.getBaseObjId() == baseObjId) {
                    recordsLite.delete();
                    mChooseDiets.remove(recordsLite);
                }
            }
        }
    }

    /**
     * Clears and nulls the three main caches. Clearing empties any list a caller got from
     * obtainShowRecipes. After this, hasData returns false and init must run again before
     * addResultDataV3 or addCustomize.
     */
    public static void recycle() {
        if (mAllRecipes != null) {
            mAllRecipes.clear();
            mAllRecipes = null;
        }

        if (mShowRecipes != null) {
            mShowRecipes.clear();
            mShowRecipes = null;
        }

        if (mChooseDiets != null) {
            mChooseDiets.clear();
            mChooseDiets = null;
        }
    }
}
