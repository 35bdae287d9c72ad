/*
 * Fills a title and a content text from the name and weight fields of each JSON string, the same
 * shape the negatives list reads.
 */
package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;

import java.util.List;

import org.json.JSONObject;

public class PositivesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public PositivesAdapter(List<String> data) {
        super(R.layout.item_positives,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        try {
            // A string that is not a JSON object, or that lacks either lowercase key, throws here
            // before any text is set. The exception is printed with printStackTrace.
            JSONObject object = new JSONObject(item);
            String name = object.getString("name");
            String weight = object.getString("weight");
            helper.<TextView>getView(R.id.mTvTitle).setText(name);
            helper.<TextView>getView(R.id.mTvContent).setText(weight);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
