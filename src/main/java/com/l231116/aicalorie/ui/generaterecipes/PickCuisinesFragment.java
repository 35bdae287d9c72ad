/*
 * Last wizard step: a two-column grid of cuisines from RecipesHelper.obtainPickCuisines, ending in
 * a Customize tile with mType 2. Tapping a cuisine toggles it. Tapping the tile opens
 * AddCustomizeDialog, whose callback appends a selected custom cuisine and moves the tile back to
 * the end. GenerateRecipesActivity reads the chosen items through obtainSelected.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.PickCuisinesAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.dialog.AddCustomizeDialog;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.fragment_pick_cuisines)
public class PickCuisinesFragment extends BaseFragment {

    private RecyclerView mRvPickCuisines;
    private PickCuisinesAdapter mAdapter;

    public static PickCuisinesFragment newInstance() {
        return new PickCuisinesFragment();
    }

    @Override
    public void setViewData(View rootView) {
        mRvPickCuisines = rootView.findViewById(R.id.mRvPickCuisines);
        mRvPickCuisines.setLayoutManager(new GridLayoutManager(mActivity, 2));
        List<ChooseDietLite> mDatas = RecipesHelper.obtainPickCuisines();
        // The trailing add tile; the click handler checks for mType 2 to open the dialog instead
        // of toggling.
        ChooseDietLite mData = new ChooseDietLite();
        mData.mType = 2;
        mData.mFlag = 11;
        mData.mResIdStr = "icon_add_cuisine";
        mData.mTitle = "Customize";
        mDatas.add(mData);
        mAdapter = new PickCuisinesAdapter(mDatas);
        mRvPickCuisines.setAdapter(mAdapter);
    }

    @Override
    public void setClickEvent(View rootView) {
        // Relies on setViewData having run first, since mAdapter is created there.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ChooseDietLite itemData = mAdapter.getItem(position);
            if (itemData.mType == 2) {
                // Add
                AddCustomizeDialog mAddCustomizeDialog = AddCustomizeDialog.newInstance(3);
                mAddCustomizeDialog.show(getChildFragmentManager(), "AddCustomize");
                mAddCustomizeDialog.setCallback(title -> {
                    // The tile is last, so it is removed first, the new item appended, and a fresh
                    // tile appended after it. With five cuisines plus the tile (size 6), the new
                    // item lands at index 5 and the tile at index 6.
                    mAdapter.removeAt(mAdapter.getData().size() - 1);
                    ChooseDietLite liteData1 = new ChooseDietLite();
                    liteData1.mResIdStr = "icon_customize_cuisines";
                    liteData1.mTitle = title;
                    liteData1.mType = 1;
                    liteData1.mFlag = 11;
                    liteData1.mSelected = true;
                    mAdapter.addData(liteData1);
                    ChooseDietLite liteData2 = new ChooseDietLite();
                    liteData2.mType = 2;
                    liteData2.mFlag = 11;
                    liteData2.mResIdStr = "icon_add_cuisine";
                    liteData2.mTitle = "Customize";
                    mAdapter.addData(liteData2);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the end so that the new entry and the tile are in view.
                    mRvPickCuisines.scrollToPosition(mAdapter.getData().size() - 1);
                });
                mAddCustomizeDialog.setDismissCallback(() ->
                        new Handler().postDelayed(() ->
                            KeyboardUtil.hideKeyboard(mRvPickCuisines), 200));
            } else {
                itemData.mSelected = !itemData.mSelected;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns a new list of the selected items, or an empty one if the adapter is not built yet.
     * The tile is created without setting mSelected, and the tap handler never toggles it.
     */
    public List<ChooseDietLite> obtainSelected() {
        List<ChooseDietLite> mSelectedList = new ArrayList<>();
        if (mAdapter != null && mAdapter.getData().size() > 0) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i).mSelected) {
                    mSelectedList.add(mAdapter.getData().get(i));
                }
            }
        }
        return mSelectedList;
    }

}
