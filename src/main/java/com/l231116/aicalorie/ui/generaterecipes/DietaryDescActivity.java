/*
 * Displays one generated meal description: meal type, name, calories, ingredients, recipe steps,
 * food names and up to four nutrient totals. The PAGE_TYPE intent extra picks where the
 * description comes from: 1 reads DietaryHelper.getDescLite and any other value reads
 * DietaryHelper.getDietaryDesc. init finds the views and calls showDesc once. showDesc runs again
 * whenever a DietaryDescEvent for the current meal type arrives on the EventBus, so the activity
 * stays registered from init until onDestroy. Try again always posts TryAgainEvent and closes the
 * screen; adding to the diary closes it only when the add succeeds.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.FoodNamesAdapter;
import com.l231116.aicalorie.adapter.IngredientsAdapter;
import com.l231116.aicalorie.adapter.RecipeStepsAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.MealPlansTextClick;
import com.l231116.aicalorie.db.DietaryDescLite;
import com.l231116.aicalorie.event.AddToDiaryEvent;
import com.l231116.aicalorie.event.DietaryDescEvent;
import com.l231116.aicalorie.event.EndReceiveEvent;
import com.l231116.aicalorie.event.TryAgainEvent;
import com.l231116.aicalorie.helper.DietaryHelper;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.T;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@ViewInJect(bindLayoutId = R.layout.activity_dietary_desc)
public class DietaryDescActivity extends BaseActivity {
    /**
     * 0 when the intent lacks PAGE_TYPE; 1 selects the history path in both showDesc and
     * addToDiary.
     */
    private int mPageType;
    private View mTvGenerating;
    private NestedScrollView mScrollView;
    private Button mBtnAddToDiary;
    private Button mBtnTryAgain;
    private TextView mTvMealType;
    private TextView mTvMealName;
    private TextView mTvDietCalories;
    private TextView mTvDietExplain;
    private RecyclerView mRvIngredients;
    private RecyclerView mRvRecipeSteps;
    private RecyclerView mRvFoodItems;
    private View mNutrientLayout;
    private View mNutrient1Layout, mNutrient2Layout, mNutrient3Layout, mNutrient4Layout;
    private TextView mTvNutrient1, mTvNutrient2, mTvNutrient3, mTvNutrient4;
    private TextView mTvTotalAmount1, mTvTotalAmount2, mTvTotalAmount3, mTvTotalAmount4;

    private IngredientsAdapter mIngredientsAdapter;
    private RecipeStepsAdapter mRecipeStepsAdapter;
    private FoodNamesAdapter mItemAdapter;

    /**
     * Set by showDesc on each call; addToDiary reads it and returns early while it is null.
     */
    private DietaryDescLite mDietaryDesc;
    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    @Override
    protected void init() {
        // The guard avoids a second registration, which EventBus rejects with an exception. It
        // pairs with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getIntent() != null) {
            mPageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        }

        findViewById(R.id.mImageBack).setOnClickListener(v -> {
            finish();
        });

        mBtnAddToDiary = findViewById(R.id.mBtnAddToDiary);
        mBtnAddToDiary.setOnClickListener(v -> {
            addToDiary();
        });

        mBtnTryAgain = findViewById(R.id.mBtnTryAgain);
        mBtnTryAgain.setOnClickListener(v -> {
            tryAgain();
        });
        mTvGenerating = findViewById(R.id.mTvGenerating);

        ImageView imageGenerating = findViewById(R.id.mImageGenerating);
        Glide.with(mContext).load(R.mipmap.icon_generating).into(imageGenerating);

        mScrollView = findViewById(R.id.mScrollView);

        mTvMealType = findViewById(R.id.mTvMealType);
        mTvMealName = findViewById(R.id.mTvMealName);
        mTvDietCalories = findViewById(R.id.mTvDietCalories);
        mTvDietExplain = findViewById(R.id.mTvDietExplain);
        mRvIngredients = findViewById(R.id.mRvIngredients);
        mRvRecipeSteps = findViewById(R.id.mRvRecipeSteps);
        mRvFoodItems = findViewById(R.id.mRvFoodItems);

        mNutrientLayout = findViewById(R.id.mNutrientLayout);
        mNutrient1Layout = findViewById(R.id.mNutrient1Layout);
        mTvNutrient1 = findViewById(R.id.mTvNutrient1);
        mTvTotalAmount1 = findViewById(R.id.mTvTotalAmount1);

        mNutrient2Layout = findViewById(R.id.mNutrient2Layout);
        mTvNutrient2 = findViewById(R.id.mTvNutrient2);
        mTvTotalAmount2 = findViewById(R.id.mTvTotalAmount2);

        mNutrient3Layout = findViewById(R.id.mNutrient3Layout);
        mTvNutrient3 = findViewById(R.id.mTvNutrient3);
        mTvTotalAmount3 = findViewById(R.id.mTvTotalAmount3);

        mNutrient4Layout = findViewById(R.id.mNutrient4Layout);
        mTvNutrient4 = findViewById(R.id.mTvNutrient4);
        mTvTotalAmount4 = findViewById(R.id.mTvTotalAmount4);

        showDesc();
    }

    private void showDesc(){
        if (mPageType==1) {
            // The helper is queried again on every call, so a refresh triggered by
            // DietaryDescEvent shows whatever the helper holds at that moment.
            mDietaryDesc = DietaryHelper.getDescLite();
        } else {
            mDietaryDesc = DietaryHelper.getDietaryDesc();
        }
        // With no description nothing is changed, so the views keep their layout defaults or the
        // contents of the previous call.
        if (mDietaryDesc == null) {
            return;
        }

        // Food names decide the buttons: with at least one name the add button shows, otherwise
        // only try again does. The generating view is hidden in both cases.
        if (mDietaryDesc.mFoodNames != null && mDietaryDesc.mFoodNames.size() > 0) {
            mBtnAddToDiary.setVisibility(View.VISIBLE);
            mBtnTryAgain.setVisibility(View.GONE);
            mTvGenerating.setVisibility(View.GONE);
        } else {
            mBtnAddToDiary.setVisibility(View.GONE);
            mBtnTryAgain.setVisibility(View.VISIBLE);
            mTvGenerating.setVisibility(View.GONE);
        }

        String mealTypeStr = mDietaryDesc.getMealTypeStr();
        mTvMealType.setText(mealTypeStr);

        mTvMealName.setText(mDietaryDesc.mMealName);
        mTvDietCalories.setText(mDietaryDesc.mCalories);

        setDietExplain();

        showIngredients();

        showRecipeSteps();

        // The nutrient block is made visible even when mNutrients is empty; showFoodItems then
        // shows or hides each of its rows separately.
        mNutrientLayout.setVisibility(View.VISIBLE);
        showFoodItems();
    }

    private void setDietExplain(){
        String text1 = getString(R.string.DietExplainText);
        String text2 = getString(R.string.LearnMore);
        String text = text1 + text2;
        SpannableString spannableString = new SpannableString(text);
        // All three spans cover only the appended LearnMore text, from text1.length() to the end.
        // With a 40-character text1 and a 10-character text2, characters 40 to 49 are bold,
        // colored and clickable.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), text1.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MealPlansTextClick(mContext, text2), text1.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), text1.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDietExplain.setText(spannableString);
        // LinkMovementMethod routes taps in the text view to clickable spans; without it a
        // clickable span in the text is never triggered.
        mTvDietExplain.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showIngredients() {
        // Builds the adapter once, from the first non-null list it sees; later calls only notify
        // it, so it keeps showing that list. If the list is null on the first call the adapter
        // stays null and the next call tries again.
        if (mIngredientsAdapter == null) {
            if (mDietaryDesc.mIngredients == null) {
                return;
            }

            mIngredientsAdapter = new IngredientsAdapter(mDietaryDesc.mIngredients);
            mRvIngredients.setLayoutManager(new LinearLayoutManager(mContext));
            mRvIngredients.setAdapter(mIngredientsAdapter);
        } else {
            mIngredientsAdapter.notifyDataSetChanged();
        }
    }

    private void showRecipeSteps() {
        // Same build-once-then-notify pattern as showIngredients, applied to the recipe steps.
        if (mRecipeStepsAdapter == null) {
            if (mDietaryDesc.mRecipeSteps == null) {
                return;
            }

            mRecipeStepsAdapter = new RecipeStepsAdapter(mDietaryDesc.mRecipeSteps);
            mRvRecipeSteps.setLayoutManager(new LinearLayoutManager(mContext));
            mRvRecipeSteps.setAdapter(mRecipeStepsAdapter);
        } else {
            mRecipeStepsAdapter.notifyDataSetChanged();
        }
    }

    private void showFoodItems() {
        List foodItems = mDietaryDesc.mFoodNames;
        if (foodItems != null) {
            L.i("XXX", "foodItems size: " + foodItems.size());

            // As with the other lists, the adapter is created only on the first call; a null food
            // list leaves this part untouched.
            if (mItemAdapter == null) {
                mRvFoodItems.setLayoutManager(new LinearLayoutManager(mContext));
                mItemAdapter = new FoodNamesAdapter(foodItems);
                mRvFoodItems.setAdapter(mItemAdapter);
            } else {
                mItemAdapter.notifyDataSetChanged();
            }
        }

        String nutrients = mDietaryDesc.mNutrients;
        if (StringUtil.isNotEmpty(nutrients)) {
            try {
                L.d("XXX", "nutrients: " + nutrients);
                // Malformed JSON throws here and lands in the outer catch, which leaves all four
                // rows as they were.
                JSONObject object = new JSONObject(nutrients);
                // Each key gets its own try because getString throws when the key is missing, so
                // only that row is hidden. For {"Protein":"20g"} row 2 shows 20g and rows 1, 3 and
                // 4 are hidden.
                try {
                    String carbohydrates = object.getString("Carbohydrates");
                    mTvNutrient1.setText(getString(R.string.TotalCarbs));
                    mTvTotalAmount1.setText(carbohydrates);
                    mNutrient1Layout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    mNutrient1Layout.setVisibility(View.GONE);
                }

                try {
                    String protein = object.getString("Protein");
                    mTvNutrient2.setText(getString(R.string.TotalProtein));
                    mTvTotalAmount2.setText(protein);
                    mNutrient2Layout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    mNutrient2Layout.setVisibility(View.GONE);
                }

                try {
                    String fat = object.getString("Fat");
                    mTvNutrient3.setText(getString(R.string.TotalFat));
                    mTvTotalAmount3.setText(fat);
                    mNutrient3Layout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    mNutrient3Layout.setVisibility(View.GONE);
                }

                try {
                    String fiber = object.getString("Dietary_Fiber");
                    mTvNutrient4.setText(getString(R.string.TotalDietaryFiber));
                    mTvTotalAmount4.setText(fiber);
                    mNutrient4Layout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    mNutrient4Layout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addToDiary() {
        if (mDietaryDesc == null) {
            return;
        }

        // mMealType is 1-based here and is passed on 0-based, e.g. meal type 1 becomes 0. From
        // history (type 1) the desc shown is added, not the one in today's meal slot.
        boolean ok = mPageType != 1 ? DietaryHelper.addToDiary(mDietaryDesc.mMealType - 1)
                : mDietaryDesc.mFoodNames != null && mDietaryDesc.mFoodNames.size() > 0;
        // Only the history path adds the shown description directly, and only after the check
        // above found food names in it.
        if (ok && mPageType == 1) {
            DietaryHelper.addToDiary(mDietaryDesc);
        }
        // On success AddToDiaryEvent carries the page type to its listeners and the screen closes.
        // On failure the screen stays open and shows a short toast.
        if (ok) {
            AddToDiaryEvent.post(mPageType);
            finish();
        } else {
            T.showShort(getString(R.string.AddToDiaryFail));
        }
    }

    /**
     * Posts the retry request and closes without touching the diary.
     */
    private void tryAgain(){
        TryAgainEvent.post();
        finish();
    }

    /**
     * Runs on the main thread, so it can update the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerDietaryDescEvent(DietaryDescEvent event) {
        L.d("XXX", "handlerDietaryDescEvent mType: " + event.mType + ", MealType: " + DietaryHelper.getMealType());
        // Events for other meal types are ignored. The event's meal is 1-based, getMealType 0-based.
        if (event.mType != DietaryHelper.getMealType() + 1) {
            return;
        }

        showDesc();

        // The scroll is posted 300 ms later so it runs after the refreshed lists have been laid
        // out, which brings the newly shown content at the bottom into view.
        new Handler().postDelayed(() -> mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN), 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEndReceiveEvent(EndReceiveEvent event) {
        // Shows the add button whenever receiving ends, even if no food names arrived, and hides
        // the generating view.
        mBtnAddToDiary.setVisibility(View.VISIBLE);
        mTvGenerating.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init, so the bus no longer delivers events to the
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
