/*
 * Collects one day's recipes and keeps a running calorie total. addRecipe appends each entry and
 * adds the number parsed from its calorie text, and the getters format the date and the total for
 * display.
 */
package com.l231116.aicalorie.model;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.RecipesLite;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DietaryHistory {

    public long mTimestamp;
    public long mDate;
    public long mCalories;
    public String mOutlineId;
    public List<RecipesLite> mRecipes;

    /**
     * Null is ignored, and the list is created on first use. The recipe is added before its
     * calories are parsed, so an entry whose text fails to parse stays in the list, adds nothing
     * to the total and only logs a warning.
     */
    public void addRecipe(RecipesLite lite) {
        if (lite == null) {
            return;
        }

        if (mRecipes == null) {
            mRecipes = new ArrayList<>();
        }
        mRecipes.add(lite);
        String calories = lite.mCalories;
        try {
            if (StringUtil.isNotEmpty(calories)) {
                // strip unit markers so only the number is parsed
                String numStr = StringUtil.getNumberByStr(calories.replace("Cal", "").replace("~", "")
                        .replace("cal", "")
                        );
                this.mCalories += Long.parseLong(numStr);
            }
        } catch (Exception e) {
            L.w("XXX", "addRecipe Exception");
        }
    }

    public String getDateStr() {
        return DateUtil.formatDate3(mDate);
    }

    public String getCalorieStr() {
        return mCalories + " " + BaseApp.mContext.getString(R.string.Cal);
    }
}
