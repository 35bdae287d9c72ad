package com.l231116.aicalorie.db;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;

import org.litepal.LitePalSupport;

import java.util.List;

/**
 * The detail of one generated recipe. mRecipeId is the RecipesLite's baseObjId, mMealType is
 * 1-based (1 breakfast to 4 snacks). The lists hold Gson JSON strings; mNutrients is JSON too.
 */
public class DietaryDescLite extends LitePalSupport {

    public int mMealType;
    public String mOutlineId;
    public long mRecipeId;
    public String mMealName;
    public String mCalories;
    public String mMealsId;
    public List<String> mIngredients;
    public List<String> mRecipeSteps;
    public List<String> mFoodNames;
    public String mNutrients;

    /**
     * The meal label of mMealType; anything but 1 to 3 is snacks.
     */
    public String getMealTypeStr() {
        if (mMealType == 1) {
            return BaseApp.mContext.getString(R.string.Breakfast);
        } else if (mMealType == 2) {
            return BaseApp.mContext.getString(R.string.Lunch);
        } else if (mMealType == 3) {
            return BaseApp.mContext.getString(R.string.Dinner);
        }
        return BaseApp.mContext.getString(R.string.Snacks);
    }
}
