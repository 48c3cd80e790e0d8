/*
 * Base for single-level lists: the row layout id comes from the subclass's @ResId at construction.
 * getView reuses the holder stored as the row's tag and passes it, with the item, to convert.
 */
package com.cyvotix.ydcheckinginsystem.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器。行布局取自子类的 @ResId 注解；列表按引用保存，调用者修改列表后
 * notifyDataSetChanged 即可。
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mDatas;

    private int layoutId;

    public BaseListViewAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
        // Throws if the concrete subclass lacks @ResId, since getAnnotation then returns null.
        this.layoutId = getClass().getAnnotation(ResId.class).value();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty, so the adapter can be built before the data exists.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            holder = new BaseViewHolder(mContext, parent, layoutId);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.mPosition = position;
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);
}
