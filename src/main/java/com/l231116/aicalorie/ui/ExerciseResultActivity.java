/*
 * Shows the result of an exercise recognition, either as a success layout with a title, an info
 * text and an item list, or as an error layout with multi-coloured guidance text. start passes a
 * success flag and a desc int, handlerIntent reads them and picks the layout variant, and
 * showViewByData fills the content from NutrientHelper. handlerIntent uses views bound in
 * initViews, so it relies on init having run first. While registered on EventBus (from initViews
 * until onDestroy), ResultDataV3Event updates the info text, list, unlock overlay and buttons, and
 * subscription events hide the paywall parts. All clicks go through the single onClick switch.
 */
package com.l231116.aicalorie.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.FoodItemsAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.ExerciseTextClick;
import com.l231116.aicalorie.callback.SaveNutrientCallback;
import com.l231116.aicalorie.dialog.DeleteExerciseDialog;
import com.l231116.aicalorie.dialog.SaveNutrientDialog;
import com.l231116.aicalorie.dialog.SelectDateDialog;
import com.l231116.aicalorie.event.ResultDataV3Event;
import com.l231116.aicalorie.event.ShowAnalysisTextEvent;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ListUtil;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout is bound through the ViewInJect annotation, and the class is its own click listener
 * for every button wired in setViewLis.
 */
@ViewInJect(bindLayoutId = R.layout.activity_exercise_result)
public class ExerciseResultActivity extends BaseActivity implements View.OnClickListener {

    private View mErrorLayout;
    private TextView mResultErrorText;
    private View mSuccessLayout;
    private NestedScrollView mScrollView;
    private TextView mTvResultTitle1;
    private TextView mTvResultTitle2;
    private TextView mTvResultTip;
    private TextView mTvResultInfo;
    private RecyclerView mRvExerciseItems;
    private LinearLayout mUnlock1Layout;
    private BlurView mBlur1View;
    private View mNutrientDescLayout;
    private View mBtnAddDietLayout;
    private View mTopHomeLayout2;
    private ImageView mImageLine;
    private View mTvGenerating;
    private View mAddDietLayout;
    private Button mBtnAddDiet;
    private Button mBtnTryAgain;
    private Button mBtnSubscribe;
    private ImageView mImageGenerating;

    /**
     * Created only in showExerciseItems when NutrientHelper.getFoodItems returns a list;
     * handlerResultDataV3Event refreshes it for event types 2 and 3.
     */
    private FoodItemsAdapter mAdapter;

    /**
     * Read from the intent, but it is set to false when a type 5 event finds at most one item,
     * which changes what home and back do.
     */
    private boolean mSuccess;
    /**
     * A value of 0 selects the generating/add-to-diet variant and makes leaving a successful
     * result ask to save; any other value shows the description variant with the list visible at
     * once.
     */
    private int mDesc;

    /**
     * The extra keys must match the ones read in handlerIntent; a missing extra falls back to
     * false and 0 there.
     */
    public static void start(Context context, boolean success, int desc) {
        Intent intent = new Intent(context, ExerciseResultActivity.class);
        intent.putExtra("RECOGNITION_RESULT", success);
        intent.putExtra("RECOGNITION_DESC", desc);
        context.startActivity(intent);
    }

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    @Override
    protected void init() {
        initViews();
        setViewLis();
    }

    private void initViews() {
        mErrorLayout = findViewById(R.id.mErrorLayout);
        mResultErrorText = findViewById(R.id.mResultErrorText);
        mSuccessLayout = findViewById(R.id.mSuccessLayout);
        mScrollView = findViewById(R.id.mScrollView);
        mTvResultTitle1 = findViewById(R.id.mTvResultTitle1);
        mTvResultTitle2 = findViewById(R.id.mTvResultTitle2);
        mTvResultTip = findViewById(R.id.mTvResultTip);
        mTvResultInfo = findViewById(R.id.mTvResultInfo);
        mRvExerciseItems = findViewById(R.id.mRvExerciseItems);
        mUnlock1Layout = findViewById(R.id.mUnlock1Layout);
        mBlur1View = findViewById(R.id.mBlur1View);
        mNutrientDescLayout = findViewById(R.id.mNutrientDescLayout);
        mBtnAddDietLayout = findViewById(R.id.mBtnAddDietLayout);
        mTopHomeLayout2 = findViewById(R.id.mTopHomeLayout2);
        mImageLine = findViewById(R.id.mImageLine);
        mTvGenerating = findViewById(R.id.mTvGenerating);
        mAddDietLayout = findViewById(R.id.mAddDietLayout);
        mBtnAddDiet = findViewById(R.id.mBtnAddDiet);
        mBtnTryAgain = findViewById(R.id.mBtnTryAgain);
        mBtnSubscribe = findViewById(R.id.mBtnSubscribe);
        mImageGenerating = findViewById(R.id.mImageGenerating);
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setViewLis() {
        findViewById(R.id.mBtnResultBack).setOnClickListener(this);
        findViewById(R.id.mImageHome1A).setOnClickListener(this);
        mBtnTryAgain.setOnClickListener(this);
        findViewById(R.id.mImageHome1B).setOnClickListener(this);
        findViewById(R.id.mBtnDelete).setOnClickListener(this);
        findViewById(R.id.mBtnCopy).setOnClickListener(this);
        findViewById(R.id.mBtnTryAnother).setOnClickListener(this);
        mBtnAddDiet.setOnClickListener(this);
        mBlur1View.setOnClickListener(this);
        mBtnSubscribe.setOnClickListener(this);
        findViewById(R.id.mImageHome2).setOnClickListener(this);

        // Fade in the top bar over the first 400px of scrolling
        mScrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // For example, scrollY 200 gives alpha 200/400 = 0.5, and anything past 400 is clamped
            // to fully opaque.
            if (scrollY > 400) {
                mTopHomeLayout2.setAlpha(1);
            } else {
                mTopHomeLayout2.setAlpha(scrollY / 400f);
            }
        });
    }

    @Override
    protected void handlerIntent(Intent intent) {
        mSuccess = intent.getBooleanExtra("RECOGNITION_RESULT", false);
        mDesc = intent.getIntExtra("RECOGNITION_DESC", 0);
        // In this variant the title, divider and list stay as the layout defines them until a
        // ResultDataV3Event of a type other than 1, 2, 3 or 5 reveals them.
        if (mDesc == 0) {
            mBtnAddDietLayout.setVisibility(View.VISIBLE);
            mNutrientDescLayout.setVisibility(View.GONE);
            mTvGenerating.setVisibility(View.VISIBLE);

            View decorView = getWindow().getDecorView();
            ViewGroup rootView = decorView.findViewById(android.R.id.content);
            Drawable windowBackground = decorView.getBackground();

            // The blur samples the activity content root, clears each frame with the window
            // background and uses a radius of 1.
            mBlur1View.setupWith(rootView, new RenderScriptBlur(this))
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(1f);

            Glide.with(mContext).load(R.mipmap.icon_generating).into(mImageGenerating);

            // The persisted count goes up by one each time a successful result opens in the desc 0
            // variant.
            if (mSuccess) {
                int count = (int) SPUtils.get(mContext, "RECOGNITION_EXERCISE_COUNT", 0);
                count++;
                SPUtils.put(mContext, "RECOGNITION_EXERCISE_COUNT", count);
            }
        } else {
            // With a nonzero desc the description block, divider, second title and list show
            // immediately and the generating text is hidden.
            mBtnAddDietLayout.setVisibility(View.GONE);
            mNutrientDescLayout.setVisibility(View.VISIBLE);
            mTvGenerating.setVisibility(View.GONE);
            mImageLine.setVisibility(View.VISIBLE);
            mTvResultTitle2.setVisibility(View.VISIBLE);
            mRvExerciseItems.setVisibility(View.VISIBLE);
        }

        showViewByData();
    }

    /**
     * On success it fills the info and tip texts and then the list; on failure it builds one
     * string from eleven resources and colours each piece separately.
     */
    private void showViewByData() {
        if (mSuccess) {
            mErrorLayout.setVisibility(View.GONE);
            mSuccessLayout.setVisibility(View.VISIBLE);
            mTvResultInfo.setVisibility(View.VISIBLE);

            mTvResultInfo.setText(NutrientHelper.getExerciseInfo());

            String title = getString(R.string.ExerciseResultText);
            String subTitle = getString(R.string.LearnMore);
            String str = title + subTitle;
            SpannableString ss = new SpannableString(str);
            StyleSpan beginSpan2 = new StyleSpan(Typeface.BOLD);
            // All three spans run from title.length() to str.length(), so only the appended
            // subTitle is bold, clickable and grey; with a 20-char title and a 10-char subTitle
            // they cover [20, 30).
            ss.setSpan(beginSpan2, title.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ExerciseTextClick clickableSpan = new ExerciseTextClick(mContext, subTitle);
            ss.setSpan(clickableSpan, title.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_999999));
            ss.setSpan(colorSpan, title.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvResultTip.setText(ss);
            // Without LinkMovementMethod the ExerciseTextClick span would not receive taps.
            mTvResultTip.setMovementMethod(LinkMovementMethod.getInstance());

            showExerciseItems();
        } else {
            mErrorLayout.setVisibility(View.VISIBLE);
            mSuccessLayout.setVisibility(View.GONE);

            // The spaces added to s10, s12 and s14 belong to those pieces, so they take the same
            // colour as the text they pad.
            String s10 = getString(R.string.ExerciseResultErrorText1) + " ";
            String s11 = getString(R.string.ExerciseResultErrorText2);
            String s12 = getString(R.string.ExerciseResultErrorText3) + " ";
            String s13 = getString(R.string.ExerciseResultErrorText4);
            String s14 = " " + getString(R.string.ExerciseResultErrorText5) + " ";
            String s15 = getString(R.string.ExerciseResultErrorText6);
            String s16 = getString(R.string.ExerciseResultErrorText7);
            String s17 = getString(R.string.ExerciseResultErrorText8);
            String s18 = getString(R.string.ExerciseResultErrorText9);
            String s19 = getString(R.string.ExerciseResultErrorText10);
            String s20 = getString(R.string.ExerciseResultErrorText11);
            String str2 = s10 + s11 + s12 + s13 + s14 + s15 + s16 + s17 + s18 + s19 + s20;
            SpannableString ss2 = new SpannableString(str2);

            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            // Each span starts where the previous one ended, using the running sum of piece
            // lengths, and the colours alternate between color_333333 (s10, s12 … s20) and
            // color_FF9065 (s11 … s19); with s10 of length 5 and s11 of length 3 the second span
            // covers [5, 8).
            ss2.setSpan(colorSpan1, 0, s10.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF9065));
            ss2.setSpan(colorSpan2, s10.length(), s10.length() + s11.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            ss2.setSpan(colorSpan3, s10.length() + s11.length(), s10.length() + s11.length() + s12.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF9065));
            ss2.setSpan(colorSpan4, s10.length() + s11.length() + s12.length(), s10.length() + s11.length() + s12.length() + s13.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan5 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            ss2.setSpan(colorSpan5, s10.length() + s11.length() + s12.length() + s13.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan6 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF9065));
            ss2.setSpan(colorSpan6, s10.length() + s11.length() + s12.length() + s13.length() + s14.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan7 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            ss2.setSpan(colorSpan7, s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan8 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF9065));
            ss2.setSpan(colorSpan8, s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan9 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            ss2.setSpan(colorSpan9, s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length() + s18.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan10 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF9065));
            ss2.setSpan(colorSpan10, s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length() + s18.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length() + s18.length() + s19.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            ss2.setSpan(colorSpan11, s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length() + s18.length() + s19.length(), s10.length() + s11.length() + s12.length() + s13.length() + s14.length() + s15.length() + s16.length() + s17.length() + s18.length() + s19.length() + s20.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mResultErrorText.setText(ss2);
        }
    }

    /**
     * Both title views get the same text; if the item list is null no layout manager or adapter is
     * set and mAdapter stays null.
     */
    private void showExerciseItems() {
        String title = NutrientHelper.getResultTitle();
        mTvResultTitle1.setText(title);
        mTvResultTitle2.setText(title);

        List<String> list = NutrientHelper.getFoodItems();
        if (list != null) {
            mRvExerciseItems.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new FoodItemsAdapter(list);
            mAdapter.setType(1);
            mRvExerciseItems.setAdapter(mAdapter);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each case decides between leaving, retrying, editing the stored exercise or opening the
        // subscription screen.
        switch (v.getId()) {
            case R.id.mBtnResultBack:
                finish();
                break;
            case R.id.mImageHome1A:
            case R.id.mImageHome1B:
            case R.id.mImageHome2:
                // The three home buttons share the back-press rule: only a successful result in
                // the desc 0 variant asks to save first; every other case just closes.
                if (mDesc == 0 && mSuccess) {
                    showSaveNutrientDialog();
                } else {
                    finish();
                }
                break;
            case R.id.mBtnTryAgain:
            case R.id.mBtnTryAnother:
                // A page type of 4 or more opens AllInOneActivity with that type under
                // SHOW_ANALYSIS_TEXT; lower values post ShowAnalysisTextEvent instead. This screen
                // closes in both cases.
                int pageType = NutrientHelper.getPageType();
                if (pageType >= 4) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SHOW_ANALYSIS_TEXT", pageType);
                    startActivity(AllInOneActivity.class, bundle);
                } else {
                    ShowAnalysisTextEvent.post();
                }
                finish();
                break;
            case R.id.mBtnDelete:
                DeleteExerciseDialog dialog = DeleteExerciseDialog.newInstance();
                dialog.show(getSupportFragmentManager(), "DeleteExercise");
                // The callback is attached after show, and deleting and closing happen only when
                // the dialog invokes it.
                dialog.setCallback(() -> {
                    NutrientHelper.deleteExercise();
                    finish();
                });
                break;
            case R.id.mBtnCopy:
                showSelectMealDialog();
                break;
            case R.id.mBlur1View:
            case R.id.mBtnSubscribe:
                // The blurred overlay and the subscribe button lead to the same place: the source
                // is recorded as MaskSubscription, reported, and SubsActivity opens with 10.
                SubsUtil.setBecome("MaskSubscription");
                ReportUtil.reportMaskSubscription();
                SubsActivity.start(mContext, 10);
                break;
            case R.id.mBtnAddDiet:
                // Status 1 saves, opens the subscription screen and closes; status 2 opens the
                // subscription screen with a quota message but neither saves nor closes; any other
                // status saves and closes.
                if (HttpUtils.getReqStatus() == 1) {
                    ReportUtil.reportLogEvent(4);
                    NutrientHelper.saveExercise();
                    startActivity(new Intent(mContext, SubsActivity.class));
                    finish();
                } else if (HttpUtils.getReqStatus() == 2) {
                    ReportUtil.reportLogEvent(4);
                    startActivity(new Intent(mContext, SubsActivity.class));
                    T.alwaysShowTop(getString(R.string.FreeQuotaToSubs));
                } else {
                    NutrientHelper.saveExercise();
                    finish();
                }

                break;
        }
    }

    /**
     * Confirm closes this screen and cancel does nothing, so the user stays on the result.
     */
    private void showSaveNutrientDialog() {
        SaveNutrientDialog dialog = SaveNutrientDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "SaveNutrient");

        dialog.setCallback(new SaveNutrientCallback() {
            @Override
            public void confirm() {
                finish();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * The date picker starts at today; the chosen time is saved as a copy with 4 only when
     * NutrientHelper.getDataById is non-null, otherwise nothing happens and no message is shown.
     */
    private void showSelectMealDialog() {
        SelectDateDialog dialog = SelectDateDialog.newInstance(DateUtil.getTodayDateLong());
        dialog.show(getSupportFragmentManager(), "SelectDate");

        dialog.setCallback(time -> {
            if (NutrientHelper.getDataById() != null) {
                NutrientHelper.saveExercise(time, 4);
                T.alwaysShow(getString(R.string.CopiedSuccessfully));
            }
        });
    }

    /**
     * Both subscription events go through setSubsView, so either one hides the overlay and the
     * subscribe button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        setSubsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event) {
        setSubsView();
    }

    /**
     * Type 1 refreshes the info text, types 2 and 3 refresh the list and the unlock overlay, type
     * 5 checks the final item count, and any other type reveals the list and may schedule the
     * paywall; every type ends by scrolling to the bottom.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerResultDataV3Event(ResultDataV3Event event) {
        if (event.mType == 1) {
            String info = NutrientHelper.getExerciseInfo();
            mTvResultInfo.setText(info);
        } else if (event.mType == 2 || event.mType == 3) {
            // This relies on mAdapter having been created by showExerciseItems.
            mAdapter.notifyDataSetChanged();
            if (SubsUtil.getSubscribeToUnlock()) {
                mUnlock1Layout.setVisibility(View.VISIBLE);
                setUnlock1Layout();
            } else {
                mUnlock1Layout.setVisibility(View.GONE);
            }
        } else if (event.mType == 5) {
            List<String> list = NutrientHelper.getFoodItems();
            // With more than one item the add-to-diet block replaces the try-again button; with
            // one or none, try again shows and mSuccess turns false so home and back close without
            // the save dialog.
            if (ListUtil.getListSize(list) > 1) {
                mAddDietLayout.setVisibility(View.VISIBLE);
                mBtnTryAgain.setVisibility(View.GONE);
                if (SubsUtil.getSubscribeToUnlock()) {
                    mBtnSubscribe.setVisibility(View.VISIBLE);
                } else {
                    mBtnSubscribe.setVisibility(View.GONE);
                }
            } else {
                mAddDietLayout.setVisibility(View.GONE);
                mBtnTryAgain.setVisibility(View.VISIBLE);
                mSuccess = false;
            }

            // The generating text is hidden whichever branch ran, because type 5 marks the end of
            // the item updates handled here.
            mTvGenerating.setVisibility(View.GONE);
        } else {
            if (SubsUtil.getSubscribeToUnlock()) {
                // A Handler made without a looper uses the current thread's, which is the main
                // thread because of ThreadMode.MAIN; after 1200 ms it flags the limit, records
                // DailyLimitSubscription and opens SubsActivity.
                new Handler().postDelayed(() -> {
                    SubsUtil.setShowLimit(true);
                    SubsUtil.setBecome("DailyLimitSubscription");
                    ReportUtil.reportMaskSubscription();
                    SubsActivity.start(mContext, 10);
                }, 1200);
            }
            mImageLine.setVisibility(View.VISIBLE);
            mTvResultTitle2.setVisibility(View.VISIBLE);
            mRvExerciseItems.setVisibility(View.VISIBLE);
        }

        // Scrolling to the bottom after each event keeps the newest content in view.
        mScrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Sizes the overlay to cover every item after the first, at 40dp each; for example, 4 items
     * give 3 × 40dp converted to pixels, and 1 or fewer give height 0. The cast needs a
     * FrameLayout parent.
     */
    private void setUnlock1Layout() {
        List<String> list = NutrientHelper.getFoodItems();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUnlock1Layout.getLayoutParams();
        if (list.size() <= 1) {
            params.height = 0;
        } else {
            params.height = ScreenUtil.dip2px(mContext, 40) * (list.size() - 1);
        }
        mUnlock1Layout.setLayoutParams(params);
    }

    /**
     * Clearing the subscribe-to-unlock flag also stops later type 2, 3 or 5 events from showing
     * the overlay or the subscribe button again.
     */
    private void setSubsView() {
        SubsUtil.setSubscribeToUnlock(false);
        mUnlock1Layout.setVisibility(View.GONE);
        mBtnSubscribe.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home buttons, so system back cannot skip the save prompt.
        if (mDesc == 0 && mSuccess) {
            showSaveNutrientDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the registration in initViews, so events stop reaching a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
