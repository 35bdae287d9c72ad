package com.l231116.aicalorie.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.RecipesLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipe list as RecipesFragment drives it: GeneratingEvent gives (meal type, status), the
 * fake progress ticks give (progress, meal type + 1), and a tap on a generating row is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecipesAdapterTest {
    private RecyclerView mRv;
    private RecipesAdapter mAdapter;
    private final List<RecipesLite> mList = new ArrayList<>();

    @Before
    public void setUp() {
        String[] names = {"Oat bowl", "Chicken salad", "Salmon rice", "Greek yogurt"};
        String[] types = {"Breakfast", "Lunch", "Dinner", "Snacks"};
        for (int i = 0; i < 4; i++) {
            RecipesLite lite = new RecipesLite();
            lite.mType = i;
            lite.mTypeStr = types[i];
            lite.mMealName = names[i];
            lite.mCalories = "~" + (300 + i * 100) + " Cal";
            mList.add(lite);
        }
        mRv = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        mRv.setLayoutManager(new LinearLayoutManager(mRv.getContext()));
        mAdapter = new RecipesAdapter(mList);
        mRv.setAdapter(mAdapter);
        layout();
    }

    private void layout() {
        mRv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        mRv.layout(0, 0, 1080, 4000);
    }

    private View row(int position) {
        return mRv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowShowsTheMeal() {
        View lunch = row(1);
        assertEquals("Lunch", ((TextView) lunch.findViewById(R.id.mTvCatering)).getText().toString());
        assertEquals("Chicken salad", ((TextView) lunch.findViewById(R.id.mTvDietName)).getText().toString());
        assertEquals("~400 Cal", ((TextView) lunch.findViewById(R.id.mTvDietCalories)).getText().toString());
        assertEquals(View.GONE, lunch.findViewById(R.id.mProgressBar).getVisibility());
        assertEquals(View.VISIBLE, lunch.findViewById(R.id.mImageMore).getVisibility());
    }

    @Test
    public void generatingMealShowsItsOwnProgressOnly() {
        // GeneratingEvent(1, 1): lunch starts; its ticks arrive as slot 2.
        mAdapter.setGenerateStatus(1, 1);
        mAdapter.updateProgress(40, 2);
        mAdapter.updateProgress(70, 1);
        layout();

        assertTrue(mAdapter.isItemGenerating(mList.get(1)));
        assertFalse(mAdapter.isItemGenerating(mList.get(0)));
        ProgressBar lunchBar = row(1).findViewById(R.id.mProgressBar);
        assertEquals(View.VISIBLE, lunchBar.getVisibility());
        assertEquals(40, lunchBar.getProgress());
        assertEquals(View.GONE, row(1).findViewById(R.id.mImageMore).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.mProgressBar).getVisibility());

        // GeneratingEvent(1, 0) from DietaryHelper.endReceive: done.
        mAdapter.setGenerateStatus(1, 0);
        layout();
        assertFalse(mAdapter.isItemGenerating(mList.get(1)));
        assertEquals(View.GONE, row(1).findViewById(R.id.mProgressBar).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.mImageMore).getVisibility());
    }

    @Test
    public void restartBeginsFromZero() {
        mAdapter.setGenerateStatus(3, 1);
        mAdapter.updateProgress(99, 4);
        mAdapter.setGenerateStatus(3, 1);
        layout();
        assertEquals(0, ((ProgressBar) row(3).findViewById(R.id.mProgressBar)).getProgress());
    }

    @Test
    public void moreIconReportsRowRecipeAndAnchor() {
        final Object[] got = new Object[3];
        mAdapter.setCallback((position, lite, anchor) -> {
            got[0] = position;
            got[1] = lite;
            got[2] = anchor;
        });
        View more = row(2).findViewById(R.id.mImageMore);
        more.performClick();
        assertEquals(2, got[0]);
        assertSame(mList.get(2), got[1]);
        assertSame(more, got[2]);
    }
}
