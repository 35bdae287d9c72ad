/*
 * Binds NutrientItemModel rows into a list whose look depends on mFlag. In mode 0 each row shows
 * the item's picture, or a fixed fallback picture when mType is 1, and the plain calorie text. In
 * any other mode it shows one fixed icon, resized with the dimensions setFlag computed, and puts
 * the Burned string before the calories. Taps and long presses are passed to the
 * DiningWithItemCallback with the row's current position, and long presses also vibrate.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.DiningWithItemCallback;
import com.l231116.aicalorie.model.NutrientItemModel;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.VibratorUtil;

import java.util.List;

public class DiningWithAdapter extends BaseQuickAdapter<NutrientItemModel, BaseViewHolder> {
    private DiningWithItemCallback mCallback;
    /**
     * Icon width, height and end margin in pixels. Only setFlag fills them and only the non-zero
     * mode reads them, so they stay 0 until setFlag runs.
     */
    public int mWith;
    public int mHeight;
    public int mMarginEnd;
    public int mFlag = 0;//默认dining with ，1：exercise

    public DiningWithAdapter(List<NutrientItemModel> datas){
        super(R.layout.item_dining_with,datas);
    }

    public void setCallback(DiningWithItemCallback callback){
        mCallback = callback;
    }

    /**
     * Call this before the list binds. Outside mode 0, convert casts the icon's params to
     * LinearLayout.LayoutParams, so the icon's parent must be a LinearLayout or the cast throws.
     */
    public void setFlag(int flag){
        mFlag = flag;
        if (mFlag == 0){
            mWith = ScreenUtil.dip2px(BaseApp.mContext,40);
            mHeight = ScreenUtil.dip2px(BaseApp.mContext,40);
            mMarginEnd = 0;
        }else {
            mWith = ScreenUtil.dip2px(BaseApp.mContext,28);
            mHeight = ScreenUtil.dip2px(BaseApp.mContext,31);
            mMarginEnd = ScreenUtil.dip2px(BaseApp.mContext,8);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, NutrientItemModel item) {
        ImageView mImagePic = helper.getView(R.id.mImagePic);
        if (mFlag == 0){
            if (item.mType == 1) {
                mImagePic.setImageResource(getDefaultPicByType());
            }else {
                Glide.with(getContext()).load(item.mPic).into(mImagePic);
            }
        }else {
            mImagePic.setImageResource(R.mipmap.icon_exercise_item);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mImagePic.getLayoutParams();
            layoutParams.width = mWith;
            layoutParams.height = mHeight;
            layoutParams.setMarginEnd(mMarginEnd);
            mImagePic.setLayoutParams(layoutParams);
        }
        helper.<TextView>getView(R.id.mTvTitle).setText(item.mName);
        TextView mTvWeight = helper.getView(R.id.mTvWeight);
        // Rows whose mDining is 4 hide the weight with GONE, so it takes no space. Every other row
        // sets it VISIBLE again, because a recycled view may still carry the hidden state.
        if (item.mDining == 4){
            mTvWeight.setVisibility(View.GONE);
        }else {
            mTvWeight.setVisibility(View.VISIBLE);
            mTvWeight.setText(item.mWeight);
        }
        TextView mTvTotal = helper.getView(R.id.mTvTotal);
        mTvTotal.setText(mFlag == 0 ? item.mCalorie : BaseApp.mContext.getString(R.string.Burned) + " "+item.mCalorie);
        View mItemRootLayout = helper.getView(R.id.mItemRootLayout);
        // getItemPosition runs when the tap happens rather than at bind time. The reported
        // position therefore stays correct after rows above this one are inserted or removed.
        mItemRootLayout.setOnClickListener(v -> {
            if (mCallback != null){
                mCallback.onClick(getItemPosition(item));
            }
        });
        mItemRootLayout.setOnLongClickListener(v -> {
            VibratorUtil.vibrator();
            if (mCallback != null){
                mCallback.onLongClick(getItemPosition(item));
            }
            // Consumed, so lifting the finger does not also fire the click.
            return true;
        });
    }

    /**
     * Returns the same fallback resource on every call; no type is consulted.
     */
    private int getDefaultPicByType(){
        int picId = R.mipmap.icon_scan_error_bg;
        return picId;
    }
}
