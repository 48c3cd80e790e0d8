/*
 * Shows one personnel-transfer record and lets the user either launch a new transfer or view and
 * respond to an existing one. The mode is fixed in onCreate by whether a "pointPerTransfer"
 * argument exists. In launch mode the passed LaunchPerTransfer fills the screen at once. In the
 * other mode, commonLoadData fetches the record from the server and then fills the same views. The
 * user picks a supporting point in a dialog, then taps grid cells to open SelectPersonFragment,
 * which reports each chosen person back through onSelItem. Submitting goes to commit or
 * editCommit, and type "3" records can also be terminated through delTransfer.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager;

import android.content.DialogInterface;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.LaunchPerTransfer;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.LaunchPerTransferPerInfo;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.Point;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPer;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.PointPerTransfer;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainNewActivity;
import com.cyvotix.ydcheckinginsystem.ui.dialog.SelPointDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the listener for its own clicks, the point dialog, the grid and the person picker, so
 * lpt, selPers, selPoint and points are the state that all these callbacks share and update.
 */
@ContentView(R.layout.fragment_launch_per_transfer_commit)
public class LaunchPerTransferCommitFragment extends BaseFragment implements View.OnClickListener, SelPointDialogFragment.OnSelDataListener
        , AdapterView.OnItemClickListener, SelectPersonFragment.OnSelItemListener {
    /**
     * A null value means launch mode and a non-null value means an existing record; most methods
     * branch on this to choose titles, cell counts, cell styling and the submit path.
     */
    private PointPerTransfer pointPerTransfer;
    /**
     * In launch mode this comes from the arguments; otherwise commonLoadData replaces it with
     * server data. Its user count sizes the person grid.
     */
    private LaunchPerTransfer lpt;
    /**
     * Keys are grid cell positions, not a packed index, so size() counts filled cells and valueAt
     * walks them in ascending key order.
     */
    private SparseArray<PointPer> selPers;//已选的人员
    private Point selPoint;//已选的驻点
    /**
     * Setup and the first load run only on the first onViewCreated call, so later calls do not
     * reset the listeners or discard the selections made since.
     */
    private boolean isFirstOpen = true;
    private GvAdapter gvAdapter;
    /**
     * Stays null until loadPoints succeeds; after that, taps on the point label open the dialog
     * from this cached list without another request.
     */
    private ArrayList<Point> points;//可选驻点列表
    @ViewInject(R.id.typeTv)
    private TextView typeTv;//任务类别
    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;//被支援驻点
    @ViewInject(R.id.isPermanentTv)
    private TextView isPermanentTv;//是否永久调动
    @ViewInject(R.id.endTimeTv)
    private TextView endTimeTv;//调动结束时间
    @ViewInject(R.id.startTimeTv)
    private TextView startTimeTv;//调动开始时间
    @ViewInject(R.id.userCountTv)
    private TextView userCountTv;//人员需求数量
    @ViewInject(R.id.selUserCountTv)
    private TextView selUserCountTv;//已选人员数量
    @ViewInject(R.id.selPointTv)
    private TextView selPointTv;//支援驻点
    @ViewInject(R.id.clearPersonTv)
    private TextView clearPersonTv;
    @ViewInject(R.id.commitTv)
    private TextView commitTv;
    @ViewInject(R.id.gv)
    private GridView gv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the caller must always supply arguments.
        // "lpt" is read only when no pointPerTransfer was passed.
        pointPerTransfer = getArguments().getParcelable("pointPerTransfer");
        if (pointPerTransfer==null){
            lpt = getArguments().getParcelable("lpt");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirstOpen){
            isFirstOpen = false;
            if (pointPerTransfer==null){
                //发起人员调动
                setTitle("发起人员调动");
                clearPersonTv.setVisibility(View.VISIBLE);
                clearPersonTv.setOnClickListener(this);
                commitTv.setVisibility(View.VISIBLE);
                commitTv.setOnClickListener(this);
                selPointTv.setOnClickListener(this);
                // setCompoundDrawables uses the drawable's own bounds, so they are set from its
                // minimum size first, otherwise the arrow would have zero size.
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.zhankai_hei);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                selPointTv.setCompoundDrawables(null, null, drawable, null);
                gv.setOnItemClickListener(this);
                // initViewStatus and the adapter read selPers, so it must exist before the call
                // below.
                selPers = new SparseArray<>(lpt.getUserCount());

                initViewStatus();

                // Set after initViewStatus, because selPoint is still null in launch mode and
                // initViewStatus leaves this label untouched.
                selPointTv.setText("支援驻点：请选择");
                userCountTv.setText("人员需求："+lpt.getUserCount());
            }else {
                if (pointPerTransfer.getIsOverdue()==1){
                    setTitle("人员调动信息");
                }else {
                    setTitle("响应人员调动");
                }
                // In this mode nothing is drawn until the record arrives, since lpt is still null.
                commonLoadData();
            }
        }
    }

    /**
     * Fills the header labels from lpt and attaches a fresh grid adapter; both modes call it only
     * after lpt and selPers are set.
     */
    private void initViewStatus(){
        gvAdapter = new GvAdapter();
        typeTv.setText("任务类型："+getTypeText(lpt.getType()));
        pointNameTv.setText("被支援驻点："+lpt.getPointName());
        // Only the code "2" shows "否"; any other value, including null, shows "是".
        isPermanentTv.setText("是否永久调动："+("2".equals(lpt.getIsPermanent())?"否":"是"));
        startTimeTv.setText("调动开始时间："+AppUtil.getUnixTimeToString(lpt.getStartTime(), "yyyy/MM/dd HH:mm"));
        // An end time of zero or less hides the end-time row instead of showing a formatted time.
        if (lpt.getEndTime()>0){
            endTimeTv.setVisibility(View.VISIBLE);
            endTimeTv.setText("调动结束时间："+AppUtil.getUnixTimeToString(lpt.getEndTime(), "yyyy/MM/dd HH:mm"));
        }else {
            endTimeTv.setVisibility(View.GONE);
        }
        // Only true in the loaded mode, where commonLoadData has already built selPoint from the
        // record.
        if (this.selPoint!=null){
            selPointTv.setText("支援驻点："+selPoint.getPointName());
        }
        setSelUserCount();
        gv.setAdapter(gvAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the point label, the clear label and the submit label register this listener, so
        // the final else handles the submit button.
        if (v.getId()==R.id.selPointTv){
            if (points!=null&&points.size()>0){
                showSelPointDialog();
            }else {
                loadPoints();
            }
        }else if(v.getId()==R.id.clearPersonTv){
            // With no people selected the tap does nothing, and no confirmation dialog appears.
            if (selPers.size()>0){
                AppUtil.showAlertDialog(getActivity(), "提示", "确认清空已选人员吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selPers.clear();
                        setSelUserCount();
                        gvAdapter.notifyDataSetChanged();
                    }
                });
            }
        }else {
            // Launch mode and type "3" records post the whole transfer through commit; other
            // existing records only update their person list through editCommit.
            if (pointPerTransfer==null||"3".equals(pointPerTransfer.getType())){
                commit();
            }else {
                editCommit();
            }
        }
    }

    private void setSelUserCount(){
        selUserCountTv.setText("已添加："+selPers.size());
    }

    /**
     * The dialog receives the cached points list and returns the chosen index through onSelData,
     * so points must not change while it is open.
     */
    private void showSelPointDialog(){
        SelPointDialogFragment dialogFragment = new SelPointDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("points", points);
        dialogFragment.setArguments(args);
        dialogFragment.setOnSelDataListener(this);
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * 加载可选驻点列表
     */
    private void loadPoints(){
        RequestParams rp = new RequestParams(UrlPath.POINT_LIST_URL);
        rp.addBodyParameter("user_no", ((MyApplication)getActivity().getApplication()).user.getUserNO());
        rp.addBodyParameter("point_no_not", lpt.getPointNO());
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success",""))){
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Point>>(){}.getType();
                        points = gson.fromJson(jsonObject.getString("data"), type);
                        // Assumes Gson returned a list. The picker opens only when it holds at
                        // least one point.
                        if (points.size()>0){
                            showSelPointDialog();
                        }else {
                            toast("没有可选的驻点！");
                        }
                    }else {
                        toast(jsonObject.optString("msg","数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                // Runs after the success branch, the server-error branch and a parse failure, so
                // the progress dialog always closes.
                dismissProgressDialog();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在加载数据...", null, cancelable);
    }

    @Override
    public void onSelData(int pos) {
        if (selPoint==null||!selPoint.getPointNO().equals(points.get(pos).getPointNO())){
            selPoint = points.get(pos);
            selPointTv.setText("支援驻点："+points.get(pos).getPointName());
            selPers.clear();
            setSelUserCount();
            gvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selPoint==null){
            toast("请选择支援驻点！");
        }else {
            SelectPersonFragment selectPersonFragment = new SelectPersonFragment();
            Bundle args = new Bundle();
            args.putSparseParcelableArray("selPers", selPers);
            args.putParcelable("selPoint", selPoint);
            args.putInt("position", position);
            selectPersonFragment.setArguments(args);
            selectPersonFragment.setOnSelItemListener(this);
            ((MainNewActivity)getActivity()).startFragment(selectPersonFragment);
        }
    }

    @Override
    public void onSelItem(int index, PointPer pointPer) {
        selPers.put(index, pointPer);
        setSelUserCount();
        gvAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one cell per required person, and each cell shows the person stored in selPers under
     * the same position.
     */
    private class GvAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Colours are resolved once in the constructor rather than on every getView call.
         */
        private int text_black_1, text_blue_1,text_red_1;
        public GvAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
            text_black_1 = ContextCompat.getColor(getActivity(), R.color.text_black_1);
            text_blue_1 = ContextCompat.getColor(getActivity(), R.color.text_blue_1);
            text_red_1 = ContextCompat.getColor(getActivity(), R.color.text_red_1);
        }

        @Override
        public int getCount() {
            if (pointPerTransfer==null){
                return lpt.getUserCount();
            }
            return lpt.getPointPersonMobilizationLogItemInfos().size()>0?lpt.getPointPersonMobilizationLogItemInfos().get(0).getDeployCount():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null because getView reads selPers directly by position instead of going
            // through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView, and the cast below requires the row layout's root to be a
            // TextView.
            if (convertView==null){
                convertView = inflater.inflate(R.layout.gridview_sel_per_transfer, parent, false);
            }
            TextView txt = (TextView) convertView;
            PointPer per = selPers.get(position);
            // There are three display states: overdue records show plain black names or a red
            // placeholder; open records and launch mode show underlined blue names or a tap-to-add
            // prompt.
            if (pointPerTransfer!=null){
                if (pointPerTransfer.getIsOverdue()==1){
                    //已过期状态
                    if (per!=null){
                        // setFlags replaces every paint flag, so a recycled cell loses any
                        // underline left from an editable state.
                        txt.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                        txt.setTextColor(text_black_1);
                        // The name gets the origin-place suffix, plus an extra line when relation
                        // status is "1".
                        txt.setText(per.getTrueName()+AppUtil.originPlaceSuffix(per.getOriginPlace())+("1".equals(per.getRelationStatus())?"\n（已调配支援）":""));
                    }else {
                        txt.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                        txt.setTextColor(text_red_1);
                        txt.setText("未添加人员");
                    }
                }else {
                    txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    txt.setTextColor(text_blue_1);
                    if (per!=null){
                        txt.setText(per.getTrueName()+AppUtil.originPlaceSuffix(per.getOriginPlace())+("1".equals(per.getRelationStatus())?"\n（已调配支援）":""));
                    }else {
                        txt.setText("点击添加人员");
                    }
                }
            }else {
                txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                txt.setTextColor(text_blue_1);
                if (per!=null){
                    txt.setText(per.getTrueName()+AppUtil.originPlaceSuffix(per.getOriginPlace())+("1".equals(per.getRelationStatus())?"\n（已调配支援）":""));
                }else {
                    txt.setText("点击添加人员");
                }
            }
            return convertView;
        }
    }

    /**
     * 页面数据加载
     */
    @Override
    public void commonLoadData() {
        RequestParams rp = new RequestParams(UrlPath.POINT_PERSON_MOBILIZATION_ITEM_URL);
        rp.addBodyParameter("mobilization_log_id", pointPerTransfer.getMobilizationLogID());
        rp.addBodyParameter("mobilization_log_item_id", pointPerTransfer.getMobilizationLogItemID());
        rp.addBodyParameter("user_no", ((MyApplication)getActivity().getApplication()).user.getUserNO());
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))){
                        Gson gson = new Gson();
                        lpt = gson.fromJson(jsonObject.getString("data"), LaunchPerTransfer.class);
                        // Replaces any earlier selection state, so the grid reflects only the
                        // server's list.
                        selPers = new SparseArray<>(lpt.getUserCount());
                        // Only the first item record is read; any further ones are ignored.
                        if (lpt.getPointPersonMobilizationLogItemInfos().size()>0){
                            LaunchPerTransferPerInfo ltpi = lpt.getPointPersonMobilizationLogItemInfos().get(0);
                            userCountTv.setText("人员需求："+ltpi.getDeployCount());
                            selPoint = new Point();
                            selPoint.setPointNO(ltpi.getPointNO());
                            selPoint.setPointName(ltpi.getPointName());
                            // Users are packed from key 0. For example, two users with a deploy
                            // count of 4 fill cells 0 and 1, and cells 2 and 3 show the add
                            // prompt.
                            for (int i=0;i<ltpi.getPointPersonMobilizationLogUserInfos().size();i++){
                                selPers.put(i,ltpi.getPointPersonMobilizationLogUserInfos().get(i));
                            }
                        }else {
                            userCountTv.setText("人员需求：0");
                        }
                        // Overdue records get no click listeners at all, so the grid and the
                        // labels stay read-only.
                        if (pointPerTransfer.getIsOverdue()!=1){
                            clearPersonTv.setVisibility(View.VISIBLE);
                            clearPersonTv.setOnClickListener(LaunchPerTransferCommitFragment.this);
                            commitTv.setVisibility(View.VISIBLE);
                            commitTv.setOnClickListener(LaunchPerTransferCommitFragment.this);
                            // Only type "3" gets the toolbar action, and it asks for confirmation
                            // before calling delTransfer.
                            if ("3".equals(pointPerTransfer.getType())){
                                setToolsTvEnabled(true);
                                setToolsTvText("终止调动");
                                setToolsTvOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtil.showAlertDialog(getActivity(), "提示", "确认终止该调动吗？",new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                delTransfer();
                                            }
                                        });
                                    }
                                });
                            }
                            gv.setOnItemClickListener(LaunchPerTransferCommitFragment.this);
                            //支援驻点
                            if ("3".equals(pointPerTransfer.getType())){
                                selPointTv.setOnClickListener(LaunchPerTransferCommitFragment.this);
                                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.zhankai_hei);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                selPointTv.setCompoundDrawables(null, null, drawable, null);
                            }
                        }
                        // Called after selPoint is set so that initViewStatus writes its name into
                        // the point label.
                        initViewStatus();
                    }else {
                        setRefreshTvEnable(true, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    setRefreshTvEnable(true, null);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setRefreshTvEnable(true, "加载失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在加载数据...", null, cancelable);
    }

    /**
     * Requires a chosen point. It builds one item record from that point, the required count and
     * the selected people in key order, makes it the only item on lpt, and posts the whole lpt as
     * JSON in the "data" field.
     */
    private void commit(){
        if (selPoint==null){
            toast("请选择支援驻点！");
            return;
        }
        //提交数据
        LaunchPerTransferPerInfo ltpi = new LaunchPerTransferPerInfo();
        ltpi.setPointNO(selPoint.getPointNO());
        ltpi.setPointName(selPoint.getPointName());
        // The deploy count is the required number and the in-place count is the number of filled
        // cells; for example, 3 requested with 2 chosen sends 3 and 2.
        ltpi.setDeployCount(lpt.getUserCount());
        ltpi.setInplaceCount(selPers.size());
        ltpi.getPointPersonMobilizationLogUserInfos().clear();
        for (int i=0;i<selPers.size();i++){
            ltpi.getPointPersonMobilizationLogUserInfos().add(selPers.valueAt(i));
        }
        // Replacing the list keeps exactly one item even when the user submits again after a
        // failed attempt.
        lpt.getPointPersonMobilizationLogItemInfos().clear();
        lpt.getPointPersonMobilizationLogItemInfos().add(ltpi);
        Gson gson = new Gson();
        JSONObject jsonObject;
        try {
            // The JSONObject round trip checks the Gson output; on failure the user gets a toast
            // and no request is sent.
            jsonObject = new JSONObject(gson.toJson(lpt));
        } catch (JSONException e) {
            LogUtil.e("数据格式化失败！", e);
            toast("数据错误，请检查！");
            return;
        }
        RequestParams rp = new RequestParams(UrlPath.POINT_PERSON_MOBILIZATION_ADD_LIST_URL);
        rp.addBodyParameter("data", jsonObject.toString());
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success",""))){
                        toast("提交成功！");
                        // Leaves this screen after the server accepts the submission; failures
                        // keep the user here so they can retry.
                        getFragmentManager().popBackStack();
                        //发起调动时多返回一层
                        if (pointPerTransfer==null){
                            getFragmentManager().popBackStack();
                        }
                    }else {
                        toast(jsonObject.optString("msg", "提交失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("提交失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在提交数据...", null, cancelable);
    }

    /**
     * Sends only the item id and the selected people in key order, and leaves the point and counts
     * unchanged, so it fits records whose point is fixed.
     */
    private void editCommit(){
        //核实人员调动数据提交
        ArrayList<PointPer> list = new ArrayList<>();
        for (int i=0;i<selPers.size();i++){
            list.add(selPers.valueAt(i));
        }
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray(gson.toJson(list));
            jsonObject.put("MobilizationLogItemID", pointPerTransfer.getMobilizationLogItemID());
            jsonObject.put("PointPersonMobilizationLogUserInfos", jsonArray);
        } catch (JSONException e) {
            LogUtil.e("数据格式化失败！", e);
            toast("数据错误，请检查！");
            return;
        }
        RequestParams rp = new RequestParams(UrlPath.POINT_PERSON_MOBILIZATION_LIST_USER_EDIT_URL);
        rp.addBodyParameter("data", jsonObject.toString());
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success",""))){
                        toast("提交成功！");
                        getFragmentManager().popBackStack();
                        //发起调动时多返回一层
                        if (pointPerTransfer==null){
                            getFragmentManager().popBackStack();
                        }
                    }else {
                        toast(jsonObject.optString("msg", "提交失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("提交失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在提交数据...", null, cancelable);
    }

    /**
     * Posts only the log id to terminate the whole transfer. On success it leaves the screen, and
     * on failure it shows the server message or a retry toast.
     */
    private void delTransfer(){
        RequestParams rp = new RequestParams(UrlPath.POINT_PERSON_MOBILIZATION_DELETE_URL);
        rp.addBodyParameter("mobilization_log_id", pointPerTransfer.getMobilizationLogID());
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        toast("终止调动成功！");
                        getFragmentManager().popBackStack();
                    }else {
                        toast(jsonObject.optString("msg", "请求发送失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("请求发送失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("请求发送失败，网络连接错误，点击重试！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在发送请求...", null, cancelable);
    }

    /**
     * Maps the type codes "1" to "3" to display labels; null or any other code shows "未知".
     */
    private String getTypeText(String type){
        if (type==null){
            return "未知";
        }
        switch (type){
            case "1":
                return "驻点支援";
            case "2":
                return "新上点";
            case "3":
                return "同队长调动";
            default:
                return "未知";
        }
    }
}
