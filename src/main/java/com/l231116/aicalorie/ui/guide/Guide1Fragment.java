/*
 * Shows a male/female choice and a sentence with tappable terms-of-use and privacy-policy phrases,
 * and reports the choice through getSelectValue. setViewData looks up the views, marks the female
 * layout selected to match the starting index of 1, and builds the link text. setClickEvent then
 * adds tap handlers that flip both layouts' selected flags and update mSelectIndex, which is the
 * only place the choice is stored.
 */
package com.l231116.aicalorie.ui.guide;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.PrivacyPolicyClick;
import com.l231116.aicalorie.callback.TermsOfUseClick;
import com.l231116.aicalorie.utils.ClickUtil;

@ViewInJect(bindLayoutId = R.layout.fragment_guide1)
public class Guide1Fragment extends BaseFragment {

    private View mMaleLayout;
    private View mFemaleLayout;
    private TextView mTvExplain;

    /**
     * 默认女生被选择
     */
    private int mSelectIndex = 1;

    public static Guide1Fragment newInstance() {
        return new Guide1Fragment();
    }

    @Override
    public void setViewData(View view) {
        mMaleLayout = view.findViewById(R.id.mMaleLayout);
        mFemaleLayout = view.findViewById(R.id.mFemaleLayout);
        mTvExplain = view.findViewById(R.id.mTvExplain);

        // These starting flags must agree with mSelectIndex's initial value of 1; changing one
        // without the other makes the highlight and getSelectValue disagree.
        mMaleLayout.setSelected(false);
        mFemaleLayout.setSelected(true);
        setTvExplain();
    }

    @Override
    public void setClickEvent(View view) {
        // The handlers use views assigned in setViewData, so that method has to run first. A tap
        // that ClickUtil.isTooFast flags is dropped and the selection stays as it was.
        mMaleLayout.setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            mSelectIndex = 0;
            mMaleLayout.setSelected(true);
            mFemaleLayout.setSelected(false);
        });

        mFemaleLayout.setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            mSelectIndex = 1;
            mMaleLayout.setSelected(false);
            mFemaleLayout.setSelected(true);
        });
    }

    /**
     * Builds "intro Terms  ,   Privacy." and puts bold, colour and the click objects on the two
     * phrases only, locating them by the lengths of the pieces.
     */
    private void setTvExplain() {
        String temp1 = getString(R.string.Guide1BomText) + " ";
        String temp2 = getString(R.string.TermsOfUse);
        String temp3 = getString(R.string.PrivacyPolicy) + ".";
        // The separator is six characters (two spaces, comma, three spaces), a count the span
        // offsets below depend on.
        String full = temp1 + temp2 + "  ,   " + temp3;
        SpannableString spannableString = new SpannableString(full);

        // temp1 already ends with a space, so the first span starts right after it. For example, a
        // 10-char temp1 and a 12-char temp2 give the range 10..22.
        int startIndex1 = temp1.length();
        int endIndex1 = startIndex1 + temp2.length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex1, endIndex1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TermsOfUseClick(mActivity, temp2), startIndex1, endIndex1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), startIndex1,
                endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Adding 6 skips the separator, so with the example above the second phrase starts at 28.
        // If the separator literal changes length, this offset must change with it. The trailing
        // "." is inside temp3, so it is styled too.
        int startIndex2 = endIndex1 + 6;
        int endIndex2 = startIndex2 + temp3.length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex2, endIndex2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicyClick(mActivity, temp3), startIndex2, endIndex2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), startIndex2,
                endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvExplain.setText(spannableString);
        // LinkMovementMethod is what routes touches on the text to clickable spans; without it,
        // spans in the text do not respond to taps.
        mTvExplain.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 返回选择项
     */
    public int getSelectValue() {
        // Returns 0 after a tap on the male layout and 1 otherwise, including when no tap
        // happened.
        return mSelectIndex;
    }

}
