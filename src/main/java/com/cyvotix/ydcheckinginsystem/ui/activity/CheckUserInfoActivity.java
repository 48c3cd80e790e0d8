/*
 * Loads the current user's personal information items, grouped by category, and shows them in a
 * list whose groups stay expanded. In edit mode, each item can be marked yes (status "1") or no
 * (status "2"); status "0" counts as not yet checked. The list data lives in userInfos, which is
 * read by loadData, the adapter and submit. The radio buttons write the chosen status straight
 * into those item objects, so submit sends exactly what was selected on screen. Submission is
 * refused while any item still has status "0". A successful submit sets RESULT_OK and closes the
 * screen. Pull-to-refresh reloads the list and rebuilds the adapter.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Context;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseChildViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.BaseExpandableListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ChildResId;
import com.cyvotix.ydcheckinginsystem.adapters.GroupResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.UserPersonalInfo;
import com.cyvotix.ydcheckinginsystem.beans.UserPersonalInfoClassify;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_check_user_info)
public class CheckUserInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 是否需要核对用户信息
     */
    public static final int REQUEST_CODE_IS_CHECK_USER_INFO = 1010;

    @ViewInject(R.id.srl)
    private SwipeRefreshLayout srl;
    @ViewInject(R.id.userInfoElv)
    private ExpandableListView userInfoElv;

    /**
     * Null until the first successful load and replaced on every later one. Any selections made on
     * the old objects are therefore lost on refresh.
     */
    private ArrayList<UserPersonalInfoClassify> userInfos;

    /**
     * Defaults to true, so the screen is editable unless the intent explicitly passes "isEdit" as
     * false.
     */
    private boolean isEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            isEdit = getIntent().getExtras().getBoolean("isEdit", true);
        }

        setTitle("个人资料信息");

        if (isEdit) {
            setToolsTvEnabled(true);
            setToolsTvText("核对完成");
            setToolsTvOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards submit, which iterates userInfos without its own null check.
                    if (userInfos != null && userInfos.size() > 0) {
                        AppUtil.showAlertDialog(CheckUserInfoActivity.this, "提示",
                                "确认完成个人信息核对并提交吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        });
                    } else {
                        toast("没有需要提交的信息！");
                    }
                }
            });
        }

        srl.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);
        // Posted so the refresh spinner is shown once the layout is attached and the first load
        // begins with it visible.
        srl.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                loadData();
            }
        });

        // Consuming every group click stops groups from collapsing, so all items stay visible
        // after loadData expands them.
        userInfoElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        userInfoElv.addHeaderView(new ViewStub(this));
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * A fresh adapter is built on each successful response and every group is expanded again. The
     * refresh indicator is cleared in the success, failure and error paths.
     */
    private void loadData() {

        RequestParams params = new RequestParams(UrlPath.USER_INFO_ITEM_URL);
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());

        x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String success = obj.optString("success", "");
                    if ("1".equals(success)) {

                        Gson gson = new Gson();
                        Type tp = new TypeToken<ArrayList<UserPersonalInfoClassify>>() {
                        }.getType();
                        // getString throws JSONException when "data" is missing; the catch below
                        // turns that into a failure toast.
                        userInfos = gson.fromJson(obj.getString("data"), tp);

                        UserInfoElvAdapter adapter = new UserInfoElvAdapter(CheckUserInfoActivity.this);
                        userInfoElv.setAdapter(adapter);

                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            userInfoElv.expandGroup(i);
                        }
                    } else {
                        toast(obj.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                srl.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                srl.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    /**
     * Builds a payload such as {"UserNO":"…","ItemList":[{"Name":"…","Status":"1"},…]} covering
     * every item in every group. For example, if the statuses are "1", "2" and "0", the toast
     * appears at the third item and nothing is sent.
     */
    private void submit() {

        JSONObject all = new JSONObject();
        try {
            all.put("UserNO", ((MyApplication) getApplication()).user.getUserNO());

            JSONArray itemListArr = new JSONArray();
            for (UserPersonalInfoClassify userInfo : userInfos) {
                for (UserPersonalInfo item : userInfo.getItemList()) {
                    if ("0".equals(item.getStatus())) {
                        toast("有信息尚未核对完成，请核对完成后再提交！");
                        return;
                    } else {
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("Name", item.getName());
                        itemObj.put("Status", item.getStatus());

                        itemListArr.put(itemObj);
                    }
                }
            }
            all.put("ItemList", itemListArr);

        } catch (JSONException e) {
            // On a JSON error the toast is shown and the method returns, so no request is made.
            LogUtil.e("个人信息有误，提交失败", e);
            toast("数据提交失败，请重试！");
            return;
        }

        RequestParams params = new RequestParams(UrlPath.USER_INFO_CONFIRM_URL);
        // The whole JSON document is sent as a single form field named "data", not as separate
        // parameters.
        params.addBodyParameter("data", all.toString());

        showProgressDialog("正在提交数据...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String success = obj.optString("success", "");
                    if ("1".equals(success)) {
                        toast("数据提交成功！");
                        // RESULT_OK is set only after the server accepts the submission; the early
                        // returns and failures leave the result unset.
                        setResult(RESULT_OK);
                        animFinish();
                    } else {
                        toast(obj.optString("msg", "数据提交失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据提交失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }


    /**
     * Groups come from userInfos and each group's children from its item list. Both getters read
     * the current userInfos, so it must be non-null whenever this adapter is in use.
     */
    @GroupResId(R.layout.listview_user_info_elv_group)
    @ChildResId(R.layout.listview_user_info_elv_child)
    private class UserInfoElvAdapter extends BaseExpandableListViewAdapter<UserPersonalInfoClassify, UserPersonalInfo> {

        public UserInfoElvAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public List<UserPersonalInfoClassify> getGroupSource() {
            return userInfos;
        }

        @Override
        public List<UserPersonalInfo> getChildSourceForGroup(int groupPosition) {
            return userInfos.get(groupPosition).getItemList();
        }

        @Override
        public void convertGroup(BaseViewHolder helper, final UserPersonalInfoClassify item, boolean isExpanded, int groupPosition) {

            TextView classifyNameTv = helper.getView(R.id.classifyNameTv);
            TextView noTv = helper.getView(R.id.noTv);
            TextView yesTv = helper.getView(R.id.yesTv);

            classifyNameTv.setText(item.getName());

            // INVISIBLE hides the yes/no column labels in read-only mode while keeping their
            // space, so the layout does not shift.
            if (!isEdit) {
                noTv.setVisibility(View.INVISIBLE);
                yesTv.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void convertChild(BaseChildViewHolder helper, final UserPersonalInfo item, boolean isLastChild, int groupPosition) {

            RadioGroup rg = helper.getView(R.id.rg);
            RadioButton yesRb = helper.getView(R.id.yesRb);
            RadioButton noRb = helper.getView(R.id.noRb);

            TextView itemNameTv = helper.getView(R.id.itemNameTv);
            TextView contentTv = helper.getView(R.id.contentTv);

            itemNameTv.setText(item.getItemfield() + "：");
            contentTv.setText(item.getItemContent());

            // Any status other than "1" or "2", including "0" or null, clears the radio group.
            // This clearing matters because list rows are recycled and a check left from a
            // previous item would otherwise show.
            if ("2".equals(item.getStatus())) {
                rg.check(R.id.noRb);
            } else if ("1".equals(item.getStatus())) {
                rg.check(R.id.yesRb);
            } else {
                rg.clearCheck();
            }

            // The listeners are set again on every bind, so they always write to the item now
            // shown in this row, not to an earlier item that used the same view.
            yesRb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setStatus("1");
                }
            });
            noRb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setStatus("2");
                }
            });

            // isEdit is fixed for the activity's lifetime, so every row shares the same
            // visibility.
            if (!isEdit) {
                rg.setVisibility(View.INVISIBLE);
            }
        }
    }
}
