/*
 * Lets the user mark disliked foods and disliked tastes in two wrapping lists, with one selection
 * count shared by both; the count shows or hides the next layout of the host
 * GenerateRecipesActivity. The first food entry is an exclusive choice: selecting it clears every
 * other food and taste. Selecting any other food or taste, or adding a custom taste, clears that
 * first entry. setViewData hides the next layout and builds both adapters, which setClickEvent
 * then uses. obtainSelected returns the selected foods followed by the selected tastes.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import android.os.Handler;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.DislikeFoodAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.dialog.AddCustomizeDialog;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.fragment_dislike_food)
public class DislikeFoodFragment extends BaseFragment {

    private NestedScrollView mScrollView;

    private DislikeFoodAdapter mFoodAdapter;

    private DislikeFoodAdapter mTasteAdapter;

    /**
     * Selections across both lists; it is exactly 1 right after the first food entry is chosen.
     */
    private int mSelectedCount;

    public static DislikeFoodFragment newInstance(){
        return new DislikeFoodFragment();
    }

    @Override
    public void setViewData(View view) {
        ((GenerateRecipesActivity)mActivity).setNextLayoutGone();

        mScrollView = view.findViewById(R.id.mScrollView);

        RecyclerView rvDislikeFood = view.findViewById(R.id.mRvDislikeFood);
        // Flexbox places items left to right and wraps them into new rows, so items of different
        // widths flow across lines.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(mActivity);
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setAlignItems(AlignItems.STRETCH);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        rvDislikeFood.setLayoutManager(manager);

        List<ChooseDietLite> dataList1 = RecipesHelper.obtainDislikeFoods();
        mFoodAdapter = new DislikeFoodAdapter(dataList1);
        rvDislikeFood.setAdapter(mFoodAdapter);

        RecyclerView rvDislikeTaste = view.findViewById(R.id.mRvDislikeTaste);
        FlexboxLayoutManager manager2 = new FlexboxLayoutManager(mActivity);
        manager2.setFlexWrap(FlexWrap.WRAP);
        manager2.setFlexDirection(FlexDirection.ROW);
        manager2.setAlignItems(AlignItems.STRETCH);
        manager2.setJustifyContent(JustifyContent.FLEX_START);
        rvDislikeTaste.setLayoutManager(manager2);

        List<ChooseDietLite> dataList2 = RecipesHelper.obtainDislikeTastes();
        mTasteAdapter = new DislikeFoodAdapter(dataList2);
        rvDislikeTaste.setAdapter(mTasteAdapter);
    }

    @Override
    public void setClickEvent(View view) {
        mFoodAdapter.setOnItemClickListener((adapter, view1, position) -> {

            ChooseDietLite item = mFoodAdapter.getItem(position);

            item.mSelected = !item.mSelected;

            if (item.mSelected) {
                List<ChooseDietLite> list = mFoodAdapter.getData();
                // Choosing the first entry clears every other entry in both lists and resets the
                // count to 1 whatever it was before. With three tastes selected, the count goes
                // from 3 to 1.
                if (position == 0) {
                    for (int i = 1; i < list.size(); i ++) {
                        list.get(i).mSelected = false;
                    }
                    List<ChooseDietLite> list1 = mTasteAdapter.getData();
                    for (int i = 0; i < list1.size(); i ++) {
                        list1.get(i).mSelected = false;
                    }
                    mTasteAdapter.notifyDataSetChanged();
                    mSelectedCount = 1;
                } else {
                    // Choosing another food while the first entry is selected swaps one selection
                    // for another, so the count stays the same; otherwise it grows by one.
                    if (list.get(0).mSelected) {
                        list.get(0).mSelected = false;
                    } else {
                        mSelectedCount += 1;
                    }
                }
            } else {
                // Any deselection, including the first entry's, lowers the count by one.
                mSelectedCount -= 1;
            }

            mFoodAdapter.notifyDataSetChanged();

            if (mSelectedCount > 0) {
                ((GenerateRecipesActivity)mActivity).setNextLayoutVisible();
            } else {
                ((GenerateRecipesActivity)mActivity).setNextLayoutGone();
            }
        });

        mTasteAdapter.setOnItemClickListener((adapter, view1, position) -> {

            ChooseDietLite item = mTasteAdapter.getItem(position);
            item.mSelected = !item.mSelected;
            mTasteAdapter.notifyDataSetChanged();

            if (item.mSelected) {
                List<ChooseDietLite> list = mFoodAdapter.getData();
                // Same swap rule as in the food list: the first food entry is cleared instead of
                // counting this taste as an extra selection.
                if (list.get(0).mSelected) {
                    list.get(0).mSelected = false;
                    mFoodAdapter.notifyDataSetChanged();
                } else {
                    mSelectedCount += 1;
                }
            } else {
                mSelectedCount -= 1;
            }

            if (mSelectedCount > 0) {
                ((GenerateRecipesActivity)mActivity).setNextLayoutVisible();
            } else {
                ((GenerateRecipesActivity)mActivity).setNextLayoutGone();
            }
        });

        view.findViewById(R.id.mAddCustomizeLayout).setOnClickListener(v -> {
            AddCustomizeDialog dialog = AddCustomizeDialog.newInstance(2);
            dialog.show(getChildFragmentManager(), "AddCustomize");
            dialog.setCallback(title -> {
                // A custom taste is added to the taste list already selected and follows the same
                // swap rule, so the next layout is always shown afterwards.
                ChooseDietLite add = new ChooseDietLite();
                add.mIconStr = "\uD83D\uDE21";
                add.mTitle = title;
                add.mType = 1;
                add.mFlag = 21;
                add.mSelected = true;
                mTasteAdapter.addData(add);

                List<ChooseDietLite> list = mFoodAdapter.getData();
                if (list.get(0).mSelected) {
                    list.get(0).mSelected = false;
                    mFoodAdapter.notifyDataSetChanged();
                } else {
                    mSelectedCount += 1;
                }

                ((GenerateRecipesActivity)mActivity).setNextLayoutVisible();

                mTasteAdapter.notifyDataSetChanged();

                // Scrolls to the bottom 200 ms later so the newly added entry has been laid out
                // and comes into view.
                new Handler().postDelayed(() -> mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN), 200);
            });
            dialog.setDismissCallback(() -> {
                // Waits 200 ms after the dialog closes, then hides the keyboard.
                new Handler().postDelayed(() -> KeyboardUtil.hideKeyboard(mScrollView), 200);
            });
        });
    }

    /**
     * Selected foods come first in list order, then selected tastes; an adapter that has not been
     * built yet adds nothing.
     */
    public List<ChooseDietLite> obtainSelected(){
        List<ChooseDietLite> list = new ArrayList<>();

        if (mFoodAdapter != null) {
            if(mFoodAdapter.getData().size() > 0){
                for(int i = 0; i < mFoodAdapter.getData().size(); i++){
                    if(mFoodAdapter.getData().get(i).mSelected){
                        list.add(mFoodAdapter.getData().get(i));
                    }
                }
            }
        }

        if (mTasteAdapter != null) {
            if(mTasteAdapter.getData().size() > 0){
                for(int i = 0; i < mTasteAdapter.getData().size(); i++){
                    if(mTasteAdapter.getData().get(i).mSelected){
                        list.add(mTasteAdapter.getData().get(i));
                    }
                }
            }
        }

        return list;
    }
}
