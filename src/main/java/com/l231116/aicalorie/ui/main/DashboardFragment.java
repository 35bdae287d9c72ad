/*
 * Shows one selected day's calorie progress, macronutrient split, horizontal calorie and nutrient
 * lists, average percentages and a weight line chart, plus a subscription banner for users without
 * a subscription. Every value is read from static DashboardHelper calls, so the fragment only
 * renders what that helper currently holds. The fragment registers on EventBus in onAttach and
 * unregisters in onDestroy, and the redraws are triggered by events. A DashboardShowEvent either
 * rebuilds everything through showData or refreshes only the top summary and the existing lists. A
 * main-looper Handler closes the net-calorie popup after five seconds and delays diary-driven
 * recalculation by one second.
 */
package com.l231116.aicalorie.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.DPCaloriesAdapter;
import com.l231116.aicalorie.adapter.DPNutrientsAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.dialog.NetCaloriesPopupWindow;
import com.l231116.aicalorie.event.DashboardShowEvent;
import com.l231116.aicalorie.event.UpdateDashboardEvent;
import com.l231116.aicalorie.event.UpdateDiaryEvent;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.model.DPCaloriesModel;
import com.l231116.aicalorie.model.DPNutrientsModel;
import com.l231116.aicalorie.ui.RecordWeightActivity;
import com.l231116.aicalorie.ui.WeightDescActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.widget.CircleProgressView1;
import com.l231116.aicalorie.widget.DashboardMarkerView;
import com.l231116.aicalorie.widget.PieView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout comes from this annotation rather than from an inflate call in this class. Views are
 * looked up in setViewData and listeners are wired in setClickEvent.
 */
@ViewInJect(bindLayoutId = R.layout.fragment_dashboard)
public class DashboardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both runnables below are posted on this handler. onDestroy removes their callbacks and then
     * sets it to null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTvDate; // 日期
    private ImageView mImageNext; // 下一个按钮
    private View mBannerSubsLayout; // Subs的Banner
    private TextView mTvBannerSubs; // Subs的文字
    private CircleProgressView1 mCircleProgressView; // 进度条
    private TextView mTvNetCalories; // 净卡路里
    private View mNetCaloriesLayout;
    private NetCaloriesPopupWindow mPopupWindow; // 净卡路里提示
    private DPCaloriesAdapter mCaloriesAdapter; // 卡路里适配器
    private RecyclerView mRvCalories; // 卡路里列表
    private PieView mPieView; // 饼形图
    private RecyclerView mRvNutrients; // 营养成分列表
    private DPNutrientsAdapter mNutrientsAdapter; // 营养成分适配器
    private TextView mTvOverValue; // 超额值
    private TextView mTvOverBudget; // 超额预算
    private TextView mTvCarbsPercentage; // 碳水百分比
    private TextView mTvFatPercentage; // 脂肪百分比
    private TextView mTvProteinPercentage; // 蛋白质百分比
    private TextView mTvAVGCarbsPercentage; // 平均碳水百分比
    private TextView mTvAVGfATPercentage; // 平均脂肪百分比
    private TextView mTvAVGProteinPercentage; // 平均蛋白质百分比
    private LineChart mWeightLineChart; // 体重线形图
    private TextView mTvLineChatDate1, mTvLineChatDate2, mTvLineChatDate3, mTvLineChatDate4; // 线形图日期
    private TextView mTvLineChatY1, mTvLineChatY2, mTvLineChatY3, mTvLineChatY4; // 线形图值
    /**
     * Smallest value the left-axis formatter has seen so far, with -1 meaning none yet. It is only
     * ever lowered and is never reset in this class. The axis label equal to it gets the weight
     * unit suffix.
     */
    private float mMinValue = -1;
    /**
     * Posted five seconds after the popup is shown. It closes the popup only if it is still open,
     * so a popup the user already closed is left alone.
     */
    private Runnable mClosePopupRunnable = new Runnable() {
        @Override
        public void run() {
            if(mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    };
    /**
     * Posted with a one-second delay on each UpdateDiaryEvent, so several diary changes in a row
     * lead to a single recalculation.
     */
    private Runnable mUpdateDataRunnable = DashboardHelper::updateCaloriesData;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The guard keeps the fragment from registering twice on an attach after a detach, because
        // EventBus throws when a subscriber is registered a second time.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttach(context);
    }

    @Override
    public void setViewData(@NonNull View rootView) {
        mPopupWindow = new NetCaloriesPopupWindow(mActivity);
        // Any dismissal cancels the pending auto-close. For example, the popup is shown at 0 s,
        // closed by hand at 2 s and shown again at 3 s. Without this removal, the old timer would
        // still fire at 5 s and close the new popup after only 2 s.
        mPopupWindow.setOnDismissListener(() -> {
            if(mHandler != null && mClosePopupRunnable != null) {
                mHandler.removeCallbacks(mClosePopupRunnable);
            }
        });
        mTvDate = rootView.findViewById(R.id.mTvDate);
        mImageNext = rootView.findViewById(R.id.mImageNext);
        mBannerSubsLayout = rootView.findViewById(R.id.mBannerSubsLayout);
        mTvBannerSubs = rootView.findViewById(R.id.mTvBannerSubs);
        mCircleProgressView = rootView.findViewById(R.id.mCircleProgressView);
        mTvNetCalories = rootView.findViewById(R.id.mTvNetCalories);
        mNetCaloriesLayout = rootView.findViewById(R.id.mNetCaloriesLayout);
        mRvCalories = rootView.findViewById(R.id.mRvCalories);
        mPieView = rootView.findViewById(R.id.mPieView);
        mRvNutrients = rootView.findViewById(R.id.mRvNutrients);
        mTvOverValue = rootView.findViewById(R.id.mTvOverValue);
        mTvOverBudget = rootView.findViewById(R.id.mTvOverBudget);
        mTvCarbsPercentage = rootView.findViewById(R.id.mTvCarbsPercentage);
        mTvFatPercentage = rootView.findViewById(R.id.mTvFatPercentage);
        mTvProteinPercentage = rootView.findViewById(R.id.mTvProteinPercentage);
        mTvAVGCarbsPercentage = rootView.findViewById(R.id.mTvAVGCarbsPercentage);
        mTvAVGfATPercentage = rootView.findViewById(R.id.mTvAVGfATPercentage);
        mTvAVGProteinPercentage = rootView.findViewById(R.id.mTvAVGProteinPercentage);
        mWeightLineChart = rootView.findViewById(R.id.mWeightLineChart);
        mTvLineChatDate1 = rootView.findViewById(R.id.mTvLineChatDate1);
        mTvLineChatDate2 = rootView.findViewById(R.id.mTvLineChatDate2);
        mTvLineChatDate3 = rootView.findViewById(R.id.mTvLineChatDate3);
        mTvLineChatDate4 = rootView.findViewById(R.id.mTvLineChatDate4);
        mTvLineChatY1 = rootView.findViewById(R.id.mTvLineChatY1);
        mTvLineChatY2 = rootView.findViewById(R.id.mTvLineChatY2);
        mTvLineChatY3 = rootView.findViewById(R.id.mTvLineChatY3);
        mTvLineChatY4 = rootView.findViewById(R.id.mTvLineChatY4);
        // The chart is display-only: no description, no legend, no right axis and no zoom. Later,
        // touch is turned off, so the marker only appears through the highlight set in
        // showWeightLineChat.
        mWeightLineChart.setDescription(null);
        mWeightLineChart.getLegend().setEnabled(false); // 隐藏图例
        mWeightLineChart.getAxisRight().setEnabled(false); // 禁用右侧轴
        mWeightLineChart.setScaleEnabled(false); // 禁用缩放
        DashboardMarkerView mv = new DashboardMarkerView(mActivity, R.layout.custom_marker_layout);
        mv.setChartView(mWeightLineChart);
        mWeightLineChart.setMarker(mv);
        mWeightLineChart.setTouchEnabled(false); // 禁用触摸
        XAxis xAxis = mWeightLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The axis labels are drawn transparent. The visible dates and weights come from the
        // mTvLineChatDate and mTvLineChatY text views, which are filled in showWeightLineChat.
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setLabelCount(90);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(6f);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        // The x range is fixed at 1 to 90, so the line always sits inside a 90-slot frame however
        // many entries exist.
        xAxis.setAxisMinimum(1f);
        xAxis.setAxisMaximum(90f);
        // This formatter only delegates to the default label text.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return super.getAxisLabel(value, axis);
            }
        });
        YAxis leftAxis = mWeightLineChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(Color.TRANSPARENT);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setTextSize(6f);
        leftAxis.setLabelCount(4);
        leftAxis.setAxisLineColor(Color.TRANSPARENT);
        // Values are compared against mMinValue as they are formatted. Suppose the formatter gets
        // 60, then 54, then 66. The value 60 gets "/unit" because it is the lowest seen so far, 54
        // then becomes the minimum and also gets the suffix, and 66 is padded with six spaces.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if(mMinValue == -1) {
                    mMinValue = value;
                } else if(mMinValue > value) {
                    mMinValue = value;
                }
                return mMinValue == value ? (StringUtil.formatFloat0(value) + "/" + DashboardHelper.getWeightValueTypeStr())
                        : (StringUtil.formatFloat0(value) + "      ");
            }
        });

        // Whether the banner shows is decided here at first and again on subscription and purchase
        // events.
        setSubsView();
    }

    @Override
    public void setClickEvent(@NonNull View rootView) {
        rootView.findViewById(R.id.mImagePre).setOnClickListener(this); // 上一个日期
        mImageNext.setOnClickListener(this); // 下一个日期
        mBannerSubsLayout.setOnClickListener(this); // Subs
        rootView.findViewById(R.id.mIvNetCalories).setOnClickListener(this); // 净卡路里问号
        rootView.findViewById(R.id.mImageAddWeight).setOnClickListener(this); // 增加体重
        rootView.findViewById(R.id.mWeightView).setOnClickListener(this); // 体重说明

        // 设置日期
        long selectDate = DiaryHelper.getDate();
        // The dashboard starts on the date currently selected in the diary, not on a date of its
        // own.
        DashboardHelper.setSelectDate(selectDate);
    }

    /**
     * This is the full redraw: top summary, both lists, the averages and the weight chart. Each
     * adapter is created and attached on the first call, and later calls only hand it the new
     * list.
     */
    private void showData() {
        // 选择的日期
        selectConsecutiveCircleView();

        // 卡路里数据
        List<DPCaloriesModel> dpCalories = DashboardHelper.getDPCalories();
        if(mCaloriesAdapter == null) {
            mCaloriesAdapter = new DPCaloriesAdapter(dpCalories);
            mRvCalories.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            mRvCalories.setAdapter(mCaloriesAdapter);
            // Up to seven offscreen items are kept bound, so scrolling back over them does not
            // rebind them.
            mRvCalories.setItemViewCacheSize(7);
        } else {
            mCaloriesAdapter.setNewInstance(dpCalories);
        }

        // 营养成分数据
        List<DPNutrientsModel> nutrients = DashboardHelper.getNutrients();
        if(mNutrientsAdapter == null) {
            mNutrientsAdapter = new DPNutrientsAdapter(nutrients);
            mRvNutrients.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            mRvNutrients.setAdapter(mNutrientsAdapter);
            mRvNutrients.setItemViewCacheSize(7);
        } else {
            mNutrientsAdapter.setNewInstance(nutrients);
        }

        // 获取平均
        String[] array1 = DashboardHelper.getAVGPercentages();
        // The helper's array is read as index 0 for carbs, 1 for fat and 2 for protein, so it must
        // hold at least three strings.
        mTvAVGCarbsPercentage.setText(array1[0]);
        mTvAVGfATPercentage.setText(array1[1]);
        mTvAVGProteinPercentage.setText(array1[2]);

        // 体重线形图
        showWeightLineChat();
    }

    private void showWeightLineChat() {
        List<Entry> entries = DashboardHelper.getWeightEntriesV2(); // Y轴数据
        // A null entry list is rendered as an empty data set, which clears any line drawn for a
        // previous date.
        if(entries == null) {
            List<Entry> v1 = new ArrayList<>();
            LineDataSet set = new LineDataSet(v1, "");
            LineData lineData = new LineData(set);
            mWeightLineChart.setData(lineData);
            mWeightLineChart.invalidate();
            return;
        }

        // 计算最大值、最小值
        float minY = 0;
        float maxY = 0;
        // Zero serves as "not set yet" for both bounds, so an entry whose y is 0 never becomes the
        // minimum or maximum. An empty list leaves both bounds at 0.
        for(int i = 0; i < entries.size(); i++) {
            float y = entries.get(i).getY();
            if(minY == 0 || y < minY) minY = y;
            if(maxY == 0 || y > maxY) maxY = y;
        }

        // 计算最小值、最大值
        float minY1 = minY * 0.9f;
        // The y range is padded by 10 percent on each side. For weights 60 to 70 this gives 54 to
        // 77, and the int casts below give the axis the whole-number limits 54 and 77.
        float maxY1 = maxY * 1.1f;
        mWeightLineChart.getAxisLeft().setAxisMinimum((int)minY1);
        mWeightLineChart.getAxisLeft().setAxisMaximum((int)maxY1);
        // The top label shows the truncated maximum with two decimals, for example 77.00.
        mTvLineChatY1.setText(StringUtil.formatFloat2((int)maxY1));

        // The span is split into thirds so that four evenly spaced labels can be placed. For 54 to
        // 77, f1 is 7.67, so the middle labels read 69.33 and 61.67 and the bottom label reads
        // 54.00 followed by the unit.
        float f1 = (maxY1 - minY1) / 3;
        float f2 = maxY1 - f1;
        mTvLineChatY2.setText(StringUtil.formatFloat2(f2));

        float f3 = minY1 + f1;
        mTvLineChatY3.setText(StringUtil.formatFloat2(f3));

        float f4 = minY1;
        String str4 = StringUtil.formatFloat2(f4) +  DashboardHelper.getWeightValueTypeStr();
        mTvLineChatY4.setText(str4);

        LineDataSet set = new LineDataSet(entries, "");
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setColor(Color.parseColor("#FF9065")); // 折线颜色
        set.setLineWidth(1f); // 折线宽度
        // A single entry draws no line segment, so a dot is shown only in that case to keep the
        // point visible.
        set.setDrawCircles(entries.size() == 1); // 只有一个点时显示点
        set.setDrawCircleHole(false); // 不绘制空心
        set.setCircleColor(Color.parseColor("#FF9065")); // 点颜色
        set.setCircleRadius(3f); // 设置圆点半径
        set.setDrawValues(false); // 数据值
        // Highlighting stays enabled so the marker can be placed, but the highlight line is
        // transparent, so only the marker is seen.
        set.setHighlightEnabled(true); // 突出
        set.setHighLightColor(Color.TRANSPARENT); // 设置突出的线的颜色
        LineData lineData = new LineData(set);
        mWeightLineChart.setData(lineData);
        // 突出
        if(entries.size() > 0) {
            // 获取最后一个点的坐标
            Entry lastEntry = entries.get(entries.size() - 1);
            // The last entry is highlighted in code, which puts the DashboardMarkerView over the
            // latest weight. Index 0 is used because the chart holds a single data set.
            float x = lastEntry.getX();
            float y = lastEntry.getY();
            // 高亮显示最后一个点
            Highlight highlight = new Highlight(x, y, 0); // 突出dataSetIndex: 0 (数据集索引，因为只有一个数据集，索引为0)
            mWeightLineChart.highlightValue(highlight);
        }

        // 时间
        long[] dates = DashboardHelper.getDisplayDate();
        // Each date fills one of the four label slots in order. Any index from 3 upward writes to
        // the fourth label, so if there are more than four dates the last one stays visible.
        for(int i = 0; i < dates.length; i++) {
            String strDate = DateUtil.formatDate2(dates[i]);
            if(i == 0) {
                mTvLineChatDate1.setText(strDate);
            } else if(i == 1) {
                mTvLineChatDate2.setText(strDate);
            } else if(i == 2) {
                mTvLineChatDate3.setText(strDate);
            } else {
                mTvLineChatDate4.setText(strDate);
            }
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        // Clicks that come too soon after the previous one are dropped before any action runs.
        if(ClickUtil.isTooFast()) return;
        switch (view.getId()) {
            case R.id.mImageAddWeight:
                Intent intent0 = new Intent(mActivity, RecordWeightActivity.class);
                startActivity(intent0);
                break;
            case R.id.mWeightView:
                Intent intent = new Intent(mActivity, WeightDescActivity.class);
                startActivity(intent);
                break;
            case R.id.mImagePre: // 上一个按钮
                // The dashboard helper and the diary helper are both stepped on each press, so the
                // two screens move to the same date.
                DashboardHelper.pre();
                DiaryHelper.pre();
                break;
            case R.id.mImageNext: // 下一个按钮
                DashboardHelper.next();
                DiaryHelper.next();
                break;
            case R.id.mBannerSubsLayout:
                ReportUtil.reportDashboardBannerSubscription();
                // The entry point is recorded before the subscription screen opens.
                SubsUtil.setBecome("DashboardBannerSubscription");
                SubsActivity.start(mActivity, 2);
                break;
            case R.id.mIvNetCalories: // 净卡路里问号
                if(mPopupWindow == null) return; // 判空
                // The icon toggles the popup. Each time it is shown, a five-second auto-close is
                // scheduled, and the dismiss listener set in setViewData cancels that timer.
                if (mPopupWindow.isShowing()) { // 如果 PopupWindow 是显示隐藏它
                    mPopupWindow.dismiss();
                } else { // 否则显示它并设置自动关闭
                    mPopupWindow.showAsDropDown(mNetCaloriesLayout);
                    // 设置定时任务在5秒后关闭 PopupWindow
                    mHandler.postDelayed(mClosePopupRunnable, 5000); // 5秒后执行 mClosePopupRunnable
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择的日期
     */
    private void selectConsecutiveCircleView() {
        // 日期
        String strDate = DashboardHelper.getDateStr();
        // On today only the arrow icon changes to the disabled image. The click listener stays
        // set, and pressing it still calls next on both helpers.
        mTvDate.setText(strDate);
        if(DashboardHelper.isToday()) {
            mImageNext.setImageResource(R.mipmap.icon_next_unenable);
        } else {
            mImageNext.setImageResource(R.mipmap.icon_next);
        }

        // 模型
        CalorieLite calorie = DashboardHelper.getCalorie();
        if(calorie != null) {
            // The fractional part of the total is dropped for the progress ring.
            mCircleProgressView.setTotalCalorie((int)calorie.getTotalCalories());
            mCircleProgressView.setCalorie(calorie.mICalorie, calorie.getExerciseCalories());
            mTvNetCalories.setText(StringUtil.formatFloat0(calorie.getNetCalories()));
            // The percentages are shares of the summed carb, fat and protein amounts, not of the
            // calories. A total of zero or less shows 0% for all three and an empty pie.
            float total = calorie.mICarbs + calorie.mIFat + calorie.mIProtein;
            if(total <= 0) {
                mTvCarbsPercentage.setText("0%");
                mTvFatPercentage.setText("0%");
                mTvProteinPercentage.setText("0%");
                mPieView.setData(0,0,0,0);
            } else {
                // 计算百分比
                int carbs = (int) (calorie.mICarbs / total * 100);
                int fat = (int) (calorie.mIFat / total * 100);
                int protein = (int) (calorie.mIProtein / total * 100);
                L.i("XXX", "total: " + total + ", car: " + carbs + ", fat: " + fat + ", pro: " + protein);
                // 计算剩余的百分比
                int remaining = 100 - carbs - fat - protein;
                if (remaining > 0) {
                    // 将剩余百分比添加到第一个大于0的百分比上
                    if (carbs > 0) {
                        carbs += remaining;
                    } else if (fat > 0) {
                        fat += remaining;
                    } else if (protein > 0) {
                        protein += remaining;
                    }
                }
                mTvCarbsPercentage.setText(carbs + "%");
                mTvFatPercentage.setText(fat + "%");
                mTvProteinPercentage.setText(protein + "%");
                mPieView.setData(carbs,fat,protein, 0);
            }
        } else {
            // When no record exists for the day, the ring still shows the helper's total budget
            // with nothing consumed.
            mTvNetCalories.setText("0");
            mCircleProgressView.setTotalCalorie(DashboardHelper.getTotalCalories());
            mCircleProgressView.setCalorie(0, 0);
            mTvCarbsPercentage.setText("0%");
            mTvFatPercentage.setText("0%");
            mTvProteinPercentage.setText("0%");
            mPieView.setData(0,0,0,0);
        }

        // 顶部
        String[] array = DashboardHelper.getOverCopyWriting();
        // The helper's array holds the value at index 0 and the over-budget text at index 1.
        mTvOverValue.setText(array[0]);
        mTvOverBudget.setText(array[1]);
    }

    /**
     * Subscribed users get no banner. Other users see the free-day count placed into the banner's
     * string resource.
     */
    private void setSubsView() {
        if(SubsUtil.isSubscribe()) {
            mBannerSubsLayout.setVisibility(View.GONE);
        } else {
            mBannerSubsLayout.setVisibility(View.VISIBLE);
            int freeDay = SubsUtil.getSubsFreeDay();
            String contentStr = String.format(getString(R.string.SubsCustomFreeDayText1), freeDay);
            mTvBannerSubs.setText(contentStr);
        }
    }

    // -------------------------EventBus--------------------------------- //
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerDashboardShowEvent(DashboardShowEvent event) {
        // For a new period, showData rebuilds the lists, the averages and the chart. Otherwise
        // only the top summary is redrawn and the existing adapters rebind their current lists;
        // adapters that do not exist yet are skipped.
        if(event.mNewPeriod) {
            showData();
        } else {
            selectConsecutiveCircleView();
            if(mCaloriesAdapter != null) mCaloriesAdapter.notifyDataSetChanged();
            if(mNutrientsAdapter != null) mNutrientsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateNutrientEvent(UpdateDashboardEvent event) {
        // This recalculates at once, unlike the one-second delay used for diary updates.
        DashboardHelper.updateCaloriesData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDiaryEvent(UpdateDiaryEvent event) {
        if(mHandler != null) {
            // Removing the pending run before posting again restarts the delay. Events at 0, 300
            // and 800 ms lead to a single run at about 1800 ms.
            if(mUpdateDataRunnable != null) mHandler.removeCallbacks(mUpdateDataRunnable);
            mHandler.postDelayed(mUpdateDataRunnable, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateWeightLineEvent(UpdateWeightLineEvent event) {
        // Only the weight chart is redrawn; the rest of the dashboard keeps its current values.
        showWeightLineChat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        // 订阅成功
        setSubsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event) {
        // A purchase also re-evaluates the banner.
        setSubsView();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onAttach, so events can still arrive
        // between a detach and onDestroy.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pending callbacks are removed before the handler is set to null, so no delayed close or
        // recalculation can run after this point.
        if(mHandler != null) {
            if(mClosePopupRunnable != null) {
                mHandler.removeCallbacks(mClosePopupRunnable);
                mClosePopupRunnable = null;
            }
            if(mUpdateDataRunnable != null) {
                mHandler.removeCallbacks(mUpdateDataRunnable);
                mUpdateDataRunnable = null;
            }
            mHandler = null;
        }
        // Closing the popup here fires its dismiss listener, which finds mHandler already null and
        // skips its removeCallbacks.
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // The helper is recycled only after the delayed updateCaloriesData callback has been
        // removed, so that callback cannot run against it afterward.
        DashboardHelper.recycle();
        super.onDestroy();
    }
}
