/*
 * Screen for editing saved diet preferences. It loads liked and disliked diet items from
 * RecipesHelper into two wrapping flexbox lists. The user can toggle items, add custom entries
 * through AddCustomizeDialog, or long-press custom ones to delete them. The two selection counters
 * are shared state that every handler updates, and they decide whether the bottom regenerate
 * button shows. Regenerate writes both adapters' lists on an IO thread, and only after that
 * finishes does the main thread open PreppingDietActivity and close this screen.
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
import com.l231116.aicalorie.adapter.EditDietaryAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.dialog.AddCustomizeDialog;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.utils.KeyboardUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

@ViewInJect(bindLayoutId = R.layout.activity_edit_dietary)
public class EditDietaryActivity extends BaseActivity {

    private NestedScrollView mScrollView;
    private RecyclerView mRvLikeFood, mRvDislikeFood;
    private EditDietaryAdapter mLikeAdapter, mDislikeAdapter;
    /**
     * Running totals of selected items in each list, seeded by showLike and showDislike and then
     * kept in step by every tap, add and delete, so button visibility never needs a rescan of the
     * lists.
     */
    private int mSelectedLikeCount, mSelectedDislikeCount;
    private View mBomBtnLayout;

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());
        findViewById(R.id.mAddCustomizeLikeLayout).setOnClickListener(v -> addCustomizeLikeLayout());
        findViewById(R.id.mAddCustomizeDislikeLayout).setOnClickListener(v -> addCustomizeDislikeLayout());
        findViewById(R.id.mBtnRegenerate).setOnClickListener(v -> saveAndRegenerate());

        mScrollView = findViewById(R.id.mScrollView);
        mRvLikeFood = findViewById(R.id.mRvLikeFood);
        mRvDislikeFood = findViewById(R.id.mRvDislikeFood);
        mBomBtnLayout = findViewById(R.id.mBomBtnLayout);
        showLike();
        showDislike();
        // The initial visibility comes from RecipesHelper's own count, not the counters just
        // computed; every later change uses the counters.
        if (RecipesHelper.getSelectedCount() > 0) {
            mBomBtnLayout.setVisibility(View.VISIBLE);
        } else {
            mBomBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the selected liked items. On the first call it builds the adapter with a wrapping,
     * left-aligned row flexbox and its tap and long-press handlers; on later calls it only swaps
     * in the new list.
     */
    private void showLike() {
        List<ChooseDietLite> mLikeDatas = RecipesHelper.obtainLikeDiets();
        for (int i = 0; i < mLikeDatas.size(); i++) {
            if (mLikeDatas.get(i).mSelected) {
                mSelectedLikeCount++;
            }
        }
        if (mLikeAdapter == null) {
            mLikeAdapter = new EditDietaryAdapter(mLikeDatas);
            FlexboxLayoutManager mLikeLayoutManager = new FlexboxLayoutManager(mContext);
            mLikeLayoutManager.setFlexWrap(FlexWrap.WRAP);
            mLikeLayoutManager.setFlexDirection(FlexDirection.ROW);
            mLikeLayoutManager.setAlignItems(AlignItems.STRETCH);
            mLikeLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            mRvLikeFood.setLayoutManager(mLikeLayoutManager);
            mRvLikeFood.setAdapter(mLikeAdapter);

            // Toggles the tapped item but keeps one liked item selected: if a deselect drops the
            // count to zero, item 0 is reselected and the count set to 1. Example: only item 3 is
            // selected; tapping it gives 0, so item 0 turns on and the count becomes 1.
            mLikeAdapter.setOnItemClickListener((adapter, view, position) -> {
                ChooseDietLite mLiteData = mLikeAdapter.getItem(position);
                mLiteData.mSelected = !mLiteData.mSelected;
                if (mLiteData.mSelected) {
                    mSelectedLikeCount++;
                } else {
                    mSelectedLikeCount--;
                    if (mSelectedLikeCount <= 0) {
                        ChooseDietLite mLikeData = (ChooseDietLite) mLikeAdapter.getItem(0);
                        mLikeData.mSelected = true;
                        mSelectedLikeCount = 1;
                    }
                }
                // Refreshes the whole list, since item 0 may have changed as well as the tapped
                // item.
                mLikeAdapter.notifyDataSetChanged();
                if (mSelectedLikeCount + mSelectedDislikeCount > 0) {
                    mBomBtnLayout.setVisibility(View.VISIBLE);
                } else {
                    mBomBtnLayout.setVisibility(View.GONE);
                }
            });
            // Only items with mType 1, the type the add-customize callbacks give new entries, can
            // be deleted; a long press on any other item does nothing but still returns true as
            // handled.
            mLikeAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                ChooseDietLite liteDiet = (ChooseDietLite)
                        mLikeAdapter.getData().get(position);
                if (liteDiet.mType == 1) {
                    if (liteDiet.mSelected) {
                        // A selected item that leaves the list takes one off the counter before
                        // button visibility is rechecked.
                        mSelectedLikeCount--;
                        if ((mSelectedLikeCount + mSelectedDislikeCount) > 0) {
                            mBomBtnLayout.setVisibility(View.VISIBLE);
                        } else {
                            mBomBtnLayout.setVisibility(View.GONE);
                        }
                    }
                    // The entry is deleted from storage by mId, then removed from the adapter.
                    RecipesHelper.deleteChooseDiets(liteDiet.mId);
                    // remove(T) notifies the removal itself.
                    mLikeAdapter.remove(liteDiet);
                }
                return true;
            });
        } else {
            mLikeAdapter.setNewInstance(mLikeDatas);
        }
    }

    /**
     * Same structure as showLike, but in the disliked list item 0 is an exclusive choice that is
     * never kept together with the others.
     */
    private void showDislike() {
        List<ChooseDietLite> mDislikeDatas = RecipesHelper.obtainDislikeDiets();
        for (int i = 0; i < mDislikeDatas.size(); i++) {
            if (mDislikeDatas.get(i).mSelected) {
                mSelectedDislikeCount++;
            }
        }
        if (mDislikeAdapter == null) {
            mDislikeAdapter = new EditDietaryAdapter(mDislikeDatas);
            FlexboxLayoutManager mDislikeLayoutManager = new FlexboxLayoutManager(mContext);
            mDislikeLayoutManager.setFlexWrap(FlexWrap.WRAP);
            mDislikeLayoutManager.setFlexDirection(FlexDirection.ROW);
            mDislikeLayoutManager.setAlignItems(AlignItems.STRETCH);
            mDislikeLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            mRvDislikeFood.setLayoutManager(mDislikeLayoutManager);
            mRvDislikeFood.setAdapter(mDislikeAdapter);

            // Selecting item 0 clears every other item and sets the count to 1. Selecting another
            // item while item 0 is on swaps one for the other, so the count is unchanged;
            // otherwise the count grows by one. Example: item 0 on, tap item 4: item 0 goes off,
            // item 4 on, count stays 1.
            mDislikeAdapter.setOnItemClickListener((adapter, view, position) -> {
                ChooseDietLite mDietData = mDislikeAdapter.getItem(position);
                mDietData.mSelected = !mDietData.mSelected;
                if (mDietData.mSelected) {
                    List<ChooseDietLite> mDietDatas = mDislikeAdapter.getData();
                    if (position == 0) {
                        mSelectedDislikeCount = 1;
                        for (int i = 1; i < mDietDatas.size(); i++) {
                            mDietDatas.get(i).mSelected = false;
                        }
                    } else {
                        // position > 0
                        if (mDietDatas.get(0).mSelected) {
                            mDietDatas.get(0).mSelected = false;
                        } else {
                            mSelectedDislikeCount++;
                        }
                    }
                } else {
                    // Deselecting down to zero falls back to reselecting item 0 with a count of 1,
                    // as in the liked list.
                    mSelectedDislikeCount--;
                    if (mSelectedDislikeCount <= 0) {
                        ChooseDietLite mLikeData = (ChooseDietLite) mDislikeAdapter.getItem(0);
                        mLikeData.mSelected = true;
                        mSelectedDislikeCount = 1;
                    }
                }
                if ((mSelectedLikeCount + mSelectedDislikeCount) > 0) {
                    mBomBtnLayout.setVisibility(View.VISIBLE);
                } else {
                    mBomBtnLayout.setVisibility(View.GONE);
                }
                mDislikeAdapter.notifyDataSetChanged();
            });
            // Same deletion of custom entries as in the liked list.
            mDislikeAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                ChooseDietLite liteDiet = (ChooseDietLite)
                        mDislikeAdapter.getData().get(position);
                if (liteDiet.mType == 1) {
                    if (liteDiet.mSelected) {
                        mSelectedDislikeCount--;
                        if ((mSelectedLikeCount + mSelectedDislikeCount) > 0) {
                            mBomBtnLayout.setVisibility(View.VISIBLE);
                        } else {
                            mBomBtnLayout.setVisibility(View.GONE);
                        }
                    }
                    RecipesHelper.deleteChooseDiets(liteDiet.mId);
                    // remove(T) notifies the removal itself.
                    mDislikeAdapter.remove(liteDiet);
                }
                return true;
            });
        } else {
            mDislikeAdapter.setNewInstance(mDislikeDatas);
        }
    }

    /**
     * The callback builds a selected custom item with mType 1, so it can later be long-pressed
     * away. It inserts the item at index 1, just after item 0, then raises the counter and shows
     * the bottom button.
     */
    private void addCustomizeLikeLayout() {
        AddCustomizeDialog mAddCustomizeDialog = AddCustomizeDialog.newInstance(1);
        mAddCustomizeDialog.show(getSupportFragmentManager(), "AddCustomize");
        mAddCustomizeDialog.setCallback(title -> {
            ChooseDietLite liteData = new ChooseDietLite();
            liteData.mResIdStr = "icon_red_heart";
            liteData.mTitle = title;
            liteData.mType = 1;
            liteData.mFlag = 10;
            liteData.mSelected = true;
            liteData.mTimestamp = System.currentTimeMillis();

            mLikeAdapter.addData(1, liteData);
            mSelectedLikeCount++;
            mBomBtnLayout.setVisibility(View.VISIBLE);
            mLikeAdapter.notifyDataSetChanged();
        });
        // Once the dialog is dismissed, KeyboardUtil hides the keyboard after a 200 ms delay,
        // using mScrollView as its view.
        mAddCustomizeDialog.setDismissCallback(() ->
                new Handler().postDelayed(() ->
                        KeyboardUtil.hideKeyboard(mScrollView), 200));
    }

    /**
     * Disliked counterpart of addCustomizeLikeLayout: the new item also goes to index 1 and
     * follows the same exclusive rule for item 0 as a tap.
     */
    private void addCustomizeDislikeLayout() {
        AddCustomizeDialog mAddCustomizeDialog = AddCustomizeDialog.newInstance(2);
        mAddCustomizeDialog.show(getSupportFragmentManager(), "AddCustomize");
        mAddCustomizeDialog.setCallback(title -> {
            ChooseDietLite liteData = new ChooseDietLite();
            liteData.mIconStr = "\uD83D\uDE21";
            liteData.mTitle = title;
            liteData.mType = 1;
            liteData.mFlag = 20;
            liteData.mSelected = true;
            liteData.mTimestamp = System.currentTimeMillis();

            mDislikeAdapter.addData(1, liteData);
            // If item 0 was selected, the new entry replaces it and the count stays the same;
            // otherwise the count rises by one.
            if (mDislikeAdapter.getData().get(0).mSelected) {
                mDislikeAdapter.getData().get(0).mSelected = false;
            } else {
                mSelectedDislikeCount++;
            }
            mBomBtnLayout.setVisibility(View.VISIBLE);
            mDislikeAdapter.notifyDataSetChanged();
        });
        mAddCustomizeDialog.setDismissCallback(() ->
                new Handler().postDelayed(() ->
                        KeyboardUtil.hideKeyboard(mScrollView), 200));
    }

    /**
     * Hands both full lists, selected or not, to RecipesHelper.saveSelectedDiets on an IO thread.
     * The screen switch waits for onComplete on the main thread, so PreppingDietActivity starts
     * only after the save.
     */
    private void saveAndRegenerate() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            RecipesHelper.saveSelectedDiets(mLikeAdapter.getData(), mDislikeAdapter.getData());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        startActivity(PreppingDietActivity.class);
                        finish();
                    }
                });

    }

}
