/*
 * Drives the diary home screen for one selected day. It shows a calorie and weight pager, a steps
 * card, a weigh-in value, four meal lists, an exercise list, and subscription and community
 * banners. The day, the meal slot and the steps live in DiaryHelper: this fragment reads them when
 * it draws, and writes them before it opens the scanner, search, result or analysis screens.
 * Refreshes arrive as EventBus events delivered on the main thread, so the fragment registers when
 * its views are bound and unregisters in onDestroy. setViewData must run before setClickEvent,
 * because the click wiring uses view fields that setViewData assigns.
 */
package com.l231116.aicalorie.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.DiningWithAdapter;
import com.l231116.aicalorie.adapter.HomeTopVPAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.DiningWithItemCallback;
import com.l231116.aicalorie.callback.ShareReportCallback;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.AnalysisExerciseDialog;
import com.l231116.aicalorie.dialog.AnalysisTextDialog;
import com.l231116.aicalorie.dialog.CalorieAnalysisDialog;
import com.l231116.aicalorie.dialog.CalorieStepsDialog;
import com.l231116.aicalorie.dialog.DeleteExerciseDialog;
import com.l231116.aicalorie.dialog.DeleteNutrientDialog;
import com.l231116.aicalorie.dialog.ExerciseAnalysisDialog;
import com.l231116.aicalorie.dialog.HomeGuideDialog;
import com.l231116.aicalorie.dialog.LimitReachedDialog;
import com.l231116.aicalorie.dialog.ShareReportDialog;
import com.l231116.aicalorie.event.ShowAnalysisTextEvent;
import com.l231116.aicalorie.event.UpdateDiaryEvent;
import com.l231116.aicalorie.event.UpdateDiningWithEvent;
import com.l231116.aicalorie.event.UpdateNutrientByDateEvent;
import com.l231116.aicalorie.event.UpdateNutrientEvent;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientItemModel;
import com.l231116.aicalorie.ui.ExerciseResultActivity;
import com.l231116.aicalorie.ui.RecordWeightActivity;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.ScannerActivity;
import com.l231116.aicalorie.ui.WeightDescActivity;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.hometop.HomeCalorieFragment;
import com.l231116.aicalorie.ui.hometop.HomeMacrosFragment;
import com.l231116.aicalorie.ui.hometop.HomeWeightFragment;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.ui.subs.SubsDiscountActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ShareUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout comes from the ViewInJect annotation, not an inflate call here. setViewData and
 * setClickEvent, overridden from BaseFragment, both receive the root view that every findViewById
 * lookup in this class uses.
 */
@ViewInJect(bindLayoutId = R.layout.fragment_diary)
public class DiaryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View fields are looked up once in setViewData and then reused by the draw methods and event
     * handlers. Any use before setViewData would find them null.
     */
    private TextView mTvDate;
    private TextView mTvSaveValue;
    private ImageView mImageNext;
    private View mBannerSubsLayout;
    private TextView mTvBannerSubs;
    /**
     * Top pager with indicator views below it. onPageSelected marks exactly one indicator as
     * selected for the current page.
     */
    private ViewPager mHomeTopVP;
    private View mIndicatorView1;
    private View mIndicatorView2;
    private View mIndicatorView3;

    /**
     * Steps card views. showCalorieData shows either the setup button or the burned-calorie and
     * step texts, depending on the step count.
     */
    private TextView mTvDailySteps;
    private Button mBtnSetUp;
    private TextView mTvBurnedCal;
    private TextView mTvWeighIn;

    /**
     * Each meal has an add icon, a total text and a list. showNutrientData shows either the icon
     * alone or the total text and list together.
     */
    private ImageView mIvBreakfast;
    private TextView mTvBreakfast;
    private RecyclerView mRvBreakfast;
    private ImageView mIvLunch;
    private TextView mTvLunch;
    private RecyclerView mRvLunch;
    private ImageView mIvDinner;
    private TextView mTvDinner;
    private RecyclerView mRvDinner;
    private ImageView mIvSnacks;
    private TextView mTvSnacks;
    private RecyclerView mRvSnacks;
    private TextView mTvExercise;
    private RecyclerView mRvExercise;
    /**
     * Shown by onResume while the discount window is open, and hidden there for subscribers.
     */
    private View mDiscountSubsLayout;
    private View mDiscordLayout;

    /**
     * Pages of mHomeTopVP, filled in initHomeTopViewpager: index 0 is a HomeCalorieFragment and
     * index 1 a HomeWeightFragment. showCalorieData casts index 0 directly and type-checks index 1
     * before pushing calorie data.
     */
    private Fragment[] mFragments;
    /**
     * Becomes true only as the last step of setViewData. So the first showCalorieData call during
     * binding skips feeding the pager pages, and only later refreshes reach them.
     */
    private boolean mInit;

    /**
     * One adapter per list, created on the first draw that finds a non-empty list and kept
     * afterwards. A null adapter tells showNutrientData to set up the RecyclerView and its
     * callbacks.
     */
    private DiningWithAdapter mBreakfastAdapter;
    private DiningWithAdapter mLunchAdapter;
    private DiningWithAdapter mDinnerAdapter;
    private DiningWithAdapter mSnacksAdapter;
    private DiningWithAdapter mExerciseAdapter;

    /**
     * Takes no arguments; all day and meal state comes from the static helpers, not from fragment
     * arguments.
     */
    public static DiaryFragment newInstance() {
        DiaryFragment fragment = new DiaryFragment();
        return fragment;
    }

    @Override
    public void setViewData(View view) {
        // EventBus rejects registering the same subscriber twice, so this check keeps a second
        // setViewData call on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mTvDate = view.findViewById(R.id.mTvDate);
        mTvSaveValue = view.findViewById(R.id.mTvSaveValue);
        mImageNext = view.findViewById(R.id.mImageNext);
        mBannerSubsLayout = view.findViewById(R.id.mBannerSubsLayout);
        mTvBannerSubs = view.findViewById(R.id.mTvBannerSubs);
        mHomeTopVP = view.findViewById(R.id.mHomeTopVP);
        mIndicatorView1 = view.findViewById(R.id.mIndicatorView1);
        mIndicatorView2 = view.findViewById(R.id.mIndicatorView2);
        mIndicatorView3 = view.findViewById(R.id.mIndicatorView3);
        mTvDailySteps = view.findViewById(R.id.mTvDailySteps);
        mBtnSetUp = view.findViewById(R.id.mBtnSetUp);
        mTvBurnedCal = view.findViewById(R.id.mTvBurnedCal);
        mTvWeighIn = view.findViewById(R.id.mTvWeighIn);
        mDiscountSubsLayout = view.findViewById(R.id.mDiscountSubsLayout);
        mIvBreakfast = view.findViewById(R.id.mIvBreakfast);
        mTvBreakfast = view.findViewById(R.id.mTvBreakfast);
        mRvBreakfast = view.findViewById(R.id.mRvBreakfast);
        mIvLunch = view.findViewById(R.id.mIvLunch);
        mTvLunch = view.findViewById(R.id.mTvLunch);
        mRvLunch = view.findViewById(R.id.mRvLunch);
        mIvDinner = view.findViewById(R.id.mIvDinner);
        mTvDinner = view.findViewById(R.id.mTvDinner);
        mRvDinner = view.findViewById(R.id.mRvDinner);
        mIvSnacks = view.findViewById(R.id.mIvSnacks);
        mTvSnacks = view.findViewById(R.id.mTvSnacks);
        mRvSnacks = view.findViewById(R.id.mRvSnacks);

        mTvExercise = view.findViewById(R.id.mTvExercise);
        mRvExercise = view.findViewById(R.id.mRvExercise);
        mDiscordLayout = view.findViewById(R.id.mDiscordLayout);

        // The banner shows unless the user closed it. Closing stores false under the same key, and
        // the default true applies when nothing was stored yet.
        boolean discordBanner = (Boolean) SPUtils.get(mActivity, "DISCORD_BANNER", true);
        if (discordBanner) {
            mDiscordLayout.setVisibility(View.VISIBLE);
        } else {
            mDiscordLayout.setVisibility(View.GONE);
        }

        // Pager setup runs before the first data pass so that mFragments exists. mInit is still
        // false here, so that first showCalorieData call fills the date and, when a calorie row
        // exists, the steps and weigh-in views, but not the pager pages.
        initHomeTopViewpager();
        showCalorieData();
        showNutrientData();

        setSubsView();
        showGuideDialog();
        // From here on, showCalorieData calls made by events also feed the pager pages.
        mInit = true;
    }

    @Override
    public void setClickEvent(View view) {
        // Uses the fields assigned in setViewData. Views without a field are looked up again here,
        // and all of them go to the same onClick switch.
        mTvSaveValue.setOnClickListener(this);
        view.findViewById(R.id.mImagePre).setOnClickListener(this);
        mImageNext.setOnClickListener(this);
        mBannerSubsLayout.setOnClickListener(this);
        view.findViewById(R.id.mImage1Camera).setOnClickListener(this);
        view.findViewById(R.id.mImage2Camera).setOnClickListener(this);
        view.findViewById(R.id.mImage3Camera).setOnClickListener(this);
        view.findViewById(R.id.mImage4Camera).setOnClickListener(this);
        view.findViewById(R.id.mImage1Add).setOnClickListener(this);
        view.findViewById(R.id.mImage2Add).setOnClickListener(this);
        view.findViewById(R.id.mImage3Add).setOnClickListener(this);
        view.findViewById(R.id.mImage4Add).setOnClickListener(this);
        view.findViewById(R.id.mImage5Add).setOnClickListener(this);

        mBtnSetUp.setOnClickListener(this);
        view.findViewById(R.id.mStepsLayout).setOnClickListener(this);
        view.findViewById(R.id.mBtnRecord).setOnClickListener(this);
        mDiscountSubsLayout.setOnClickListener(this);
        view.findViewById(R.id.mWeightLayout).setOnClickListener(this);
        mDiscordLayout.setOnClickListener(this);
        view.findViewById(R.id.mIvCloseDiscord).setOnClickListener(this);
        view.findViewById(R.id.mSearchLayout).setOnClickListener(this);
        view.findViewById(R.id.mImageCamera).setOnClickListener(this);
    }

    /**
     * Rechecks the discount layout on each resume. For a subscriber it is hidden. For anyone else
     * this method can only switch it on, so a layout that is already visible stays visible after
     * the window passes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SubsUtil.isSubscribe()) {
            mDiscountSubsLayout.setVisibility(View.GONE);
        } else {
            if (mDiscountSubsLayout.getVisibility() == View.GONE) {
                // DISCOUNT_SUBS_TIME holds a start time in milliseconds, and the window is 3 *
                // 3600 * 1000 = 10,800,000 ms. A start 2 hours ago gives 7,200,000, under the
                // limit, so the layout shows. The default 0 leaves the full current epoch time,
                // far over the limit, so nothing shows.
                long time = (long) SPUtils.get(mActivity, "DISCOUNT_SUBS_TIME", 0L);
                // the discount offer stays visible for 3 hours
                if (System.currentTimeMillis() - time < 3 * 3600 * 1000L) {
                    mDiscountSubsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One switch serves every view registered in setClickEvent. An id with no case does
        // nothing.
        switch (view.getId()) {
            case R.id.mImagePre:
                // Only the helpers' day moves back or forward here. The date text and lists change
                // only through showCalorieData and showNutrientData, which run from setViewData
                // and the event handlers below.
                DiaryHelper.pre();
                DashboardHelper.pre();
                break;
            case R.id.mImageNext:
                DiaryHelper.next();
                DashboardHelper.next();
                break;
            case R.id.mTvSaveValue: {
                ReportUtil.reportHomeSubscriptionBtn();
                // The setBecome tag is recorded before the subscription screen opens. The two
                // subscription entry points differ only in this tag and the report call.
                SubsUtil.setBecome("HomeSubscriptionBtn");
                SubsActivity.start(mActivity, 2);
            }
            break;
            case R.id.mBannerSubsLayout: {
                ReportUtil.reportHomeBannerSubscription();
                SubsUtil.setBecome("HomeBannerSubscription");
                SubsActivity.start(mActivity, 2);
            }
            break;
            case R.id.mImage1Camera: {
                // Each meal card stores its slot in DiaryHelper before the next screen opens,
                // because the intent carries no slot extra. Cards 1, 2 and 3 use slots 1, 2 and 3,
                // card 4 uses slot 0, and the exercise card uses slot 4.
                DiaryHelper.setDiningWith(1);
                startActivity(new Intent(mActivity, ScannerActivity.class));
            }
            break;
            case R.id.mImage2Camera: {
                DiaryHelper.setDiningWith(2);
                startActivity(new Intent(mActivity, ScannerActivity.class));
            }
            break;
            case R.id.mImage3Camera: {
                DiaryHelper.setDiningWith(3);
                startActivity(new Intent(mActivity, ScannerActivity.class));
            }
            break;
            case R.id.mImage4Camera: {
                DiaryHelper.setDiningWith(0);
                startActivity(new Intent(mActivity, ScannerActivity.class));
            }
            break;
            case R.id.mImage1Add: {
                DiaryHelper.setDiningWith(1);
                startActivity(new Intent(mActivity, AllInOneActivity.class));
            }
            break;
            case R.id.mImage2Add: {
                DiaryHelper.setDiningWith(2);
                startActivity(new Intent(mActivity, AllInOneActivity.class));
            }
            break;
            case R.id.mImage3Add: {
                DiaryHelper.setDiningWith(3);
                startActivity(new Intent(mActivity, AllInOneActivity.class));
            }
            break;
            case R.id.mImage4Add: {
                DiaryHelper.setDiningWith(0);
                startActivity(new Intent(mActivity, AllInOneActivity.class));
            }
            break;
            case R.id.mImage5Add: {
                // Slot 4 opens the exercise text dialog directly. handlerShowAnalysisTextEvent
                // uses the same value 4 to choose that dialog.
                DiaryHelper.setDiningWith(4);
                showExerciseDialog();
            }
            break;
            case R.id.mBtnSetUp:
            case R.id.mStepsLayout: {
                // The setup button and the steps card share this branch. The dialog's callback
                // value goes to DiaryHelper.setSteps, with -1 as the second argument.
                CalorieStepsDialog dialog = CalorieStepsDialog.newInstance();
                dialog.show(getChildFragmentManager(), "CalorieSteps");
                dialog.setCallback((calorie) -> {
                    DiaryHelper.setSteps(calorie, -1);
                });
                dialog.setDismissCallback(() -> {
                    // The keyboard is hidden 200 ms after dismissal, through a new Handler on this
                    // main thread, not at once. mTvDate only serves as the view handed to
                    // KeyboardUtil.
                    new Handler().postDelayed(() -> {
                        KeyboardUtil.hideKeyboard(mTvDate);
                    }, 200);
                });
            }
            break;
            case R.id.mBtnRecord: {
                Intent intent = new Intent(mActivity, RecordWeightActivity.class);
                // The record screen gets the diary day chosen here, not the current date, so a
                // weight can be entered for a day the user moved back to.
                intent.putExtra("RECORD_DATE", DiaryHelper.getDate());
                startActivity(intent);
            }
            break;
            case R.id.mDiscountSubsLayout: {
                startActivity(new Intent(mActivity, SubsDiscountActivity.class));
            }
            break;
            case R.id.mWeightLayout: {
                startActivity(new Intent(mActivity, WeightDescActivity.class));
            }
            break;
            case R.id.mDiscordLayout: {
                try {
                    // Any exception from building or starting the chooser is only printed. A tap
                    // that cannot open a browser leaves the screen unchanged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.example/invite"));
                    startActivity(Intent.createChooser(intent, "Browse with"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.mIvCloseDiscord: {
                // Hiding the view alone would last only for this view. Storing false makes
                // setViewData keep the banner hidden on later launches.
                mDiscordLayout.setVisibility(View.GONE);
                SPUtils.put(mActivity, "DISCORD_BANNER", false);
            }
            break;
            case R.id.mSearchLayout: {
                // Both header entries use the no-argument setDiningWith, while the meal cards pass
                // an explicit slot.
                DiaryHelper.setDiningWith();
                Intent intent = new Intent(mActivity, AllInOneActivity.class);
                // The search entry opens the same AllInOneActivity as the header camera. The two
                // differ only by these two extras.
                intent.putExtra("SHOW_ANALYSIS_TEXT", 5);
                intent.putExtra("INTO_TYPE", 1);
                startActivity(intent);
            }
            break;
            case R.id.mImageCamera: {
                DiaryHelper.setDiningWith();
                startActivity(new Intent(mActivity, AllInOneActivity.class));
            }
            break;
        }
    }

    /**
     * Starts with the first indicator selected to match page 0, which ViewPager shows at first
     * without firing onPageSelected.
     */
    private void initHomeTopViewpager() {
        mIndicatorView1.setSelected(true);
        mIndicatorView2.setSelected(false);
        mIndicatorView3.setSelected(false);

        // Only two pages are created. The adapter gets the child fragment manager, so the pages
        // are managed inside this fragment.
        mFragments = new Fragment[2];
        mFragments[0] = HomeCalorieFragment.newInstance();
        mFragments[1] = HomeWeightFragment.newInstance();
        HomeTopVPAdapter adapter = new HomeTopVPAdapter(getChildFragmentManager(), mFragments);
        mHomeTopVP.setAdapter(adapter);

        mHomeTopVP.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 map to the first two indicators; any other position selects
                // the third.
                if (position == 0) {
                    mIndicatorView1.setSelected(true);
                    mIndicatorView2.setSelected(false);
                    mIndicatorView3.setSelected(false);
                } else if (position == 1) {
                    mIndicatorView1.setSelected(false);
                    mIndicatorView2.setSelected(true);
                    mIndicatorView3.setSelected(false);
                } else {
                    mIndicatorView1.setSelected(false);
                    mIndicatorView2.setSelected(false);
                    mIndicatorView3.setSelected(true);
                }
            }
        });
    }

    /**
     * Draws the header and cards for DiaryHelper's current day. The date text and the next-arrow
     * icon are always updated. The pager pages, steps card and weigh-in are updated only when
     * CalorieHelper has a row for that day.
     */
    private void showCalorieData() {
        String dateStr = DiaryHelper.getDateStr();
        mTvDate.setText(dateStr);

        if (DiaryHelper.isToday()) {
            mImageNext.setImageResource(R.mipmap.icon_next_unenable);
        } else {
            mImageNext.setImageResource(R.mipmap.icon_next);
        }

        // A missing row returns early, leaving the steps and weigh-in views as the last successful
        // draw left them.
        CalorieLite data = CalorieHelper.getDataByDate(DiaryHelper.getDate());
        if (data == null) {
            return;
        }
        // Pages are fed only after binding has finished and both pages exist. Index 1 is checked
        // with instanceof because the pager built here holds a HomeWeightFragment there, so the
        // macros call runs only if that page is a HomeMacrosFragment.
        if (mInit && mFragments != null && mFragments.length > 1) {
            ((HomeCalorieFragment) mFragments[0]).setData(data);

            if (mFragments[1] instanceof HomeMacrosFragment) {
                ((HomeMacrosFragment) mFragments[1]).setData(data);
            }
        }

        // Any positive step count swaps the setup button for the burned-calorie and step texts;
        // zero or a negative count shows the button and hides both texts. For 4000 steps, the step
        // text is "4000 " followed by the steps string.
        int steps = DiaryHelper.getSteps();
        if (steps > 0) {
            mBtnSetUp.setVisibility(View.GONE);
            mTvBurnedCal.setVisibility(View.VISIBLE);
            // The BurnedCal resource supplies the format pattern, and DiaryHelper's step calorie
            // value fills it.
            String str = String.format(getString(R.string.BurnedCal), DiaryHelper.getStepsCalorie());
            mTvBurnedCal.setText(str);

            mTvDailySteps.setVisibility(View.VISIBLE);
            str = steps + " " + getString(R.string.steps);
            mTvDailySteps.setText(str);
        } else {
            mBtnSetUp.setVisibility(View.VISIBLE);
            mTvBurnedCal.setVisibility(View.GONE);
            mTvDailySteps.setVisibility(View.GONE);
        }

        // The weigh-in stays hidden when WeightHelper reports no data, and also when it reports
        // data but getWeight still returns null.
        if (WeightHelper.hasData()) {
            WeightLite weight = WeightHelper.getWeight();
            if (weight != null) {
                String valueStr = StringUtil.formatFloat1(weight.mValue);
                String str = "";
                // Unit type 1 gets the lbs suffix. Every other type, including 0, gets kg,
                // appended to formatFloat1's text of the value.
                if (weight.mType == 1) {
                    str = valueStr + getString(R.string.lbs);
                } else {
                    str = valueStr + getString(R.string.kg);
                }
                mTvWeighIn.setVisibility(View.VISIBLE);
                mTvWeighIn.setText(str);
            } else {
                mTvWeighIn.setVisibility(View.GONE);
            }
        } else {
            mTvWeighIn.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the four meal sections and the exercise section from NutrientHelper's current lists.
     * Each meal section follows one pattern. A null or empty list shows the add icon and hides the
     * total and list. A non-empty list hides the icon, shows the total string and list, and either
     * creates or refreshes its adapter.
     */
    private void showNutrientData() {
        List<NutrientItemModel> breakfastList = NutrientHelper.obtainBreakfast();
        if (breakfastList != null && breakfastList.size() > 0) {
            mIvBreakfast.setVisibility(View.GONE);
            mTvBreakfast.setVisibility(View.VISIBLE);
            mTvBreakfast.setText(NutrientHelper.getTotalBreakfastStr());
            mRvBreakfast.setVisibility(View.VISIBLE);
            // The first non-empty draw builds the layout manager, adapter and callbacks. The
            // callbacks read items back through mBreakfastAdapter, so they see the list that
            // adapter holds.
            if (mBreakfastAdapter == null) {
                mRvBreakfast.setLayoutManager(new LinearLayoutManager(mActivity));
                mBreakfastAdapter = new DiningWithAdapter(breakfastList);
                mRvBreakfast.setAdapter(mBreakfastAdapter);
                mBreakfastAdapter.setCallback(new DiningWithItemCallback() {
                    @Override
                    public void onClick(int position) {
                        // Taps for which ClickUtil.isTooFast returns true are dropped before any
                        // helper state changes.
                        if (ClickUtil.isTooFast()) {
                            return;
                        }
                        NutrientItemModel data = (NutrientItemModel) mBreakfastAdapter.getItem(position);

                        // The list model carries only an id, so the full stored row is fetched by
                        // it. A row that no longer exists ends the tap with no state change.
                        NutrientLite nutrientLite = NutrientHelper.getDataById(data.mId);
                        if (nutrientLite == null) {
                            return;
                        }
                        // Order matters: the id, meal slot, stored recognition data and overlay
                        // are all written into shared helpers before ScanResultActivity starts.
                        // The start call itself passes only the type and two more values.
                        NutrientHelper.setId(data.mId);

                        DiaryHelper.setDiningWith(nutrientLite.mDiningWith);
                        NutrientHelper.recognitionResult(nutrientLite.mSource, nutrientLite.mData,
                                nutrientLite.mDataV3, nutrientLite.mExtendedData, nutrientLite.mServingSize,
                                nutrientLite.mVersion);
                        HttpUtils.setOverlayFX(nutrientLite.mOverlayFX);
                        ScanResultActivity.start(mActivity, nutrientLite.mType, true, 1);
                        // startActivity returns before the new screen is created on this main
                        // thread, so page type 0 is set before the result screen runs.
                        // showAnalysisDialog and showExerciseDialog set the page type to 1
                        // instead.
                        NutrientHelper.setPageType(0);
                    }

                    @Override
                    public void onLongClick(int position) {
                        DeleteNutrientDialog dialog = DeleteNutrientDialog.newInstance();
                        dialog.show(getChildFragmentManager(), "DeleteNutrient");
                        // When the user confirms, the item is looked up again by the position
                        // captured at long-press time. The callback changes data only; this
                        // fragment does not redraw here.
                        dialog.setCallback(() -> {
                            NutrientHelper.deleteNutrient(((NutrientItemModel) mBreakfastAdapter.getItem(position)).mId);
                        });
                    }

                    @Override
                    public void onShare(int position) {
                        // A missing row reaches showShareDialog as null, which logs and returns
                        // without opening a dialog.
                        NutrientItemModel model = (NutrientItemModel) mBreakfastAdapter.getItem(position);
                        NutrientLite data = NutrientHelper.getDataById(model.mId);
                        showShareDialog(data);
                        ReportUtil.reportHomeShareButton();
                    }
                });
            } else {
                // Later draws keep the adapter built from the first list object and only notify
                // it. New items appear only if NutrientHelper changed that same list rather than
                // returning a new one.
                mBreakfastAdapter.notifyDataSetChanged();
            }
        } else {
            mIvBreakfast.setVisibility(View.VISIBLE);
            mTvBreakfast.setVisibility(View.GONE);
            mRvBreakfast.setVisibility(View.GONE);
        }

        // Lunch repeats the breakfast flow with its own views and adapter.
        List<NutrientItemModel> lunchList = NutrientHelper.obtainLunch();
        if (lunchList != null && lunchList.size() > 0) {
            mIvLunch.setVisibility(View.GONE);
            mTvLunch.setVisibility(View.VISIBLE);
            mTvLunch.setText(NutrientHelper.getTotalLunchStr());
            mRvLunch.setVisibility(View.VISIBLE);
            if (mLunchAdapter == null) {
                mRvLunch.setLayoutManager(new LinearLayoutManager(mActivity));
                mLunchAdapter = new DiningWithAdapter(lunchList);
                mRvLunch.setAdapter(mLunchAdapter);
                mLunchAdapter.setCallback(new DiningWithItemCallback() {
                    @Override
                    public void onClick(int position) {
                        if (ClickUtil.isTooFast()) {
                            return;
                        }
                        NutrientItemModel data = (NutrientItemModel) mLunchAdapter.getItem(position);

                        NutrientLite nutrientLite = NutrientHelper.getDataById(data.mId);
                        if (nutrientLite == null) {
                            return;
                        }
                        NutrientHelper.setId(data.mId);

                        DiaryHelper.setDiningWith(nutrientLite.mDiningWith);
                        NutrientHelper.recognitionResult(nutrientLite.mSource, nutrientLite.mData,
                                nutrientLite.mDataV3, nutrientLite.mExtendedData, nutrientLite.mServingSize,
                                nutrientLite.mVersion);
                        HttpUtils.setOverlayFX(nutrientLite.mOverlayFX);
                        ScanResultActivity.start(mActivity, nutrientLite.mType, true, 1);
                        NutrientHelper.setPageType(0);
                    }

                    @Override
                    public void onLongClick(int position) {
                        DeleteNutrientDialog dialog = DeleteNutrientDialog.newInstance();
                        dialog.show(getChildFragmentManager(), "DeleteNutrient");
                        dialog.setCallback(() -> {
                            NutrientHelper.deleteNutrient(((NutrientItemModel) mLunchAdapter.getItem(position)).mId);
                        });
                    }

                    @Override
                    public void onShare(int position) {
                        NutrientItemModel model = (NutrientItemModel) mLunchAdapter.getItem(position);
                        NutrientLite data = NutrientHelper.getDataById(model.mId);
                        showShareDialog(data);
                        ReportUtil.reportHomeShareButton();
                    }
                });
            } else {
                mLunchAdapter.notifyDataSetChanged();
            }
        } else {
            mIvLunch.setVisibility(View.VISIBLE);
            mTvLunch.setVisibility(View.GONE);
            mRvLunch.setVisibility(View.GONE);
        }

        // Dinner follows the same flow as breakfast, with its own views and adapter.
        List<NutrientItemModel> dinnerList = NutrientHelper.obtainDinner();
        if (dinnerList != null && dinnerList.size() > 0) {
            mIvDinner.setVisibility(View.GONE);
            mTvDinner.setVisibility(View.VISIBLE);
            mTvDinner.setText(NutrientHelper.getTotalDinnerStr());
            mRvDinner.setVisibility(View.VISIBLE);
            if (mDinnerAdapter == null) {
                mRvDinner.setLayoutManager(new LinearLayoutManager(mActivity));
                mDinnerAdapter = new DiningWithAdapter(dinnerList);
                mRvDinner.setAdapter(mDinnerAdapter);
                mDinnerAdapter.setCallback(new DiningWithItemCallback() {
                    @Override
                    public void onClick(int position) {
                        if (ClickUtil.isTooFast()) {
                            return;
                        }
                        NutrientItemModel data = (NutrientItemModel) mDinnerAdapter.getItem(position);

                        NutrientLite nutrientLite = NutrientHelper.getDataById(data.mId);
                        if (nutrientLite == null) {
                            return;
                        }
                        NutrientHelper.setId(data.mId);

                        DiaryHelper.setDiningWith(nutrientLite.mDiningWith);
                        NutrientHelper.recognitionResult(nutrientLite.mSource, nutrientLite.mData,
                                nutrientLite.mDataV3, nutrientLite.mExtendedData, nutrientLite.mServingSize,
                                nutrientLite.mVersion);
                        HttpUtils.setOverlayFX(nutrientLite.mOverlayFX);
                        ScanResultActivity.start(mActivity, nutrientLite.mType, true, 1);
                        NutrientHelper.setPageType(0);
                    }

                    @Override
                    public void onLongClick(int position) {
                        DeleteNutrientDialog dialog = DeleteNutrientDialog.newInstance();
                        dialog.show(getChildFragmentManager(), "DeleteNutrient");
                        dialog.setCallback(() -> {
                            NutrientHelper.deleteNutrient(((NutrientItemModel) mDinnerAdapter.getItem(position)).mId);
                        });
                    }

                    @Override
                    public void onShare(int position) {
                        NutrientItemModel model = (NutrientItemModel) mDinnerAdapter.getItem(position);
                        NutrientLite data = NutrientHelper.getDataById(model.mId);
                        showShareDialog(data);
                        ReportUtil.reportHomeShareButton();
                    }
                });
            } else {
                mDinnerAdapter.notifyDataSetChanged();
            }
        } else {
            mIvDinner.setVisibility(View.VISIBLE);
            mTvDinner.setVisibility(View.GONE);
            mRvDinner.setVisibility(View.GONE);
        }

        // Snacks follow the same flow as breakfast, with their own views and adapter.
        List<NutrientItemModel> snacksList = NutrientHelper.obtainSnacks();
        if (snacksList != null && snacksList.size() > 0) {
            mIvSnacks.setVisibility(View.GONE);
            mTvSnacks.setVisibility(View.VISIBLE);
            mTvSnacks.setText(NutrientHelper.getTotalSnacksStr());
            mRvSnacks.setVisibility(View.VISIBLE);
            if (mSnacksAdapter == null) {
                mRvSnacks.setLayoutManager(new LinearLayoutManager(mActivity));
                mSnacksAdapter = new DiningWithAdapter(snacksList);
                mRvSnacks.setAdapter(mSnacksAdapter);
                mSnacksAdapter.setCallback(new DiningWithItemCallback() {
                    @Override
                    public void onClick(int position) {
                        if (ClickUtil.isTooFast()) {
                            return;
                        }
                        NutrientItemModel data = (NutrientItemModel) mSnacksAdapter.getItem(position);

                        NutrientLite nutrientLite = NutrientHelper.getDataById(data.mId);
                        if (nutrientLite == null) {
                            return;
                        }
                        NutrientHelper.setId(data.mId);

                        DiaryHelper.setDiningWith(nutrientLite.mDiningWith);
                        NutrientHelper.recognitionResult(nutrientLite.mSource, nutrientLite.mData,
                                nutrientLite.mDataV3, nutrientLite.mExtendedData, nutrientLite.mServingSize,
                                nutrientLite.mVersion);
                        HttpUtils.setOverlayFX(nutrientLite.mOverlayFX);
                        ScanResultActivity.start(mActivity, nutrientLite.mType, true, 1);
                        NutrientHelper.setPageType(0);
                    }

                    @Override
                    public void onLongClick(int position) {
                        DeleteNutrientDialog dialog = DeleteNutrientDialog.newInstance();
                        dialog.show(getChildFragmentManager(), "DeleteNutrient");
                        dialog.setCallback(() -> {
                            NutrientHelper.deleteNutrient(((NutrientItemModel) mSnacksAdapter.getItem(position)).mId);
                        });
                    }

                    @Override
                    public void onShare(int position) {
                        NutrientItemModel model = (NutrientItemModel) mSnacksAdapter.getItem(position);
                        NutrientLite data = NutrientHelper.getDataById(model.mId);
                        showShareDialog(data);
                        ReportUtil.reportHomeShareButton();
                    }
                });
            } else {
                mSnacksAdapter.notifyDataSetChanged();
            }
        } else {
            mIvSnacks.setVisibility(View.VISIBLE);
            mTvSnacks.setVisibility(View.GONE);
            mRvSnacks.setVisibility(View.GONE);
        }

        // The exercise total is written even when the list is empty. There is no add icon to
        // toggle; only the list's visibility changes.
        List<NutrientItemModel> exerciseList = NutrientHelper.obtainExercise();
        mTvExercise.setText(NutrientHelper.getTotalExerciseStr());
        if (exerciseList != null && exerciseList.size() > 0) {
            mRvExercise.setVisibility(View.VISIBLE);
            if (mExerciseAdapter == null) {
                mRvExercise.setLayoutManager(new LinearLayoutManager(mActivity));
                mExerciseAdapter = new DiningWithAdapter(exerciseList);
                // Flag 1 is set only on the exercise adapter; the four meal adapters keep their
                // default.
                mExerciseAdapter.setFlag(1);
                mRvExercise.setAdapter(mExerciseAdapter);
                mExerciseAdapter.setCallback(new DiningWithItemCallback() {
                    @Override
                    public void onClick(int position) {
                        NutrientItemModel data = (NutrientItemModel) mExerciseAdapter.getItem(position);

                        NutrientLite nutrientLite = NutrientHelper.getDataById(data.mId);
                        if (nutrientLite == null) {
                            return;
                        }
                        NutrientHelper.setId(data.mId);

                        DiaryHelper.setDiningWith(nutrientLite.mDiningWith);
                        // Exercise taps load the stored exercise data through recognitionExercise
                        // and open ExerciseResultActivity instead of the scan result screen.
                        NutrientHelper.recognitionExercise(nutrientLite.mSource, nutrientLite.mData,
                                nutrientLite.mExerciseInfo, nutrientLite.mDataV3, nutrientLite.mVersion);
                        ExerciseResultActivity.start(mActivity, true, 1);
                        NutrientHelper.setPageType(0);
                    }

                    @Override
                    public void onLongClick(int position) {
                        DeleteExerciseDialog dialog = DeleteExerciseDialog.newInstance();
                        // Deletion uses the exercise dialog and deleteExercise, and looks up the
                        // item again at the captured position when the user confirms.
                        dialog.show(getChildFragmentManager(), "DeleteNutrient");
                        dialog.setCallback(() -> {
                            NutrientHelper.deleteExercise(((NutrientItemModel) mExerciseAdapter.getItem(position)).mId);
                        });
                    }

                    @Override
                    public void onShare(int position) {

                    }
                });
            } else {
                mExerciseAdapter.notifyDataSetChanged();
            }
        } else {
            mRvExercise.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the food text dialog with page type 1. Text the user submits goes to analysisText, and
     * dismissal hides the keyboard after 200 ms.
     */
    private void showAnalysisDialog() {
        NutrientHelper.setPageType(1);

        CalorieAnalysisDialog dialog = CalorieAnalysisDialog.newInstance();
        dialog.show(getChildFragmentManager(), "CalorieAnalysis");
        dialog.setCallback(this::analysisText);
        dialog.setDismissCallback(() -> {
            new Handler().postDelayed(() -> {
                KeyboardUtil.hideKeyboard(mTvDate);
            }, 200);
        });
    }

    /**
     * Exercise counterpart of showAnalysisDialog, with the same page type and keyboard handling.
     * Submitted text goes to analysisExercise.
     */
    private void showExerciseDialog() {
        NutrientHelper.setPageType(1);

        ExerciseAnalysisDialog dialog = ExerciseAnalysisDialog.newInstance();
        dialog.show(getChildFragmentManager(), "ExerciseAnalysis");
        dialog.setCallback(this::analysisExercise);
        dialog.setDismissCallback(() -> {
            new Handler().postDelayed(() -> {
                KeyboardUtil.hideKeyboard(mTvDate);
            }, 200);
        });
    }

    /**
     * Empty text is ignored; otherwise AnalysisTextDialog takes the request and reports a code
     * back. Code 301 records the report, sets the limit flag and the tag "Sub_08", then opens
     * SubsActivity with 10. Code 302 shows LimitReachedDialog. Any other code does nothing here.
     */
    private void analysisText(String content) {
        if (StringUtil.isEmpty(content)) {
            return;
        }

        AnalysisTextDialog dialog = AnalysisTextDialog.newInstance(content);
        dialog.show(getChildFragmentManager(), "AnalysisText");
        dialog.setCallback((code) -> {
            if (code == 301) {
                ReportUtil.reportDailyLimitTextSubs();
                SubsUtil.setShowLimit(true);
                SubsUtil.setBecome("Sub_08");
                SubsActivity.start(mActivity, 10);
            } else if (code == 302) {
                LimitReachedDialog.newInstance().show(getChildFragmentManager(), "LimitReached");
            }
        });
    }

    /**
     * Same code handling as analysisText, but with the exercise report call and the tag "Sub_05".
     * The dialog is also shown under the fragment tag "AnalysisText".
     */
    private void analysisExercise(String content) {
        if (StringUtil.isEmpty(content)) {
            return;
        }

        AnalysisExerciseDialog dialog = AnalysisExerciseDialog.newInstance(content);
        dialog.show(getChildFragmentManager(), "AnalysisText");
        dialog.setCallback((code) -> {
            if (code == 301) {
                ReportUtil.reportDailyLimitExerciseSubs();
                SubsUtil.setShowLimit(true);
                SubsUtil.setBecome("Sub_05");
                SubsActivity.start(mActivity, 10);
            } else if (code == 302) {
                LimitReachedDialog.newInstance().show(getChildFragmentManager(), "LimitReached");
            }
        });
    }

    /**
     * The four-argument recognitionResult loads this row's stored result into NutrientHelper
     * before the share dialog opens. Both dialog actions then build a picture for the row's type,
     * passing 1 to share and 2 to save.
     */
    private void showShareDialog(NutrientLite data) {
        if (data == null) {
            L.w("XXX", "showShareDialog data is null");
            return;
        }
        NutrientHelper.recognitionResult(data.mSource, data.mData, data.mDataV3, data.mVersion);

        ShareReportDialog dialog = ShareReportDialog.newInstance();
        dialog.show(getChildFragmentManager(), "ShareReport");
        dialog.setCallback(new ShareReportCallback() {
            @Override
            public void share() {
                createSharePic(data.mType, 1);
            }

            @Override
            public void download() {
                createSharePic(data.mType, 2);
            }
        });
    }

    /**
     * Shows loading and asks ShareUtil to build the picture. After a fixed 1200 ms it hides
     * loading and reads the picture path once. Action 2 saves the picture to the gallery; any
     * other action shares it.
     */
    private void createSharePic(int type, int action) {
        showLoading();

        ShareUtil.createSharePic(mActivity, type);
        new Handler().postDelayed(() -> {
            hideLoading();
            String sharePicPath = ShareUtil.getSharePicPath();

            if (action == 2) {
                try {
                    // An empty path skips both the save and the toast. Any exception while saving
                    // is printed and also skips the toast.
                    if (StringUtil.isNotEmpty(sharePicPath)) {
                        // From API 29 the pending-row insert in saveImageToGalleryQ is used. Older
                        // versions register the existing file path with MediaStore.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            saveImageToGalleryQ(mActivity, sharePicPath);
                        } else {
                            File file = new File(sharePicPath);
                            if (file.exists()) {
                                String name = file.getName();
                                ContentValues values = new ContentValues();
                                ContentResolver resolver = BaseApp.mContext.getContentResolver();
                                // DATA points the new row at the file already on disk. DATE_TAKEN
                                // is given as the current milliseconds in string form.
                                values.put(MediaStore.Images.ImageColumns.DATA, sharePicPath);
                                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
                                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() + "");
                                // insert
                                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                // save
                                MediaStore.Images.Media.insertImage(resolver, sharePicPath, name, "");
                            }
                        }

                        // getString needs the fragment to be attached. This runs 1200 ms after the
                        // tap inside the try, so an IllegalStateException here is caught and
                        // printed.
                        T.alwaysShow(getString(R.string.ReportSaved));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // obtainUriByPath returns null for an empty path, a missing file or a FileProvider
                // failure. The share intent is still sent in that case, with a null stream.
                Uri uri = obtainUriByPath(mActivity, sharePicPath);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "AICalorie").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 1200);
    }

    /**
     * Saves a copy through MediaStore on API 29 and above: it inserts a pending row, writes the
     * decoded bitmap into it, then clears the pending state. Returns without doing anything when
     * the file is missing.
     */
    private void saveImageToGalleryQ(Context context, String picPath) {
        File file = new File(picPath);
        if (!file.exists()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        String name = file.getName();
        ContentValues values = new ContentValues();

        // RELATIVE_PATH is DCIM joined to the file name with File.separator, and DISPLAY_NAME is
        // that same file name.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // MediaStore date columns take seconds, hence the division. For example, 5,000,123 ms
        // becomes 5,000 s.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTime / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTime / 1000);
        // Expiry is one day ahead: 86,400,000 ms is 24 hours and is added before the division. A
        // time of 5,000,123 ms gives 91,400,123 ms, stored as 91,400 s.
        values.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (currentTime + 86400000L) / 1000);
        // IS_PENDING 1 keeps the row hidden from other apps while its bytes are written. It is
        // reset to 0 only after a successful compress.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            OutputStream out = resolver.openOutputStream(uri);
            // The quality argument 100 has no effect for lossless PNG. A false result returns with
            // the row still pending and its expiry set.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return;
            }

            // Clearing values first makes the update touch only these two columns: pending is
            // turned off and the expiry is removed, so the row is kept.
            values.clear();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            // The two-argument delete(Uri, Bundle) exists only from API 30, hence the version
            // check. On API 29 a failed row is left with its expiry set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resolver.delete(uri, null);
            }
        }
    }

    /**
     * Turns a file path into a Uri for the share intent. Returns null when the path is empty, the
     * file is missing or FileProvider cannot map it.
     */
    private Uri obtainUriByPath(Context context, String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24  需要使用FileProvider
            try {
                uri = FileProvider.getUriForFile(context, "com.nutrition.ai.caloriecounter.fileprovider", file);
            } catch (Exception e) {
                uri = null;
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Redraws the header for the diary day, then asks NutrientHelper to reload that day's entries.
     * The meal lists are drawn only by showNutrientData, which in this class runs from setViewData
     * and handlerUpdateNutrientByDateEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateNutrientEvent(UpdateNutrientEvent event) {
        showCalorieData();
        NutrientHelper.obtainNutrientByDate(DiaryHelper.getDate());
    }

    /**
     * Header-only refresh; the meal and exercise lists are left as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDiaryEvent(UpdateDiaryEvent event) {
        showCalorieData();
    }

    /**
     * Updates only the weigh-in text, with formatFloat0 and the same unit rule as showCalorieData.
     * Its visibility is not changed, so a hidden weigh-in stays hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateWeightLineEvent(UpdateWeightLineEvent event) {
        WeightLite weight = WeightHelper.getWeight();
        if (weight == null) {
            return;
        }

        String valueStr = StringUtil.formatFloat0(weight.mValue);
        String str = "";
        if (weight.mType == 1) {
            str = valueStr + getString(R.string.lbs);
        } else {
            str = valueStr + getString(R.string.kg);
        }
        mTvWeighIn.setText(str);
    }

    /**
     * A meal slot change only triggers a reload of the day's entries; no view is touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDiningWithEvent(UpdateDiningWithEvent event) {
        NutrientHelper.obtainNutrientByDate(DiaryHelper.getDate());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateNutrientByDateEvent(UpdateNutrientByDateEvent event) {
        showNutrientData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerShowAnalysisTextEvent(ShowAnalysisTextEvent event) {
        // The dialog opens 500 ms after the event, not at once. Slot 4 chooses the exercise
        // dialog, and any other slot the food dialog.
        new Handler().postDelayed(() -> {
            if (DiaryHelper.getDiningWith() == 4) {
                showExerciseDialog();
            } else {
                showAnalysisDialog();
            }
        }, 500);
    }

    /**
     * Subscription and purchase events both rerun setSubsView, so the banners hide once SubsUtil
     * reports a subscription.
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
     * Subscribers see neither the save-value text nor the banner. Otherwise both show, and
     * SubsUtil's free-day count becomes the format argument of SubsCustomFreeDayText1.
     */
    private void setSubsView() {
        if (SubsUtil.isSubscribe()) {
            mTvSaveValue.setVisibility(View.GONE);
            mBannerSubsLayout.setVisibility(View.GONE);
        } else {
            mTvSaveValue.setVisibility(View.VISIBLE);
            mBannerSubsLayout.setVisibility(View.VISIBLE);

            int day = SubsUtil.getSubsFreeDay();
            String content = String.format(getString(R.string.SubsCustomFreeDayText1), day);
            mTvBannerSubs.setText(content);
        }
    }

    /**
     * Shows the guide only while SubsUtil.getHomeGuide1 returns true, checked once per setViewData
     * call.
     */
    private void showGuideDialog() {
        if (SubsUtil.getHomeGuide1()) {
            HomeGuideDialog.newInstance().show(getChildFragmentManager(), "HomeGuide");
        }
    }

    /**
     * Registration lasts until onDestroy, matching the check-before-register in setViewData, so a
     * later setViewData on the same instance does not register twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
