package com.l231116.aicalorie.callback;

import android.view.View;

import com.l231116.aicalorie.db.RecipesLite;

/**
 * The "more" icon of a recipe card was tapped; anchor is the icon, for the popup.
 */
public interface RecipesMoreCallback {
    void onMore(int position, RecipesLite lite, View anchor);
}
