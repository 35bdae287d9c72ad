/*
 * Draws the home weight trend chart. setViewData registers for EventBus events and binds the chart
 * and label views. setClickEvent wires taps to RecordWeightActivity and WeightDescActivity and
 * then configures the chart, a step that ends by loading data. showWeightLineChat reads entries
 * from DashboardHelper, sizes the left axis around them, fills four y-value and four date
 * TextViews, and highlights the last point so the marker shows the latest weight. An
 * UpdateWeightLineEvent reloads only the data, an UpdateDashboardEvent reruns the full
 * configuration, and onDestroy unregisters from EventBus.
 */
package com.l231116.aicalorie.ui.hometop;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.event.UpdateDashboardEvent;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.ui.RecordWeightActivity;
import com.l231116.aicalorie.ui.WeightDescActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.DashboardMarkerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.fragment_home_weight)
public class HomeWeightFragment extends BaseFragment {

    private LineChart mWeightLineChart;
    private TextView mTvLineChatDate1;
    private TextView mTvLineChatDate2;
    private TextView mTvLineChatDate3;
    private TextView mTvLineChatDate4;
    private TextView mTvLineChatY1;
    private TextView mTvLineChatY2;
    private TextView mTvLineChatY3;
    private TextView mTvLineChatY4;
    /**
     * Smallest y-axis label value the formatter has seen, with -1 meaning none yet; configuring
     * the chart again does not reset it.
     */
    private float mMinValue = -1;

    public static HomeWeightFragment newInstance() {
        return new HomeWeightFragment();
    }

    @Override
    public void setViewData(View mView) {
        // The isRegistered check keeps EventBus from throwing when setViewData runs again on an
        // instance that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mWeightLineChart = mView.findViewById(R.id.mWeightLineChart);
        mTvLineChatDate1 = mView.findViewById(R.id.mTvLineChatDate1);
        mTvLineChatDate2 = mView.findViewById(R.id.mTvLineChatDate2);
        mTvLineChatDate3 = mView.findViewById(R.id.mTvLineChatDate3);
        mTvLineChatDate4 = mView.findViewById(R.id.mTvLineChatDate4);
        mTvLineChatY1 = mView.findViewById(R.id.mTvLineChatY1);
        mTvLineChatY2 = mView.findViewById(R.id.mTvLineChatY2);
        mTvLineChatY3 = mView.findViewById(R.id.mTvLineChatY3);
        mTvLineChatY4 = mView.findViewById(R.id.mTvLineChatY4);
    }

    @Override
    public void setClickEvent(View mView) {
        mView.findViewById(R.id.mImageAddWeight).setOnClickListener(v -> {
            Intent toIntent = new Intent(mActivity, RecordWeightActivity.class);
            startActivity(toIntent);
        });
        mView.findViewById(R.id.mWeightView).setOnClickListener(v -> {
            Intent toIntent = new Intent(mActivity, WeightDescActivity.class);
            startActivity(toIntent);
        });
        // Chart setup runs here, so it depends on setViewData having bound mWeightLineChart and
        // the label views before this method runs.
        initWeightLineChat();
    }

    private void initWeightLineChat() {
        mWeightLineChart.setDescription(null);
        Legend mLegend = mWeightLineChart.getLegend();
        mLegend.setEnabled(false);
        YAxis rightAxis = mWeightLineChart.getAxisRight();
        rightAxis.setEnabled(false);
        mWeightLineChart.setScaleEnabled(false);
        DashboardMarkerView mMarkerView = new DashboardMarkerView(mActivity, R.layout.custom_marker_layout);
        mMarkerView.setChartView(mWeightLineChart);
        mWeightLineChart.setMarker(mMarkerView);
        // With touch off, the marker appears only through the highlight that showWeightLineChat
        // sets in code.
        mWeightLineChart.setTouchEnabled(false);
        XAxis xAxis = mWeightLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x range is fixed at 1 to 90 with transparent labels and axis line; the dates are
        // shown by the four date TextViews instead.
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setLabelCount(90, false);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(6);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(90);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return super.getAxisLabel(value, axis);
            }
        });
        YAxis axisLeft = mWeightLineChart.getAxisLeft();
        axisLeft.setDrawZeroLine(false);
        // The y labels are transparent but still drawn, so the text this formatter returns only
        // takes up space; the visible values come from the mTvLineChatY TextViews.
        axisLeft.setTextColor(Color.TRANSPARENT);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);
        axisLeft.setTextSize(12);
        axisLeft.setLabelCount(4);
        axisLeft.setAxisLineColor(Color.TRANSPARENT);
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Only the lowest label carries the weight unit
                if (mMinValue == -1) {
                    mMinValue = value;
                } else {
                    if (mMinValue > value) {
                        mMinValue = value;
                    }
                }
                // Because mMinValue only ever decreases, the label equal to the smallest value
                // seen so far gets the unit suffix and every other label gets trailing spaces.
                if (mMinValue == value) {
                    return StringUtil.formatFloat0(value) + "/" + DashboardHelper.getWeightValueTypeStr();
                }
                return StringUtil.formatFloat0(value) + "      ";
            }
        });
        showWeightLineChat();
    }

    private void showWeightLineChat() {
        List<Entry> mEntryList = DashboardHelper.getWeightEntriesV2();
        // A null list clears the chart with an empty data set and returns before the axis bounds,
        // y labels, highlight and dates are touched, so those keep their previous values.
        if (mEntryList == null) {
            LineDataSet mDataSet = new LineDataSet(new ArrayList<>(), "");
            LineData mData = new LineData(mDataSet);
            mWeightLineChart.setData(mData);
            mWeightLineChart.invalidate();
            return;
        }
        // Zero serves as the unset marker for both bounds, so an empty list leaves both at 0 and
        // the axis and labels all show 0.
        float minY = 0, maxY = 0;
        for (int i = 0; i < mEntryList.size(); i++) {
            float yValue = mEntryList.get(i).getY();
            L.i("XXX", "showWeightLineChat index: " + mEntryList.get(i).getX());
            if (minY == 0 || yValue < minY) {
                minY = yValue;
            }
            if (maxY == 0 || yValue > maxY) {
                maxY = yValue;
            }
        }
        // The range is padded by 10% on each side: weights 60 and 70 give 54 and 77, and yOffset
        // is about 7.67, which gives middle labels of about 69.33 and 61.67.
        float minValue = minY * 0.9f;
        float maxValue = maxY * 1.1f;
        // The axis bounds are truncated to ints while the text labels use the exact padded values,
        // so a lone 65.5 gives an axis of 58 to 72 but labels from 58.95 to 72.05.
        mWeightLineChart.getAxisLeft().setAxisMinimum((int) minValue);
        mWeightLineChart.getAxisLeft().setAxisMaximum((int) maxValue);
        mTvLineChatY1.setText(StringUtil.formatFloat2(maxValue));
        float yOffset = (maxValue - minValue) / 3;
        mTvLineChatY2.setText(StringUtil.formatFloat2(maxValue - yOffset));
        mTvLineChatY3.setText(StringUtil.formatFloat2(minValue + yOffset));
        mTvLineChatY4.setText(StringUtil.formatFloat2(minValue) + DashboardHelper.getWeightValueTypeStr());

        LineDataSet mDataSet = new LineDataSet(mEntryList, "");
        mDataSet.setMode(LineDataSet.Mode.LINEAR);
        mDataSet.setColor(Color.parseColor("#FF9065"));
        mDataSet.setLineWidth(1f);
        // Circles are drawn only for a single entry, since one point alone forms no line segment.
        boolean isDraw = mEntryList.size() == 1;
        mDataSet.setDrawCircles(isDraw);
        mDataSet.setDrawCircleHole(false);
        mDataSet.setCircleColor(Color.parseColor("#FF9065"));
        mDataSet.setCircleRadius(3f);
        mDataSet.setDrawValues(false);
        //点击焦点的线
        mDataSet.setHighlightEnabled(true);
        mDataSet.setHighLightColor(Color.TRANSPARENT);
        LineData mData = new LineData(mDataSet);
        mWeightLineChart.setData(mData);
        mWeightLineChart.invalidate();
        // Highlighting the last entry of data set 0 puts the marker on the newest weight, while
        // the highlight line itself is transparent.
        if (mEntryList.size() > 0) {
            Entry lastEntry = mEntryList.get(mEntryList.size() - 1);
            Highlight highlight = new Highlight(lastEntry.getX(), lastEntry.getY(), 0);
            mWeightLineChart.highlightValue(highlight);
        }

        long[] displayDateList = DashboardHelper.getDisplayDate();
        // Indices 0 to 2 fill the first three date labels and every later index writes the fourth,
        // so with more than four dates the last one wins; with fewer, the remaining labels are
        // left untouched.
        for (int i = 0; i < displayDateList.length; i++) {
            String dataStr = DateUtil.formatDate2(displayDateList[i]);
            if (i == 0) {
                mTvLineChatDate1.setText(dataStr);
            } else if (i == 1) {
                mTvLineChatDate2.setText(dataStr);
            } else if (i == 2) {
                mTvLineChatDate3.setText(dataStr);
            } else {
                mTvLineChatDate4.setText(dataStr);
            }
        }
    }

    /**
     * The handler runs on the main thread because it updates the chart and TextViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateWeightLineEvent(UpdateWeightLineEvent mEvent) {
        showWeightLineChat();
    }

    /**
     * This reruns the whole axis and formatter setup, which itself ends in showWeightLineChat, so
     * the data is reloaded as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDashboardEvent(UpdateDashboardEvent mEvent) {
        initWeightLineChat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering mirrors the guarded register in setViewData, so a destroyed fragment no
        // longer receives events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
