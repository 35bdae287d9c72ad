/*
 * Renders recipe steps from JSON strings as one numbered line each, with the number taken from the
 * row's position.
 */
package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;

import java.util.List;

import org.json.JSONObject;

public class RecipeStepsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public RecipeStepsAdapter(List<String> data) {
        super(R.layout.item_recipe_steps,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        try {
            JSONObject object = new JSONObject(item);
            String content = "";
            int pos = helper.getLayoutPosition() - getHeaderLayoutCount();
            String action = object.getString("action");
            String description = object.getString("description");
            // Index 0 with action "Boil" and description "Add rice" gives "1.**Boil:**Add rice".
            // The asterisks are part of the string handed to setText.
            content = (pos + 1) + ".**" + action + ":**" + description;
            helper.<TextView>getView(R.id.mTvContent).setText(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
