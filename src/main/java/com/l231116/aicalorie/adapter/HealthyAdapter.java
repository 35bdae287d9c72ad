/*
 * Shows each JSON string as a numbered card of original, substitute and reason texts, optionally
 * covered by a blur overlay. setBlurredBackground stores the activity and the overlay flag and
 * then rebinds every row. convert hooks each row's BlurView to that activity's content view and
 * shows or hides the overlay from the flag. Tapping the visible overlay calls
 * HealthyUnlockCallback.unlock, and calling setBlurredBackground again is how the flag changes.
 */
package com.l231116.aicalorie.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.HealthyUnlockCallback;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

import org.json.JSONObject;

public class HealthyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    //是否覆盖
    private boolean mOverlay;
    private Activity mActivity;
    /**
     * Optional; while it is null, a tap on the overlay does nothing.
     */
    private HealthyUnlockCallback mCallback;

    public HealthyAdapter(List<String> data) {
        super(R.layout.item_healthy,data);
    }

    public void setUnlockCallback(HealthyUnlockCallback callback){
        mCallback = callback;
    }

    /**
     * Until this runs, mActivity is null, so convert skips the blur setup, and mOverlay is false,
     * so every overlay stays hidden. notifyDataSetChanged makes rows that are already bound pick
     * up the new values.
     */
    public void setBlurredBackground(Activity activity,boolean overlay){
        mActivity = activity;
        mOverlay = overlay;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        try {
            BlurView mBlurView = helper.getView(R.id.mBlurView);
            // The listener is set on every bind, so it always reaches the current callback. It
            // fires only while the overlay is VISIBLE, since a GONE view receives no taps.
            mBlurView.setOnClickListener(v -> {
                if (mCallback != null){
                    mCallback.unlock();
                }
            });
            if (mActivity != null) {
                View decorView = mActivity.getWindow().getDecorView();
                //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
                ViewGroup rootView = decorView.findViewById(android.R.id.content);
                //Window background, drawn at the start of each blurred frame
                Drawable windowBackground = decorView.getBackground();

                // setupWith runs on each bind of the row, sampling the activity's content view
                // with a blur radius of 1.
                mBlurView.setupWith(rootView, new RenderScriptBlur(mActivity))
                        .setFrameClearDrawable(windowBackground)
                        .setBlurRadius(1f);
            }

            // Parsing comes after the blur setup and the click listener. A row whose JSON fails
            // keeps those, has its text cleared and still gets its overlay visibility.
            JSONObject object = new JSONObject(item);
            String original = object.getString("original");
            String substitute = object.getString("substitute");
            String reason = object.getString("reason");

            // Data index with headers subtracted. Titles show it one-based, so index 2 gets titles
            // ending in " 3".
            int mPos = helper.getLayoutPosition() - getHeaderLayoutCount();

            TextView mTvTitle1 = helper.getView(R.id.mTvTitle1);
            mTvTitle1.setText(BaseApp.mContext.getString(R.string.original)+ " "+(mPos+1));
            TextView mTvContent1 = helper.getView(R.id.mTvContent1);
            mTvContent1.setText(original);

            TextView mTvTitle2 = helper.getView(R.id.mTvTitle2);
            mTvTitle2.setText(BaseApp.mContext.getString(R.string.substitute) + " " + (mPos+1));
            TextView mTvContent2 = helper.getView(R.id.mTvContent2);
            mTvContent2.setText(substitute);

            TextView mTvTitle3 = helper.getView(R.id.mTvTitle3);
            mTvTitle3.setText(BaseApp.mContext.getString(R.string.reason) + " " + (mPos+1));
            TextView mTvContent3 = helper.getView(R.id.mTvContent3);
            mTvContent3.setText(reason);

            View mItemContentLayout = helper.getView(R.id.mItemContentLayout);
            // Only the first card gets the tinted background; the else branch keeps recycled cards
            // from holding on to it.
            if(mPos == 0) {
                mItemContentLayout.setBackgroundResource(R.color.color_FAFFF3);
            }else {
                mItemContentLayout.setBackgroundResource(R.color.white);
            }

            if (mOverlay){
                mBlurView.setVisibility(View.VISIBLE);
            }else {
                mBlurView.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
            helper.setText(R.id.mTvTitle1, "");
            helper.setText(R.id.mTvContent1, "");
            helper.setText(R.id.mTvTitle2, "");
            helper.setText(R.id.mTvContent2, "");
            helper.setText(R.id.mTvTitle3, "");
            helper.setText(R.id.mTvContent3, "");
            helper.getView(R.id.mBlurView).setVisibility(mOverlay ? View.VISIBLE : View.GONE);
        }
    }
}
