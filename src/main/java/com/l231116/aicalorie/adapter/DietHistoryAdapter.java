/*
 * Lists diet history grouped by date. Each row holds a nested recipe list whose taps open the
 * recipe detail screen, while its more button opens a popup that can add the recipe to the diary.
 * The recipe id travels through DietaryHelper's stored state, not the Intent, and the fragment
 * manager set from outside is used to show the confirmation dialog.
 */
package com.l231116.aicalorie.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.DietaryDescLite;
import com.l231116.aicalorie.db.RecipesLite;
import com.l231116.aicalorie.dialog.Add2DiaryDialog;
import com.l231116.aicalorie.helper.DietaryHelper;
import com.l231116.aicalorie.model.DietaryHistory;
import com.l231116.aicalorie.ui.generaterecipes.DietaryDescActivity;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.T;

import java.util.List;

public class DietHistoryAdapter extends BaseQuickAdapter<DietaryHistory, BaseViewHolder> {
    private FragmentManager mFragmentManager;

    /**
     * Must be called before any add-to-diary action is tapped, because the confirmation dialog is
     * shown with this manager.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    public DietHistoryAdapter(@Nullable List<DietaryHistory> data) {
        super(R.layout.item_diet_history, data);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DietaryHistory item) {
        ((TextView) helper.getView(R.id.mTvDate)).setText(item.getDateStr());
        ((TextView) helper.getView(R.id.mTvCalorie)).setText(item.getCalorieStr());
        RecyclerView recyclerView = helper.getView(R.id.mRvRecipes);

        // A new nested adapter and layout manager are built on every bind, so the inner list
        // always reflects the current item's recipes.
        RecipesAdapter rvAdapter = new RecipesAdapter(item.mRecipes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(rvAdapter);
        rvAdapter.setOnItemClickListener((adapter, view, position) -> {
            RecipesLite itemLite = rvAdapter.getItem(position);
            // The chosen recipe id is stored in DietaryHelper before the activity starts; the
            // Intent itself only carries PAGE_TYPE 1.
            DietaryHelper.setDescLite(itemLite.getBaseObjId());
            Intent intent = new Intent(getContext(), DietaryDescActivity.class);
            intent.putExtra("PAGE_TYPE", 1);
            getContext().startActivity(intent);
        });
        rvAdapter.setCallback((position, lite, view) -> showRecipeMore(lite, view));
    }

    private void showRecipeMore(RecipesLite recipesLite, View anchor) {
        // Inflated without a parent, so the popup size comes from the fixed dp width and height
        // below rather than from layout params.
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_recipe_more, null, false);
        int width = ScreenUtil.dip2px(getContext(), 205);
        int height = ScreenUtil.dip2px(getContext(), 64);
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setOutsideTouchable(true);

        // Shown below the tapped view that the nested adapter passes to the callback.
        popupWindow.showAsDropDown(anchor);

        //隐藏刷新按钮
        View mTvRefresh = popupView.findViewById(R.id.mTvRefresh);

        mTvRefresh.setVisibility(View.GONE);

        // The view held in tvDelete is the add-recipe option.
        View tvDelete = popupView.findViewById(R.id.mTvAddRecipe);
        tvDelete.setOnClickListener(v -> {
            popupWindow.dismiss();
            DietaryDescLite dietaryDescLite = DietaryHelper.getDietaryDesc(recipesLite.getBaseObjId());
            // Adds only when a stored description exists with at least one food name; otherwise it
            // shows a short failure toast and writes nothing.
            if (dietaryDescLite != null && dietaryDescLite.mFoodNames != null && dietaryDescLite.mFoodNames.size() > 0) {
                DietaryHelper.addToDiary(dietaryDescLite);
                Add2DiaryDialog popup = Add2DiaryDialog.newInstance();
                popup.show(mFragmentManager, "Add2Diary");
            } else {
                T.showShort(BaseApp.mContext.getString(R.string.AddToDiaryFail));
            }

        });
    }
}
