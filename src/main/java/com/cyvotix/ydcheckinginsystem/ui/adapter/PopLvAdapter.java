/*
 * Fills a popup list with the given strings. Each row's popTv shows the string at that position,
 * so a tapped position can be used directly as an index into the array.
 */
package com.cyvotix.ydcheckinginsystem.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;

import java.util.Arrays;

/**
 * 下拉弹窗列表的适配器：每个字符串一行，行位置即数组下标。
 */
@ResId(R.layout.listview_pop_lv)
public class PopLvAdapter extends BaseListViewAdapter<String> {

    public PopLvAdapter(Context context, String[] items) {
        // Arrays.asList wraps the array in a fixed-size list backed by it. Adding or removing
        // items through that list throws, while changing array elements shows through on the next
        // redraw.
        super(context, Arrays.asList(items));
    }

    @Override
    public void convert(BaseViewHolder holder, String item, int position) {
        TextView popTv = holder.getView(R.id.popTv);
        popTv.setText(item);
    }
}
