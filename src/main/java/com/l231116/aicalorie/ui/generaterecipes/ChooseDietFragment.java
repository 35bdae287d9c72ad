/*
 * Shows a three-column grid of diet options and keeps a count of how many are selected, which
 * shows or hides the next layout of the host GenerateRecipesActivity. setViewData builds the list
 * and the adapter, so setClickEvent has to run after it because it uses mAdapter. The last entry,
 * with mType 2, opens a dialog that adds a new entry already selected. obtainSelected later reads
 * back every entry whose mSelected is set.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.ChooseDietAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.dialog.AddCustomizeDialog;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.fragment_choose_diet)
public class ChooseDietFragment extends BaseFragment {

    private RecyclerView mRvDiet;

    private ChooseDietAdapter mAdapter;

    /**
     * Running count of selected entries, kept up to date by the click handler rather than
     * recounted from the adapter data.
     */
    private int mSelectedCount;

    public static ChooseDietFragment newInstance(){
        return new ChooseDietFragment();
    }

    @Override
    public void setViewData(View view) {
        mRvDiet = view.findViewById(R.id.mRvDiet);
        mRvDiet.setLayoutManager(new GridLayoutManager(mActivity, 3));

        List<ChooseDietLite> dataList = RecipesHelper.obtainChooseDiets();

        ChooseDietLite customize = new ChooseDietLite();
        customize.mType = 2;
        customize.mFlag = 10;
        customize.mResIdStr = "icon_diet_customize";
        customize.mTitle = getString(R.string.Customize);
        // The customize entry goes last so the dialog callback can find it at the end of the list
        // and swap it out.
        dataList.add(customize);

        mAdapter = new ChooseDietAdapter(dataList);
        mRvDiet.setAdapter(mAdapter);
    }

    @Override
    public void setClickEvent(View view) {
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            ChooseDietLite item = mAdapter.getItem(position);

            if (item.mType == 2) {

                AddCustomizeDialog dialog = AddCustomizeDialog.newInstance(1);
                dialog.show(getChildFragmentManager(), "AddCustomize");
                dialog.setCallback(title -> {

                    // Drops the trailing customize entry, appends the new entry already selected,
                    // then appends a fresh customize entry so it stays last: [A, B, Customize]
                    // becomes [A, B, New, Customize].
                    mAdapter.removeAt(mAdapter.getData().size() - 1);

                    ChooseDietLite add = new ChooseDietLite();
                    add.mResIdStr = "icon_red_heart";
                    add.mTitle = title;
                    add.mType = 1;
                    add.mFlag = 10;
                    add.mSelected = true;
                    mAdapter.addData(add);

                    ChooseDietLite customize = new ChooseDietLite();
                    customize.mType = 2;
                    customize.mFlag = 10;
                    customize.mResIdStr = "icon_diet_customize";
                    customize.mTitle = getString(R.string.Customize);
                    mAdapter.addData(customize);

                    mSelectedCount += 1;

                    ((GenerateRecipesActivity)mActivity).setNextLayoutVisible();

                    mAdapter.notifyDataSetChanged();

                    mRvDiet.scrollToPosition(mAdapter.getData().size() - 1);
                });
                dialog.setDismissCallback(() -> {
                    // Waits 200 ms after the dialog closes, then hides the keyboard.
                    new Handler().postDelayed(() -> KeyboardUtil.hideKeyboard(mRvDiet), 200);
                });

            } else {
                item.mSelected = !item.mSelected;

                mAdapter.notifyDataSetChanged();

                if (item.mSelected) {
                    mSelectedCount += 1;
                } else {
                    mSelectedCount -= 1;
                }
            }

            // This check also runs when the customize entry is clicked, while the count is still
            // unchanged; the dialog callback shows the next layout itself once an entry has been
            // added.
            if (mSelectedCount > 0) {
                ((GenerateRecipesActivity)mActivity).setNextLayoutVisible();
            } else {
                ((GenerateRecipesActivity)mActivity).setNextLayoutGone();
            }
        });
    }

    /**
     * Returns the selected entries in list order, custom ones included, and an empty list if
     * setViewData has not built the adapter yet.
     */
    public List<ChooseDietLite> obtainSelected(){
        List<ChooseDietLite> list = new ArrayList<>();

        if (mAdapter != null) {
            if(mAdapter.getData().size() > 0){
                for(int i = 0; i < mAdapter.getData().size(); i++){
                    if(mAdapter.getData().get(i).mSelected){
                        list.add(mAdapter.getData().get(i));
                    }
                }
            }
        }

        return list;
    }
}
