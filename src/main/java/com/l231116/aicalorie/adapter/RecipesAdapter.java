/*
 * Draws one card per meal and tracks, per meal type, whether details are generating and how far
 * along. setGenerateStatus starts or ends a meal and updateProgress moves its bar; both write into
 * the two four-slot arrays and then refresh every card of that type through notifyMeal. convert
 * reads the arrays to choose between the more icon and the bar, and passes icon taps to the
 * callback.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.RecipesMoreCallback;
import com.l231116.aicalorie.db.RecipesLite;

import java.util.List;

/**
 * One card per meal (mType 0 breakfast to 3 snacks). While a meal's details are generating its
 * card shows a progress bar instead of the "more" icon.
 */
public class RecipesAdapter extends BaseQuickAdapter<RecipesLite, BaseViewHolder> {
    /**
     * Null until setCallback is called; icon taps do nothing while it is null.
     */
    private RecipesMoreCallback mCallback;
    //生成状态，下标为餐型 0..3，1 为生成中
    private final int[] mStatus = new int[4];
    //生成进度 0..99，下标同上
    private final int[] mProgress = new int[4];

    public RecipesAdapter(List<RecipesLite> data) {
        super(R.layout.item_recipes, data);
    }

    public void setCallback(RecipesMoreCallback callback) {
        mCallback = callback;
    }

    /**
     * slot is the meal type plus 1, so slot 1 is breakfast.
     */
    public void updateProgress(int progress, int slot) {
        // E.g. slot 3 becomes type 2, dinner; slot 0 or 5 falls outside and is dropped.
        int type = slot - 1;
        if (type < 0 || type >= mProgress.length) return;
        mProgress[type] = progress;
        notifyMeal(type);
    }

    /**
     * Status 1 marks the meal as generating and restarts its progress; any other value ends it.
     */
    public void setGenerateStatus(int mealType, int status) {
        if (mealType < 0 || mealType >= mStatus.length) return;
        mStatus[mealType] = status;
        // Progress is zeroed on both start and end, so a new start begins at 0 and any progress
        // sent before the start is discarded.
        mProgress[mealType] = 0;
        notifyMeal(mealType);
    }

    public boolean isItemGenerating(RecipesLite item) {
        // The bounds check keeps an out-of-range mType, which convert still draws as a snack, from
        // indexing the arrays.
        return item != null && item.mType >= 0 && item.mType < mStatus.length && mStatus[item.mType] == 1;
    }

    private void notifyMeal(int type) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).mType == type) {
                // Adapter positions count header rows, so the data index is shifted by
                // getHeaderLayoutCount; every card of the type is refreshed, not just the first.
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, RecipesLite item) {
        CardView mRootView = helper.getView(R.id.mRootView);
        ImageView mImageCatering = helper.getView(R.id.mImageCatering);
        // Types 0 to 2 get their own icon and card colour; 3 and any other value take the snack
        // look.
        switch (item.mType) {
            case 0:
                mImageCatering.setImageResource(R.mipmap.icon_diet_breakfast);
                mRootView.setCardBackgroundColor(getContext().getResources().getColor(R.color.color_F0F8FF));
                break;
            case 1:
                mImageCatering.setImageResource(R.mipmap.icon_diet_lunch);
                mRootView.setCardBackgroundColor(getContext().getResources().getColor(R.color.color_FFF9F0));
                break;
            case 2:
                mImageCatering.setImageResource(R.mipmap.icon_diet_dinner);
                mRootView.setCardBackgroundColor(getContext().getResources().getColor(R.color.color_F6FFFA));
                break;
            default:
                mImageCatering.setImageResource(R.mipmap.icon_diet_snack);
                mRootView.setCardBackgroundColor(getContext().getResources().getColor(R.color.color_FFFDF0));
                break;
        }
        helper.<TextView>getView(R.id.mTvCatering).setText(item.mTypeStr);
        helper.<TextView>getView(R.id.mTvDietName).setText(item.mMealName);
        helper.<TextView>getView(R.id.mTvDietCalories).setText(item.mCalories);

        ImageView mImageMore = helper.getView(R.id.mImageMore);
        ProgressBar mProgressBar = helper.getView(R.id.mProgressBar);
        // Both branches set both views because a recycled holder may still show the other state.
        if (isItemGenerating(item)) {
            mImageMore.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(mProgress[item.mType]);
        } else {
            mImageMore.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        mImageMore.setOnClickListener(v -> {
            if (mCallback != null) {
                // The position is resolved at tap time, after any list changes since binding.
                mCallback.onMore(getItemPosition(item), item, v);
            }
        });
    }
}
