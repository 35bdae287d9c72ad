/*
 * Shows the user's weight history as a line chart above a list of records, and redraws both when
 * weight or goal events arrive. init registers with EventBus, binds views, wires the back and add
 * buttons, configures the chart and then fills the chart and the list;
 * handlerUpdateWeightLineEvent reruns the same two fill methods. The chart's own axis text is
 * transparent, so the visible Y and date labels are separate TextViews filled from the computed
 * range and from DashboardHelper.getDisplayDate. The EventBus registration made in init is undone
 * in onDestroy.
 */
package com.l231116.aicalorie.ui;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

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
import com.l231116.aicalorie.adapter.WeightAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.WeightItemCallback;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.DeleteWeightDialog;
import com.l231116.aicalorie.dialog.GoalReachDialog;
import com.l231116.aicalorie.dialog.LoseEfficacyDialog;
import com.l231116.aicalorie.event.UpdateGoalStatusEvent;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.DashboardMarkerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.activity_weight_desc)
public class WeightDescActivity extends BaseActivity {

    private LineChart mWeightLineChart;
    private TextView mTvLineChatDate1, mTvLineChatDate2, mTvLineChatDate3, mTvLineChatDate4;
    private TextView mTvLineChatY1, mTvLineChatY2, mTvLineChatY3, mTvLineChatY4;

    private RecyclerView mRvWeight;
    private WeightAdapter mAdapter;

    /**
     * Smallest Y-axis label value the left-axis formatter has seen, with -1 meaning none yet; it
     * is never reset, so it keeps the lowest value from any earlier draw.
     */
    private float mMinValue = -1;

    @Override
    protected void init() {
        // EventBus throws when one subscriber registers twice, so the check protects a repeated
        // init.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        setViewLis();
        // Must follow initViews because it uses the bound chart and TextViews; it ends by calling
        // showWeightLineChat, so the chart is filled here before the list.
        initWeightLineChat();
        showWeightData();
    }

    private void initViews() {
        mWeightLineChart = findViewById(R.id.mWeightLineChart);
        mTvLineChatDate1 = findViewById(R.id.mTvLineChatDate1);
        mTvLineChatDate2 = findViewById(R.id.mTvLineChatDate2);
        mTvLineChatDate3 = findViewById(R.id.mTvLineChatDate3);
        mTvLineChatDate4 = findViewById(R.id.mTvLineChatDate4);
        mTvLineChatY1 = findViewById(R.id.mTvLineChatY1);
        mTvLineChatY2 = findViewById(R.id.mTvLineChatY2);
        mTvLineChatY3 = findViewById(R.id.mTvLineChatY3);
        mTvLineChatY4 = findViewById(R.id.mTvLineChatY4);
        mRvWeight = findViewById(R.id.mRvWeight);
    }

    private void setViewLis() {
        findViewById(R.id.mImageBack).setOnClickListener((clickView) -> {
            finish();
        });
        findViewById(R.id.mImageAddWeight).setOnClickListener((clickView -> {
            Intent intent = new Intent(mContext, RecordWeightActivity.class);
            startActivity(intent);
        }));
    }

    private void initWeightLineChat() {
        mWeightLineChart.setDescription(null);
        mWeightLineChart.getLegend().setEnabled(false);
        mWeightLineChart.getAxisRight().setEnabled(false);
        mWeightLineChart.setScaleEnabled(false);

        DashboardMarkerView mv = new DashboardMarkerView(this, R.layout.custom_marker_layout);
        mv.setChartView(mWeightLineChart);
        mWeightLineChart.setMarker(mv);

        // Touch is off, but the marker still appears because showWeightLineChat highlights the
        // last entry in code.
        mWeightLineChart.setTouchEnabled(false);

        XAxis xAxis = mWeightLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X labels are drawn in transparent text over a fixed 1 to 90 range; the visible dates
        // come from the four date TextViews instead.
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setLabelCount(90);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(6f);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(90);
        // Delegates to the default label text, which stays invisible because of the transparent
        // colour.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return super.getAxisLabel(value, axis);
            }
        });

        YAxis yAxisLeft = mWeightLineChart.getAxisLeft();
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setTextColor(Color.TRANSPARENT);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setLabelCount(4);
        yAxisLeft.setAxisLineColor(Color.TRANSPARENT);
        // Tags the lowest label seen so far with the unit string and pads the others with spaces;
        // if labels 60, 65 and 70 are drawn in that order, 60 gets the unit and 65 and 70 get
        // trailing spaces.
        yAxisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (mMinValue == -1) {
                    mMinValue = value;
                } else if (mMinValue > value) {
                    mMinValue = value;
                }
                return (mMinValue == value) ? StringUtil.formatFloat0(value) + "/" + DashboardHelper.getWeightValueTypeStr() : StringUtil.formatFloat0(value) + "      ";
            }
        });

        showWeightLineChat();
    }

    private void showWeightLineChat() {
        List<Entry> weightEntries = DashboardHelper.getWeightEntriesV2();
        // With no entries the chart gets an empty data set so old lines disappear, while the Y and
        // date TextViews keep their previous text.
        if (weightEntries == null) {
            LineDataSet dataSet = new LineDataSet(new ArrayList<>(), "");
            LineData lineData = new LineData(dataSet);
            mWeightLineChart.setData(lineData);
            mWeightLineChart.invalidate();
            return;
        }

        // 0 means not set yet, so the first entry seeds both the minimum and the maximum.
        float minVal = 0;
        float maxVal = 0;
        for (int i = 0; i < weightEntries.size(); ++i) {
            float nowVal = weightEntries.get(i).getY();
            if (minVal == 0 || nowVal < minVal) {
                minVal = nowVal;
            }
            if (maxVal == 0 || nowVal > maxVal) {
                maxVal = nowVal;
            }
        }
        // Pads the range by 10% each way: min 61 and max 71 give minY 54.9 and maxY 78.1, axis
        // bounds truncated to 54 and 78, and TextView labels 78.1, about 70.37, about 62.63 and
        // 54.9 plus the unit.
        float minY = minVal * 0.9f;
        float maxY = maxVal * 1.1f;
        mWeightLineChart.getAxisLeft().setAxisMinimum((int) minY);
        mWeightLineChart.getAxisLeft().setAxisMaximum((int) maxY);

        mTvLineChatY1.setText(StringUtil.formatFloat2(maxY));
        float jan = (maxY - minY) / 3.0f;
        String y2 = StringUtil.formatFloat2(maxY - jan);
        mTvLineChatY2.setText(y2);
        String y3 = StringUtil.formatFloat2(minY + jan);
        mTvLineChatY3.setText(y3);
        String y4 = StringUtil.formatFloat2(minY) + DashboardHelper.getWeightValueTypeStr();
        mTvLineChatY4.setText(y4);

        LineDataSet dataSet = new LineDataSet(weightEntries, "");
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        dataSet.setColor(Color.parseColor("#FF9065"));
        dataSet.setLineWidth(1.0f);
        // Circles are drawn only when there is a single point, because one entry draws no line
        // segment.
        dataSet.setDrawCircles(weightEntries.size() == 1);
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleColor(Color.parseColor("#FF9065"));
        dataSet.setCircleRadius(3.0f);
        dataSet.setDrawValues(false);

        dataSet.setHighlightEnabled(true);
        // Highlighting stays enabled so the marker can show, but the crosshair colour is
        // transparent.
        dataSet.setHighLightColor(Color.TRANSPARENT);

        LineData lineData = new LineData(dataSet);
        mWeightLineChart.setData(lineData);
        // Puts the marker on the latest entry, in data set 0, the only data set.
        if (weightEntries.size() > 0) {
            Entry entry = weightEntries.get(weightEntries.size() - 1);
            Highlight highlight = new Highlight(entry.getX(), entry.getY(), 0);
            mWeightLineChart.highlightValue(highlight);
        }

        // Indexes 0 to 2 fill the first three date labels; index 3 and any later index all write
        // the fourth, so the last one wins.
        long[] longs = DashboardHelper.getDisplayDate();
        for (int i = 0; i < longs.length; ++i) {
            String dateStr = DateUtil.formatDate2(longs[i]);
            if (i == 0) {
                mTvLineChatDate1.setText(dateStr);
            } else if (i == 1) {
                mTvLineChatDate2.setText(dateStr);
            } else if (i == 2) {
                mTvLineChatDate3.setText(dateStr);
            } else {
                mTvLineChatDate4.setText(dateStr);
            }
        }
    }

    /**
     * The first call creates the adapter and attaches it to the RecyclerView; later calls only
     * refresh the unit type and the list.
     */
    private void showWeightData() {
        List<WeightLite> weights = WeightHelper.obtainWeights();
        if (mAdapter == null) {
            mAdapter = new WeightAdapter(weights);
            mAdapter.setType(DashboardHelper.getWeightValueType());
            mAdapter.setCallback(new WeightItemCallback() {
                @Override
                public void onClick(int position) {

                }

                @Override
                public void onLongClick(int position) {
                    // A long press does nothing while only one record exists, so the last weight
                    // can't be deleted here.
                    if (WeightHelper.isOnlyOne()) {
                        return;
                    }
                    DeleteWeightDialog dialog = DeleteWeightDialog.newInstance();
                    dialog.show(getSupportFragmentManager(), "DeleteWeight");
                    // The long-pressed position is used when the dialog confirms, and the item's
                    // date identifies the record to delete.
                    dialog.setCallback(() -> {
                        WeightHelper.delete(((WeightLite) mAdapter.getItem(position)).mDate);
                    });
                }
            });
            mRvWeight.setLayoutManager(new LinearLayoutManager(mContext));
            mRvWeight.setAdapter(mAdapter);
        } else {
            mAdapter.setType(DashboardHelper.getWeightValueType());
            mAdapter.setNewInstance(weights);
        }
    }

    /**
     * Runs on the main thread, so both views can be redrawn directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateWeightLineEvent(UpdateWeightLineEvent event) {
        showWeightLineChat();
        showWeightData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateGoalStatusEvent(UpdateGoalStatusEvent event) {
        // Only events with page type 4 are handled; status 1 shows the goal-reached dialog with
        // the event's goal values, status 2 shows the lose-efficacy dialog, and any other status
        // is ignored.
        if (event.mPageType != 4) {
            return;
        }

        if (event.mStatus == 1) {
            GoalReachDialog dialog = GoalReachDialog.newInstance(event.mGoal, event.mPerWeeklyGoal);
            dialog.show(getSupportFragmentManager(), "GoalReach");
        } else if (event.mStatus == 2) {
            LoseEfficacyDialog dialog = LoseEfficacyDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "LoseEfficacy");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in init so the bus drops its reference to this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
