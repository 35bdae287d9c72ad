/*
 * Builds the recipe history screen: init wires the back button, then fills a vertical list from
 * the histories RecipesHelper returns, handing them to DietHistoryAdapter once.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.DietHistoryAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.helper.RecipesHelper;

/**
 * Earlier generated recipes, one row per generation run, newest first.
 */
@ViewInJect(bindLayoutId = R.layout.activity_diet_history)
public class DietHistoryActivity extends BaseActivity {

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());

        RecyclerView rvHistory = findViewById(R.id.mRvHistory);
        rvHistory.setLayoutManager(new LinearLayoutManager(mContext));
        // RecipesHelper.init runs in SplashActivity before this screen can open, so the histories
        // are loaded here.
        DietHistoryAdapter adapter = new DietHistoryAdapter(RecipesHelper.obtainHistories());
        // The adapter shows Add2DiaryDialog with this manager.
        adapter.setFragmentManager(getSupportFragmentManager());
        rvHistory.setAdapter(adapter);
    }
}
