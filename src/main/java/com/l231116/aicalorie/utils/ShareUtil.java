/*
 * Builds a shareable snapshot of a food-analysis result and saves it as a JPEG. createSharePic
 * inflates a detached layout and fills it through setViewData from the static getters of
 * NutrientHelper and DiaryHelper: the recognition text or photo, food items, nutrient circles and
 * the JSON-described extended sections. After a 500 ms delay, layoutView sizes the view to the
 * screen and renders it with viewConversionBitmap. saveFilePath then writes the result to a path
 * from obtainSharePath. The only shared state is mSharePicPath, which getSharePicPath returns once
 * a capture has run.
 */
package com.l231116.aicalorie.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.AdditivesAdapter;
import com.l231116.aicalorie.adapter.FoodItemsAdapter;
import com.l231116.aicalorie.adapter.HealthyAdapter;
import com.l231116.aicalorie.adapter.NegativesAdapter;
import com.l231116.aicalorie.adapter.PositivesAdapter;
import com.l231116.aicalorie.callback.ExplainTextClick;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.widget.GentleView;
import com.l231116.aicalorie.widget.NutritionCircleView;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only helper; callers use its static methods and never create an instance.
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";

    /**
     * Path of the most recently rendered share image. It is null until the first delayed capture
     * runs, and null again if obtainSharePath fails. A new createSharePic call leaves the previous
     * value in place until its own capture runs 500 ms later.
     */
    private static String mSharePicPath;

    /**
     * Private, so the class is reached only through its static methods.
     */
    private ShareUtil() {
        L.i(TAG, "ShareUtil");
    }


    /**
     * type 1 shows the recognition info as text. Any other value treats it as an image file path
     * and shows the decoded photo. The method returns before anything is rendered. The layout is
     * inflated with a null parent, so it is never attached to a window and has no size until
     * layoutView lays it out by hand.
     */
    public static void createSharePic(Activity activity, int type) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_share_pic, null);
        setViewData(view, type, activity);
        // The screen's pixel size becomes the width of the capture and the cap on the scroll
        // view's height in layoutView.
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        final int widthPixels = outMetrics.widthPixels;
        final int heightPixels = outMetrics.heightPixels;
        // The cast requires mRootView in layout_share_pic to be a NestedScrollView, or it throws
        // ClassCastException here.
        final NestedScrollView rootView = (NestedScrollView) view.findViewById(R.id.mRootView);
        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called on a thread that has one, such as the main thread. The rendering runs later on
        // that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                layoutView(rootView, widthPixels, heightPixels);
            }
        }, 500);
    }

    /**
     * Fills every section of the share layout from the current NutrientHelper data, in this order:
     * header text or photo, result title, food list and total-calorie circle, nutrient rows and
     * circles, blur overlays, then the JSON-described extended sections. A failure in the photo
     * step or in any single extended entry is caught and does not stop the remaining sections.
     */
    private static void setViewData(View view, int flag, Activity activity) {
        // The same value is display text when flag is 1 and a file path otherwise.
        String recognitionInfo = NutrientHelper.getRecognitionInfo();
        TextView mTvType1Content = view.findViewById(R.id.mTvType1Content);
        if (flag == 1) {
            mTvType1Content.setText(recognitionInfo);
        } else {
            try {
                mTvType1Content.setVisibility(View.GONE);
                ImageView mImagePic = view.findViewById(R.id.mImagePic);
                L.i(TAG, "setViewData sourceInfo: " + recognitionInfo);
                // The EXIF orientation tag is read with a default of 0 when absent. Only the three
                // plain rotations below change the matrix. Any other value, including mirrored
                // orientations, leaves it as the identity, so the bitmap is copied unrotated.
                ExifInterface exif = new ExifInterface(recognitionInfo);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                L.i(TAG, "setViewData orientation: " + orientation);
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
                // decodeFile returns null when the file cannot be decoded. The getWidth call then
                // throws, the catch below absorbs it, and the image view stays empty.
                Bitmap mSourceBitmap = BitmapFactory.decodeFile(recognitionInfo);
                // For ORIENTATION_ROTATE_90 a 4000x3000 source comes out 3000x4000. The final true
                // argument turns on bilinear filtering for the transformed copy.
                Bitmap rotateBitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, mSourceBitmap.getWidth(), mSourceBitmap.getHeight(), matrix, true);
                mImagePic.setImageBitmap(rotateBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        TextView mTvResultTitle = view.findViewById(R.id.mTvResultTitle);
        mTvResultTitle.setText(NutrientHelper.getResultTitle());
        TextView mTvNutrient = view.findViewById(R.id.mTvNutrient);
        TextView mTvTotalAmount = view.findViewById(R.id.mTvTotalAmount);
        View mNutrient1Layout = view.findViewById(R.id.mNutrient1Layout);
        TextView mTvNutrient1 = view.findViewById(R.id.mTvNutrient1);
        TextView mTvTotalAmount1 = view.findViewById(R.id.mTvTotalAmount1);
        View mNutrient2Layout = view.findViewById(R.id.mNutrient2Layout);
        TextView mTvNutrient2 = view.findViewById(R.id.mTvNutrient2);
        TextView mTvTotalAmount2 = view.findViewById(R.id.mTvTotalAmount2);
        View mNutrient3Layout = view.findViewById(R.id.mNutrient3Layout);
        TextView mTvNutrient3 = view.findViewById(R.id.mTvNutrient3);
        TextView mTvTotalAmount3 = view.findViewById(R.id.mTvTotalAmount3);
        View mNutrient4Layout = view.findViewById(R.id.mNutrient4Layout);
        TextView mTvNutrient4 = view.findViewById(R.id.mTvNutrient4);
        TextView mTvTotalAmount4 = view.findViewById(R.id.mTvTotalAmount4);
        NutritionCircleView mCircleView0 = view.findViewById(R.id.mCircleView0);
        View CircleView1Layout = view.findViewById(R.id.CircleView1Layout);
        NutritionCircleView mCircleView1 = view.findViewById(R.id.mCircleView1);
        View CircleView2Layout = view.findViewById(R.id.CircleView2Layout);
        NutritionCircleView mCircleView2 = view.findViewById(R.id.mCircleView2);
        View CircleView3Layout = view.findViewById(R.id.CircleView3Layout);
        NutritionCircleView mCircleView3 = view.findViewById(R.id.mCircleView3);
        View CircleView4Layout = view.findViewById(R.id.CircleView4Layout);
        NutritionCircleView mCircleView4 = view.findViewById(R.id.mCircleView4);
        RecyclerView mRvFoodItems = view.findViewById(R.id.mRvFoodItems);
        List<String> foodItems = NutrientHelper.getFoodItems();
        // With a null list, both the food RecyclerView and circle 0 are left as the layout defines
        // them.
        if (foodItems != null) {
            L.i("XXX", "foodItems size: " + foodItems.size());
            // The application context from BaseApp is used for layout managers here and below, not
            // the activity.
            mRvFoodItems.setLayoutManager(new LinearLayoutManager(BaseApp.mContext));
            mRvFoodItems.setAdapter(new FoodItemsAdapter(foodItems));
            // The last food item is taken as the total row only if it contains "Total". Its third
            // comma-separated field is the calorie figure, e.g. "Total, 300g, 650 Cal" gives
            // "650". An empty list, or a total row with fewer than three fields, is skipped.
            String total = foodItems.isEmpty() ? "" : foodItems.get(foodItems.size() - 1);
            if (total.contains("Total") && total.split(",").length > 2) {
                String[] totalSplit = total.split(",");
                int nutriTotalIndex = 2;
                String nutriTotalStr = totalSplit[nutriTotalIndex];
                nutriTotalStr = nutriTotalStr.trim();
                nutriTotalStr = nutriTotalStr.replace("Cal", "");
                nutriTotalStr = nutriTotalStr.replace("cal", "");
                // The first argument comes from DiaryHelper.getTotalCalorie(); the second is the
                // meal's figure with "Cal" or "cal" removed. For example, " 650 Cal" trims to "650
                // Cal" and becomes "650 " with a trailing space.
                mCircleView0.initNutrition(DiaryHelper.getTotalCalorie(), nutriTotalStr, 0);
            }
        }
        // With a null list, the text rows, the sums and circles 1 to 4 are all left untouched.
        List<String> calories = NutrientHelper.getCalories();
        if(calories != null){
            String nutriCar = null;
            String nutriFat = null;
            String nutriPro = null;
            String nutriDie = null;
            String nutriName = null;
            String nutriValue = null;
            // Each row is read as "name,value"; a row without a comma is skipped. Row 0 fills the
            // headline text. Rows 1 to 3 fill slots 1 to 3, and every later row overwrites slot 4,
            // so the last one wins. A name goes to the first key it contains, lower-cased, checked
            // in the order car, fat, pro, die. Rows matching no key feed no circle. If two rows
            // match the same key, the later value wins.
            for (int i = 0; i < calories.size(); i++) {
                // Only the first two comma-separated fields are used. A row such as "Fat,1,200g"
                // reads its value as "1".
                String[] nutrientArr = calories.get(i).split(",");
                // The index still advances past a skipped row, so a malformed row 2 leaves text
                // slot 2 unfilled rather than shifting later rows up.
                if (nutrientArr.length < 2) {
                    continue;
                }
                // Row 0 only sets the headline text. Its value is never matched to a key, so it
                // never enters nutriTotal.
                if (i == 0) {
                    mTvNutrient.setText(nutrientArr[0]);
                    mTvTotalAmount.setText(nutrientArr[1]);
                } else if (i == 1) {
                    nutriName = nutrientArr[0];
                    mTvNutrient1.setText(nutriName);
                    nutriValue = nutrientArr[1];
                    mTvTotalAmount1.setText(nutriValue);
                    // For example, "Carbohydrates" lower-cases to contain "car", "Protein"
                    // contains "pro", and "Dietary fiber" contains "die". The same chain repeats
                    // in each branch below.
                    if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("car")) {
                        nutriCar = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("fat")) {
                        nutriFat = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("pro")) {
                        nutriPro = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("die")) {
                        nutriDie = nutriValue;
                    }
                } else if (i == 2) {
                    nutriName = nutrientArr[0];
                    mTvNutrient2.setText(nutriName);
                    nutriValue = nutrientArr[1];
                    mTvTotalAmount2.setText(nutriValue);
                    if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("car")) {
                        nutriCar = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("fat")) {
                        nutriFat = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("pro")) {
                        nutriPro = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("die")) {
                        nutriDie = nutriValue;
                    }
                } else if (i == 3) {
                    nutriName = nutrientArr[0];
                    mTvNutrient3.setText(nutriName);
                    nutriValue = nutrientArr[1];
                    mTvTotalAmount3.setText(nutriValue);
                    if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("car")) {
                        nutriCar = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("fat")) {
                        nutriFat = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("pro")) {
                        nutriPro = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("die")) {
                        nutriDie = nutriValue;
                    }
                } else {
                    nutriName = nutrientArr[0];
                    mTvNutrient4.setText(nutriName);
                    nutriValue = nutrientArr[1];
                    mTvTotalAmount4.setText(nutriValue);
                    if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("car")) {
                        nutriCar = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("fat")) {
                        nutriFat = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("pro")) {
                        nutriPro = nutriValue;
                    } else if (StringUtil.isNotEmpty(nutriName) && nutriName.toLowerCase().contains("die")) {
                        nutriDie = nutriValue;
                    }
                }
            }
            // The sum of the four parsed amounts is the common total that each circle below is
            // drawn against.
            float nutriTotal = 0;
            if (StringUtil.isNotEmpty(nutriCar)) {
                // Removing "~", "g" and "G" turns "~25g" into "25", which parses to 25. A value
                // such as "25 mg" becomes "25 m". It fails to parse and adds nothing to the sum,
                // but its string is still passed to the circle. The same steps repeat for fat,
                // protein and the last key.
                nutriCar = nutriCar.trim();
                nutriCar = nutriCar.replace("~", "");
                nutriCar = nutriCar.replace("g", "");
                nutriCar = nutriCar.replace("G", "");
                try {
                    nutriTotal += Float.parseFloat(nutriCar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A missing key becomes an empty string, so the circle receives "" rather than
                // null.
                nutriCar = "";
            }
            if (StringUtil.isNotEmpty(nutriFat)) {
                nutriFat = nutriFat.trim();
                nutriFat = nutriFat.replace("~", "");
                nutriFat = nutriFat.replace("g", "");
                nutriFat = nutriFat.replace("G", "");
                try {
                    nutriTotal += Float.parseFloat(nutriFat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                nutriFat = "";
            }
            if (StringUtil.isNotEmpty(nutriPro)) {
                nutriPro = nutriPro.trim();
                nutriPro = nutriPro.replace("~", "");
                nutriPro = nutriPro.replace("g", "");
                nutriPro = nutriPro.replace("G", "");
                try {
                    nutriTotal += Float.parseFloat(nutriPro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                nutriPro = "";
            }
            if (StringUtil.isNotEmpty(nutriDie)) {
                nutriDie = nutriDie.trim();
                nutriDie = nutriDie.replace("~", "");
                nutriDie = nutriDie.replace("g", "");
                nutriDie = nutriDie.replace("G", "");
                try {
                    nutriTotal += Float.parseFloat(nutriDie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                nutriDie = "";
            }
            L.i("XXX", "nutriTotal: " + nutriTotal + ", nutriCar: " + nutriCar + ", nutriFat: " + nutriFat + ", nutriPro: " + nutriPro + ", nutriDie: " + nutriDie);
            // Rows, circles and circle 0 are made visible only when some amount parsed above zero.
            // Otherwise they keep the layout's own visibility. Circle slots use a fixed order (1
            // carbs, 2 protein, 3 fat, 4 the "die" key), independent of the text row order. For
            // carbs 50, protein 30 and fat 20, each circle receives total 100 plus its own string.
            if (nutriTotal > 0) {
                mCircleView0.setVisibility(View.VISIBLE);
                mNutrient1Layout.setVisibility(View.VISIBLE);
                CircleView1Layout.setVisibility(View.VISIBLE);
                mCircleView1.initNutrition(nutriTotal, nutriCar, 1);
                mNutrient2Layout.setVisibility(View.VISIBLE);
                CircleView2Layout.setVisibility(View.VISIBLE);
                mCircleView2.initNutrition(nutriTotal, nutriPro, 2);
                mNutrient3Layout.setVisibility(View.VISIBLE);
                CircleView3Layout.setVisibility(View.VISIBLE);
                mCircleView3.initNutrition(nutriTotal, nutriFat, 3);
                mNutrient4Layout.setVisibility(View.VISIBLE);
                CircleView4Layout.setVisibility(View.VISIBLE);
                mCircleView4.initNutrition(nutriTotal, nutriDie, 4);
            }
        }

        View mPositivesLayout = view.findViewById(R.id.mPositivesLayout);
        RecyclerView mRvPositives = view.findViewById(R.id.mRvPositives);
        View mPotentialBenefitsLayout = view.findViewById(R.id.mPotentialBenefitsLayout);
        TextView mTvPotentialBenefits = view.findViewById(R.id.mTvPotentialBenefits);
        BlurView mBlurPositivesView = view.findViewById(R.id.mBlurPositivesView);
        View mNegativesLayout = view.findViewById(R.id.mNegativesLayout);
        RecyclerView mRvNegatives = view.findViewById(R.id.mRvNegatives);
        View mRiskFactorsLayout = view.findViewById(R.id.mRiskFactorsLayout);
        TextView mTvRiskFactors = view.findViewById(R.id.mTvRiskFactors);
        BlurView mBlurRiskFactorsView = view.findViewById(R.id.mBlurRiskFactorsView);
        View mAdditiveLayout = view.findViewById(R.id.mAdditiveLayout);
        TextView mTvAdditiveCount = view.findViewById(R.id.mTvAdditiveCount);
        RecyclerView mRvAdditive = view.findViewById(R.id.mRvAdditive);
        TextView mTvAdditive = view.findViewById(R.id.mTvAdditive);
        BlurView mBlurAdditiveView = view.findViewById(R.id.mBlurAdditiveView);
        View mRecommendationsLayout = view.findViewById(R.id.mRecommendationsLayout);
        TextView mTvRecommendationsMore = view.findViewById(R.id.mTvRecommendationsMore);
        TextView mTvRecommendations = view.findViewById(R.id.mTvRecommendations);
        BlurView mBlurRecommendationsView = view.findViewById(R.id.mBlurRecommendationsView);
        View mMoodLayout = view.findViewById(R.id.mMoodLayout);
        ImageView mImageEmoj1 = view.findViewById(R.id.mImageEmoj1);
        ImageView mImageEmoj2 = view.findViewById(R.id.mImageEmoj2);
        ImageView mImageEmoj3 = view.findViewById(R.id.mImageEmoj3);
        TextView mTvMood = view.findViewById(R.id.mTvMood);
        BlurView mBlurMoodView = view.findViewById(R.id.mBlurMoodView);
        View mDigestibilityLayout = view.findViewById(R.id.mDigestibilityLayout);
        GentleView mGentleView = view.findViewById(R.id.mGentleView);
        TextView mTvDigestibility = view.findViewById(R.id.mTvDigestibility);
        View mHealthyLayout = view.findViewById(R.id.mHealthyLayout);
        TextView mTvHealthyMore = view.findViewById(R.id.mTvHealthyMore);
        RecyclerView mRvHealthy = view.findViewById(R.id.mRvHealthy);

        // Each BlurView samples the activity's content view, clears frames with the window
        // background and uses radius 1. The overlays stay at the layout's visibility unless an
        // extended section below shows one when SubsUtil.isSubscribe() is false and
        // HttpUtils.getOverlayFX() is true.
        View decorView = activity.getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        mBlurPositivesView.setupWith(rootView, new RenderScriptBlur(activity)).setFrameClearDrawable(windowBackground).setBlurRadius(1f);
        mBlurRiskFactorsView.setupWith(rootView, new RenderScriptBlur(activity)).setFrameClearDrawable(windowBackground).setBlurRadius(1f);
        mBlurAdditiveView.setupWith(rootView, new RenderScriptBlur(activity)).setFrameClearDrawable(windowBackground).setBlurRadius(1f);
        mBlurRecommendationsView.setupWith(rootView, new RenderScriptBlur(activity)).setFrameClearDrawable(windowBackground).setBlurRadius(1f);
        mBlurMoodView.setupWith(rootView, new RenderScriptBlur(activity)).setFrameClearDrawable(windowBackground).setBlurRadius(1f);

        // Each entry is a JSON string whose "type" field names a section, and the payload sits
        // under a key of the same name. Unknown types are ignored. Entries are applied in list
        // order, so a later entry can change visibility set by an earlier one. For example, an
        // empty "positives" after "potential_benefits" hides the whole positives section.
        List<String> extendedData = NutrientHelper.getExtendedData();
        if (extendedData != null && extendedData.size() > 0) {
            for (int index = 0; index < extendedData.size(); index++) {
                try {
                    String j = extendedData.get(index);
                    // Parsing is inside the per-entry try, so a malformed entry or a missing key
                    // throws JSONException and skips only that entry.
                    JSONObject mJSONObject = new JSONObject(j);
                    String type = mJSONObject.getString("type");
                    L.v("XXX","obtainXQ1Content type: " + flag);
                    if (type.equals("positives")) {
                        JSONArray mArray = mJSONObject.getJSONArray("positives");
                        List<String> positivesList = new ArrayList<>();
                        for (int i = 0; i < mArray.length(); i++) {
                            // Array elements of any JSON type are turned into strings with
                            // toString before reaching the adapter.
                            String data = mArray.get(i).toString();
                            positivesList.add(data);
                        }
                        if (positivesList.size() > 0) {
                            mPositivesLayout.setVisibility(View.VISIBLE);
                            PositivesAdapter adapter = new PositivesAdapter(positivesList);
                            mRvPositives.setLayoutManager(new LinearLayoutManager(BaseApp.mContext));
                            mRvPositives.setAdapter(adapter);
                        } else {
                            mPositivesLayout.setVisibility(View.GONE);
                        }
                    } else if (type.equals("potential_benefits")) {
                        JSONArray mArray = mJSONObject.getJSONArray("potential_benefits");
                        StringBuffer sbData = new StringBuffer();
                        for (int i = 0; i < mArray.length(); i++) {
                            if (StringUtil.isNotEmpty(sbData.toString())) {
                                sbData.append("\n\n");
                            }
                            sbData.append(mArray.get(i));
                        }
                        if (!StringUtil.isEmpty(sbData.toString())) {
                            mPositivesLayout.setVisibility(View.VISIBLE);
                            mPotentialBenefitsLayout.setVisibility(View.VISIBLE);
                            mTvPotentialBenefits.setText(sbData.toString());
                            // The overlay is shown only when SubsUtil.isSubscribe() is false and
                            // HttpUtils.getOverlayFX() is true. The same test gates every blur
                            // below.
                            if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                                mBlurPositivesView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mPotentialBenefitsLayout.setVisibility(View.GONE);
                        }
                    } else if (type.equals("negatives")) {
                        JSONArray mArray = mJSONObject.getJSONArray("negatives");
                        List<String> negativesList = new ArrayList<>();
                        for (int i = 0; i < mArray.length(); i++) {
                            String data = mArray.get(i).toString();
                            negativesList.add(data);
                        }
                        if (negativesList.size() > 0) {
                            mNegativesLayout.setVisibility(View.VISIBLE);
                            NegativesAdapter adapter = new NegativesAdapter(negativesList);
                            mRvNegatives.setLayoutManager(new LinearLayoutManager(BaseApp.mContext));
                            mRvNegatives.setAdapter(adapter);
                        } else {
                            mNegativesLayout.setVisibility(View.GONE);
                        }
                    } else if (type.equals("risk_factors")) {
                        JSONArray mArray = mJSONObject.getJSONArray("risk_factors");
                        StringBuffer sbData = new StringBuffer();
                        for (int i = 0; i < mArray.length(); i++) {
                            if (StringUtil.isNotEmpty(sbData.toString())) {
                                sbData.append("\n\n");
                            }
                            sbData.append(mArray.get(i));
                        }
                        if (StringUtil.isEmpty(sbData.toString())) {
                            mRiskFactorsLayout.setVisibility(View.GONE);
                        } else {
                            mNegativesLayout.setVisibility(View.VISIBLE);
                            mRiskFactorsLayout.setVisibility(View.VISIBLE);
                            mTvRiskFactors.setText(sbData.toString());
                            if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                                mBlurRiskFactorsView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (type.equals("additives")) {
                        // The payload is an object, not an array. Its "number" string is shown
                        // as-is as the count, and "content" holds the items.
                        JSONObject mItemJSONObject = mJSONObject.getJSONObject("additives");
                        String additivesNumber = mItemJSONObject.getString("number");
                        mTvAdditiveCount.setText(additivesNumber);
                        JSONArray mArray = mItemJSONObject.getJSONArray("content");
                        List<String> additivesList = new ArrayList<>();
                        for (int i = 0; i < mArray.length(); i++) {
                            String data = mArray.get(i).toString();
                            additivesList.add(data);
                        }
                        if (additivesList.size() > 0) {
                            mAdditiveLayout.setVisibility(View.VISIBLE);
                            AdditivesAdapter adapter = new AdditivesAdapter(additivesList);
                            // The flexbox settings lay items left to right, wrapping to new lines,
                            // starting at the left edge and stretched to the line's height.
                            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(BaseApp.mContext);
                            layoutManager.setFlexWrap(FlexWrap.WRAP);
                            layoutManager.setFlexDirection(FlexDirection.ROW);
                            layoutManager.setAlignItems(AlignItems.STRETCH);
                            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                            mRvAdditive.setLayoutManager(layoutManager);
                            mRvAdditive.setAdapter(adapter);
                        } else {
                            mAdditiveLayout.setVisibility(View.GONE);
                        }
                    } else if (type.equals("warning")) {
                        JSONArray mArray = mJSONObject.getJSONArray("warning");
                        StringBuffer sbData = new StringBuffer();
                        for (int i = 0; i < mArray.length(); i++) {
                            if (StringUtil.isNotEmpty(sbData.toString())) {
                                sbData.append("\n\n");
                            }
                            sbData.append(mArray.get(i));
                        }
                        if (StringUtil.isEmpty(sbData.toString())) {
                            mTvAdditive.setVisibility(View.GONE);
                        } else {
                            mTvAdditive.setVisibility(View.VISIBLE);
                            mTvAdditive.setText(sbData.toString());
                            if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                                mBlurAdditiveView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (type.equals("meal_pairing_suggestions")) {
                        // The learn-more line is set whenever this entry is present, even if the
                        // section is then hidden for empty suggestions.
                        mRecommendationsLayout.setVisibility(View.VISIBLE);
                        setRecommendationsMoreText(mTvRecommendationsMore);
                        JSONObject itemJSONObject = mJSONObject.getJSONObject("meal_pairing_suggestions");
                        String suggestions = itemJSONObject.getString("suggestions");
                        if (StringUtil.isEmpty(suggestions)) {
                            mRecommendationsLayout.setVisibility(View.GONE);
                        } else {
                            mRecommendationsLayout.setVisibility(View.VISIBLE);
                            mTvRecommendations.setText(suggestions);
                            if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                                mBlurRecommendationsView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (type.equals("emotional_impact")) {
                        mMoodLayout.setVisibility(View.VISIBLE);
                        JSONObject itemJSONObject = mJSONObject.getJSONObject("emotional_impact");
                        String emotional = itemJSONObject.getString("emotional");
                        // The match ignores case. The middle slot, mImageEmoj2, gets the icon
                        // whose resource name matches the value: positive, negative or, for
                        // anything else, neutral. The outer two slots get the remaining icons.
                        if (emotional.equalsIgnoreCase("positive")) {
                            mImageEmoj1.setImageResource(R.mipmap.icon_emoj_negative);
                            mImageEmoj2.setImageResource(R.mipmap.icon_emoj_positive);
                            mImageEmoj3.setImageResource(R.mipmap.icon_emoj_neutral);
                        } else if (emotional.equalsIgnoreCase("negative")) {
                            mImageEmoj1.setImageResource(R.mipmap.icon_emoj_positive);
                            mImageEmoj2.setImageResource(R.mipmap.icon_emoj_negative);
                            mImageEmoj3.setImageResource(R.mipmap.icon_emoj_neutral);
                        } else {
                            mImageEmoj1.setImageResource(R.mipmap.icon_emoj_negative);
                            mImageEmoj2.setImageResource(R.mipmap.icon_emoj_neutral);
                            mImageEmoj3.setImageResource(R.mipmap.icon_emoj_positive);
                        }
                        String impact = itemJSONObject.getString("impact");
                        if (StringUtil.isEmpty(impact)) {
                            mTvMood.setVisibility(View.GONE);
                        } else {
                            mTvMood.setVisibility(View.VISIBLE);
                            mTvMood.setText(impact);
                            if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                                mBlurMoodView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (type.equals("food_digestibility")) {
                        mDigestibilityLayout.setVisibility(View.VISIBLE);
                        JSONObject mItemJSONObject = mJSONObject.getJSONObject("food_digestibility");
                        // getInt accepts a JSON number or a numeric string. The value and its
                        // comment go to GentleView.setGentleView, while the separate "comment"
                        // field fills the text below.
                        int digestibilityValue = mItemJSONObject.getInt("digestibility_value");
                        String digestibilityComment = mItemJSONObject.getString("digestibility_comment");
                        mGentleView.setGentleView(digestibilityValue, digestibilityComment);
                        String comment = mItemJSONObject.getString("comment");
                        if (StringUtil.isEmpty(comment)) {
                            mTvDigestibility.setVisibility(View.GONE);
                        } else {
                            mTvDigestibility.setVisibility(View.VISIBLE);
                            mTvDigestibility.setText(comment);
                        }
                    } else if (type.equals("food_exchange")) {
                        // Unlike the other sections, the blur here is passed to the adapter
                        // through setBlurredBackground rather than shown as an overlay BlurView.
                        setHealthyMoreText(mTvHealthyMore);
                        JSONArray mArray = mJSONObject.getJSONArray("food_exchange");
                        List<String> healthyList = new ArrayList<>();
                        for (int i = 0; i < mArray.length(); i++) {
                            String data = mArray.get(i).toString();
                            healthyList.add(data);
                        }
                        if (healthyList.size() > 0) {
                            mHealthyLayout.setVisibility(View.VISIBLE);
                            HealthyAdapter adapter = new HealthyAdapter(healthyList);
                            mRvHealthy.setLayoutManager(new LinearLayoutManager(BaseApp.mContext));
                            mRvHealthy.setAdapter(adapter);
                            boolean blurFlag = false;
                            if (!SubsUtil.isSubscribe() && HttpUtils.getOverlayFX()) {
                                blurFlag = true;
                            }
                            adapter.setBlurredBackground(activity, blurFlag);
                        } else {
                            mHealthyLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the tip text followed by the learn-more text. Only the learn-more part, from the end
     * of the tip to the end of the string, is bold, colored and clickable. With a 20-character tip
     * and a 10-character link, all three spans cover 20 to 30. EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge out of the spans.
     */
    private static void setRecommendationsMoreText(TextView tv) {
        try {
            String RecommendationsTipsMoreStr = BaseApp.mContext.getString(R.string.RecommendationsTipsMore);
            String LearnMoreStr = BaseApp.mContext.getString(R.string.LearnMore);
            String FullLearnMoreStr = RecommendationsTipsMoreStr + LearnMoreStr;
            SpannableString ss = new SpannableString(FullLearnMoreStr);
            ss.setSpan(new StyleSpan(Typeface.BOLD), RecommendationsTipsMoreStr.length(), FullLearnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ExplainTextClick mClickableSpan = new ExplainTextClick(BaseApp.mContext, LearnMoreStr);
            ss.setSpan(mClickableSpan, RecommendationsTipsMoreStr.length(), FullLearnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(BaseApp.mContext.getResources().getColor(R.color.color_333333)), RecommendationsTipsMoreStr.length(), FullLearnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
            // LinkMovementMethod is what routes taps on the text view to clickable spans such as
            // ExplainTextClick.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same tip-plus-link text as setRecommendationsMoreText, using the healthy-swap tip
     * string instead.
     */
    private static void setHealthyMoreText(TextView tv) {
        try {
            String RecommendationsTipsMoreStr = BaseApp.mContext.getString(R.string.HealthySwapOptionsMore);
            String LearnMoreStr = BaseApp.mContext.getString(R.string.LearnMore);
            String FullLearnMoreStr = RecommendationsTipsMoreStr + LearnMoreStr;
            SpannableString ss = new SpannableString(FullLearnMoreStr);
            ss.setSpan(new StyleSpan(Typeface.BOLD), RecommendationsTipsMoreStr.length(), FullLearnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ExplainTextClick mClickableSpan = new ExplainTextClick(BaseApp.mContext, LearnMoreStr);
            ss.setSpan(mClickableSpan, RecommendationsTipsMoreStr.length(), FullLearnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(BaseApp.mContext.getResources().getColor(R.color.color_333333)), RecommendationsTipsMoreStr.length(), FullLearnMoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Handler's thread after the 500 ms delay. It lays out the detached view, renders
     * it, stores the path in mSharePicPath and writes the JPEG. If obtainSharePath returns null,
     * the field becomes null and saveFilePath fails inside its own catch.
     */
    private static void layoutView(NestedScrollView rootView, int width, int height) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        rootView.layout(0, 0, width, height);
        //void measure (int widthMeasureSpec, int heightMeasureSpec)这个方法传入的是经过计算的尺寸
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // AT_MOST caps the scroll view itself at screen height. Its content child can still
        // measure taller, and viewConversionBitmap depends on that to size the full image.
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        //执行该方法，view的measuredWidth 和 measuredHeight会被赋值
        rootView.measure(measuredWidth, measuredHeight);
        //重新layout
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        // 缓存View
        rootView.setDrawingCacheEnabled(true);
        rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rootView.setDrawingCacheBackgroundColor(Color.WHITE);
        //转换bitmap
        Bitmap bitmap = viewConversionBitmap(rootView, Color.WHITE);
        // The path is stored before the write, so getSharePicPath can return it even if the write
        // fails.
        String sharePath = obtainSharePath();
        mSharePicPath = sharePath;
        saveFilePath(bitmap, sharePath);
        // 回收缓存
        rootView.destroyDrawingCache();
    }

    /**
     * The bitmap's height is the sum of the children's heights, normally a single content child,
     * not the scroll view's own capped height. The root is then laid out to that height so draw
     * covers all content. A 1080-wide view with 3200 px of content gives a 1080x3200 ARGB_8888
     * bitmap of 13,824,000 bytes. The call changes the children's backgrounds to white and the
     * view's layout.
     */
    public static Bitmap viewConversionBitmap(NestedScrollView v, int bgColor) {
        int scrollHeight = 0;
        for (int i = 0; i < v.getChildCount(); i++) {
            scrollHeight += v.getChildAt(i).getHeight();
            v.getChildAt(i).setBackgroundColor(Color.WHITE);
        }
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), scrollHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The canvas is filled with bgColor first so any transparent areas are not left clear.
        canvas.drawColor(bgColor);
        v.layout(0, 0, v.getWidth(), scrollHeight);
        v.draw(canvas);
        return bm;
    }

    /**
     * Creates the file if it does not exist, then overwrites its contents with a JPEG at quality
     * 100. Any exception, including one from a null path, is printed and swallowed, so callers get
     * no signal of failure.
     */
    public static void saveFilePath(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            File myReturnPath = new File(path);
            FileOutputStream out = new FileOutputStream(myReturnPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an absolute path of the form <app external files dir>/SharePic/<name> and creates an
     * empty file there. A failed mkdir or createNewFile only reaches L.i, and the path is still
     * returned. Any exception, such as getExternalFilesDir returning null, yields null.
     */
    private static String obtainSharePath() {
        String saveImagePath = null;
        try {
            String storePath = BaseApp.mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "SharePic" + File.separator;
            String imageFileName = obtainSaveImageName();
            File appDir = new File(storePath);
            // mkdir creates just this last level. That is enough because getExternalFilesDir
            // creates the app's own directory when it returns a path.
            if (!appDir.exists() && !appDir.mkdir()) {
                L.i("XXX", "mkdir file fail");
            }
            File file = new File(storePath, imageFileName);
            if (!file.exists() && !file.createNewFile()) {
                L.i("XXX", "create New File fail");
            }
            saveImagePath = file.getAbsolutePath();
        } catch (Exception e) {
        }
        return saveImagePath;
    }

    /**
     * The name is "AiCalorie_", then the current time as year-month-day hour:minute in the default
     * locale, then ".jpg". At minute resolution, two captures in the same minute get the same
     * name, and the second overwrites the first file.
     */
    private static String obtainSaveImageName() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String capture_time = format.format(time);
        return "AiCalorie_" + capture_time + ".jpg";
    }

    /**
     * Returns the path set by the most recent capture: null before any capture has run or when the
     * share path could not be built.
     */
    public static String getSharePicPath() {
        return mSharePicPath;
    }
}
