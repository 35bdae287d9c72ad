package com.l231116.aicalorie.ui.guide;

import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;

/**
 * Activity level page: 0 not active, 1 somewhat, 2 highly, 3 extremely active, the levels of
 * SelectLevelDialog. Exactly one option is selected at a time.
 */
@ViewInJect(bindLayoutId = R.layout.fragment_guide3)
public class Guide3Fragment extends BaseFragment {

    private TextView[] mLevelLayouts;

    /**
     * Not active is preselected, the same default USER_LEVEL has.
     */
    private int mSelectLevel = 0;

    public static Guide3Fragment newInstance() {
        return new Guide3Fragment();
    }

    @Override
    public void setViewData(View view) {
        mLevelLayouts = new TextView[]{
                view.findViewById(R.id.mNotActiveLayout),
                view.findViewById(R.id.mSomewhatActiveLayout),
                view.findViewById(R.id.mHighlyActiveLayout),
                view.findViewById(R.id.mExtremelyActiveLayout)};
        selectLevel(mSelectLevel);
    }

    @Override
    public void setClickEvent(View view) {
        for (int i = 0; i < mLevelLayouts.length; i++) {
            int level = i;
            mLevelLayouts[i].setOnClickListener(v -> selectLevel(level));
        }
    }

    private void selectLevel(int level) {
        mSelectLevel = level;
        for (int i = 0; i < mLevelLayouts.length; i++) {
            mLevelLayouts[i].setSelected(i == level);
        }
    }

    /**
     * @return the activity level, 0 to 3
     */
    public int getSelected() {
        return mSelectLevel;
    }
}
