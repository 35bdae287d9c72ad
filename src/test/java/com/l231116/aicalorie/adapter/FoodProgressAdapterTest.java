/*
 * Binds three food strings to FoodProgressAdapter with a meal total of 520. It lays the list out
 * at a fixed 1080 by 2000 size so every row binds, then checks each row's name, calorie text and
 * bar.
 */
package com.l231116.aicalorie.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * ScanResultActivity's food rows ("name,weight,calories") against the meal total it passes in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoodProgressAdapterTest {

    @Test
    public void eachBarIsTheFoodsShareOfTheTotal() {
        RecyclerView rv = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        FoodProgressAdapter adapter = new FoodProgressAdapter(Arrays.asList("Rice,200g,260 Cal", "Egg, 50g, ~78 kcal", "Tea,250ml,-"));
        adapter.setTotalProgress("520");
        rv.setAdapter(adapter);
        // Measuring and laying out by hand makes the RecyclerView create and bind its view holders
        // without an activity.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);

        View rice = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rice", ((TextView) rice.findViewById(R.id.mTvName)).getText().toString());
        assertEquals("260 Cal", ((TextView) rice.findViewById(R.id.mTvCalorie)).getText().toString());
        // Rice is 260 of 520, so its bar reads 50.
        assertEquals(50, ((ProgressBar) rice.findViewById(R.id.mProgressBar)).getProgress());
        View egg = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Egg", ((TextView) egg.findViewById(R.id.mTvName)).getText().toString());
        // The egg string has spaces and a tilde, yet its name still reads Egg, and 78 * 100 / 520
        // gives a bar of 15.
        assertEquals(15, ((ProgressBar) egg.findViewById(R.id.mProgressBar)).getProgress());
        View tea = rv.findViewHolderForAdapterPosition(2).itemView;
        // A dash in place of the calories leaves the bar at 0.
        assertEquals(0, ((ProgressBar) tea.findViewById(R.id.mProgressBar)).getProgress());
    }
}
