package com.l231116.aicalorie.db;

import org.litepal.LitePalSupport;

/**
 * One generated meal of a plan. mType is 0 breakfast to 3 snacks, mTypeStr its label, mCalories
 * the text as received (e.g. "~450 Cal"). Recipes of one plan share mOutlineId.
 */
public class RecipesLite extends LitePalSupport {

    public int mType;
    public String mOutlineId;
    public String mTypeStr;
    public String mMealName;
    public String mCalories;
    public long mDate;
    public long mTimestamp;

    /**
     * The prompt segment for this meal, e.g. "User’s meal type: Breakfast, calories: ~450 Cal;".
     * The type is the English word the recipe service uses.
     */
    public String getTypeAndCalorie() {
        String type;
        if (mType == 0) {
            type = "Breakfast";
        } else if (mType == 1) {
            type = "Lunch";
        } else if (mType == 2) {
            type = "Dinner";
        } else {
            type = "Snacks";
        }
        return "User’s meal type: " + type + ", calories: " + mCalories + ";";
    }
}
