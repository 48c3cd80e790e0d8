/*
 * Binds each leave-approval log entry to a row. The row shows the operator's name, a label mapped
 * from the status code, the add time formatted by AppUtil as "yyyy/MM/dd HH:mm", and the memo
 * prefixed with "备注：".
 */
package com.cyvotix.ydcheckinginsystem.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.beans.LeaveLog;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import java.util.ArrayList;

/**
 * 请假审批记录列表：每行为一次审批操作（操作人、状态、时间、备注）。
 */
@ResId(R.layout.listview_apply_info)
public class ApplyInfoLvAdapter extends BaseListViewAdapter<LeaveLog> {

    public ApplyInfoLvAdapter(Context context, ArrayList<LeaveLog> leaveLogs) {
        super(context, leaveLogs);
    }

    @Override
    public void convert(BaseViewHolder holder, LeaveLog item, int position) {
        TextView nameTv = holder.getView(R.id.nameTv);
        TextView statusTv = holder.getView(R.id.statusTv);
        TextView timeTv = holder.getView(R.id.timeTv);
        TextView memoTv = holder.getView(R.id.memoTv);

        nameTv.setText(item.getTrueName());
        statusTv.setText(getStatusText(item.getStatus()));
        timeTv.setText(AppUtil.getUnixTimeToString(item.getAddTime(), "yyyy/MM/dd HH:mm"));
        // A null or empty memo hides the memo line. Visibility is set in both branches, so a
        // reused row view never keeps a previous row's state.
        if (TextUtils.isEmpty(item.getMemo())) {
            memoTv.setVisibility(View.GONE);
        } else {
            memoTv.setVisibility(View.VISIBLE);
            memoTv.setText("备注：" + item.getMemo());
        }
    }

    /**
     * The status each step left the leave in, with the labels of the leave record lists.
     */
    private String getStatusText(String status) {
        // Codes are compared as strings. "1" and "2" have their own labels, "3" and "4" both mean
        // rejected, and "9" and "10" have their own labels. Any other value, including null or
        // "0", falls through to "待队长审批". For example, "4" gives "被驳回".
        if ("1".equals(status)) {
            return "待区域经理审批";
        } else if ("2".equals(status)) {
            return "审批通过";
        } else if ("3".equals(status) || "4".equals(status)) {
            return "被驳回";
        } else if ("9".equals(status)) {
            return "已归队";
        } else if ("10".equals(status)) {
            return "过期无效";
        }
        return "待队长审批";
    }
}
