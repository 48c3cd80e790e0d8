/*
 * Base for expandable lists. The constructor reads both row layout ids from the subclass's
 * annotations, and the counts and items come from the two abstract data methods. Each view method
 * reuses the holder kept as the row's tag and hands it to convertGroup or convertChild. Ids are
 * plain positions and are not stable, so they hold only until the data changes.
 */
package com.cyvotix.ydcheckinginsystem.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 通用二级列表适配器。分组行和子项行的布局取自子类的 @GroupResId 和 @ChildResId 注解；
 * 数据由子类的 getGroupSource 和 getChildSourceForGroup 提供。
 */
public abstract class BaseExpandableListViewAdapter<G, C> extends BaseExpandableListAdapter {

    protected Context mContext;

    private int groupLayoutId;

    private int childLayoutId;

    public BaseExpandableListViewAdapter(Context context) {
        this.mContext = context;
        // getAnnotation returns null when the concrete class lacks @GroupResId or @ChildResId, so
        // both are required or construction throws.
        this.groupLayoutId = getClass().getAnnotation(GroupResId.class).value();
        this.childLayoutId = getClass().getAnnotation(ChildResId.class).value();
    }

    public abstract List<G> getGroupSource();

    public abstract List<C> getChildSourceForGroup(int groupPosition);

    public abstract void convertGroup(BaseViewHolder helper, G item, boolean isExpanded, int groupPosition);

    public abstract void convertChild(BaseChildViewHolder helper, C item, boolean isLastChild, int groupPosition);

    @Override
    public int getGroupCount() {
        // getGroupSource must return a non-null list; only child lists may be null.
        return getGroupSource().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<C> children = getChildSourceForGroup(groupPosition);
        // A null child list counts as zero children, so such a group shows no rows.
        return children == null ? 0 : children.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return getGroupSource().get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return getChildSourceForGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            holder = new BaseViewHolder(mContext, parent, groupLayoutId);
        } else {
            // A recycled row already carries its holder as its tag, set by the BaseViewHolder
            // constructor, so nothing is inflated or looked up again.
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.mPosition = groupPosition;
        convertGroup(holder, getGroup(groupPosition), isExpanded, groupPosition);
        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BaseChildViewHolder holder;
        if (convertView == null) {
            holder = new BaseChildViewHolder(mContext, parent, childLayoutId);
        } else {
            holder = (BaseChildViewHolder) convertView.getTag();
        }
        // For child rows mPosition is the index inside the group; the group index reaches
        // convertChild separately.
        holder.mPosition = childPosition;
        convertChild(holder, getChild(groupPosition, childPosition), isLastChild, groupPosition);
        return holder.getConvertView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
