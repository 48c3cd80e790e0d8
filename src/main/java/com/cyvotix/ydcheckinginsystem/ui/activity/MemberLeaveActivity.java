/*
 * Lists team members' leave requests that are still in the approval flow, with pull-to-refresh.
 * commonLoadData clears the shared list, posts the token with type "1", parses the "data" array
 * into LeaveInfo objects and updates the header count. Tapping a row with status "0" opens the
 * approval detail screen for a result. Tapping any other row opens the read-only record by leave
 * id. The toolbar text opens the member leave history.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.LeaveInfo;
import com.cyvotix.ydcheckinginsystem.ui.view.MyListView;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 队员请假审批
 */
@ContentView(R.layout.activity_member_leave)
public class MemberLeaveActivity extends BaseActivity {
    @ViewInject(R.id.contentLayout)
    private SwipeRefreshLayout contentLayout;
    @ViewInject(R.id.lv)
    private MyListView lv;
    @ViewInject(R.id.topTitleTv)
    private TextView topTitleTv;

    /**
     * Read by setTopTitleText, so it must be resolved before the first header update.
     */
    private int colorRed;

    /**
     * The same list instance is given to the adapter, so clearing or adding items here and then
     * calling notifyDataSetChanged updates the rows.
     */
    private ArrayList<LeaveInfo> leaveInfos;
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("队员请假审批");
        setToolsTvEnabled(true);
        setToolsTvText("队员历史请假");
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(new Intent(MemberLeaveActivity.this, MemberLeaveRecordActivity.class));
            }
        });
        // The result is set at creation, so the caller receives RESULT_OK however this screen is
        // closed.
        setResult(RESULT_OK);

        AppUtil.setColorSchemeResources(contentLayout);
        colorRed = ContextCompat.getColor(this, R.color.text_red_3);
        // Shows a count of 0 until the first load completes; colorRed is already set at this
        // point.
        setTopTitleText("0");
        contentLayout.setOnRefreshListener(this);
        // Posting defers the first load until after onCreate returns, so leaveInfos and lvAdapter
        // (created below) already exist when commonLoadData clears them.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                commonLoadData();
            }
        });
        leaveInfos = new ArrayList<>();
        lvAdapter = new LvAdapter(leaveInfos);
        lv.setAdapter(lvAdapter);
        lv.setFocusable(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status "0" opens the approval screen for a result; any other status opens the
                // record screen with only the leave id.
                if ("0".equals(leaveInfos.get(position).getStatus())){
                    Intent intent = new Intent(MemberLeaveActivity.this, MemberLeaveInfoActivity.class);
                    intent.putExtra("LeaveInfo", leaveInfos.get(position));
                    animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
                }else{
                    Intent intent = new Intent(MemberLeaveActivity.this, MemberLeaveRecordInfoActivity.class);
                    intent.putExtra("leaveId", leaveInfos.get(position).getID());
                    animStartActivity(intent);
                }
            }
        });
    }

    /**
     * The prefix "当前有 " is 4 characters, so the span covers indexes 4 to 4+num.length(); for num
     * "12" the red 1.2x style covers indexes 4 and 5, exactly the digits.
     */
    private void setTopTitleText(String num){
        String text = "当前有 " + num + " 名队员的请假正在走审批流程";
        // 1.创建SpannableStringBuilder 对象
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // 2.返回一个ForegroundColorSpan 对象
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(colorRed);//需要的颜色
        // 3.把需要改变颜色的文字包含到SpannableStringBuilder
        spannableString.setSpan(colorSpan, 4, 4+num.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 4、同理，把人数文字加上改变大小的Span。
        // 注意，第二个参数和第三个参数最好跟上面的一致
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 4, 4+num.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        topTitleTv.setText(spannableString);
    }

    @Override
    public void commonLoadData() {
        // The list is emptied before the request, so a failed load leaves an empty list rather
        // than stale rows.
        contentLayout.setRefreshing(true);
        leaveInfos.clear();
        lvAdapter.notifyDataSetChanged();


        String url=UrlPath.LEAVE_AUDITOR_LEAVE_LIST_URL;
        RequestParams params=new RequestParams(url);
        // Reads the token from the application's logged-in user, so a user must already be set
        // there.
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        params.addBodyParameter("type", "1");
        x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String success = object.optString("success", "");
                    if ("1".equals(success)){
                       // getString throws when "data" is missing, which ends in the same failure
                       // toast as a bad response.
                       String data = object.getString("data");
                        Type type = new TypeToken<ArrayList<LeaveInfo>>(){}.getType();
                        ArrayList<LeaveInfo> mData = new Gson().fromJson(data, type);
                        // A null or empty result leaves the list empty, but the header below still
                        // updates, to 0.
                        if (mData != null && mData.size() > 0){
                            leaveInfos.addAll(mData);
                            lvAdapter.notifyDataSetChanged();
                        }
                        // The count is the list size after the append, since the list was cleared
                        // at the start of this load.
                        setTopTitleText(String.valueOf(leaveInfos.size()));
                    }else {
                        toast("数据加载失败，请刷新重试！");
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess",e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Runs after the try/catch so the spinner stops on success, server failure and
                // parse failure alike.
                contentLayout.setRefreshing(false);
            }

            @Override
            public void onClearLoadBar() {
                contentLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // On a network failure the list stays cleared and the header keeps its previous
                // count.
                toast("网络出错啦，请刷新重试！");
                contentLayout.setRefreshing(false);
                LogUtil.e("onError",e);
            }
        });
    }

    /**
     * The row layout comes from the ResId annotation instead of a constructor argument.
     */
    @ResId(R.layout.listview_member_leave)
    private class LvAdapter extends BaseListViewAdapter<LeaveInfo> {
        /**
         * Both colors are resolved once here rather than on each row bind.
         */
        private int text_yellow_1, text_yellow_2;
        public LvAdapter(List<LeaveInfo> mDatas) {
            super(MemberLeaveActivity.this, mDatas);
            text_yellow_1 = ContextCompat.getColor(MemberLeaveActivity.this, R.color.text_yellow_1);
            text_yellow_2 = ContextCompat.getColor(MemberLeaveActivity.this, R.color.text_yellow_2);
        }

        @Override
        public void convert(BaseViewHolder holder, LeaveInfo leaveInfo, int position) {
            TextView typeTv = holder.getView(R.id.typeTv);
            TextView daysTv = holder.getView(R.id.daysTv);
            TextView statusTv = holder.getView(R.id.statusTv);
            typeTv.setText("队员：");
            typeTv.append(leaveInfo.getTrueName());
            daysTv.setText("请假");
            daysTv.append(leaveInfo.getDays());
            daysTv.append("天");
            // Status "1" is shown as awaiting regional manager in yellow_2; every other status,
            // including "0", is shown as awaiting team leader in yellow_1.
            if ("1".equals(leaveInfo.getStatus())){
                statusTv.setTextColor(text_yellow_2);
                statusTv.setText("待区域经理审批");
            }else{
                statusTv.setTextColor(text_yellow_1);
                statusTv.setText("待队长审批");
            }
        }
    }
}
