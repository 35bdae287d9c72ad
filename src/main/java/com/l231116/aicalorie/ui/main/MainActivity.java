/*
 * Hosts the app's tab screen: four tab fragments share one container, and the scanner button opens
 * a separate activity. Switching tabs hides the other fragments and then shows or creates the
 * chosen one. init wires the clicks, picks up fragments the fragment manager restored, selects the
 * diary tab and may open a subscription page; when it does, the notification-permission dialog
 * waits until onResume. EventBus events either rebuild helper data off the main thread and
 * recreate the diary and dashboard fragments, or show goal dialogs. onDestroy releases helper
 * state and ends the process.
 */
package com.l231116.aicalorie.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.dialog.GoalReachDialog;
import com.l231116.aicalorie.dialog.LoseEfficacyDialog;
import com.l231116.aicalorie.dialog.NotifyPermissionDialog;
import com.l231116.aicalorie.event.UpdateGoalStatusEvent;
import com.l231116.aicalorie.event.UpdatePageEvent;
import com.l231116.aicalorie.helper.BasicValueHelper;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.DietaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.NoviceGuideActivity;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.ui.subs.SubsDiscountActivity;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.NotifyUtil;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.SubsUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout comes from this annotation rather than from a setContentView call in this class.
 */
@ViewInJect(bindLayoutId = R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private ImageView mImageTabDiary;
    private TextView mTvTabDiary;
    private ImageView mImageTabRecipes;
    private TextView mTvTabRecipes;
    private ImageView mImageTabDashboard;
    private TextView mTvTabDashboard;
    private ImageView mImageTabSettings;
    private TextView mTvTabSettings;

    /**
     * -1 means no tab is selected, so the first clickTabDiary call passes its guard, as does the
     * call after the page-update reset.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * Slots are 0 diary, 1 dashboard, 2 recipes and 3 settings, matching the click methods and
     * newCurrentFragment; a null slot means that tab's fragment has not been created yet.
     */
    private final Fragment[] mFragments = new Fragment[4];

    /**
     * Set when init opens a subscription page; onResume clears it and then tries the notification
     * dialog, so the dialog appears after the user returns rather than over the subscription page.
     */
    private boolean mToSubs;

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void init() {
        findViewById(R.id.mRbTabDiary).setOnClickListener(v -> clickTabDiary());
        findViewById(R.id.mRbTabRecipes).setOnClickListener(v -> clickTabRecipes());
        findViewById(R.id.mRbTabScanner).setOnClickListener(v -> clickTabScanner());
        findViewById(R.id.mRbTabDashboard).setOnClickListener(v -> clickTabDashboard());
        findViewById(R.id.mRbTabSettings).setOnClickListener(v -> clickTabSettings());

        mImageTabDiary = findViewById(R.id.mImageTabDiary);
        mTvTabDiary = findViewById(R.id.mTvTabDiary);
        mImageTabRecipes= findViewById(R.id.mImageTabRecipes);
        mTvTabRecipes = findViewById(R.id.mTvTabRecipes);
        mImageTabDashboard = findViewById(R.id.mImageTabDashboard);
        mTvTabDashboard = findViewById(R.id.mTvTabDashboard);
        mImageTabSettings= findViewById(R.id.mImageTabSettings);
        mTvTabSettings = findViewById(R.id.mTvTabSettings);
        // After recreation the fragment manager has already restored the tab fragments.
        mFragments[0] = getSupportFragmentManager().findFragmentByTag(DiaryFragment.class.getName());
        mFragments[1] = getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getName());
        mFragments[2] = getSupportFragmentManager().findFragmentByTag(RecipesFragment.class.getName());
        mFragments[3] = getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        // Runs after the lookups so a restored diary fragment is shown again instead of a second
        // copy being added.
        clickTabDiary();

        // the notify dialog waits until returning from a subscription page
        if (SubsUtil.showDiscountSubs()) {
            mToSubs = true;
            // The discount page takes precedence, so at most one subscription page is opened here.
            startActivity(SubsDiscountActivity.class);
        } else if (SubsUtil.showSubs()) {
            mToSubs = true;
            ReportUtil.reportPrimeOpenSubscription();
            SubsUtil.setBecome("PrimeOpenSubscription");
            SubsActivity.start(mContext, 6);
        }
        // With no subscription page opened, the dialog is tried right away, because onResume will
        // find the flag false.
        if (!mToSubs) {
            showNotifyDialog();
        }
    }

    @Override
    protected void handlerIntent(Intent intent) {
        // Only an intent with PAGE_GUIDE set to true triggers these steps; the guide activity and
        // the subscription page can both start, in that order.
        if (intent.getBooleanExtra("PAGE_GUIDE", false)) {
            if (SubsUtil.isScanGuid()) {
                startActivity(NoviceGuideActivity.class);
            }
            // Skipped when the system language is "zh".
            if (!HttpUtils.getSystemLanguage().equals("zh") && SubsUtil.isGuideSubs()) {
                SubsUtil.setBecome("GuideToggleSubscription");
                SubsActivity.start(mContext, 11);
            }
        }
        // Runs for every handled intent, whether or not PAGE_GUIDE is present.
        CalorieHelper.initBefore89Day();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.w("XXX", "Main onNewIntent");
    }

    /**
     * Each tab method returns early if its tab is already current, stores its index, colours its
     * own icon and label with the selected colour and the others gray, then calls replaceFragment.
     */
    private void clickTabDiary() {
        if (mCurrentFragmentIndex == 0) {
            return;
        }
        mCurrentFragmentIndex = 0;
        mImageTabDiary.setImageResource(R.mipmap.icon_tab_diary_selected);
        mTvTabDiary.setTextColor(getResources().getColor(R.color.color_9EDB49));
        mImageTabRecipes.setImageResource(R.mipmap.icon_tab_recipes_unselect);
        mTvTabRecipes.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabDashboard.setImageResource(R.mipmap.icon_tab_dashboard_unselect);
        mTvTabDashboard.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabSettings.setImageResource(R.mipmap.icon_tab_settings_unselect);
        mTvTabSettings.setTextColor(getResources().getColor(R.color.color_666666));
        replaceFragment(mCurrentFragmentIndex);

    }

    private void clickTabRecipes() {
        if (mCurrentFragmentIndex == 2) {
            return;
        }
        mCurrentFragmentIndex = 2;
        mImageTabDiary.setImageResource(R.mipmap.icon_tab_diary_unselect);
        mTvTabDiary.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabRecipes.setImageResource(R.mipmap.icon_tab_recipes_selected);
        mTvTabRecipes.setTextColor(getResources().getColor(R.color.color_9EDB49));
        mImageTabDashboard.setImageResource(R.mipmap.icon_tab_dashboard_unselect);
        mTvTabDashboard.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabSettings.setImageResource(R.mipmap.icon_tab_settings_unselect);
        mTvTabSettings.setTextColor(getResources().getColor(R.color.color_666666));
        replaceFragment(mCurrentFragmentIndex);
    }

    /**
     * Does not change mCurrentFragmentIndex, so the current tab stays selected; the extra is 5
     * when the food-entry mode is 2 and 6 otherwise.
     */
    private void clickTabScanner() {
        DiaryHelper.setDiningWith();
        Bundle bundle = new Bundle();
        bundle.putInt("SHOW_ANALYSIS_TEXT", (SubsUtil.getFoodEnter() == 2) ? 5 : 6);
        startActivity(AllInOneActivity.class, bundle);
    }

    private void clickTabDashboard() {
        if (mCurrentFragmentIndex == 1) {
            return;
        }
        mCurrentFragmentIndex = 1;
        mImageTabDiary.setImageResource(R.mipmap.icon_tab_diary_unselect);
        mTvTabDiary.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabRecipes.setImageResource(R.mipmap.icon_tab_recipes_unselect);
        mTvTabRecipes.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabDashboard.setImageResource(R.mipmap.icon_tab_dashboard_selected);
        mTvTabDashboard.setTextColor(getResources().getColor(R.color.color_9EDB49));
        mImageTabSettings.setImageResource(R.mipmap.icon_tab_settings_unselect);
        mTvTabSettings.setTextColor(getResources().getColor(R.color.color_666666));
        replaceFragment(mCurrentFragmentIndex);
    }

    private void clickTabSettings() {
        if (mCurrentFragmentIndex == 3) {
            return;
        }
        mCurrentFragmentIndex = 3;
        mImageTabDiary.setImageResource(R.mipmap.icon_tab_diary_unselect);
        mTvTabDiary.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabRecipes.setImageResource(R.mipmap.icon_tab_recipes_unselect);
        mTvTabRecipes.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabDashboard.setImageResource(R.mipmap.icon_tab_dashboard_unselect);
        mTvTabDashboard.setTextColor(getResources().getColor(R.color.color_666666));
        mImageTabSettings.setImageResource(R.mipmap.icon_tab_settings_selected);
        mTvTabSettings.setTextColor(getResources().getColor(R.color.color_9EDB49));
        replaceFragment(mCurrentFragmentIndex);
    }

    /**
     * Fragments are hidden, not removed, so each keeps its instance and view state across tab
     * switches; every other non-null slot is hidden before the chosen one is shown or created.
     */
    private void replaceFragment(int index) {
        for (Fragment fragment : mFragments) {
            if (fragment != null && fragment != mFragments[index]) {
                hideFragment(fragment);
            }
        }
        Fragment fragment = mFragments[index];
        if (fragment != null) {
            addAndShowFragment(fragment);
        } else {
            newCurrentFragment(index);
        }
    }

    /**
     * Index 0 and any index not listed fall through to the diary fragment.
     */
    private void newCurrentFragment(int index) {
        BaseFragment fragment;
        switch (index) {
            case 1:
                fragment = DashboardFragment.newInstance();
                break;
            case 2:
                fragment = RecipesFragment.newInstance();
                break;
            case 3:
                fragment = SettingsFragment.newInstance();
                break;
            default:
            case 0:
                fragment = DiaryFragment.newInstance();
                break;
        }
        // Stored before the add so later switches reuse this instance instead of creating another.
        mFragments[index] = fragment;
        addAndShowFragment(fragment);
    }

    /**
     * The class-name tag is what init looks up after recreation. commitAllowingStateLoss avoids an
     * IllegalStateException once state has been saved, but such a commit may be lost on restore.
     */
    private void addAndShowFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mFlContent, fragment, fragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    private void hideFragment(Fragment fragment) {
        // Fragments that are not visible are left alone, so no empty hide transaction is
        // committed.
        if (fragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so a return from the subscription page leads to only one
        // dialog attempt.
        if (mToSubs) {
            mToSubs = false;
            showNotifyDialog();
        }
    }

    private void showNotifyDialog() {
        // Nothing happens while notifications are enabled. The preference defaults to true and is
        // written false before showing, so the dialog is offered at most once while that stored
        // value stays false.
        if (NotifyUtil.isNotificationEnabled()) {
            return;
        }
        if ((boolean) SPUtils.get(mContext, "NOTIFY_DIALOG", true)) {
            SPUtils.put(mContext, "NOTIFY_DIALOG", false);
            NotifyPermissionDialog.newInstance().show(getSupportFragmentManager(), "notify");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdatePageEvent(UpdatePageEvent event) {
        // The helpers are recycled and then re-initialised on an io thread; the one-second sleep
        // delays completion. Nothing is emitted, and only onComplete reaches the main thread.
        Observable.create(emitter -> {
            WeightHelper.recycle();
            CalorieHelper.recycle();
            NutrientHelper.recycle();
            DashboardHelper.recycle();
            CalorieHelper.init();
            WeightHelper.init();
            DiaryHelper.mainInit();
            Thread.sleep(1000);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        // Only the diary and dashboard fragments are removed and their slots
                        // cleared, so they are rebuilt from the refreshed helper data; recipes and
                        // settings keep their instances.
                        if (mFragments[0] != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(mFragments[0])
                                    .commitAllowingStateLoss();
                        }
                        if (mFragments[1] != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(mFragments[1])
                                    .commitAllowingStateLoss();
                        }
                        mFragments[0] = null;
                        mFragments[1] = null;
                        // Resetting to -1 lets clickTabDiary pass its guard even when diary was
                        // already current, which recreates the diary fragment.
                        mCurrentFragmentIndex = -1;
                        clickTabDiary();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateGoalStatusEvent(UpdateGoalStatusEvent event) {
        // Only page type 1 is handled here. Status 1 shows the goal-reached dialog with the goal
        // and weekly goal, status 2 shows the other dialog, and any other status is ignored.
        if (event.mPageType != 1) {
            return;
        }
        if (event.mStatus == 1) {
            GoalReachDialog.newInstance(event.mGoal, event.mPerWeeklyGoal).show(getSupportFragmentManager(), "GoalReach");
        } else if (event.mStatus == 2) {
            LoseEfficacyDialog.newInstance().show(getSupportFragmentManager(), "LoseEfficacy");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Helper state is released and then System.exit(0) ends the whole process, so a later
        // launch starts with freshly initialised statics.
        BasicValueHelper.recycle();
        WeightHelper.recycle();
        CalorieHelper.recycle();
        NutrientHelper.recycle();
        DashboardHelper.recycle();
        RecipesHelper.recycle();
        DietaryHelper.recycle();
        System.exit(0);
    }
}
