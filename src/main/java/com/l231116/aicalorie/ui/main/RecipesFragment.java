/*
 * Drives the AI meal-plan screen, switching between an intro layout with a generate button and,
 * once RecipesHelper reports data, a list of meal recipes with liked and disliked food chips, a
 * regenerate button and a history link. setViewData binds views and registers with EventBus;
 * setClickEvent uses fields bound there, so it must run after it. Later state changes arrive as
 * EventBus events: a full recipe set is saved and its per-meal details are streamed through
 * HttpUtils, and GeneratingEvent starts or stops one of four self-reposting progress runnables on
 * a main-thread Handler. EndReceiveEvent restores the buttons that stay hidden while streaming
 * runs.
 */
package com.l231116.aicalorie.ui.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.DietaryAdapter;
import com.l231116.aicalorie.adapter.RecipesAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.MealPlansTextClick;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.db.RecipesLite;
import com.l231116.aicalorie.dialog.Add2DiaryDialog;
import com.l231116.aicalorie.dialog.GenerateRecipesDialog;
import com.l231116.aicalorie.event.AddToDiaryEvent;
import com.l231116.aicalorie.event.EndReceiveEvent;
import com.l231116.aicalorie.event.GeneratingEvent;
import com.l231116.aicalorie.event.RecipesDataV3Event;
import com.l231116.aicalorie.event.RefreshGemEvent;
import com.l231116.aicalorie.event.TryAgainEvent;
import com.l231116.aicalorie.helper.DietaryHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.ui.generaterecipes.DietHistoryActivity;
import com.l231116.aicalorie.ui.generaterecipes.DietaryDescActivity;
import com.l231116.aicalorie.ui.generaterecipes.EditDietaryActivity;
import com.l231116.aicalorie.ui.generaterecipes.GenerateRecipesActivity;
import com.l231116.aicalorie.ui.generaterecipes.PreppingDietActivity;
import com.l231116.aicalorie.ui.subs.SubsNewActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout id is supplied through the class annotation rather than inflated here. Four parallel
 * runnable and counter pairs drive simulated progress for meal types 0 to 3, shared with the
 * adapter through updateProgress.
 */
@ViewInJect(bindLayoutId = R.layout.fragment_recipes)
public class RecipesFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mImageTopBg;
    private View mGenerateRecipesLayout;
    private TextView mTvGem, mTvMealPlans, mTvExplain, mTvHistory, mTvDietName, mTvDietCalories, mTvCatering;
    private ImageView mImageMore, mImageCatering;
    private NestedScrollView mScrollView;
    private View mEditDietLayout;
    private RecyclerView mRvChooseDiet, mRvDislikeDiet, mRvRecipes;
    private Button mBtnRegenerate;
    private View mGeneratingLayout;
    private CardView mRootView;
    private View mCircleView1, mCircleView2, mCircleView3;
    private View mLineView1, mLineView2, mLineView3;
    private ProgressBar mProgressBar;
    private DietaryAdapter mDietaryAdapter, mDislikeAdapter;
    private RecipesAdapter mRecipesAdapter;
    /**
     * Bound to the main looper, so every posted runnable and delayed action runs on the UI thread.
     * It is set to null in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Delays in milliseconds chosen by the current counter value. Counters 1 to 57 wait 135 ms, 58
     * to 75 wait 275 ms, 76 to 90 wait 415 ms and 91 to 98 wait 695 ms. That totals 57*135 +
     * 18*275 + 15*415 + 8*695 = 24430 ms, about 24.4 s, to reach 99. After that the last entry,
     * one day, keeps the chain parked.
     */
    private final long[] mRunIntervalTimes = new long[]{135, 275, 415, 695, 1000 * 60 * 60 * 24};

    /**
     * Progress ticker for meal type 0. Each run advances the counter, pushes it to the adapter and
     * reposts itself with a delay picked from mRunIntervalTimes, so one post starts an open-ended
     * chain.
     */
    private Runnable mRunnable1 = new Runnable() {
        @Override
        public void run() {
            // The counter is reset to 0 by handlerGeneratingEvent before each start, so the first
            // run reports 1.
            mRunIndex1++;
            if (mRecipesAdapter != null) {
                mRecipesAdapter.updateProgress(mRunIndex1, 1);
            }
            // Each threshold is exclusive, so the counter value just reached decides the wait
            // before the next tick.
            if (mRunIndex1 < 58) {
                mHandler.postDelayed(mRunnable1, mRunIntervalTimes[0]);
            } else if (mRunIndex1 < 76) {
                mHandler.postDelayed(mRunnable1, mRunIntervalTimes[1]);
            } else if (mRunIndex1 < 91) {
                mHandler.postDelayed(mRunnable1, mRunIntervalTimes[2]);
            } else if (mRunIndex1 < 99) {
                mHandler.postDelayed(mRunnable1, mRunIntervalTimes[3]);
            } else {
                mHandler.postDelayed(mRunnable1, mRunIntervalTimes[4]);
            }
        }
    };
    /**
     * Tick count for mRunnable1. It is only touched on the main thread.
     */
    private int mRunIndex1;
    /**
     * Same ticker as mRunnable1, for meal type 1. It reports slot 2 to the adapter.
     */
    private Runnable mRunnable2 = new Runnable() {
        @Override
        public void run() {
            mRunIndex2++;
            if (mRecipesAdapter != null) {
                mRecipesAdapter.updateProgress(mRunIndex2, 2);
            }
            if (mRunIndex2 < 58) {
                mHandler.postDelayed(mRunnable2, mRunIntervalTimes[0]);
            } else if (mRunIndex2 < 76) {
                mHandler.postDelayed(mRunnable2, mRunIntervalTimes[1]);
            } else if (mRunIndex2 < 91) {
                mHandler.postDelayed(mRunnable2, mRunIntervalTimes[2]);
            } else if (mRunIndex2 < 99) {
                mHandler.postDelayed(mRunnable2, mRunIntervalTimes[3]);
            } else {
                mHandler.postDelayed(mRunnable2, mRunIntervalTimes[4]);
            }
        }
    };
    /**
     * Tick count for mRunnable2, reset when meal type 1 starts generating.
     */
    private int mRunIndex2;
    /**
     * Same ticker for meal type 2, reported to the adapter as slot 3.
     */
    private Runnable mRunnable3 = new Runnable() {
        @Override
        public void run() {
            mRunIndex3++;
            if (mRecipesAdapter != null) {
                mRecipesAdapter.updateProgress(mRunIndex3, 3);
            }
            if (mRunIndex3 < 58) {
                mHandler.postDelayed(mRunnable3, mRunIntervalTimes[0]);
            } else if (mRunIndex3 < 76) {
                mHandler.postDelayed(mRunnable3, mRunIntervalTimes[1]);
            } else if (mRunIndex3 < 91) {
                mHandler.postDelayed(mRunnable3, mRunIntervalTimes[2]);
            } else if (mRunIndex3 < 99) {
                mHandler.postDelayed(mRunnable3, mRunIntervalTimes[3]);
            } else {
                mHandler.postDelayed(mRunnable3, mRunIntervalTimes[4]);
            }
        }
    };
    /**
     * Tick count for mRunnable3.
     */
    private int mRunIndex3;
    /**
     * Same ticker for meal type 3, reported to the adapter as slot 4.
     */
    private Runnable mRunnable4 = new Runnable() {
        @Override
        public void run() {
            mRunIndex4++;
            if (mRecipesAdapter != null) {
                mRecipesAdapter.updateProgress(mRunIndex4, 4);
            }
            if (mRunIndex4 < 58) {
                mHandler.postDelayed(mRunnable4, mRunIntervalTimes[0]);
            } else if (mRunIndex4 < 76) {
                mHandler.postDelayed(mRunnable4, mRunIntervalTimes[1]);
            } else if (mRunIndex4 < 91) {
                mHandler.postDelayed(mRunnable4, mRunIntervalTimes[2]);
            } else if (mRunIndex4 < 99) {
                mHandler.postDelayed(mRunnable4, mRunIntervalTimes[3]);
            } else {
                mHandler.postDelayed(mRunnable4, mRunIntervalTimes[4]);
            }
        }
    };
    /**
     * Tick count for mRunnable4.
     */
    private int mRunIndex4;

    public static RecipesFragment newInstance() {
        return new RecipesFragment();
    }

    /**
     * Binds every view field, builds the diet chip lists and the explanation text, and shows the
     * current gem count. The isRegistered check keeps a repeated call from registering the
     * fragment with EventBus a second time.
     */
    @Override
    public void setViewData(View view) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mImageTopBg = view.findViewById(R.id.mImageTopBg);
        mGenerateRecipesLayout = view.findViewById(R.id.mGenerateRecipesLayout);
        mTvGem = view.findViewById(R.id.mTvGem);
        mTvMealPlans = view.findViewById(R.id.mTvMealPlans);

        mScrollView = view.findViewById(R.id.mScrollView);
        mEditDietLayout = view.findViewById(R.id.mEditDietLayout);
        mRvChooseDiet = view.findViewById(R.id.mRvChooseDiet);
        mRvDislikeDiet = view.findViewById(R.id.mRvDislikeDiet);
        mBtnRegenerate = view.findViewById(R.id.mBtnRegenerate);
        mTvExplain = view.findViewById(R.id.mTvExplain);

        mTvDietCalories = view.findViewById(R.id.mTvDietCalories);
        mGeneratingLayout = view.findViewById(R.id.mGeneratingLayout);
        mTvHistory = view.findViewById(R.id.mTvHistory);
        mRvRecipes = view.findViewById(R.id.mRvRecipes);

        mCircleView1 = view.findViewById(R.id.mCircleView1);
        mLineView1 = view.findViewById(R.id.mLineView1);
        mCircleView2 = view.findViewById(R.id.mCircleView2);
        mLineView2 = view.findViewById(R.id.mLineView2);
        mCircleView3 = view.findViewById(R.id.mCircleView3);
        mLineView3 = view.findViewById(R.id.mLineView3);

        mRootView = view.findViewById(R.id.mRootView);
        mTvCatering = view.findViewById(R.id.mTvCatering);
        mImageMore = view.findViewById(R.id.mImageMore);
        mImageCatering = view.findViewById(R.id.mImageCatering);
        mTvDietName = view.findViewById(R.id.mTvDietName);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        ImageView mIvDetailsGenerating = view.findViewById(R.id.mIvDetailsGenerating);
        // Glide loads the resource into the details-generating image, which is kept only as a
        // local.
        Glide.with(mActivity).load(R.mipmap.icon_details_generating).into(mIvDetailsGenerating);

        // Must run after mRvChooseDiet and mRvDislikeDiet are bound, because the first call
        // attaches the adapters to them.
        showDietary();
        setTvExplain();

        mTvGem.setText(String.valueOf(SubsUtil.getGemNumber()));
    }

    /**
     * Wires the click targets and picks the initial screen. With stored recipes, the intro
     * background and generate layout are hidden and the list is shown. Otherwise the intro stays
     * visible with its Learn More text.
     */
    @Override
    public void setClickEvent(View view) {
        view.findViewById(R.id.mImageAddGem).setOnClickListener(this);
        view.findViewById(R.id.mBtnGenerateRecipes).setOnClickListener(this);
        mEditDietLayout.setOnClickListener(this);
        mBtnRegenerate.setOnClickListener(this);
        mTvHistory.setOnClickListener(this);
        if (RecipesHelper.hasData()) {
            mImageTopBg.setVisibility(View.GONE);
            mGenerateRecipesLayout.setVisibility(View.GONE);
            // false means no scroll, no save and no detail requests; stored recipes are only
            // displayed.
            showRecipes(false);
        } else {
            mImageTopBg.setVisibility(View.VISIBLE);
            mGenerateRecipesLayout.setVisibility(View.VISIBLE);
            setTvMealPlans();
        }
    }

    /**
     * Debounced by ClickUtil.isTooFast, so rapid repeat taps are dropped before any branch runs.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isTooFast()) {
            return;
        }
        switch (v.getId()) {
            case R.id.mImageAddGem:
                // The subscription page gets 1 for subscribers and 2 otherwise. The same choice is
                // repeated in onFail and for event type 200.
                if (SubsUtil.isSubscribe()) {
                    SubsNewActivity.start(mActivity, 1);
                } else {
                    SubsNewActivity.start(mActivity, 2);
                }
                break;
            case R.id.mBtnGenerateRecipes:
                startActivity(new Intent(mActivity, GenerateRecipesActivity.class));
                break;
            case R.id.mEditDietLayout:
                startActivity(new Intent(mActivity, EditDietaryActivity.class));
                break;
            case R.id.mBtnRegenerate:
                GenerateRecipesDialog dialog = GenerateRecipesDialog.newInstance();
                dialog.show(getChildFragmentManager(), "GenerateRecipes");
                // The dialog returns the optional note text. Non-empty text is stored under
                // DIETARY_NOTE and forwarded as CUSTOMIZE_DIET, while PAGE_TYPE 1 is always sent.
                // Empty text starts PreppingDietActivity with no note.
                dialog.setCallback(text -> {
                    Intent intent = new Intent(mActivity, PreppingDietActivity.class);
                    if (StringUtil.isNotEmpty(text)) {
                        SPUtils.put(mActivity, "DIETARY_NOTE", text);
                        intent.putExtra("CUSTOMIZE_DIET", text);
                    }
                    intent.putExtra("PAGE_TYPE", 1);
                    startActivity(intent);
                });
                // The keyboard is hidden 200 ms after the dialog closes, using the regenerate
                // button as the view reference.
                dialog.setDismissCallback(() -> {
                    mHandler.postDelayed(() -> KeyboardUtil.hideKeyboard(mBtnRegenerate), 200);
                });
                break;
            case R.id.mTvHistory:
                startActivity(new Intent(mActivity, DietHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Appends the Learn More label to the intro text and styles only the appended part. The spans
     * cover [text.length(), str.length()), so for a 40-character text and a 10-character label
     * they cover characters 40 to 49.
     */
    private void setTvMealPlans() {
        String text = getString(R.string.AIPoweredPersonalizedMealPlansText);
        String learnMore = getString(R.string.LearnMore);
        String str = text + learnMore;

        SpannableString spannableString = new SpannableString(str);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldStyle, text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MealPlansTextClick(mActivity, learnMore), text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMealPlans.setText(spannableString);
        // LinkMovementMethod is what routes taps to click spans, so without it MealPlansTextClick
        // would not respond.
        mTvMealPlans.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same span construction as setTvMealPlans, applied to the regenerate explanation text.
     */
    private void setTvExplain() {
        String text = getString(R.string.RegenerateText);
        String learnMore = getString(R.string.LearnMore);
        String str = text + learnMore;

        SpannableString spannableString = new SpannableString(str);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldStyle, text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MealPlansTextClick(mActivity, learnMore), text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), text.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvExplain.setText(spannableString);
        mTvExplain.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reloads both chip lists from RecipesHelper. The first call creates horizontal adapters, and
     * later calls only swap data through setNewInstance so the RecyclerViews keep their adapters.
     */
    private void showDietary() {
        List<ChooseDietLite> dietaryList = RecipesHelper.obtainDietary();
        if (mDietaryAdapter == null) {
            mDietaryAdapter = new DietaryAdapter(dietaryList);
            mRvChooseDiet.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            mRvChooseDiet.setAdapter(mDietaryAdapter);
        } else {
            mDietaryAdapter.setNewInstance(dietaryList);
        }

        List<ChooseDietLite> dislikeList = RecipesHelper.obtainDislike();
        if (mDislikeAdapter == null) {
            mDislikeAdapter = new DietaryAdapter(dislikeList);
            mRvDislikeDiet.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            mRvDislikeDiet.setAdapter(mDislikeAdapter);
        } else {
            mDislikeAdapter.setNewInstance(dislikeList);
        }
    }

    private void showRecipes(boolean scrollToBottom) {
        if (RecipesHelper.hasData()) {
            mImageTopBg.setVisibility(View.GONE);
            mGenerateRecipesLayout.setVisibility(View.GONE);
        }
        List<RecipesLite> recipesList = RecipesHelper.obtainShowRecipes();
        // Covers the empty list as well as a single recipe: all steps are hidden and the
        // placeholder shows Lunch.
        if (recipesList.size() <= 1) {
            mCircleView1.setVisibility(View.GONE);
            mLineView1.setVisibility(View.GONE);
            mCircleView2.setVisibility(View.GONE);
            mLineView2.setVisibility(View.GONE);
            mCircleView3.setVisibility(View.GONE);
            mLineView3.setVisibility(View.GONE);
            showGeneratingView(1);
        } else if (recipesList.size() == 2) {
            mCircleView1.setVisibility(View.VISIBLE);
            mLineView1.setVisibility(View.VISIBLE);
            mCircleView2.setVisibility(View.GONE);
            mLineView2.setVisibility(View.GONE);
            mCircleView3.setVisibility(View.GONE);
            mLineView3.setVisibility(View.GONE);
            showGeneratingView(2);
        } else if (recipesList.size() == 3) {
            mCircleView1.setVisibility(View.VISIBLE);
            mLineView1.setVisibility(View.VISIBLE);
            mCircleView2.setVisibility(View.VISIBLE);
            mLineView2.setVisibility(View.VISIBLE);
            mCircleView3.setVisibility(View.GONE);
            mLineView3.setVisibility(View.GONE);
            showGeneratingView(3);
        } else {
            mCircleView1.setVisibility(View.VISIBLE);
            mLineView1.setVisibility(View.VISIBLE);
            mCircleView2.setVisibility(View.VISIBLE);
            mLineView2.setVisibility(View.VISIBLE);
            mCircleView3.setVisibility(View.VISIBLE);
            mLineView3.setVisibility(View.VISIBLE);
            showGeneratingView(4);

            // The total calorie text is set only once the full set of four or more recipes exists.
            mTvDietCalories.setText(RecipesHelper.obtainTotalCalorie());
            // Only the RecipesDataV3Event type 1 path passes true. It saves the generated set and
            // requests details for every non-null recipe with fromUser false. The generating
            // layout stays visible until EndReceiveEvent hides it.
            if (scrollToBottom) {
                RecipesHelper.saveGenerateRecipes();
                mGeneratingLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < recipesList.size(); i++) {
                    RecipesLite recipesLite = recipesList.get(i);
                    if (recipesLite != null) {
                        generatingDesc(recipesLite, false);
                    }
                }
            }
        }
        // The adapter is built once, with the list from the first call. Later calls only call
        // notifyDataSetChanged on that adapter.
        if (mRecipesAdapter == null) {
            mRecipesAdapter = new RecipesAdapter(recipesList);
            RecyclerView.ItemAnimator itemAnimator = mRvRecipes.getItemAnimator();
            // Turns off change animations so the frequent updateProgress calls do not run the
            // default change animation on each tick.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            mRvRecipes.setLayoutManager(new LinearLayoutManager(mActivity));
            mRvRecipes.setAdapter(mRecipesAdapter);
            // Taps on an item still generating only show a toast. Otherwise the position is saved
            // in mShowDescIndex for handlerTryAgainEvent, and the meal type is set in
            // DietaryHelper before the detail screen opens.
            mRecipesAdapter.setOnItemClickListener((adapter, v, position) -> {
                if (mRecipesAdapter.isItemGenerating(mRecipesAdapter.getItem(position))) {
                    T.alwaysShow(getString(R.string.GeneratingFoodDetails));
                    return;
                }
                mShowDescIndex = position;
                DietaryHelper.setMealType(mRecipesAdapter.getItem(position).mType);
                startActivity(new Intent(mActivity, DietaryDescActivity.class));
            });
            // The item's more button opens the refresh and add-to-diary popup anchored on the
            // tapped view.
            mRecipesAdapter.setCallback((position, recipesLite, view) -> {
                showRecipeMore(recipesLite, view);
            });
        } else {
            mRecipesAdapter.notifyDataSetChanged();
        }

        // The scroll is delayed 200 ms so it runs after this pass of list updates has been posted.
        if (scrollToBottom) {
            mHandler.postDelayed(() -> {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }, 200);
        }
    }

    /**
     * position 4 means every meal exists, so the placeholder card is hidden. Values 1, 2 and
     * anything else label it Lunch, Dinner and Snacks with matching icon and background, and
     * always show the Generating title with no more button or progress bar.
     */
    private void showGeneratingView(int position) {
        if (position == 4) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            mImageMore.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mTvDietName.setText(getString(R.string.Generating));
            if (position == 1) {
                mTvCatering.setText(getString(R.string.Lunch));
                mImageCatering.setImageResource(R.mipmap.icon_diet_lunch);
                mRootView.setCardBackgroundColor(mActivity.getResources().getColor(R.color.color_FFF9F0));
            } else if (position == 2) {
                mTvCatering.setText(getString(R.string.Dinner));
                mImageCatering.setImageResource(R.mipmap.icon_diet_dinner);
                mRootView.setCardBackgroundColor(mActivity.getResources().getColor(R.color.color_F6FFFA));
            } else {
                mTvCatering.setText(getString(R.string.Snacks));
                mImageCatering.setImageResource(R.mipmap.icon_diet_snack);
                mRootView.setCardBackgroundColor(mActivity.getResources().getColor(R.color.color_FFFDF0));
            }
        }
    }

    /**
     * Shows a popup of 205 by 98 dp, converted to pixels, below the anchor; outside touches
     * dismiss it. Refresh regenerates only this recipe's details, and Add copies its meal into the
     * diary.
     */
    private void showRecipeMore(RecipesLite recipesLite, View anchor) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_recipe_more, null, false);
        int popupWidth = ScreenUtil.dip2px(mActivity, 205);
        int popupHeight = ScreenUtil.dip2px(mActivity, 98);
        PopupWindow popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);

        View tvRefresh = contentView.findViewById(R.id.mTvRefresh);
        tvRefresh.setOnClickListener(v -> {
            popupWindow.dismiss();
            GeneratingEvent generatingEvent = new GeneratingEvent();
            generatingEvent.mMealType = recipesLite.mType;
            generatingEvent.mStatus = 1;
            // Called directly rather than posted on EventBus, so the progress ticker for this meal
            // starts at once. The edit and regenerate controls are not hidden on this path.
            handlerGeneratingEvent(generatingEvent);
            mGeneratingLayout.setVisibility(View.VISIBLE);
            mTvHistory.setVisibility(View.GONE);
            generatingDesc(recipesLite, true);
        });
        View tvAddRecipe = contentView.findViewById(R.id.mTvAddRecipe);
        tvAddRecipe.setOnClickListener(v -> {
            popupWindow.dismiss();
            // addToDiary reports success as a boolean: true opens the confirmation dialog, false
            // shows a failure toast.
            if (DietaryHelper.addToDiary(recipesLite.mType)) {
                Add2DiaryDialog.newInstance().show(getChildFragmentManager(), "Add2Diary");
            } else {
                T.showShort(getString(R.string.AddToDiaryFail));
            }
        });
    }

    /**
     * Builds a plain-text request from the user goal, liked and disliked foods, the recipe's type
     * and calorie text and, for automatic requests, the meal name, then streams it through
     * HttpUtils. fromUser controls when DietaryHelper.startReceive runs: before the request for
     * automatic calls, or only after onSuccessV3 for user refreshes.
     */
    private void generatingDesc(RecipesLite recipesLite, boolean fromUser) {
        if (recipesLite == null) {
            return;
        }
        String dietaryGoal;
        // USER_GOAL defaults to 2. 1 maps to weight loss, 3 to weight gain, and 2 or any other
        // value to weight maintain.
        int userGoal = (int) SPUtils.get(mActivity, "USER_GOAL", 2);
        if (userGoal == 1) {
            dietaryGoal = "User goal: " + "weight loss;";
        } else if (userGoal == 3) {
            dietaryGoal = "User goal: " + "weight gain;";
        } else {
            dietaryGoal = "User goal: " + "weight maintain;";
        }

        // Liked titles are joined with commas and closed with a semicolon. For example, Rice and
        // Tofu give "User’s favorite foods or types: Rice,Tofu;". An empty list leaves the bare
        // label with no semicolon.
        String dietaryFavorites = "User’s favorite foods or types: ";
        List<ChooseDietLite> chooseDietList = RecipesHelper.obtainDietary();
        if (chooseDietList.size() > 0) {
            String foodsOrTypes = "";
            for (int i = 0; i < chooseDietList.size(); i++) {
                ChooseDietLite item = chooseDietList.get(i);
                if (StringUtil.isEmpty(foodsOrTypes)) {
                    foodsOrTypes = item.mTitle;
                } else {
                    foodsOrTypes = foodsOrTypes + ",";
                    foodsOrTypes = foodsOrTypes + item.mTitle;
                }
            }
            if (StringUtil.isNotEmpty(foodsOrTypes)) {
                dietaryFavorites = "User’s favorite foods or types: " + foodsOrTypes + ";";
            }
        }

        // Built the same way as the favorites segment, from the disliked list.
        String dietaryDislikes = "User’s disliked foods or types: ";
        List<ChooseDietLite> dislikeDietList = RecipesHelper.obtainDislike();
        if (dislikeDietList.size() > 0) {
            String foodsOrTypes = "";
            for (int i = 0; i < dislikeDietList.size(); i++) {
                ChooseDietLite item = dislikeDietList.get(i);
                if (StringUtil.isEmpty(foodsOrTypes)) {
                    foodsOrTypes = item.mTitle;
                } else {
                    foodsOrTypes = foodsOrTypes + ",";
                    foodsOrTypes = foodsOrTypes + item.mTitle;
                }
            }
            if (StringUtil.isNotEmpty(foodsOrTypes)) {
                dietaryDislikes = "User’s disliked foods or types: " + foodsOrTypes + ";";
            }
        }

        String type = recipesLite.getTypeAndCalorie();
        // The segments are concatenated with no separator beyond the semicolons each one ends
        // with.
        String request = dietaryGoal + dietaryFavorites + dietaryDislikes + type;
        if (!fromUser) {
            String mealName = "User’s meal name: " + recipesLite.mMealName;
            request = request + mealName;
        }

        // The recipe's stored outline id goes as the system id, and a fresh id from StringUtil is
        // made for this request and also handed to startReceive.
        String systemOutlineId = recipesLite.mOutlineId;
        String outlineId = StringUtil.obtainOutlineId();
        // Meal types start at 0 and the day string starts at 1, so type 0 sends "1" and type 3
        // sends "4".
        String day = String.valueOf(recipesLite.mType + 1);

        if (!fromUser) {
            DietaryHelper.startReceive(recipesLite, outlineId, false);
        }
        HttpUtils.chatTemplateRecipeSingleStream(request, systemOutlineId, outlineId, day, false, new RecognitionCallback() {
            @Override
            public void onSuccessV1(String str) {
            }

            @Override
            public void onSuccessV2(NutrientModel nutrientModel) {
            }

            @Override
            public void onSuccessV3() {
                if (fromUser) {
                    DietaryHelper.startReceive(recipesLite, outlineId, true);
                }
            }

            @Override
            public void onFail(int code) {
                // Only code 303 is handled, by opening the subscription page. Any other failure
                // code is ignored here.
                if (code == 303) {
                    if (SubsUtil.isSubscribe()) {
                        SubsNewActivity.start(mActivity, 1);
                    } else {
                        SubsNewActivity.start(mActivity, 2);
                    }
                }
            }
        });
    }

    /**
     * Event type 200 opens the subscription page and 100 refreshes the gem count. Type 1
     * re-renders with scrolling, saving and detail requests. Type 2 reloads the chips and hides
     * the edit, regenerate and history controls; other types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerRecipesDataV3Event(RecipesDataV3Event event) {
        if (event.mType == 200) {
            if (SubsUtil.isSubscribe()) {
                SubsNewActivity.start(mActivity, 1);
            } else {
                SubsNewActivity.start(mActivity, 2);
            }
        } else if (event.mType == 100) {
            SubsUtil.refreshGem();
        } else if (event.mType == 1) {
            showRecipes(true);
        } else if (event.mType == 2) {
            showDietary();
            mEditDietLayout.setVisibility(View.GONE);
            mBtnRegenerate.setVisibility(View.GONE);
            mTvHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current gem number from SubsUtil whenever this event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerRefreshGemEvent(RefreshGemEvent event) {
        mTvGem.setText(String.valueOf(SubsUtil.getGemNumber()));
    }

    /**
     * Ends the generating state: hides the generating layout, shows history, edit and regenerate
     * again, and refreshes the gem count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEndReceiveEvent(EndReceiveEvent event) {
        mGeneratingLayout.setVisibility(View.GONE);
        mTvHistory.setVisibility(View.VISIBLE);
        mEditDietLayout.setVisibility(View.VISIBLE);
        mBtnRegenerate.setVisibility(View.VISIBLE);
        SubsUtil.refreshGem();
    }

    /**
     * Sets the adapter's status for the meal and maps meal types 0 to 3 onto tickers 1 to 4.
     * Status 1 restarts that ticker from zero, and any other status stops it. Nothing happens
     * before the adapter exists, and other meal types only update the adapter status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerGeneratingEvent(GeneratingEvent event) {
        if (mRecipesAdapter != null) {
            mRecipesAdapter.setGenerateStatus(event.mMealType, event.mStatus);
            if (event.mMealType == 0) {
                if (event.mStatus == 1) {
                    mRunIndex1 = 0;
                    // Pending posts are removed before the new post, so a restart never leaves two
                    // chains advancing the same counter.
                    mHandler.removeCallbacks(mRunnable1);
                    mHandler.post(mRunnable1);
                } else {
                    mHandler.removeCallbacks(mRunnable1);
                }
            } else if (event.mMealType == 1) {
                if (event.mStatus == 1) {
                    mRunIndex2 = 0;
                    mHandler.removeCallbacks(mRunnable2);
                    mHandler.post(mRunnable2);
                } else {
                    mHandler.removeCallbacks(mRunnable2);
                }
            } else if (event.mMealType == 2) {
                if (event.mStatus == 1) {
                    mRunIndex3 = 0;
                    mHandler.removeCallbacks(mRunnable3);
                    mHandler.post(mRunnable3);
                } else {
                    mHandler.removeCallbacks(mRunnable3);
                }
            } else if (event.mMealType == 3) {
                if (event.mStatus == 1) {
                    mRunIndex4 = 0;
                    mHandler.removeCallbacks(mRunnable4);
                    mHandler.post(mRunnable4);
                } else {
                    mHandler.removeCallbacks(mRunnable4);
                }
            }
        }
    }

    /**
     * Skipped for page type 1. Any other page type shows the add-to-diary dialog after 220 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerAddToDiaryEvent(AddToDiaryEvent event) {
        if (event.mPageType != 1) {
            mHandler.postDelayed(() -> {
                Add2DiaryDialog.newInstance().show(getChildFragmentManager(), "Add2Diary");
            }, 220);
        }
    }

    /**
     * Position of the recipe last opened from the list. It starts at 0 and is bounds-checked
     * before use.
     */
    private int mShowDescIndex;

    /**
     * Repeats the refresh action on the recipe last opened. The index is checked against the
     * current adapter size, so a stale position is ignored rather than read out of range.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerTryAgainEvent(TryAgainEvent event) {
        if (mRecipesAdapter != null) {
            if (mRecipesAdapter.getData().size() > 0 && mShowDescIndex >= 0 && mShowDescIndex < mRecipesAdapter.getData().size()) {
                RecipesLite recipesLite = mRecipesAdapter.getItem(mShowDescIndex);
                GeneratingEvent generatingEvent = new GeneratingEvent();
                generatingEvent.mMealType = recipesLite.mType;
                generatingEvent.mStatus = 1;
                handlerGeneratingEvent(generatingEvent);
                mGeneratingLayout.setVisibility(View.VISIBLE);
                mTvHistory.setVisibility(View.GONE);
                generatingDesc(recipesLite, true);
            }
        }
    }

    /**
     * Refreshes the gem count each time the fragment becomes visible again. The label is updated
     * in handlerRefreshGemEvent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            SubsUtil.refreshGem();
        }
    }

    /**
     * Unregisters first so no later event can restart a ticker, then removes every pending ticker
     * post and clears the runnables and the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHandler != null) {
            if (mRunnable1 != null) {
                mHandler.removeCallbacks(mRunnable1);
                mRunnable1 = null;
            }
            if (mRunnable2 != null) {
                mHandler.removeCallbacks(mRunnable2);
                mRunnable2 = null;
            }
            if (mRunnable3 != null) {
                mHandler.removeCallbacks(mRunnable3);
                mRunnable3 = null;
            }
            if (mRunnable4 != null) {
                mHandler.removeCallbacks(mRunnable4);
                mRunnable4 = null;
            }
            mHandler = null;
        }
    }
}
