/*
 * Captain's menu screen: a three-column grid of feature tiles, each a CaptainBean naming a target
 * activity. Tapping a tile either opens its target at once, or first posts the user's number to
 * the point-list service and routes on the points returned. The team-status tile carries a second
 * target: with exactly one point it opens that point's detail page, and otherwise the list page. A
 * leave-post tile appears only when the launching intent reports unchecked points, and it adds
 * is_check to the request.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Activity;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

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

@ContentView(R.layout.activity_captain_manage)
public class CaptainManageActivity extends BaseActivity {
    @ViewInject(R.id.gv)
    private GridView gv;
    private ArrayList<CaptainBean> captainBeans;

    private ArrayList<PointInfo> pointInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("队长管理");
        // RESULT_OK is set up front, so the caller gets it whenever this screen closes; a caller
        // that started it with REQUEST_CODE_REFRESH_DATA then reloads its data.
        setResult(RESULT_OK);
        // The width is known only after layout, so the column width is set in a posted runnable. A
        // measured width of 1083 px gives (1083 - 3) / 3 = 360 px per column.
        gv.post(new Runnable() {
            @Override
            public void run() {
                gv.setColumnWidth((gv.getMeasuredWidth() - 3) / 3);
            }
        });
        initData();
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match list indexes because the adapter shows captainBeans in
                // order.
                CaptainBean captainBean = captainBeans.get(position);
                // A tile without a target does nothing when tapped.
                if (captainBean.targetClass == null) {
                    return;
                }

                // Tiles with isLoadPoint fetch points first, so their targets always receive point
                // data.
                if (captainBean.isLoadPoint) {
                    loadPoint(captainBean);
                } else {
                    Intent intent = new Intent(CaptainManageActivity.this, captainBean.targetClass);
                    animStartActivity(intent);
                }
            }
        });
    }

    private void initData() {
        captainBeans = new ArrayList<>();
        captainBeans.add(new CaptainBean("队长排班管理", R.drawable.duizhangpaiban, PbRecordActivity.class, true));
        captainBeans.add(new CaptainBean("全队考勤记录", R.drawable.quanduikaoqin, WorkRecordActivity.class, true));
        captainBeans.add(new CaptainBean("考勤汇总表", R.drawable.kaoqinhuizong, CheckinginSummaryActivity.class, true));
        captainBeans.add(new CaptainBean("人员调动", R.drawable.renyuandiaodong, MainNewActivity.class, false));
        CaptainBean captainBeanRanks = new CaptainBean("队伍情况", R.drawable.duiwu, RanksPointInfoActivity.class, true);
        captainBeanRanks.targetClass1 = RanksPointPerInfoActivity.class;
        captainBeans.add(captainBeanRanks);
        captainBeans.add(new CaptainBean("队员请假审批", R.drawable.shenpi, MemberLeaveActivity.class, false));
        captainBeans.add(new CaptainBean("队员销假管理", R.drawable.xiaojia, MemberLeaveOffActivity.class, false));
        // The count of unchecked points defaults to 0 when the key is absent, but getExtras
        // expects the launching intent to carry extras.
        int unCheck = getIntent().getExtras().getInt("UnCkeckPointCount", 0);
        if (unCheck > 0) {
            // Added last, so it appears as the eighth tile, and only when the count is above 0.
            CaptainBean captainBean = new CaptainBean("队员离岗登记", R.drawable.duiyuanligang, MemberLeavePostRecordActivity.class, true);
            captainBean.paramKey1 = "is_check";
            captainBean.paramValue1 = "2";
            captainBeans.add(captainBean);

        }

        gv.setAdapter(new GvAdapter(captainBeans));
    }

    /**
     * 正在加载驻点列表...
     */
    private void loadPoint(final CaptainBean captainBean) {

        RequestParams params = new RequestParams(UrlPath.POINT_LIST_URL);
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        // Only a tile that set paramKey1, here the leave-post tile with is_check=2, sends the
        // extra body parameter.
        if (!TextUtils.isEmpty(captainBean.paramKey1)){
            params.addBodyParameter(captainBean.paramKey1, captainBean.paramValue1);
        }

        // The returned Cancelable goes to the dialog, so cancelling the dialog stops this request
        // and leaves the screen.
        showProgressDialog("正在加载驻点列表...", null, x.http().post(params, new SimpleCommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject respJsonObject = new JSONObject(result);
                    // Success is the string "1"; any other value shows the server's msg, or a
                    // fallback text when msg is absent.
                    if ("1".equals(respJsonObject.optString("success", ""))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<PointInfo>>() {
                        }.getType();
                        pointInfos = gson.fromJson(respJsonObject.getString("data"), type);
                        // An empty or missing list is treated as a failed permission check, and a
                        // toast is shown instead of navigating.
                        if (pointInfos != null && pointInfos.size() > 0) {
                            // In initData only the team-status tile sets targetClass1, so only it
                            // takes the one-point shortcut.
                            if (captainBean.targetClass1 != null){
                                startDwqk(captainBean);// 如果分配了2个以上的点就要显示点列表; 否则直接进入点考勤页面.用targetClass1作为标识
                            }else {

                                Intent intent = new Intent(CaptainManageActivity.this, captainBean.targetClass);
                                intent.putParcelableArrayListExtra("pointInfos", pointInfos);
                                animStartActivity(intent);
                            }
                        } else {
                            toast("权限鉴定失败，请重试！");
                        }
                    } else {
                        toast(respJsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                // The dialog is closed on every success-callback path, including parse failures.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", throwable);
            }
        }));
    }

    private void startDwqk(CaptainBean captainBean) {
        // With exactly one point, the detail activity gets it as "pointInfo"; with two or more,
        // the list activity gets all of them as "pointInfos". An empty list never reaches this
        // method, because loadPoint checks the size first.
        if (pointInfos.size() == 1) {
            // 直接进详情.
            Intent intent = new Intent(this, captainBean.targetClass1);
            intent.putExtra("pointInfo", pointInfos.get(0));
            animStartActivity(intent);
        } else {
            Intent intent = new Intent(this, captainBean.targetClass);
            intent.putParcelableArrayListExtra("pointInfos", pointInfos);
            animStartActivity(intent);
        }
    }

    /**
     * One tile: the title and icon to show, the activity to open, and whether points are loaded
     * before opening it.
     */
    private class CaptainBean {
        String title;
        int iconResId;
        Class<? extends Activity> targetClass;
        /**
         * 程序内部加入数据，如果是队伍考勤情况功能, 配置另外的targetClass.
         */
        Class<? extends Activity> targetClass1;
        /**
         * 是否需要加载点
         */
        boolean isLoadPoint;

        /**
         * One optional body parameter, added to the point-list request only when paramKey1 is
         * non-empty.
         */
        String paramKey1, paramValue1; //可以传递的一个参数


        public CaptainBean(String title, int iconResId, Class<? extends Activity> target, boolean isLoadPoint) {
            this.title = title;
            this.iconResId = iconResId;
            this.targetClass = target;
            this.isLoadPoint = isLoadPoint;
        }
    }

    @ResId(R.layout.listview_captain_manage_gv)
    private class GvAdapter extends BaseListViewAdapter<CaptainBean> {

        public GvAdapter(List<CaptainBean> lists) {
            super(CaptainManageActivity.this, lists);
        }

        @Override
        public void convert(BaseViewHolder helper, CaptainBean item, int position) {
            ImageView iconIv = helper.getView(R.id.iconIv);
            TextView titleTv = helper.getView(R.id.titleTv);
            iconIv.setImageResource(item.iconResId);
            titleTv.setText(item.title);
        }
    }
}
