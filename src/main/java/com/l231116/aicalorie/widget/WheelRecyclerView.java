/*
 * A horizontal, page-snapping strip of SnapTab items in which the entry one after the first
 * visible position counts as selected. setData pads the list with a blank entry at each end,
 * scrolls toward the pre-selected entry, and wires an idle-scroll listener and a click listener.
 * Both listeners mark one entry through notifyAdapterData and report its padded index to the
 * ItemSelect callback. dispatchTouchEvent passes touch streams to or from the parent depending on
 * drag direction.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.model.SnapTab;
import com.l231116.aicalorie.utils.ScreenUtil;

import java.util.List;

public class WheelRecyclerView extends RecyclerView {
    private WheelAdapter mAdapter = null;
    private ItemSelect mItemSelect = null;

    public WheelRecyclerView(Context context) {
        this(context, null);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // PagerSnapHelper makes each drag or fling settle on a single item, and that resting
        // position is what the idle listener reads.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(this);

    }

    public void setItemSelectCallback(ItemSelect itemSelect){
        this.mItemSelect = itemSelect;
    }

    public void setData(List<SnapTab> list) {
        // Mutates the caller's list, which must therefore support add; after padding, real items
        // occupy indexes 1 to size-2.
        list.add(0, new SnapTab());
        list.add(new SnapTab());

        // 定位已选择的
        int top = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mSelected) {
                // The target is one before the selected entry so that it lands at firstVisible+1.
                // For example, tabs A,B,C with B selected pad to [_,A,B,C,_], so B is at 2 and
                // top=1. With nothing selected, top stays 0.
                top = i - 1;
                break;
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mAdapter = new WheelAdapter(list, 0);
        setLayoutManager(linearLayoutManager);
        setAdapter(mAdapter);

        // 滚动回调
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getLayoutManager() != null) {
                        // The +1 matches the padding from setData: the entry after the first
                        // visible one is treated as selected.
                        int firstVisiblePosition =
                                ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() + 1;
                        // 更新UI
                        notifyAdapterData(firstVisiblePosition);

                        // 调整item位置
                        if (mShouldScroll) {
                            mShouldScroll = false;
                            smoothMoveToPosition(mToPosition);
                        }

                        // 选中回调
                        if (mItemSelect != null){
                            SnapTab snapTab = mAdapter.getData().get(firstVisiblePosition);
                            mItemSelect.onItemSelect(firstVisiblePosition, snapTab);
                        }
                    }
                }
            }
        });

        scrollToPosition(top);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The two blank padding entries ignore clicks.
            if (position == 0 || position == mAdapter.getItemCount() - 1) {
                return;
            }

            if (position == 1){
                // UI 直接置顶
                scrollToPosition(0);
            } else {
                scrollToPosition(position + 1);
            }

            // 选中回调
            if (mItemSelect != null){
                // Selection state and the callback are updated only when a callback is set;
                // without one, the highlight waits for the next idle scroll.
                notifyAdapterData(position);
                SnapTab snapTab = mAdapter.getData().get(position);
                mItemSelect.onItemSelect(position, snapTab);
            }

        });
    }

    /**
     * Marks exactly the entry at position as selected and clears the rest; an out-of-range
     * position clears every entry. The full rebind restyles all bound items.
     */
    private void notifyAdapterData(int position) {
        List<SnapTab> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            SnapTab snapTab = list.get(i);
            snapTab.mSelected = i == position;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selects index 1, the first real item after padding. When a callback is set, this needs
     * setData to have built the adapter first.
     */
    public void setSelectedTop(){
        scrollToPosition(0);
        // 选中回调
        if (mItemSelect != null){
            notifyAdapterData(1);
            SnapTab snapTab = mAdapter.getData().get(1);
            mItemSelect.onItemSelect(1, snapTab);
        }
    }

    private boolean mShouldScroll = false;
    private int mToPosition = 0;

    /**
     * A target before the first attached child, or beyond the last, goes to
     * smoothScrollToPosition. The beyond case also sets mShouldScroll, so the idle listener calls
     * this again with mToPosition once scrolling stops. A target among the attached children uses
     * smoothScrollBy, with that child's getTop() as the horizontal distance.
     */
    private void smoothMoveToPosition(int position) {
        int firstChildPosition = getChildLayoutPosition(getChildAt(0));
        int lastChildPosition = getChildLayoutPosition(getChildAt(getChildCount() - 1));
        if (position < firstChildPosition) {
            smoothScrollToPosition(position);
        } else if (position <= lastChildPosition) {
            int top = position - firstChildPosition;
            if (top >= 0 && top < getChildCount()) {
                int moveTop = getChildAt(top).getTop();
                smoothScrollBy( moveTop,0);

            }
        } else {
            smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    private int mLastX;
    private int mLastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts with the parent barred from intercepting.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // A move that is more horizontal than vertical, such as dx=10 and dy=3, lets the
                // parent intercept again; otherwise the bar from ACTION_DOWN holds.
                if (Math.abs(deltaX) > Math.abs(deltaY)){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // The last point is updated after every event, so deltas are measured per event rather
        // than since ACTION_DOWN.
        mLastX = x;
        mLastY = y;
        return super.dispatchTouchEvent(event);
    }

    public static class WheelAdapter extends BaseQuickAdapter<SnapTab, BaseViewHolder> {

        private int mItemHeight;
        protected WheelAdapter(List<SnapTab> data, int height) {
            super(R.layout.item_wheel, data);

            this.mItemHeight = height;
        }

        @Override
        protected void convert(BaseViewHolder holder, SnapTab item) {

            // A positive height is taken as dp and applied to the item root; 0, as passed from
            // setData, keeps the layout's own height.
            if (mItemHeight > 0){
                View root = holder.getView(R.id.mRootView);
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.height = ScreenUtil.dip2px(getContext(), mItemHeight);
                root.setLayoutParams(layoutParams);
            }

            TextView mTvValue = holder.getView(R.id.mTvValue);
            mTvValue.setText(item.mTabName);
            // Both branches set colour, size and typeface, so a recycled view never keeps the
            // previous item's style.
            if (item.mSelected) {
                mTvValue.setTextColor(getContext().getResources().getColor(R.color.color_9EDB49));
                mTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mTvValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            } else {
                mTvValue.setTextColor(getContext().getResources().getColor(R.color.white));
                mTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mTvValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    public interface ItemSelect{
        /**
         * position is the index in the padded list, so the first real item is 1.
         */
        void onItemSelect(int position, SnapTab item);
    }
}
