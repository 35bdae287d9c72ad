/*
 * Shows the outcome of a food recognition on one screen: either a failure page, or a result page
 * with food items, calorie and macronutrient rows, a servings stepper and extra analysis sections
 * built from JSON. The launch helpers put the type, result, desc and demo or network flags into
 * the intent; handlerIntent reads them, sets the first visibility state and calls showViewByData,
 * which fills everything from NutrientHelper. ResultDataV3Event posts then reveal stages one at a
 * time, and the last stage starts two chained streaming requests whose JSON pieces pass through
 * showExtendedData. The stepper and the keyboard watcher keep mCurrentPercent in step with
 * NutrientHelper.percentageDataV3, and subscription events remove every lock and mask.
 */
package com.l231116.aicalorie.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.AdditivesAdapter;
import com.l231116.aicalorie.adapter.FoodItemsAdapter;
import com.l231116.aicalorie.adapter.FoodProgressAdapter;
import com.l231116.aicalorie.adapter.HealthyAdapter;
import com.l231116.aicalorie.adapter.NegativesAdapter;
import com.l231116.aicalorie.adapter.PositivesAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.ExplainTextClick;
import com.l231116.aicalorie.callback.LearnMoreTextClick;
import com.l231116.aicalorie.callback.ObtainXQCallback;
import com.l231116.aicalorie.callback.SaveNutrientCallback;
import com.l231116.aicalorie.callback.ShareReportCallback;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.dialog.DeleteNutrientDialog;
import com.l231116.aicalorie.dialog.SaveNutrientDialog;
import com.l231116.aicalorie.dialog.SelectDiningWithDialog;
import com.l231116.aicalorie.dialog.SelectMealDialog;
import com.l231116.aicalorie.dialog.ShareReportDialog;
import com.l231116.aicalorie.event.ResultDataV3Event;
import com.l231116.aicalorie.event.ShowAnalysisTextEvent;
import com.l231116.aicalorie.event.UpdateDataV3Event;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.subs.FunctionSubsActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.ShareUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;
import com.l231116.aicalorie.widget.GentleView;
import com.l231116.aicalorie.widget.NutritionCircleView;
import com.l231116.aicalorie.widget.OnlyOneEditText;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The findViewById calls in initViews and setViewLis look up ids from the layout named in this
 * annotation, activity_scan_result.
 */
@ViewInJect(bindLayoutId = R.layout.activity_scan_result)
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from RECOGNITION_RESULT. It picks the success or error layout, and with desc 0 and no
     * demo it makes leaving go through the save dialog.
     */
    private boolean mSuccess;
    /**
     * RECOGNITION_DESC from the intent. 0 sets up a fresh result with the add-to-diet bar and the
     * generating placeholder; any other value shows the stored analysis at once, with the circles.
     * In the dining-with dialog only the value 1 writes the change into the stored record.
     */
    private int mDesc;
    /**
     * RECOGNITION_TYPE, 1 by default. Type 1 shows the recognition info as text on the error
     * layout and counts as a text success; other types load that info as a picture, and type 2
     * counts as a picture success. It is also passed to saveNutrient and to the share picture.
     */
    private int mType;
    /**
     * Set only by tryItNow. The demo uses a bundled picture, hides sharing and try-another,
     * relabels the add button so it opens the scanner, and skips the save dialog on leaving.
     */
    private boolean mTryItNow;
    /**
     * Set only by networkFail. It shows the network failure block, relabels the retry button, and
     * makes that button only finish, without stopping requests or reopening an analysis.
     */
    private boolean mNetworkIssue;
    /**
     * Static so that setBarcodeResult can mark the next screen before that screen exists. Each
     * launch helper clears it, so setBarcodeResult has to be called after the helper. When set, it
     * hides the fourth nutrient row and counts the success as a barcode one.
     */
    private static boolean mBarcodeResult;

    /**
     * Main-thread handler for every delayed step here: the keyboard watcher setup, the staged
     * reveals, the scrolls, the subscribe page and the share output. onDestroy empties its queue
     * and nulls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private NestedScrollView mScrollView;
    private RecyclerView mRvAdditive,mRvPositives, mRvNegatives, mRvHealthy;
    private View mTopHomeLayout2, mMoodLayout, mDigestibilityLayout, mHealthyLayout;
    private View mPositivesLayout, mPotentialBenefitsLayout;
    private View mNegativesLayout, mRiskFactorsLayout;
    private View mAdditiveLayout, mRecommendationsLayout;
    private BlurView mBlurPositivesView, mBlurRiskFactorsView, mBlurAdditiveView, mBlurRecommendationsView;
    private BlurView mBlurMoodView;
    private GentleView mGentleView;
    private TextView mTvPotentialBenefits, mTvAdditiveCount;
    private TextView mTvRiskFactors,mTvRecommendations,mTvRecommendationsMore;
    private TextView mTvMood, mTvAdditive,mTvDigestibility, mTvHealthyMore;
    private HealthyAdapter mHealthyAdapter;
    private ImageView mImageEmoj1, mImageEmoj2, mImageEmoj3;
    
    private ImageView mImagePicA, mImagePicB;
    private TextView mTvSelectMode1A, mTvSelectMode1B, mTvSelectMode2;
    private TextView mTvType1ContentA, mTvType1ContentB;
    private View mNetworkFail1Layout, mRecognitionFail1Layout, mRecognitionFail2Layout;
    private Button mBtnTryAgain;
    private View mErrorLayout;

    private View mSuccessLayout;
    private TextView mTvResultTitle, mTvResultTip, mTvServingSize;
    private RecyclerView mRvFoodItems;
    private FoodItemsAdapter mItemAdapter;
    private View mNutrientLayout;
    private ImageView mImageLine;
    private LinearLayout mUnlock1Layout, mUnlock2Layout, mUnlock3Layout;
    private BlurView mBlur1View, mBlur2View, mBlur3View;

    private View mNutrientDescLayout;
    private ImageView mImageGenerating;
    private View mTvGenerating;
    private TextView mTvNutrient, mTvTotalAmount;
    private View mNutrient1Layout, mNutrient2Layout, mNutrient3Layout, mNutrient4Layout;
    private TextView mTvNutrient1,mTvNutrient2,mTvNutrient3,mTvNutrient4;
    private TextView mTvTotalAmount1,mTvTotalAmount2,mTvTotalAmount3,mTvTotalAmount4;
    private NutritionCircleView mCircleView0,mCircleView1,mCircleView2,mCircleView3,mCircleView4;
    private View CircleView1Layout,CircleView2Layout,CircleView3Layout,CircleView4Layout;
    private View mNutritionalBriefLayout, mVitaminMineralsLayout, mDietaryTipsLayout;
    private TextView mTvNutritionalBrief, mTvVitaminMinerals, mTvDietaryTips, mTvDietaryTipsExplain;
    private RecyclerView mRvFoodProgress;
    private ImageButton mBtnShare2;
    private Button mBtnTryAnother,mBtnAddDiet, mBtnSubscribe;
    private View mBtnAddDietLayout;
    private View mSeekbarLayout, mEditEmptyView;
    private EditText mEditServing;

    /**
     * The dining-with choice last applied. The dialog's dismiss callback compares against it, so
     * picking the same value again writes nothing.
     */
    private int mDiningWith;
    /**
     * Current portion as a percent of one serving: 100 is one serving, 25 a quarter, 250 two and a
     * half. Every change passes the old and the new value to NutrientHelper.percentageDataV3 and
     * only then stores the new one, so this must always equal the value that helper last received.
     */
    private int mCurrentPercent = 100;
    /**
     * Whether the layout watcher last saw the soft keyboard up. It makes each show or hide act
     * only once, and while it is true the stepper buttons only hide the keyboard.
     */
    private boolean mEjectKeyboard;

    /**
     * Launches the screen for a normal recognition. type, result and desc go into
     * RECOGNITION_TYPE, RECOGNITION_RESULT and RECOGNITION_DESC; the demo and network extras are
     * left out, so handlerIntent reads them as false.
     */
    public static void start(Context context, int type, boolean result, int desc){
        mBarcodeResult = false;
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("RECOGNITION_TYPE", type);
        intent.putExtra("RECOGNITION_RESULT", result);
        intent.putExtra("RECOGNITION_DESC", desc);
        context.startActivity(intent);
    }

    /**
     * Launches the demo result: picture type 2, a success, desc 0 and TRY_IT_NOW, which sends
     * handlerIntent into its demo branch.
     */
    public static void tryItNow(Context context){
        mBarcodeResult = false;
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("RECOGNITION_TYPE", 2);
        intent.putExtra("RECOGNITION_RESULT", true);
        intent.putExtra("RECOGNITION_DESC", 0);
        intent.putExtra("TRY_IT_NOW", true);
        context.startActivity(intent);
    }

    /**
     * Launches the failure page for a network problem: result false and NETWORK_ISSUE true. The
     * caller's type is kept, so the text or the picture variant of the error layout is still
     * chosen.
     */
    public static void networkFail(Context context, int type){
        mBarcodeResult = false;
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("RECOGNITION_TYPE", type);
        intent.putExtra("RECOGNITION_RESULT", false);
        intent.putExtra("RECOGNITION_DESC", 0);
        intent.putExtra("NETWORK_ISSUE", true);
        context.startActivity(intent);
    }

    /**
     * Marks the coming result as a barcode scan. It has to run after start, tryItNow or
     * networkFail, because each of those clears the flag.
     */
    public static void setBarcodeResult(){
        mBarcodeResult = true;
    }

    @Override
    protected void setAppTheme() {
        // Turns off mFitSystemWindows, a flag held by BaseActivity, for this screen.
        mFitSystemWindows = false;
    }

    @Override
    protected void init() {
        // Views are bound before listeners are wired. setViewLis calls methods on fields that
        // initViews assigns, so swapping these two calls would throw a NullPointerException.
        initViews();
        setViewLis();
    }

    /**
     * Looks up every view, sets up the eight blur masks and registers this activity with EventBus.
     */
    private void initViews() {
        mTopHomeLayout2 = findViewById(R.id.mTopHomeLayout2);
        mTvSelectMode2 = findViewById(R.id.mTvSelectMode2);

        mImagePicA = findViewById(R.id.mImagePicA);
        mImagePicB = findViewById(R.id.mImagePicB);
        mTvSelectMode1A = findViewById(R.id.mTvSelectMode1A);
        mTvSelectMode1B = findViewById(R.id.mTvSelectMode1B);
        mTvType1ContentA = findViewById(R.id.mTvType1ContentA);
        mTvType1ContentB = findViewById(R.id.mTvType1ContentB);
        mNetworkFail1Layout = findViewById(R.id.mNetworkFail1Layout);
        mRecognitionFail1Layout = findViewById(R.id.mRecognitionFail1Layout);
        mRecognitionFail2Layout = findViewById(R.id.mRecognitionFail2Layout);
        mBtnTryAgain = findViewById(R.id.mBtnTryAgain);
        mErrorLayout = findViewById(R.id.mErrorLayout);

        mSuccessLayout = findViewById(R.id.mSuccessLayout);
        mScrollView = findViewById(R.id.mScrollView);
        mTvResultTitle = findViewById(R.id.mTvResultTitle);
        mTvServingSize = findViewById(R.id.mTvServingSize);
        mTvResultTip = findViewById(R.id.mTvResultTip);
        mRvFoodItems = findViewById(R.id.mRvFoodItems);
        mNutrientLayout = findViewById(R.id.mNutrientLayout);
        mImageLine = findViewById(R.id.mImageLine);
        mUnlock1Layout = findViewById(R.id.mUnlock1Layout);
        mUnlock2Layout = findViewById(R.id.mUnlock2Layout);
        mUnlock3Layout = findViewById(R.id.mUnlock3Layout);
        mBlur1View = findViewById(R.id.mBlur1View);
        mBlur2View = findViewById(R.id.mBlur2View);
        mBlur3View = findViewById(R.id.mBlur3View);
        mImageGenerating = findViewById(R.id.mImageGenerating);
        mTvGenerating = findViewById(R.id.mTvGenerating);
        mNutrientDescLayout = findViewById(R.id.mNutrientDescLayout);
        mTvNutrient = findViewById(R.id.mTvNutrient);
        mTvTotalAmount = findViewById(R.id.mTvTotalAmount);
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
        mNutritionalBriefLayout = findViewById(R.id.mNutritionalBriefLayout);
        mTvNutritionalBrief = findViewById(R.id.mTvNutritionalBrief);
        mVitaminMineralsLayout = findViewById(R.id.mVitaminMineralsLayout);
        mTvVitaminMinerals = findViewById(R.id.mTvVitaminMinerals);
        mDietaryTipsLayout = findViewById(R.id.mDietaryTipsLayout);
        mTvDietaryTipsExplain = findViewById(R.id.mTvDietaryTipsExplain);
        mTvDietaryTips = findViewById(R.id.mTvDietaryTips);
        mCircleView0 = findViewById(R.id.mCircleView0);
        CircleView1Layout = findViewById(R.id.CircleView1Layout);
        mCircleView1 = findViewById(R.id.mCircleView1);
        CircleView2Layout = findViewById(R.id.CircleView2Layout);
        mCircleView2 = findViewById(R.id.mCircleView2);
        CircleView3Layout = findViewById(R.id.CircleView3Layout);
        mCircleView3 = findViewById(R.id.mCircleView3);
        CircleView4Layout = findViewById(R.id.CircleView4Layout);
        mCircleView4 = findViewById(R.id.mCircleView4);
        mRvFoodProgress = findViewById(R.id.mRvFoodProgress);
        mBtnShare2 = findViewById(R.id.mBtnShare2);
        mBtnTryAnother = findViewById(R.id.mBtnTryAnother);
        mBtnAddDiet = findViewById(R.id.mBtnAddDiet);
        mBtnSubscribe = findViewById(R.id.mBtnSubscribe);
        mBtnAddDietLayout = findViewById(R.id.mBtnAddDietLayout);
        mSeekbarLayout = findViewById(R.id.mSeekbarLayout);
        mEditServing = findViewById(R.id.mEditServing);
        mEditEmptyView = findViewById(R.id.mEditEmptyView);

        mPositivesLayout = findViewById(R.id.mPositivesLayout);
        mRvPositives = findViewById(R.id.mRvPositives);
        mPotentialBenefitsLayout = findViewById(R.id.mPotentialBenefitsLayout);
        mTvPotentialBenefits = findViewById(R.id.mTvPotentialBenefits);
        mBlurPositivesView = findViewById(R.id.mBlurPositivesView);
        mNegativesLayout = findViewById(R.id.mNegativesLayout);
        mRvNegatives = findViewById(R.id.mRvNegatives);
        mRiskFactorsLayout = findViewById(R.id.mRiskFactorsLayout);
        mTvRiskFactors = findViewById(R.id.mTvRiskFactors);
        mBlurRiskFactorsView = findViewById(R.id.mBlurRiskFactorsView);
        mAdditiveLayout = findViewById(R.id.mAdditiveLayout);
        mTvAdditiveCount = findViewById(R.id.mTvAdditiveCount);
        mRvAdditive = findViewById(R.id.mRvAdditive);
        mTvAdditive = findViewById(R.id.mTvAdditive);
        mBlurAdditiveView = findViewById(R.id.mBlurAdditiveView);
        mRecommendationsLayout = findViewById(R.id.mRecommendationsLayout);
        mTvRecommendationsMore = findViewById(R.id.mTvRecommendationsMore);
        mTvRecommendations = findViewById(R.id.mTvRecommendations);
        mBlurRecommendationsView = findViewById(R.id.mBlurRecommendationsView);
        mMoodLayout = findViewById(R.id.mMoodLayout);
        mImageEmoj1 = findViewById(R.id.mImageEmoj1);
        mImageEmoj2 = findViewById(R.id.mImageEmoj2);
        mImageEmoj3 = findViewById(R.id.mImageEmoj3);
        mTvMood = findViewById(R.id.mTvMood);
        mBlurMoodView = findViewById(R.id.mBlurMoodView);
        mDigestibilityLayout = findViewById(R.id.mDigestibilityLayout);
        mGentleView = findViewById(R.id.mGentleView);
        mTvDigestibility = findViewById(R.id.mTvDigestibility);
        mHealthyLayout = findViewById(R.id.mHealthyLayout);
        mTvHealthyMore = findViewById(R.id.mTvHealthyMore);
        mRvHealthy = findViewById(R.id.mRvHealthy);

        // Each BlurView blurs what lies under it in the window's content view. The window
        // background is used to clear each frame, so transparent areas do not show leftover
        // pixels.
        final View decorView = getWindow().getDecorView();
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();
        mBlur1View.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlur2View.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlur3View.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlurPositivesView.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlurRiskFactorsView.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlurAdditiveView.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlurRecommendationsView.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);
        mBlurMoodView.setupWith(rootView, new RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(1f);

        // The check prevents a second registration, which EventBus would reject with an exception.
        // The @Subscribe methods below run on the main thread, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sends every tap to onClick, fades the top bar in as the page scrolls, limits the servings
     * field through OnlyOneEditText, and after a delay starts watching the keyboard, so that
     * closing it commits the typed servings.
     */
    private void setViewLis() {
        findViewById(R.id.mImageHome2).setOnClickListener(this);
        findViewById(R.id.mTvSelectMode2).setOnClickListener(this);

        findViewById(R.id.mImageHome1A).setOnClickListener(this);
        findViewById(R.id.mImageHome1B).setOnClickListener(this);
        mTvSelectMode1A.setOnClickListener(this);
        mTvSelectMode1B.setOnClickListener(this);

        mBlur1View.setOnClickListener(this);
        mBlur2View.setOnClickListener(this);
        mBlur3View.setOnClickListener(this);
        mBlurPositivesView.setOnClickListener(this);
        mBlurRiskFactorsView.setOnClickListener(this);
        mBlurAdditiveView.setOnClickListener(this);
        mBlurRecommendationsView.setOnClickListener(this);
        mBlurMoodView.setOnClickListener(this);
        mBtnSubscribe.setOnClickListener(this);
        mBtnTryAgain.setOnClickListener(this);
        mBtnAddDiet.setOnClickListener(this);
        findViewById(R.id.mBtnDelete).setOnClickListener(this);
        findViewById(R.id.mBtnShare1).setOnClickListener(this);
        mBtnShare2.setOnClickListener(this);
        mBtnTryAnother.setOnClickListener(this);
        findViewById(R.id.mBtnCopy).setOnClickListener(this);
        findViewById(R.id.mBtnResultBack).setOnClickListener(this);

        findViewById(R.id.mImageReduce).setOnClickListener(this);
        findViewById(R.id.mImageAdd).setOnClickListener(this);
        mEditEmptyView.setOnClickListener(this);

        // The top bar's alpha follows the first 400 px of scroll: scrollY 100 gives 0.25, 200
        // gives 0.5, and 400 or more is fully opaque.
        mScrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > 400){
                mTopHomeLayout2.setAlpha(1f);
            } else {
                mTopHomeLayout2.setAlpha(scrollY / 400f);
            }
        });

        mEditServing.addTextChangedListener(new OnlyOneEditText(mEditServing));
        // The keyboard watcher is added 1000 ms after setup, so layout passes in the first second
        // are never taken for a keyboard change.
        mHandler.postDelayed(() -> {
            //监听键盘是否被调出或收回
            final View decorView = getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect rect = new Rect();
                //获取decorView的可视高度
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                // The keyboard counts as up when more than 15% of the root height lies below the
                // visible frame. Example: a root of 2000 px with the visible bottom at 1600 leaves
                // 400 px, which is above the 300 px limit, so the keyboard is up; a 100 px
                // navigation bar gap stays under the limit.
                if (screenHeight - rect.bottom > screenHeight * 0.15) {
                    // 软键盘被弹出
                    if (mEjectKeyboard) return;
                    mEjectKeyboard = true;
                } else {
                    // 软键盘被收回
                    if (!mEjectKeyboard) return;
                    // Closing the keyboard is where typed servings are committed. The field is
                    // disabled again and the overlay returns, so the next tap on the overlay
                    // reopens the keyboard through onClick.
                    mEjectKeyboard = false;
                    mEditServing.setEnabled(false);
                    mEditEmptyView.setVisibility(View.VISIBLE);
                    try {
                        String servingSize = mEditServing.getText().toString();
                        // An empty field or a bare 0 is treated as one serving and written back as
                        // 1.
                        if (StringUtil.isEmpty(servingSize) || servingSize.equals("0")){
                            // 容错机制
                            mEditServing.setText("1");
                            servingSize = "1";
                        }
                        float servingSize1;
                        // Fractions set by the plus and minus buttons, e.g. "1/4", are divided out.
                        if (servingSize.contains("/")) {
                            String[] parts = servingSize.split("/");
                            // A text such as "1/" splits into one part, so parts[1] throws and the
                            // catch resets the portion to one serving.
                            servingSize1 = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
                        } else {
                            servingSize1 = Float.parseFloat(servingSize);
                        }
                        // A zero or negative result, such as "0/3", also falls back to one
                        // serving.
                        if (servingSize1 <= 0) {
                            mEditServing.setText("1");
                            servingSize1 = 1;
                        }
                        // Servings become percent. Example: 1.5 → 150, and 0.333 → 33.3, which is
                        // rounded to 33 before it is applied.
                        int percentage = Math.round(servingSize1 * 100);
                        // percentageDataV3 receives the percent applied last and the new one, and
                        // the field is updated only afterwards. Example: typing 1.5 after one
                        // serving passes (100, 150).
                        NutrientHelper.percentageDataV3(mCurrentPercent, percentage);
                        mCurrentPercent = percentage;

                    } catch (Exception e){
                        // Any parse failure, such as letters, writes 1 back and applies 100
                        // against the last percent.
                        mEditServing.setText("1");
                        // 容错机制
                        NutrientHelper.percentageDataV3(mCurrentPercent, 100);
                        mCurrentPercent = 100;
                    }
                }
            });
        }, 1000);
    }

    @Override
    protected void handlerIntent(Intent intent) {
        mType = intent.getIntExtra("RECOGNITION_TYPE", 1);
        mSuccess = intent.getBooleanExtra("RECOGNITION_RESULT", false);
        mDesc = intent.getIntExtra("RECOGNITION_DESC", 0);
        mTryItNow = intent.getBooleanExtra("TRY_IT_NOW", false);
        mNetworkIssue = intent.getBooleanExtra("NETWORK_ISSUE",false);
        // With desc 0 the add-diet bar and the generating placeholder show and the description
        // block is hidden; the nutrient area is revealed later by stage 4 or stage 100 of
        // ResultDataV3Event, unless the HTTP version is 2.
        if (mDesc == 0) {
            mBtnAddDietLayout.setVisibility(View.VISIBLE);
            mTvGenerating.setVisibility(View.VISIBLE);
            mNutrientDescLayout.setVisibility(View.GONE);
            // Demo result: sharing and try-another are hidden, a page view is reported, and the
            // add button gets the AnalyzeMyFood label; tapping it opens the scanner in onClick.
            if(mTryItNow){
                mBtnShare2.setVisibility(View.GONE);
                mBtnTryAnother.setVisibility(View.GONE);
                ReportUtil.reportPageViewRecognition();
                mBtnAddDiet.setText(getString(R.string.AnalyzeMyFood));
            }else if (BaseApp.mHttpVersion == 2) {
                mNutrientLayout.setVisibility(View.VISIBLE);
                mImageLine.setVisibility(View.GONE);
                mTvGenerating.setVisibility(View.GONE);
            } else {
                mTvGenerating.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.mipmap.icon_generating).into(mImageGenerating);
            }

            if (mSuccess){
                showGuidance();
            }

        } else {
            // Any nonzero desc shows everything at once: no add bar, no placeholder, and both the
            // description area and the nutrient area visible.
            mBtnAddDietLayout.setVisibility(View.GONE);
            mTvGenerating.setVisibility(View.GONE);
            mNutrientDescLayout.setVisibility(View.VISIBLE);
            mNutrientLayout.setVisibility(View.VISIBLE);
            mImageLine.setVisibility(View.GONE);
        }
        mDiningWith = DiaryHelper.getDiningWith();
        showViewByData();
    }

    /**
     * Fills the page from NutrientHelper. On success the result layout shows, with a tip that ends
     * in a bold, clickable LearnMore span, then the food items; with a nonzero desc the stored
     * brief, micronutrient and dietary-tip texts are also filled and every saved extended section
     * is replayed. The failure layout depends on type and on the network flag, and the dining-with
     * labels are set last in every case.
     */
    private void showViewByData() {
        if (mSuccess){
            mErrorLayout.setVisibility(View.GONE);
            mSuccessLayout.setVisibility(View.VISIBLE);
            String start = getString(R.string.RecognitionResultText);
            String end = getString(R.string.LearnMore);
            String str = start + end;
            SpannableString spannableString = new SpannableString(str);
            // All three spans cover only the appended LearnMore part, from start.length() to the
            // end. Example: a 40-character tip plus a 10-character link gets spans on indices 40
            // to 50.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LearnMoreTextClick(mContext, end), start.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), start.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvResultTip.setText(spannableString);
            // Without LinkMovementMethod the LearnMoreTextClick span would receive no taps.
            mTvResultTip.setMovementMethod(LinkMovementMethod.getInstance());
            // Circles are shown here only for a stored result; a fresh result gets them at stage
            // 100.
            showFoodItems(mDesc != 0);
            if (mDesc != 0){
                // A stored result has no servings stepper.
                mSeekbarLayout.setVisibility(View.GONE);
                String content1 = NutrientHelper.getNutritionAnalysis();
                if (StringUtil.isNotEmpty(content1)){
                    mNutritionalBriefLayout.setVisibility(View.VISIBLE);
                    mTvNutritionalBrief.setText(content1);
                }
                String content2 = NutrientHelper.getMicronutrientsInfo();
                if (StringUtil.isNotEmpty(content2)){
                    mVitaminMineralsLayout.setVisibility(View.VISIBLE);
                    mTvVitaminMinerals.setText(content2);
                }
                String content3 = NutrientHelper.getAdditionalAnalysis();
                if (StringUtil.isNotEmpty(content3)){
                    mDietaryTipsLayout.setVisibility(View.VISIBLE);
                    mTvDietaryTips.setText(content3);
                    String start3 = getString(R.string.DietaryTipsExplain);
                    String end3 = getString(R.string.LearnMore);
                    String str3 = start3 + end3;
                    SpannableString spannableString3 = new SpannableString(str3);
                    spannableString3.setSpan(new StyleSpan(Typeface.BOLD), start3.length(), str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString3.setSpan(new ExplainTextClick(mContext, end3), start3.length(), str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), start3.length(), str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvDietaryTipsExplain.setText(spannableString3);
                    mTvDietaryTipsExplain.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Each saved JSON piece goes back through showExtendedData with moveDown false, so
                // replaying them does not scroll the page.
                List<String> data = NutrientHelper.getExtendedData();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        showExtendedData(data.get(i), false);
                    }
                }
            }

        } else {
            mErrorLayout.setVisibility(View.VISIBLE);
            mSuccessLayout.setVisibility(View.GONE);
        }


        // Type 1 puts the recognition info as text into both error-layout variants, A and B; the
        // picture views keep what the layout gives them.
        if (mType == 1){
            mTvType1ContentA.setVisibility(View.VISIBLE);
            mTvType1ContentB.setVisibility(View.VISIBLE);
            String content = NutrientHelper.getRecognitionInfo();
            mTvType1ContentA.setText(content);
            mTvType1ContentB.setText(content);

            // On a network issue the network block shows and the button reads BackToHome; the
            // recognition failure blocks keep whatever visibility the layout gives them.
            if (mNetworkIssue){
                mNetworkFail1Layout.setVisibility(View.VISIBLE);
                mBtnTryAgain.setText(getString(R.string.BackToHome));
            } else {
                mNetworkFail1Layout.setVisibility(View.GONE);
                mRecognitionFail1Layout.setVisibility(View.VISIBLE);
                mRecognitionFail2Layout.setVisibility(View.GONE);
                mBtnTryAgain.setText(getString(R.string.ReEnterFoodDetails));
            }

        } else {
            // The demo uses its bundled picture. Otherwise the recognition info is passed to Glide
            // as the image source for both variants.
            if (mTryItNow){
                Glide.with(mContext).load(R.mipmap.icon_try_it_now_pic).into(mImagePicA);
                Glide.with(mContext).load(R.mipmap.icon_try_it_now_pic).into(mImagePicB);
            } else {
                String content = NutrientHelper.getRecognitionInfo();
                Glide.with(mContext).load(content).into(mImagePicA);
                Glide.with(mContext).load(content).into(mImagePicB);
            }

            // INVISIBLE rather than GONE keeps the text views' space in the layout.
            mTvType1ContentA.setVisibility(View.INVISIBLE);
            mTvType1ContentB.setVisibility(View.INVISIBLE);

            if (mNetworkIssue){
                mNetworkFail1Layout.setVisibility(View.VISIBLE);
                mBtnTryAgain.setText(getString(R.string.BackToHome));
            } else {
                mNetworkFail1Layout.setVisibility(View.GONE);
                mRecognitionFail1Layout.setVisibility(View.GONE);
                mRecognitionFail2Layout.setVisibility(View.VISIBLE);
                mBtnTryAgain.setText(getString(R.string.TryAgainWithNewPhoto));
            }
        }
        setTvSelectMode();
    }

    private void showFoodItems(boolean showCircle){
        // Shorthand with updateData false.
        showFoodItems(showCircle, false);
    }

    /**
     * Refreshes the title, serving size, food item list and the calorie and macronutrient rows
     * from NutrientHelper. showCircle makes the circle views visible; showCircle or updateData
     * rebuilds the per-item progress list from the Total row. Macronutrient amounts are picked
     * from the calorie list by name and summed, and each circle gets its own amount together with
     * that sum.
     */
    private void showFoodItems(boolean showCircle, boolean updateData){
        String title = NutrientHelper.getResultTitle();
        mTvResultTitle.setText(title);

        String servingSize = NutrientHelper.getServingSize();
        // An empty serving size hides the label, so the label never shows the prefix alone.
        if (StringUtil.isEmpty(servingSize)){
            mTvServingSize.setVisibility(View.GONE);
        } else {
            mTvServingSize.setVisibility(View.VISIBLE);
            servingSize = getString(R.string.ServingSize) +" " + servingSize;
            mTvServingSize.setText(servingSize);
        }

        List<String> list = NutrientHelper.getFoodItems();
        if (list != null) {
            // The adapter is created once; later calls only notify it, so the RecyclerView is not
            // reset.
            if (mItemAdapter == null) {
                mRvFoodItems.setLayoutManager(new LinearLayoutManager(mContext));
                mItemAdapter = new FoodItemsAdapter(list);
                mRvFoodItems.setAdapter(mItemAdapter);
            } else {
                mItemAdapter.notifyDataSetChanged();
            }

            if (showCircle || updateData){
                if (list.size() > 0){
                    // The last row counts as a total only when it contains the localized Total
                    // string. Its third comma field holds the total: a field " 450 Cal" loses the
                    // units, becomes "450", and then goes through StringUtil.getNumberByStr.
                    String str = list.get(list.size() - 1);
                    if (str.contains(getString(R.string.Total))){
                        String[] strs = str.split(",");
                        String total = strs[2].trim().replace("Cal", "").replace("cal", "").replace("g", "");
                        total = StringUtil.getNumberByStr(total);
                        float calorie = DiaryHelper.getTotalCalorie();
                        // The main circle gets DiaryHelper's total calorie value and this result's
                        // total.
                        mCircleView0.initNutrition(calorie,total,0);

                        List<String> list1 = new ArrayList<>();
                        // Rows between the first and the last go to the progress list; with five
                        // rows, indices 1 to 3 are used.
                        for(int i = 1; i < list.size() - 1; i++){
                            list1.add(list.get(i));
                        }
                        mRvFoodProgress.setVisibility(View.VISIBLE);
                        FoodProgressAdapter adapter = new FoodProgressAdapter(list1);
                        adapter.setTotalProgress(total);
                        mRvFoodProgress.setLayoutManager(new LinearLayoutManager(mContext));
                        mRvFoodProgress.setAdapter(adapter);
                    }
                }
            }
        }

        // Row 0 fills the headline nutrient name and amount, and rows 1 to 3 fill slots 1 to 3.
        // Row 4 and every later row write slot 4, so the last of them wins. Each row is split on
        // commas into a name and an amount.
        List<String> amountList = NutrientHelper.getCalories();
        if (amountList != null){
            String strCar = null, strFat = null, strPro = null, strDie = null;
            for (int i = 0; i < amountList.size(); i++){
                String item = amountList.get(i);
                String[] items = item.split(",");
                if (i == 0){
                    mTvNutrient.setText(items[0]);
                    mTvTotalAmount.setText(items[1]);
                } else if (i == 1){
                    String name = items[0];
                    String total = items[1];
                    // An empty amount or a bare unit gets a leading 0: "g" becomes "0g", and an
                    // empty amount becomes "0".
                    if (StringUtil.isEmpty(total) || total.equals("g") || total.equals("ml")){
                        total = "0" + total;
                    }
                    mTvTotalAmount1.setText(total);
                    // The slot label comes from the name, matched case-insensitively by substring
                    // in the order car, fat, pro, die. The first match also keeps the amount for
                    // the sum below. A name that matches none leaves the slot's label unchanged
                    // and adds nothing to the sum.
                    if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("car")){
                        strCar = total;
                        mTvNutrient1.setText(getString(R.string.TotalCarbs));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("fat")){
                        strFat = total;
                        mTvNutrient1.setText(getString(R.string.TotalFat));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("pro")){
                        strPro = total;
                        mTvNutrient1.setText(getString(R.string.TotalProtein));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("die")){
                        strDie = total;
                        mTvNutrient1.setText(getString(R.string.TotalDietaryFiber));
                    }
                } else if (i == 2){
                    String name = items[0];
                    String total = items[1];
                    if (StringUtil.isEmpty(total) || total.equals("g") || total.equals("ml")){
                        total = "0" + total;
                    }
                    mTvTotalAmount2.setText(total);
                    if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("car")){
                        strCar = total;
                        mTvNutrient2.setText(getString(R.string.TotalCarbs));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("fat")){
                        strFat = total;
                        mTvNutrient2.setText(getString(R.string.TotalFat));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("pro")){
                        strPro = total;
                        mTvNutrient2.setText(getString(R.string.TotalProtein));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("die")){
                        strDie = total;
                        mTvNutrient2.setText(getString(R.string.TotalDietaryFiber));
                    }
                } else if (i == 3){
                    String name = items[0];
                    String total = items[1];
                    if (StringUtil.isEmpty(total) || total.equals("g") || total.equals("ml")){
                        total = "0" + total;
                    }
                    mTvTotalAmount3.setText(total);
                    if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("car")){
                        strCar = total;
                        mTvNutrient3.setText(getString(R.string.TotalCarbs));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("fat")){
                        strFat = total;
                        mTvNutrient3.setText(getString(R.string.TotalFat));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("pro")){
                        strPro = total;
                        mTvNutrient3.setText(getString(R.string.TotalProtein));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("die")){
                        strDie = total;
                        mTvNutrient3.setText(getString(R.string.TotalDietaryFiber));
                    }
                }  else {
                    String name = items[0];
                    String total = items[1];
                    if (StringUtil.isEmpty(total) || total.equals("g") || total.equals("ml")){
                        total = "0" + total;
                    }
                    mTvTotalAmount4.setText(total);
                    if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("car")){
                        strCar = total;
                        mTvNutrient4.setText(getString(R.string.TotalCarbs));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("fat")){
                        strFat = total;
                        mTvNutrient4.setText(getString(R.string.TotalFat));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("pro")){
                        strPro = total;
                        mTvNutrient4.setText(getString(R.string.TotalProtein));
                    } else if (StringUtil.isNotEmpty(name) && name.toLowerCase().contains("die")){
                        strDie = total;
                        mTvNutrient4.setText(getString(R.string.TotalDietaryFiber));
                    }
                }
            }
            // 计算四大营养的总量以及占比
            float nutriTotal = 0;
            String nutriCar = "", nutriFat = "", nutriPro = "", nutriDie = "";
            // Each kept amount loses "~", g and G before parsing, so "~12g" gives 12. An amount
            // that stays non-numeric after this, such as "12ml", fails to parse and is left out of
            // the sum, but it is still passed to its circle as text.
            if (StringUtil.isNotEmpty(strCar)){
                nutriCar = strCar.trim().replace("~", "").replace("g", "").replace("G", "");
                try{
                    nutriTotal += Float.parseFloat(nutriCar);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (StringUtil.isNotEmpty(strFat)){
                nutriFat = strFat.trim().replace("~", "").replace("g", "").replace("G", "");
                try{
                    nutriTotal += Float.parseFloat(nutriFat);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (StringUtil.isNotEmpty(strPro)){
                nutriPro = strPro.trim().replace("~", "").replace("g", "").replace("G", "");
                try{
                    nutriTotal += Float.parseFloat(nutriPro);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (StringUtil.isNotEmpty(strDie)){
                nutriDie = strDie.trim().replace("~", "").replace("g", "").replace("G", "");
                try{
                    nutriTotal += Float.parseFloat(nutriDie);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            L.i("XXX", "nutriTotal: " + nutriTotal + ", nutriCar: " + nutriCar + ", nutriFat: " + nutriFat + ", nutriPro: " + nutriPro + ", nutriDie: " + nutriDie);
            // When no amount parses, the rows and circles are left as they were. Example: carbs
            // 30, protein 20, fat 10 and fiber 0 give a sum of 60, and each circle is given 60
            // along with its own amount.
            if (nutriTotal > 0){
                mNutrient1Layout.setVisibility(View.VISIBLE);
                mNutrient2Layout.setVisibility(View.VISIBLE);
                mNutrient3Layout.setVisibility(View.VISIBLE);
                // A barcode result hides the fourth row.
                if(mBarcodeResult){
                    mNutrient4Layout.setVisibility(View.GONE);
                }else{
                    mNutrient4Layout.setVisibility(View.VISIBLE);
                }
                // Circle order is carbs, protein, fat, fiber, whichever text slot each nutrient
                // filled.
                mCircleView1.initNutrition(nutriTotal,nutriCar,1);
                mCircleView2.initNutrition(nutriTotal,nutriPro,2);
                mCircleView3.initNutrition(nutriTotal,nutriFat,3);
                mCircleView4.initNutrition(nutriTotal,nutriDie,4);

                // The circle containers become visible only when showCircle is true; a call with
                // only updateData refreshes the values of circles that are already shown.
                if (showCircle){
                    mCircleView0.setVisibility(View.VISIBLE);
                    CircleView1Layout.setVisibility(View.VISIBLE);
                    CircleView2Layout.setVisibility(View.VISIBLE);
                    CircleView3Layout.setVisibility(View.VISIBLE);
                    CircleView4Layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isTooFast()) return;

        switch (v.getId()){
            case R.id.mImageHome2:
            case R.id.mImageHome1B:
            case R.id.mImageHome1A:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                // A fresh, successful, non-demo result asks through SaveNutrientDialog before
                // closing; every other case just finishes.
                if (mDesc == 0 && mSuccess && !mTryItNow) {
                    showSaveNutrientDialog();
                } else {
                    finish();
                }
                break;
            case R.id.mTvSelectMode2:
            case R.id.mTvSelectMode1A:
            case R.id.mTvSelectMode1B:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                showSelectDiningWithDialog();
                break;
            case R.id.mBlur1View:
            case R.id.mBlur2View:
            case R.id.mBlur3View:
            // The three nutrient masks and the subscribe button share one path: the
            // MaskSubscription tag goes to SubsUtil.setBecome, ReportUtil logs it, and
            // SubsActivity opens with 10.
            case R.id.mBtnSubscribe:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                SubsUtil.setBecome("MaskSubscription");
                ReportUtil.reportMaskSubscription();
                SubsActivity.start(mContext, 10);
                break;
            // Each section mask sets its own tag, logs its own report and opens
            // FunctionSubsActivity with 10. The food-exchange unlock in showExtendedData follows
            // the same pattern with Sub_15.
            case R.id.mBlurPositivesView:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                SubsUtil.setBecome("Sub_16");
                ReportUtil.reportPositiveSubs();
                FunctionSubsActivity.start(mContext, 10);
                break;
            case R.id.mBlurRiskFactorsView:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                SubsUtil.setBecome("Sub_17");
                ReportUtil.reportNegativeSubs();
                FunctionSubsActivity.start(mContext, 10);
                break;
            case R.id.mBlurAdditiveView:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                SubsUtil.setBecome("Sub_18");
                ReportUtil.reportAdditiveSubs();
                FunctionSubsActivity.start(mContext, 10);
                break;
            case R.id.mBlurRecommendationsView:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                SubsUtil.setBecome("Sub_19");
                ReportUtil.reportMealSuggestionSubs();
                FunctionSubsActivity.start(mContext, 10);
                break;
            case R.id.mBlurMoodView:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                SubsUtil.setBecome("Sub_20");
                ReportUtil.reportEmotionSubs();
                FunctionSubsActivity.start(mContext, 10);
                break;
            case R.id.mBtnTryAgain:
            case R.id.mBtnTryAnother:
                // After a network failure the button only finishes. Otherwise running requests are
                // stopped before the analysis is reopened.
                if (!mNetworkIssue) {
                    KeyboardUtil.hintKeyboard(this, mEditServing);
                    HttpUtils.setStop();
                    int showType = NutrientHelper.getPageType();
                    // Below 4 (the diary's text analysis, a diary entry) the diary opens its text
                    // analysis again, as ExerciseResultActivity does.
                    if (showType >= 4) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("SHOW_ANALYSIS_TEXT", showType);
                        startActivity(AllInOneActivity.class, bundle);
                    } else {
                        ShowAnalysisTextEvent.post();
                    }
                }
                finish();
                break;
            case R.id.mBtnAddDiet:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                // The demo button opens the scanner and closes this screen.
                if(mTryItNow){
                    startActivity(new Intent(mContext,ScannerActivity.class));
                    finish();
                    return;
                }
                // The outcome depends on the subscription and on HttpUtils.getReqStatus. Status 1
                // without a subscription saves the result, opens SubsActivity and closes. Status 2
                // without one opens SubsActivity and passes FreeQuotaToSubs to T.alwaysShowTop,
                // but neither saves nor closes. Every other case saves and closes. Requests are
                // stopped before each save.
                if (!SubsUtil.isSubscribe() && HttpUtils.getReqStatus() == 1){
                    ReportUtil.reportNewUserSecondClickSubscriptionLog();
                    HttpUtils.setStop();
                    NutrientHelper.saveNutrient( mType);
                    startActivity(new Intent(mContext, SubsActivity.class));
                    finish();
                } else if (!SubsUtil.isSubscribe() && HttpUtils.getReqStatus() == 2){
                    ReportUtil.reportUserSecondSubscriptionLog();
                    startActivity(new Intent(mContext, SubsActivity.class));
                    T.alwaysShowTop(getString(R.string.FreeQuotaToSubs));
                } else {
                    HttpUtils.setStop();
                    NutrientHelper.saveNutrient( mType);
                    finish();
                }
                break;
            case R.id.mBtnDelete:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                DeleteNutrientDialog deleteNutrientDialog = DeleteNutrientDialog.newInstance();
                deleteNutrientDialog.show(getSupportFragmentManager(), "DeleteNutrient");
                // The callback is attached after show. Deleting and finishing happen only from
                // inside the dialog's callback.
                deleteNutrientDialog.setCallback(() -> {
                    NutrientHelper.deleteNutrient();
                    finish();
                });
                
                break;
            case R.id.mBtnShare1:
            case R.id.mBtnShare2:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                showShareDialog();
                break;
            case R.id.mBtnCopy:
                // copy
                KeyboardUtil.hintKeyboard(this, mEditServing);
                // Copying saves the current record again under the date and the meal chosen in
                // SelectMealDialog.
                showSelectMealDialog();
                break;
            case R.id.mBtnResultBack:
                KeyboardUtil.hintKeyboard(this, mEditServing);
                finish();
                break;
            // The overlay covers the disabled field. Tapping it removes the overlay and opens the
            // keyboard; the layout watcher later commits the value and puts the overlay back.
            case R.id.mEditEmptyView:
                mEditEmptyView.setVisibility(View.GONE);
                KeyboardUtil.showKeyboard(this, mEditServing);
                break;
            case R.id.mImageReduce:
                // While the keyboard is up, the buttons only hide it. The layout watcher then
                // commits the typed value; a step taken now would overwrite that text before it
                // was read.
                if (mEjectKeyboard){
                    KeyboardUtil.hintKeyboard(this, mEditServing);
                    return;
                }
                reduceServing();
                break;
            case R.id.mImageAdd:
                if (mEjectKeyboard){
                    KeyboardUtil.hintKeyboard(this, mEditServing);
                    return;
                }
                addServing();
                break;
        }
    }

    /**
     * The result header and both failure variants show the same dining-with label from
     * DiaryHelper.
     */
    private void setTvSelectMode(){
        String modeStr = DiaryHelper.getDiningWithStr();
        mTvSelectMode2.setText(modeStr);
        mTvSelectMode1A.setText(modeStr);
        mTvSelectMode1B.setText(modeStr);
    }

    /**
     * Confirm finishes the screen and cancel keeps it open; this callback does no saving itself.
     */
    private void showSaveNutrientDialog(){
        SaveNutrientDialog saveNutrientDialog = SaveNutrientDialog.newInstance();
        saveNutrientDialog.show(getSupportFragmentManager(), "SaveNutrient");
        saveNutrientDialog.setCallback(new SaveNutrientCallback() {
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
     * Reads the choice once the dialog is dismissed. A changed value refreshes the labels and is
     * stored: into the saved record when desc is 1, otherwise as DiaryHelper's dining-with value.
     */
    private void showSelectDiningWithDialog(){
        SelectDiningWithDialog selectDiningWithDialog = SelectDiningWithDialog.newInstance();
        selectDiningWithDialog.show(getSupportFragmentManager(), "SelectDiningWith");
        selectDiningWithDialog.setDismissCallback(() -> {
            int selectedDiningWith = DiaryHelper.getDiningWith();
            if (selectedDiningWith == mDiningWith) return;
            mDiningWith = selectedDiningWith;

            // 更新界面
            setTvSelectMode();
            // 更新数据
            if (mDesc == 1){
                NutrientHelper.updateDiningWith(mDiningWith);
            } else {
                DiaryHelper.setDiningWith(mDiningWith);
            }
        });
    }

    private void showSelectMealDialog(){
        SelectMealDialog selectMealDialog = SelectMealDialog.newInstance();
        selectMealDialog.show(getSupportFragmentManager(), "SelectMeal");
        selectMealDialog.setCallback((saveDate, saveMeal) -> {
            // Copying needs the current record from NutrientHelper.getDataById. Without one
            // nothing is saved and T.alwaysShow is not called.
            NutrientLite lite = NutrientHelper.getDataById();
            if (lite != null){
                NutrientHelper.saveNutrient(lite.mType, saveDate, saveMeal);
                T.alwaysShow(getString(R.string.FoodDetailsCopiedSuccessfully));
            }
        });
    }
    /**
     * Steps the portion down. Above one serving it drops one serving but never below one: 250
     * becomes 150, 150 becomes 100, and 140 becomes 100. From one serving down it walks 75, 50,
     * 33, 25, so 100 becomes 75, 60 becomes 50, and 40 becomes 33. At 25 or below nothing changes.
     */
    private void reduceServing(){
        if (mCurrentPercent <= 25) return;
        int targetPercent = 100;
        if (mCurrentPercent > 100){
            targetPercent = mCurrentPercent - 100;
            if (targetPercent < 100){
                targetPercent = 100;
            }
        } else if (mCurrentPercent > 75){
            targetPercent = 75;
        } else if (mCurrentPercent > 50){
            targetPercent = 50;
        } else if (mCurrentPercent > 33){
            targetPercent = 33;
        } else {
            targetPercent = 25;
        }
        
        // The quarter, third, half and three-quarter steps are written as fractions, which the
        // keyboard watcher parses back. Other values are written as decimals, e.g. 150 through
        // StringUtil.formatFloat1(1.5f).
        if (targetPercent == 25){
            mEditServing.setText("1/4");
        } else if (targetPercent == 33){
            mEditServing.setText("1/3");
        } else if (targetPercent == 50){
            mEditServing.setText("1/2");
        } else if (targetPercent == 75){
            mEditServing.setText("3/4");
        } else {
            mEditServing.setText(StringUtil.formatFloat1(targetPercent / 100f));
        }
        NutrientHelper.percentageDataV3(mCurrentPercent, targetPercent);
        mCurrentPercent = targetPercent;
    }

    /**
     * Steps the portion up. Below one serving it moves to the next of 25, 33, 50, 75 and 100: 20
     * becomes 25, 33 becomes 50, and 80 becomes 100. From one serving up it adds one serving, so
     * 100 becomes 200 and 150 becomes 250. At 99,000 percent, which is 990 servings, it stops.
     */
    private void addServing(){
        if (mCurrentPercent >= 99_000) return;
        int targetPercent = 100;
        if (mCurrentPercent < 100){
            if (mCurrentPercent < 25) {
                targetPercent = 25;
            } else if (mCurrentPercent < 33) {
                targetPercent = 33;
            } else if (mCurrentPercent < 50) {
                targetPercent = 50;
            } else if (mCurrentPercent < 75) {
                targetPercent = 75;
            }

        } else {
            targetPercent = 100 + mCurrentPercent;
        }
        
        if (targetPercent == 25){
            mEditServing.setText("1/4");
        } else if (targetPercent == 33){
            mEditServing.setText("1/3");
        } else if (targetPercent == 50){
            mEditServing.setText("1/2");
        } else if (targetPercent == 75){
            mEditServing.setText("3/4");
        } else {
            mEditServing.setText(StringUtil.formatFloat1(targetPercent / 100f));
        }
        NutrientHelper.percentageDataV3(mCurrentPercent, targetPercent);
        mCurrentPercent = targetPercent;
    }

    /**
     * Counts successful recognitions in SPUtils and requests the Play in-app review flow on
     * exactly the 1st, 5th and 20th. A barcode success raises the barcode counter instead of the
     * text or picture one. Type 1 counts as text and type 2 as picture; other types raise only the
     * total.
     */
    private void showGuidance(){
        // SPUtils.get returns an Object, and the int cast expects the key to have been stored only
        // as an integer.
        int total = (int) SPUtils.get(mContext, "RECOGNITION_SUCCESS_COUNT", 0);
        total += 1;
        SPUtils.put(mContext, "RECOGNITION_SUCCESS_COUNT", total);

        if (mBarcodeResult){
            int subtotal = (int) SPUtils.get(mContext, "RECOGNITION_BARCODE_COUNT", 0);
            subtotal += 1;
            SPUtils.put(mContext, "RECOGNITION_BARCODE_COUNT", subtotal);
        } else if (mType == 1){
            // 识别文本成功数量
            int subtotal = (int) SPUtils.get(mContext, "RECOGNITION_TEXT_COUNT", 0);
            subtotal += 1;
            SPUtils.put(mContext, "RECOGNITION_TEXT_COUNT", subtotal);
        } else if (mType == 2){
            // 识别图片成功数量
            int subtotal = (int) SPUtils.get(mContext, "RECOGNITION_PIC_COUNT", 0);
            subtotal += 1;
            SPUtils.put(mContext, "RECOGNITION_PIC_COUNT", subtotal);
        }

        if (total == 1 || total == 5 || total == 20){
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The review flow is launched only when the request task succeeds. A failure is logged
            // and ignored, and the try also covers exceptions from getResult or from the launch.
            request.addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        manager.launchReviewFlow(this, reviewInfo);
                    } else {
                        // There was some problem, continue regardless of the result.
                        if (task.getException() != null){
                            L.i("XXX", "Exception Msg: " + task.getException().getMessage());
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Share and download both build the same picture: status 1 sends it and status 2 saves it.
     */
    private void showShareDialog(){
        ReportUtil.reportDetailShare();
        ShareReportDialog shareReportDialog = ShareReportDialog.newInstance();
        shareReportDialog.show(getSupportFragmentManager(), "ShareReport");
        shareReportDialog.setCallback(new ShareReportCallback() {
            @Override
            public void share() {
                createSharePic(mType, 1);
            }

            @Override
            public void download() {
                createSharePic(mType, 2);
            }
        });
    }

    /**
     * Starts ShareUtil.createSharePic, then after a fixed 1200 ms delay hides the loading state
     * and reads ShareUtil.getSharePicPath, so the picture is expected to be written within that
     * time. Status 2 saves it to the gallery; any other status sends it through a chooser.
     */
    private void createSharePic(int type, int shareStatus){
        // 生成图片 + 分享
        showLoading();
        ShareUtil.createSharePic(this, type);
        mHandler.postDelayed(() -> {
            hideLoading();

            String path = ShareUtil.getSharePicPath();
            if (shareStatus == 2){
                // 保存到手机
                try {
                    if (StringUtil.isNotEmpty(path)) {
                        // Android 10 and later write through a pending MediaStore row in
                        // saveImageToGalleryQ; older releases register the file path directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            saveImageToGalleryQ(this, path);
                        } else {
                            File file = new File(path);
                            if (file.exists()){
                                String name = file.getName();
                                ContentValues values = new ContentValues();
                                ContentResolver resolver = BaseApp.mContext.getContentResolver();
                                values.put(MediaStore.Images.ImageColumns.DATA, path);
                                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
                                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() + "");
                                Uri savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // The || calls insertImage only when the direct insert returned
                                // null. ReportSaved is passed to T.alwaysShow when either call
                                // yields a result.
                                if (savedUri != null || MediaStore.Images.Media.insertImage(resolver, path, name, "") != null) {
                                    T.alwaysShow(getString(R.string.ReportSaved));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 分享到三方
                Uri uri = obtainUriByPath(this, path);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "AICalorie").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }, 1200);
    }

    /**
     * Copies the picture into shared storage on Android 10 and later. A MediaStore row is inserted
     * as pending with an expiry one day ahead, the file is decoded and written as PNG at quality
     * 100 into the row's stream, and then the pending flag and the expiry are cleared so the image
     * stays and shows in galleries. A missing file returns at once, and an exception deletes the
     * row from Android 11 on.
     */
    private void saveImageToGalleryQ(Context context, String path) {
        // 定义文件名称，格式等
        File file = new File(path);
        if (!file.exists()){
            return;
        }
        long currentTime = System.currentTimeMillis();
        String name = file.getName();

        ContentValues values1 = new ContentValues();
        // RELATIVE_PATH puts the picture in a DCIM subfolder named after the file.
        values1.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + name);
        values1.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values1.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // MediaStore dates are in seconds, hence the division by 1000: 1,234,567 ms becomes 1,234
        // s. The expiry adds DAY_IN_MILLIS, 86,400,000 ms, before it divides.
        values1.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTime / 1000);
        values1.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTime / 1000);
        values1.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000);
        values1.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values1);

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // 直接使用openOutputStream(insertUri)
            boolean compress;
            // try-with-resources closes the stream before the row is updated. compress returns
            // false when encoding fails, and the method then returns before IS_PENDING is cleared.
            try (OutputStream os = resolver.openOutputStream(insertUri)) {
                compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            if (!compress) {
                return;
            }
            // 在Android Q上，使用ContentResolver通过insert api插入的图片,
            // 如果想在相册（Gallery）中立即可以查看到，需要将PENDING状态清除.
            values1.clear();
            values1.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            values1.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(insertUri, values1, null, null);
            T.alwaysShow(context.getString(R.string.ReportSaved));
        } catch (Exception e) {
            // The two-argument ContentResolver.delete takes a Bundle and exists only from Android
            // 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 出错时删除掉这个insert出来的记录
                resolver.delete(insertUri, null);
            }
        }
    }

    /**
     * Android N及以上使用FileProvider获取Uri，低版本使用Uri.fromFile(file)
     */
    private Uri obtainUriByPath(Context context, String path) {
        // Returns null for an empty path, a missing file, or a FileProvider failure such as a file
        // outside the provider's configured paths.
        if (StringUtil.isEmpty(path)){
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Uri contentUri = FileProvider.getUriForFile(context, "com.nutrition.ai.caloriecounter.fileprovider", file);
                return contentUri;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return Uri.fromFile(file);
    }

    @Override
    public void onBackPressed() {
        if (!mTryItNow && mDesc == 0 && mSuccess) {
            showSaveNutrientDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event){
        setSubsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event){
        setSubsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDataV3Event(UpdateDataV3Event event){
        showFoodItems(false, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerResultDataV3Event(ResultDataV3Event event){
        if (isFinishing() ) return;
        if (event.mType == 1){
            String title = NutrientHelper.getResultTitle();
            mTvResultTitle.setText(title);
            mScrollView.fullScroll(View.FOCUS_DOWN);

        } else if (event.mType == 2 || event.mType == 3){
            // 一个name条目
            mItemAdapter.notifyDataSetChanged();
            // 展开calorie的页面
            mScrollView.fullScroll(View.FOCUS_DOWN);
            if (SubsUtil.getSubscribeToUnlock()){
                mUnlock1Layout.setVisibility(View.VISIBLE);
                setUnlock1Layout();
            } else {
                mUnlock1Layout.setVisibility(View.GONE);
            }
            
        } else if (event.mType == 4) {
            // 所有的都加载,延迟1秒后开始加载营养信息
            mHandler.postDelayed(() -> {
                if (SubsUtil.getSubscribeToUnlock()){
                    mUnlock2Layout.setVisibility(View.VISIBLE);
                    mBtnSubscribe.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(() -> {
                        SubsUtil.setShowLimit(true);
                        SubsUtil.setBecome("DailyLimitSubscription");
                        ReportUtil.reportMaskSubscription();
                        SubsActivity.start(mContext, 10);
                    }, 1200);
                } else {
                    mUnlock2Layout.setVisibility(View.GONE);
                    mBtnSubscribe.setVisibility(View.GONE);
                }
                mNutrientLayout.setVisibility(View.VISIBLE);
                mSeekbarLayout.setVisibility(View.VISIBLE);
                mTvGenerating.setVisibility(View.GONE);
                showFoodItems(false);
                mHandler.postDelayed(()->{
                    // 展开营养的页面
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }, 30);
            }, 1000);
        } else if (event.mType == 5){
            // 营养简介
            String str = NutrientHelper.getNutritionAnalysis();
            if (StringUtil.isNotEmpty(str)){
                mNutritionalBriefLayout.setVisibility(View.VISIBLE);
                mTvNutritionalBrief.setText(str);
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        } else if (event.mType == 6){
            // 微量元素
            String str2 = NutrientHelper.getMicronutrientsInfo();
            if (StringUtil.isNotEmpty(str2)){
                mVitaminMineralsLayout.setVisibility(View.VISIBLE);
                mTvVitaminMinerals.setText(str2);
                // This scroll is posted 10 ms later, after the new text's layout pass.
                mHandler.postDelayed(()-> mScrollView.fullScroll(View.FOCUS_DOWN), 10);
            }
        } else if (event.mType == 7){
            // Dietary Tips
            String str3 = NutrientHelper.getAdditionalAnalysis();
            if (StringUtil.isNotEmpty(str3)){
                mDietaryTipsLayout.setVisibility(View.VISIBLE);
                mTvDietaryTips.setText(str3);
                String start3 = getString(R.string.DietaryTipsExplain);
                String end3 = getString(R.string.LearnMore);
                String str33 = start3 + end3;
                SpannableString spannableString3 = new SpannableString(str33);
                spannableString3.setSpan(new StyleSpan(Typeface.BOLD), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString3.setSpan(new ExplainTextClick(mContext, end3), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvDietaryTipsExplain.setText(spannableString3);
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        } else if (event.mType == 100){
            // Final stage: shows or hides the last lock, makes the circles visible through
            // showFoodItems(true) and starts the first extended request, which in turn starts the
            // second.
            if (SubsUtil.getSubscribeToUnlock()){
                mUnlock3Layout.setVisibility(View.VISIBLE);
            } else {
                mUnlock3Layout.setVisibility(View.GONE);
            }
            mNutrientLayout.setVisibility(View.VISIBLE);
            mImageLine.setVisibility(View.GONE);
            showFoodItems(true);
            obtainXQ1Content();
        } else if (event.mType == 200){
            //弹出订阅页面时机
            SubsUtil.setShowLimit(true);
            SubsUtil.setBecome("SuccessSubscriptaion");
            ReportUtil.reportSuccessSubscriptaion();
            SubsActivity.start(mContext, 8);
        }
    }

    /**
     * Sizes the first lock overlay to cover every item row except the first, at 40 dp per row: 4
     * items give 120 dp in pixels, and one item or none gives 0. The cast needs the overlay's
     * parent to be a FrameLayout, and the item list must not be null.
     */
    private void setUnlock1Layout(){
        List<String> list = NutrientHelper.getFoodItems();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mUnlock1Layout.getLayoutParams();
        if (list.size() <= 1){
            layoutParams.height = 0;
        } else {
            layoutParams.height = ScreenUtil.dip2px(mContext, 40) * (list.size() - 1);
        }
        mUnlock1Layout.setLayoutParams(layoutParams);
    }

    /**
     * Clears the unlock flag, hides the three lock overlays, the subscribe button and the five
     * section masks, and unblurs the food-exchange list if it exists. Sections drawn afterwards
     * check SubsUtil.isSubscribe and HttpUtils.getOverlayFX on their own.
     */
    private void setSubsView(){
        SubsUtil.setSubscribeToUnlock(false);
        mUnlock1Layout.setVisibility(View.GONE);
        mUnlock2Layout.setVisibility(View.GONE);
        mUnlock3Layout.setVisibility(View.GONE);
        mBtnSubscribe.setVisibility(View.GONE);
        // 去掉遮罩，全部可以展示
        mBlurPositivesView.setVisibility(View.GONE);
        mBlurRiskFactorsView.setVisibility(View.GONE);
        mBlurAdditiveView.setVisibility(View.GONE);
        mBlurRecommendationsView.setVisibility(View.GONE);
        mBlurMoodView.setVisibility(View.GONE);
        if (mHealthyAdapter != null){
            mHealthyAdapter.setBlurredBackground(this, false);
        }
    }

    /**
     * Sends the whole result JSON followed by RecipesHelper.obtainDislikeStr to the first
     * streaming template. Each onSuccess piece is stored with NutrientHelper.addExtendedData, so a
     * later stored view can replay it, and drawn with a scroll. onFinish starts the second
     * request, so the two never run at the same time. Both callbacks stop once the screen is
     * finishing.
     */
    private void obtainXQ1Content() {
        String xqResult = NutrientHelper.getAllJson();
        String content = xqResult + RecipesHelper.obtainDislikeStr();
        HttpUtils.chatTemplateXQ1Stream(content, new ObtainXQCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing()) return;
                L.v("XXX", "obtainXQ1Content json: " + json);
                // 保存添加到NutrientHelper
                NutrientHelper.addExtendedData(json);
                showExtendedData(json, true);
            }

            @Override
            public void onFinish() {
                // 加载第二个
                if (isFinishing()) return;
                obtainXQ2Content();
            }
        });
    }

    /**
     * Same input and handling as the first request; its empty onFinish ends the chain.
     */
    private void obtainXQ2Content(){
        String xqResult = NutrientHelper.getAllJson();
        String content = xqResult + RecipesHelper.obtainDislikeStr();
        HttpUtils.chatTemplateXQ2Stream(content, new ObtainXQCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing() ) return;
                L.v("XXX", "obtainXQ2Content json: " + json);
                NutrientHelper.addExtendedData(json);
                showExtendedData(json, true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Draws one analysis piece. The JSON's type names the section, and its data sits under a key
     * of the same name. Lists go into a RecyclerView, text lists are joined with blank lines, and
     * each text section gets a blur mask when the user is not subscribed and
     * HttpUtils.getOverlayFX is true. A parse error skips the piece without scrolling; an unknown
     * type draws nothing but still scrolls when moveDown is set.
     */
    private void showExtendedData(String json, boolean moveDown){
        try{
            JSONObject object = new JSONObject(json);
            String typeStr = object.getString("type");
            L.v("XXX", "obtainXQ1Content type: " + typeStr);

            if (typeStr.equals("positives")){
                JSONArray array2 = object.getJSONArray("positives");
                List<String> list2 = new ArrayList<>();
                for (int i = 0; i < array2.length(); i++){
                    list2.add(array2.get(i).toString());
                }
                if (list2.size() > 0){
                    mPositivesLayout.setVisibility(View.VISIBLE);
                    PositivesAdapter adapter = new PositivesAdapter(list2);
                    mRvPositives.setLayoutManager(new LinearLayoutManager(mContext));
                    mRvPositives.setAdapter(adapter);

                } else {
                    mPositivesLayout.setVisibility(View.GONE);
                }
            } else if (typeStr.equals("potential_benefits")){
                JSONArray array2 = object.getJSONArray("potential_benefits");
                StringBuilder sb = new StringBuilder();
                // A separator goes in only before later items: ["a", "b"] gives "a\n\nb".
                for (int i = 0; i < array2.length(); i++){
                    if (StringUtil.isNotEmpty(sb.toString())){
                        sb.append("\n\n");
                    }
                    sb.append(array2.get(i));
                }
                if (StringUtil.isEmpty(sb)) {
                    mPotentialBenefitsLayout.setVisibility(View.GONE);
                } else {
                    // The benefits text also makes the positives block visible; a later empty
                    // positives piece hides that block again.
                    mPositivesLayout.setVisibility(View.VISIBLE);
                    mPotentialBenefitsLayout.setVisibility(View.VISIBLE);
                    mTvPotentialBenefits.setText(sb.toString());
                    if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()){
                        mBlurPositivesView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeStr.equals("negatives")){
                JSONArray array2 = object.getJSONArray("negatives");
                List<String> list2 = new ArrayList<>();
                for (int i = 0; i < array2.length(); i++){
                    list2.add(array2.get(i).toString());
                }
                if (list2.size() > 0){
                    mNegativesLayout.setVisibility(View.VISIBLE);
                    NegativesAdapter adapter = new NegativesAdapter(list2);
                    mRvNegatives.setLayoutManager(new LinearLayoutManager(mContext));
                    mRvNegatives.setAdapter(adapter);

                } else {
                    mNegativesLayout.setVisibility(View.GONE);
                }
            } else if (typeStr.equals("risk_factors")){
                JSONArray array2 = object.getJSONArray("risk_factors");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array2.length(); i++){
                    if (StringUtil.isNotEmpty(sb.toString())){
                        sb.append("\n\n");
                    }
                    sb.append(array2.get(i));
                }

                if (StringUtil.isEmpty(sb)) {
                    mRiskFactorsLayout.setVisibility(View.GONE);
                } else {
                    mNegativesLayout.setVisibility(View.VISIBLE);
                    mRiskFactorsLayout.setVisibility(View.VISIBLE);
                    mTvRiskFactors.setText(sb.toString());
                    if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()){
                        mBlurRiskFactorsView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeStr.equals("additives")){
                // Additives arrive as an object: number fills the count label and content lists
                // the names, laid out in wrapping rows by FlexboxLayoutManager.
                JSONObject additiveObj = object.getJSONObject("additives");
                String number = additiveObj.getString("number");
                mTvAdditiveCount.setText(number);
                JSONArray array2 = additiveObj.getJSONArray("content");
                List<String> list2 = new ArrayList<>();
                for (int i = 0; i < array2.length(); i++){
                    list2.add(array2.get(i).toString());
                }
                if (list2.size() > 0){
                    mAdditiveLayout.setVisibility(View.VISIBLE);
                    AdditivesAdapter adapter = new AdditivesAdapter(list2);
                    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
                    layoutManager.setFlexWrap(FlexWrap.WRAP);  //是否换行
                    layoutManager.setFlexDirection(FlexDirection.ROW);
                    layoutManager.setAlignItems(AlignItems.STRETCH);
                    layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                    mRvAdditive.setLayoutManager(layoutManager);
                    mRvAdditive.setAdapter(adapter);
                } else {
                    mAdditiveLayout.setVisibility(View.GONE);
                }

            } else if (typeStr.equals("warning")){
                // The warning text sits in the additives block and carries the additives mask.
                mTvAdditive.setVisibility(View.VISIBLE);
                JSONArray array2 = object.getJSONArray("warning");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array2.length(); i++){
                    if (StringUtil.isNotEmpty(sb.toString())){
                        sb.append("\n\n");
                    }
                    sb.append(array2.get(i));
                }
                if (StringUtil.isEmpty(sb)) {
                    mTvAdditive.setVisibility(View.GONE);
                } else {
                    mTvAdditive.setVisibility(View.VISIBLE);
                    mTvAdditive.setText(sb.toString());
                    if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()){
                        mBlurAdditiveView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeStr.equals("meal_pairing_suggestions")){
                setRecommendationsMoreText();
                JSONObject object2 = object.getJSONObject("meal_pairing_suggestions");
                String recommendation = object2.getString("suggestions");
                
                if (StringUtil.isEmpty(recommendation)) {
                    mRecommendationsLayout.setVisibility(View.GONE);
                } else {
                    mRecommendationsLayout.setVisibility(View.VISIBLE);
                    mTvRecommendations.setText(recommendation);
                    if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()){
                        mBlurRecommendationsView.setVisibility(View.VISIBLE);
                    }
                }

            } else if (typeStr.equals("emotional_impact")){
                mMoodLayout.setVisibility(View.VISIBLE);
                JSONObject object2 = object.getJSONObject("emotional_impact");
                String emotional = object2.getString("emotional");
                // The piece's mood goes into the middle image with the other two faces beside it:
                // positive puts the positive face in the middle, negative the negative face, and
                // any other value the neutral face.
                if (emotional.equalsIgnoreCase("positive")){
                    mImageEmoj1.setImageResource(R.mipmap.icon_emoj_negative);
                    mImageEmoj2.setImageResource(R.mipmap.icon_emoj_positive);
                    mImageEmoj3.setImageResource(R.mipmap.icon_emoj_neutral);

                } else if (emotional.equalsIgnoreCase("negative")){
                    mImageEmoj1.setImageResource(R.mipmap.icon_emoj_positive);
                    mImageEmoj2.setImageResource(R.mipmap.icon_emoj_negative);
                    mImageEmoj3.setImageResource(R.mipmap.icon_emoj_neutral);

                } else {
                    mImageEmoj1.setImageResource(R.mipmap.icon_emoj_negative);
                    mImageEmoj2.setImageResource(R.mipmap.icon_emoj_neutral);
                    mImageEmoj3.setImageResource(R.mipmap.icon_emoj_positive);
                }
                String moodValue = object2.getString("impact");
                if (StringUtil.isEmpty(moodValue)) {
                    mTvMood.setVisibility(View.GONE);
                } else {
                    mTvMood.setVisibility(View.VISIBLE);
                    mTvMood.setText(moodValue);
                    if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                        mBlurMoodView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (typeStr.equals("food_digestibility")){
                // digestibility_value and digestibility_comment drive GentleView; the separate
                // comment field is the text below it.
                mDigestibilityLayout.setVisibility(View.VISIBLE);
                JSONObject object2 = object.getJSONObject("food_digestibility");
                int progress = object2.getInt("digestibility_value");
                String comment = object2.getString("digestibility_comment");
                mGentleView.setGentleView(progress, comment);
                String digestibility = object2.getString("comment");
                
                if (StringUtil.isEmpty(digestibility)) {
                    mTvDigestibility.setVisibility(View.GONE);
                } else {
                    mTvDigestibility.setVisibility(View.VISIBLE);
                    mTvDigestibility.setText(digestibility);
                }
            } else if (typeStr.equals("food_exchange")){
                mHealthyLayout.setVisibility(View.VISIBLE);
                setHealthyMoreText();
                JSONArray object2 = object.getJSONArray("food_exchange");
                List<String> list2 = new ArrayList<>();
                for (int i = 0; i < object2.length(); i++){
                    list2.add(object2.get(i).toString());
                }
                // Each food_exchange piece builds a new HealthyAdapter and keeps it in
                // mHealthyAdapter, so setSubsView can unblur it later. Its unlock callback opens
                // FunctionSubsActivity with the Sub_15 tag.
                if (list2.size() <= 0) {
                    mHealthyLayout.setVisibility(View.GONE);
                } else {
                    mHealthyLayout.setVisibility(View.VISIBLE);
                    mHealthyAdapter = new HealthyAdapter(list2);
                    mRvHealthy.setLayoutManager(new LinearLayoutManager(mContext));
                    mRvHealthy.setAdapter(mHealthyAdapter);
                    boolean blurBackground = false;
                    if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()){
                        blurBackground = true;
                    }
                    mHealthyAdapter.setBlurredBackground(this, blurBackground);
                    mHealthyAdapter.setUnlockCallback(() -> {
                        KeyboardUtil.hintKeyboard(this, mEditServing);
                        SubsUtil.setBecome("Sub_15");
                        ReportUtil.reportFoodExchangeSubs();
                        FunctionSubsActivity.start(mContext, 10);
                    });
                }
            }
            
            if (moveDown){
                // The scroll is posted 10 ms later, so the new section's size is known.
                mHandler.postDelayed(()-> mScrollView.fullScroll(View.FOCUS_DOWN), 10);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the recommendation note with a bold, clickable LearnMore span at its end, the same
     * way as the dietary tips note.
     */
    private void setRecommendationsMoreText(){
        String start3 = getString(R.string.RecommendationsTipsMore);
        String end3 = getString(R.string.LearnMore);
        String str33 = start3 + end3;
        SpannableString spannableString3 = new SpannableString(str33);
        spannableString3.setSpan(new StyleSpan(Typeface.BOLD), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ExplainTextClick(mContext, end3), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvRecommendationsMore.setText(spannableString3);
        mTvRecommendationsMore.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the healthy-swap note with the same bold, clickable LearnMore ending as the
     * recommendation note.
     */
    private void setHealthyMoreText(){
        String start3 = getString(R.string.HealthySwapOptionsMore);
        String end3 = getString(R.string.LearnMore);
        String str33 = start3 + end3;
        SpannableString spannableString3 = new SpannableString(str33);
        spannableString3.setSpan(new StyleSpan(Typeface.BOLD), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ExplainTextClick(mContext, end3), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), start3.length(), str33.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvHealthyMore.setText(spannableString3);
        mTvHealthyMore.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }
}
