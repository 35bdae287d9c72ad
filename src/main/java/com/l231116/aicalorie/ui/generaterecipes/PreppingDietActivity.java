/*
 * Runs a timed loading screen while a recipe request streams from the server, building the user
 * prompt from stored preferences before sending it. init reads the PAGE_TYPE extra, starts a fake
 * percent counter and an endless logo animation, then sends the prompt through
 * HttpUtils.chatTemplateRecipeStream. Whichever finishes first closes the screen. Success saves or
 * clears recipe state, a failure routes to the subscription or error screen, and the counter
 * reaching 100 acts as a timeout. onDestroy cancels the animation and the pending tick so nothing
 * fires after the screen is gone.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.ui.subs.SubsNewActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.widget.CircleProgress;

import java.util.List;

@ViewInJect(bindLayoutId = R.layout.activity_prepping_diet)
public class PreppingDietActivity extends BaseActivity {

    private ImageView mImageLoadingPic;

    private CircleProgress mCircleProgress;
    private TextView mTvProgress;

    /**
     * Main-looper handler that paces the progress ticks; onDestroy removes the tick and then drops
     * the handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Percent shown to the user, from 0 up to 100; reaching 100 is treated as a timeout rather
     * than as completion.
     */
    private int mProgress;

    /**
     * PAGE_TYPE extra, 0 by default; type 1 reads likes and dislikes from
     * RecipesHelper.obtainDietary/obtainDislike instead of the selected sets, and only type 0
     * calls updateDiets on success.
     */
    private int mPageType = 0;

    private AnimatorSet mLoadingAnimSet;

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    @Override
    protected void init() {
        if (getIntent() != null) {
            mPageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        }

        mImageLoadingPic = findViewById(R.id.mImageLoadingPic);

        mCircleProgress = findViewById(R.id.mCircleProgress);
        // Posted so the gradient is built after layout, when getWidth and getHeight are no longer
        // 0; it runs from the ring's own colour to the yellow resource colour, mirrored beyond the
        // view.
        mCircleProgress.post(() -> {
            LinearGradient linearGradient = new LinearGradient(0, 0, mCircleProgress.getWidth(), mCircleProgress.getHeight(), mCircleProgress.getRingProgressColor(), ContextCompat.getColor(mContext, R.color.color_FFEF00), Shader.TileMode.MIRROR);
            mCircleProgress.setProgressShader(linearGradient);
        });

        mTvProgress = findViewById(R.id.mTvProgress);
        mTvProgress.setText("0" + "%");

        // The first tick runs after 50 ms; mProgressRunnable sets the pace after that.
        mHandler.postDelayed(mProgressRunnable, 50);

        String customRecipes = "";
        if (getIntent() != null) {
            customRecipes = getIntent().getStringExtra("CUSTOMIZE_DIET");
        }

        String userPrompt = "";

        String userGoal = "";
        // The stored goal id defaults to 2; 1 selects loss and 3 selects gain, and any other
        // value, including the default, falls to maintain.
        int userGoalId = (int) SPUtils.get(mContext, "USER_GOAL", 2);
        if (userGoalId == 1) {
            userGoal += "User goal: " + "weight loss" + ";";
        } else if (userGoalId == 3) {
            userGoal += "User goal: " + "weight gain" + ";";
        } else {
            userGoal += "User goal: " + "weight maintain" + ";";
        }
        String q1 = userGoal;

        String userLike = "User’s favorite foods or types: ";
        List<ChooseDietLite> likeList = mPageType == 1 ? RecipesHelper.obtainDietary() : RecipesHelper.getSelectedLikes();
        // Selected titles are joined with commas and the segment ends with a semicolon, so
        // selected Rice and Fish give "User’s favorite foods or types: Rice,Fish;"; with nothing
        // selected the header is kept with no items and no semicolon.
        if (null != likeList && likeList.size() > 0) {
            String tmpStr = "";
            for (int i = 0; i < likeList.size(); i++) {
                ChooseDietLite item = likeList.get(i);
                // The edit screen's lists hold its unselected items too: only chosen ones count.
                if (!item.mSelected) {
                    continue;
                }
                if (StringUtil.isEmpty(tmpStr)) {
                    tmpStr = item.mTitle;
                } else {
                    tmpStr = tmpStr + ",";
                    tmpStr = tmpStr + item.mTitle;
                }
            }
            if (StringUtil.isNotEmpty(tmpStr)) {
                tmpStr = tmpStr + ";";
                userLike += tmpStr;
            }
        }

        String q2 = userLike;

        String userDislike = "User’s disliked foods or types: ";
        // Same joining as the likes, with the same switch between the edit lists and the selected
        // lists on mPageType.
        List<ChooseDietLite> dislikeList = mPageType == 1 ? RecipesHelper.obtainDislike() : RecipesHelper.getSelectedDislikes();
        if (null != dislikeList && dislikeList.size() > 0) {
            String tmpStr = "";
            for (int i = 0; i < dislikeList.size(); i++) {
                ChooseDietLite item = dislikeList.get(i);
                if (!item.mSelected) {
                    continue;
                }
                if (StringUtil.isEmpty(tmpStr)) {
                    tmpStr = item.mTitle;
                } else {
                    tmpStr = tmpStr + ",";
                    tmpStr = tmpStr + item.mTitle;
                }
            }
            if (StringUtil.isNotEmpty(tmpStr)) {
                tmpStr = tmpStr + ";";
                userDislike = userDislike + tmpStr;
            }
        }
        String q3 = userDislike;

        String userHistory = "User’s total calorie intake: ";
        // Today's calorie record; when there is none, the header is still sent but with no number.
        CalorieLite calorieLite = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
        if (calorieLite != null) {
            String tmpStr = StringUtil.formatFloat2(calorieLite.mNCalorie) + " Cal";
            tmpStr = tmpStr + ";";
            userHistory = userHistory + tmpStr;
        }

        String q4 = userHistory;

        // An empty or missing CUSTOMIZE_DIET adds nothing at all, not even the header.
        String userNotes = StringUtil.isNotEmpty(customRecipes) ? "User Notes: " + customRecipes + ";" : "";
        String q5 = userNotes;

        // Segments are joined with no separator, relying on each filled one ending in ';'; goal id
        // 1 with no other data gives "User goal: weight loss;User’s favorite foods or types:
        // User’s disliked foods or types: User’s total calorie intake: ".
        userPrompt = q1 + q2 + q3 + q4 + q5;
        L.d("XXX", "PreppingDietActivity chatTemplateRecipeStream q: " + userPrompt);

        HttpUtils.chatTemplateRecipeStream(userPrompt, StringUtil.obtainOutlineId(), "", new RecognitionCallback() {
            @Override
            public void onSuccessV3() {
                // Only the default page type writes the diets back; both types clear the shown
                // recipes before closing.
                if (mPageType == 0) {
                    RecipesHelper.updateDiets();
                }
                RecipesHelper.clearShowRecipes();

                finish();
            }

            @Override
            public void onFail(int msgWhat) {
                // A timeout tick has already called finish(), so a failure arriving later stops
                // here instead of opening a second screen.
                if (isFinishing()) {
                    return;
                }

                // Code 303 opens the subscription screen, in mode 1 for subscribers and mode 2
                // otherwise, without stopping generation; every other code stops generation and
                // shows the error screen.
                if (msgWhat == 303) {
                    if (SubsUtil.isSubscribe()) {
                        SubsNewActivity.start(mContext, 1);
                    } else {
                        SubsNewActivity.start(mContext, 2);
                    }
                } else {
                    HttpUtils.setStopGenerate();
                    startActivity(GenerateErrorActivity.class);
                }

                finish();
            }

            @Override
            public void onSuccessV2(NutrientModel value) {
            }

            @Override
            public void onSuccessV1(String value) {
            }
        });

        // The set is kept in mLoadingAnimSet because its animators repeat forever and only
        // onDestroy cancels them.
        showLoadingAnim();
    }

    /**
     * Each tick adds 1 and schedules the next: 140 ms while below 60, 290 ms while below 90, and
     * 1300 ms up to 99. From the first 50 ms delay, 59×140 + 30×290 + 10×1300 brings it to 100
     * after about 30 s.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mProgress = mProgress + 1;
            mTvProgress.setText(mProgress + "%");
            mCircleProgress.setProgress(mProgress);
            // At 100 the wait is over: generation is stopped and the error screen replaces this
            // one, the same as a non-303 failure.
            if (mProgress >= 100) {
                mHandler.removeCallbacks(mProgressRunnable);
                HttpUtils.setStopGenerate();
                startActivity(GenerateErrorActivity.class);
                finish();
            } else {
                if (mProgress < 60) {
                    mHandler.postDelayed(mProgressRunnable, 140);
                } else if (mProgress < 90) {
                    mHandler.postDelayed(mProgressRunnable, 290);
                } else {
                    mHandler.postDelayed(mProgressRunnable, 1300);
                }
            }
        }
    };

    /**
     * Rotation from 0 to 360 and scale 0.8→1.0→0.8 on both axes share one 1500 ms linear cycle and
     * play together.
     */
    private void showLoadingAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        mLoadingAnimSet = animatorSet;

        // 旋转动画
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mImageLoadingPic, "rotation", 0f, 360f);
        rotate.setRepeatCount(ObjectAnimator.INFINITE);

        // 缩放动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mImageLoadingPic, "scaleX", 0.8f, 1.0f, 0.8f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mImageLoadingPic, "scaleY", 0.8f, 1.0f, 0.8f);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);

        // 组合动画
        animatorSet.play(rotate).with(scaleX).with(scaleY);
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLoadingAnimSet) {
            mLoadingAnimSet.cancel();
            mLoadingAnimSet = null;
        }
        // Removing the tick keeps a pending run from stopping generation and opening the error
        // screen after this screen has closed.
        if (null != mHandler) {
            if (null != mProgressRunnable) {
                mHandler.removeCallbacks(mProgressRunnable);
                mProgressRunnable = null;
            }
            mHandler = null;
        }
    }
}
