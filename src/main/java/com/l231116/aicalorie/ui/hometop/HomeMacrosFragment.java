/*
 * Shows, for the diary's current date, how many grams of carbs, protein, fat and fiber remain
 * below or exceed the goal. setViewData binds the four text and ring views, loads the CalorieLite
 * record and passes it to setData. For each nutrient, setData cuts the goal to whole grams, asks
 * getDiff for goal minus intake, and writes the result as "left" or "over" text. It then gives the
 * ring the untruncated goal and intake. A null record leaves the views unchanged, and setData
 * needs setViewData to have bound the views first.
 */
package com.l231116.aicalorie.ui.hometop;

import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.NutritionCircleView1;

@ViewInJect(bindLayoutId = R.layout.fragment_home_macros)
public class HomeMacrosFragment extends BaseFragment {
    private NutritionCircleView1 mCarbsProgress;
    private TextView mTvCarbs;
    private NutritionCircleView1 mProteinProgress;
    private TextView mTvProtein;
    private NutritionCircleView1 mFatProgress;
    private TextView mTvFat;
    private NutritionCircleView1 mDietaryProgress;
    private TextView mTvDietary;

    public static HomeMacrosFragment newInstance() {
        return new HomeMacrosFragment();
    }


    @Override
    public void setViewData(View mView) {
        mCarbsProgress = mView.findViewById(R.id.mCarbsProgress);
        mTvCarbs = mView.findViewById(R.id.mTvCarbs);
        mProteinProgress = mView.findViewById(R.id.mProteinProgress);
        mTvProtein = mView.findViewById(R.id.mTvProtein);
        mFatProgress = mView.findViewById(R.id.mFatProgress);
        mTvFat = mView.findViewById(R.id.mTvFat);
        mDietaryProgress = mView.findViewById(R.id.mDietaryProgress);
        mTvDietary = mView.findViewById(R.id.mTvDietary);
        CalorieLite liteBean = CalorieHelper.getDataByDate(DiaryHelper.getDate());
        setData(liteBean);
    }

    @Override
    public void setClickEvent(View mView) {

    }

    public void setData(CalorieLite mLiteBean) {
        if (mLiteBean == null) return;

        float nCarbs = mLiteBean.mNCarbs;
        float iCarbs = mLiteBean.mICarbs;
        // The goal is cut to whole grams before subtraction, so a goal of 50.8 g with 30.3 g eaten
        // yields 19.7, not 20.5.
        float carbsDiff = getDiff((int) nCarbs, iCarbs);
        // A diff of exactly zero counts as left; a negative diff is shown by its magnitude with
        // "over", so -2.4 becomes 2.4g over.
        String carbsStr = carbsDiff >= 0 ? StringUtil.formatFloat1(carbsDiff) + "g left" : StringUtil.formatFloat1(Math.abs(carbsDiff)) + "g over";
        mTvCarbs.setText(carbsStr);
        // The ring receives the untruncated goal and intake plus a per-row code, 1 to 4.
        mCarbsProgress.initNutrition(nCarbs, iCarbs, 1);

        float nProtein = mLiteBean.mNProtein;
        float iProtein = mLiteBean.mIProtein;
        float proteinDiff = getDiff((int) nProtein, iProtein);
        String proteinStr = proteinDiff >= 0 ? StringUtil.formatFloat1(proteinDiff) + "g left" : StringUtil.formatFloat1(Math.abs(proteinDiff)) + "g over";
        mTvProtein.setText(proteinStr);
        mProteinProgress.initNutrition(nProtein, iProtein, 2);

        float nFat = mLiteBean.mNFat;
        float iFat = mLiteBean.mIFat;
        float fatDiff = getDiff((int) nFat, iFat);
        L.d("XXX", "HomeMacrosFragment nFat: "+nFat+", iFat: "+iFat+", fDiff: "+fatDiff);
        String fatStr = fatDiff >= 0 ? StringUtil.formatFloat1(fatDiff) + "g left" : StringUtil.formatFloat1(Math.abs(fatDiff)) + "g over";
        mTvFat.setText(fatStr);
        mFatProgress.initNutrition(nFat, iFat, 3);

        float nFiber = mLiteBean.mNFiber;
        float iFiber = mLiteBean.mIFiber;
        float diff = getDiff((int) nFiber, iFiber);
        String diffStr = diff >= 0 ? StringUtil.formatFloat1(diff) + "g left" : StringUtil.formatFloat1(Math.abs(diff)) + "g over";
        mTvDietary.setText(diffStr);
        mDietaryProgress.initNutrition(nFiber, iFiber, 4);
    }

    // Goal minus intake, worked out on the one-decimal digits to avoid float rounding noise
    private float getDiff(int nutritionGoal, float iNutrition) {
        try {
            // The intake is formatted to one decimal and split at the dot into whole and tenth
            // digits, so a formatted "30.3" gives "30" and "3".
            String[] strFormat = StringUtil.formatFloat1(iNutrition).split("\\.");
            int zeroInt = Integer.parseInt(strFormat[0]);
            int zeroFloat = 0;
            if (strFormat.length > 1 && StringUtil.isNotEmpty(strFormat[1])) {
                zeroFloat = Integer.parseInt(strFormat[1]);
                // While still under the goal, the tenth is borrowed from the next whole unit: with
                // goal 50 and "30.3" the tenth becomes 7 and nDiff drops from 20 to 19, giving
                // 19.7.
                if (nutritionGoal > iNutrition && zeroFloat > 0) {
                    zeroFloat = 10 - Integer.parseInt(strFormat[1]);
                }
            }
            int nDiff = nutritionGoal - zeroInt;
            if (nutritionGoal > iNutrition && zeroFloat > 0) {
                nDiff--;
            }
            String diff;
            // With no tenth the result is a whole number, so goal 50 and "30.0" give 20.
            if (zeroFloat <= 0) {
                diff = String.valueOf(nDiff);
            } else {
                // Over the goal, the tenth is kept as is and appended to a negative whole part:
                // goal 50 and "52.4" give -2 and then "-2.4". When the whole part is 0, as for
                // "50.4", the minus sign is added explicitly, so the result is -0.4 rather than
                // 0.4.
                diff = (nDiff == 0 && nutritionGoal < iNutrition ? "-" : "") + nDiff + "." + zeroFloat;
            }
            float fDiff = Float.parseFloat(diff);
            return fDiff;
        } catch (Exception e) {
            return iNutrition - nutritionGoal;
        }
    }
}
