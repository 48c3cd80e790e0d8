/*
 * Inflates one row layout and ties itself to the row through the view tag, so adapters can recover
 * it from a recycled row; child views are cached by id.
 */
package com.cyvotix.ydcheckinginsystem.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表行的ViewHolder：行布局在创建时填充，并作为tag保存在行上；子view查找一次后缓存。
 */
public class BaseViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    private View convertView;

    /**
     * 当前绑定的行位置，每次绑定时更新
     */
    public int mPosition;

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * The caller picks T; a view of another type fails with ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
