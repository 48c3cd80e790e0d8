/*
 * Lets the user pick a person at a point who has not checked in, then lists that person's schedule
 * entries, each with a button that opens a form for a leave-from-post record. The point comes from
 * the launching intent. The first tap on the member field posts the user's token and the point
 * number to the server, caches the returned list in unCheckUsers and opens a selection dialog;
 * later taps reuse the cache. The dialog calls back onSelData, which shows the chosen name and
 * rebuilds the list from that person's schedules. When the form returns RESULT_OK, the activity
 * passes RESULT_OK on to its own caller.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.UnCheckUser;
import com.cyvotix.ydcheckinginsystem.beans.UnCheckUserSchedule;
import com.cyvotix.ydcheckinginsystem.ui.dialog.SelectMemberDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_member_leave_post_record)
public class AddMemberLeavePostRecordActivity extends BaseActivity implements SelectMemberDialogFragment.OnSelDataListener{

    @ViewInject(R.id.selMemberTv)
    private TextView selMemberTv;
    @ViewInject(R.id.contentLayout)
    private ListView contentLayout;

    /**
     * Request code for the leave form opened from each row's button; onActivityResult checks it
     * before passing RESULT_OK upward.
     */
    private final int REQUEST_CODE_SEL_MEMBER=99;
    private LvAdapter lvAdapter;
    private PointInfo pointInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a "pointInfo" parcelable in the extras; its point number is sent
        // with every load.
        pointInfo=getIntent().getExtras().getParcelable("pointInfo");
        setTitle(pointInfo.getPointName());

    }
    /**
     * Set only by onSelData; each row's button sends it to the form, so rows exist only after a
     * selection.
     */
    private UnCheckUser selUnCheckUser;
    @Event(R.id.selMemberTv)
    private void selMemberTvOnClick(View view){
        // A null or empty cache triggers a server load, so an empty result is fetched again on
        // each tap instead of opening an empty dialog.
        if(unCheckUsers!=null&&unCheckUsers.size()>0){
            showSelDialog();
        }else {
            loadData();
        }

    }
    /**
     * A new dialog is built on every call and given the whole cached list, with this activity as
     * its selection listener.
     */
    private void showSelDialog(){
        SelectMemberDialogFragment selectMemberDialogFragment=new SelectMemberDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putParcelableArrayList("unCheckUsers",unCheckUsers);
        selectMemberDialogFragment.setArguments(bundle);
        selectMemberDialogFragment.setOnSelDataListener(this);
        selectMemberDialogFragment.show(getSupportFragmentManager(),selectMemberDialogFragment.getClass().getSimpleName());
    }
    /**
     * Replaces any earlier adapter, so the list always shows only the latest chosen person's
     * schedules.
     */
    @Override
    public void onSelData(int p, UnCheckUser unCheckUser) {
        selUnCheckUser=unCheckUser;
        selMemberTv.setText(selUnCheckUser.getTrueName());
        lvAdapter=new LvAdapter(selUnCheckUser.getScheduleInfos());
        contentLayout.setAdapter(lvAdapter);
    }
    private ArrayList<UnCheckUser> unCheckUsers;
    /**
     * Results arrive through StringCallback; the success path fills the cache and opens the
     * dialog, and every path closes the progress dialog.
     */
    private void loadData(){
        RequestParams params=new RequestParams(UrlPath.USER_LIST_UNCHECK_URL);
        params.addBodyParameter("token",((MyApplication)getApplication()).user.getToken());
        params.addBodyParameter("point_no",pointInfo.getPointNO());
        Callback.Cancelable cancelable= x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Only a "success" value of exactly "1" counts as success; any other value, or
                    // a missing one, shows the server's "msg" or a default message.
                    if("1".equals(jsonObject.optString("success",""))){
                        Gson gson=new Gson();
                        Type type=new TypeToken<ArrayList<UnCheckUser>>(){}.getType();
                        // A missing "data" key makes getString throw JSONException, which is
                        // handled by the catch below.
                        unCheckUsers=gson.fromJson(jsonObject.getString("data"),type);

                        showSelDialog();
                    }else {
                        toast(jsonObject.optString("msg","数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess",e);
                    toast("数据加载失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError",ex);
            }


        });
        // Shown after the request is posted so that the returned Cancelable can be tied to the
        // dialog.
        showProgressDialog("正在加载数据...",null,cancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result only marks the activity as having changed data for its caller; the list is
        // not reloaded.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_SEL_MEMBER){
            setResult(RESULT_OK);
        }
    }

    @ResId(R.layout.listview_member_leave_post_post)
    private class LvAdapter extends BaseListViewAdapter<UnCheckUserSchedule> {

        public LvAdapter(List<UnCheckUserSchedule> list){
            super(AddMemberLeavePostRecordActivity.this,list);
        }

        @Override
        public void convert(BaseViewHolder vh, UnCheckUserSchedule data,int p) {

            TextView startDateTv= vh.getView(R.id.startDateTv);
            TextView endDateTv= vh.getView(R.id.endDateTv);
            TextView postTv= vh.getView(R.id.postTv);
            TextView btnTv= vh.getView(R.id.btnTv);

            // The label is set first and the formatted time is appended, so each bind replaces the
            // previous row's text.
            startDateTv.setText("开始时间：");
            startDateTv.append(AppUtil.getUnixTimeToString(data.getStartTime(),"yyyy/MM/dd HH:mm"));
            endDateTv.setText("结束时间：");
            endDateTv.append(AppUtil.getUnixTimeToString(data.getEndTime(),"yyyy/MM/dd HH:mm"));
            postTv.setText(data.getPostName());
            // Post name and post class name are joined with no separator.
            postTv.append(data.getPostClassName());
            btnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(AddMemberLeavePostRecordActivity.this, AddMemberLeavePostInfoActivity.class);
                    intent.putExtra("unCheckUser",selUnCheckUser);
                    // Sends the holder's current position so the form knows which schedule of the
                    // selected person to use.
                    intent.putExtra("scheduleIndex",vh.mPosition);
                    animStartActivityForResult(intent,REQUEST_CODE_SEL_MEMBER);
                }
            });
        }
    }
}
