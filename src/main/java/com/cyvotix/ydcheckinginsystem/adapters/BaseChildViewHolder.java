/*
 * BaseExpandableListViewAdapter creates and casts this holder type for child rows; it adds nothing
 * to BaseViewHolder.
 */
package com.cyvotix.ydcheckinginsystem.adapters;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 二级列表子项行的ViewHolder
 */
public class BaseChildViewHolder extends BaseViewHolder {

    public BaseChildViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }
}
