/*
 * Lets the user pick one person from three server-supplied lists for a given post and time slot,
 * then posts a schedule entry and hands the updated ScheduleInfo back to the caller. onCreate
 * reads the point, post and slot times from the intent, shows the slot, then loadData fetches the
 * lists and builds one adapter per RecyclerView with its click listener. The selection is shared
 * state: userType picks the list (1–3) and userIndex is a position in that adapter's current list;
 * every bind, setTextContent and submit read it. A name search filters on a worker thread and
 * hands back through SearchHandler, which swaps the adapters' lists and clears the selection.
 * submit first sends "2"; if the reply reports a schedule conflict, a dialog lets the user resend
 * the same selection with "1".
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Dialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.PostInfo;
import com.cyvotix.ydcheckinginsystem.beans.ScheduleInfo;
import com.cyvotix.ydcheckinginsystem.beans.UserScheduleInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_pb_person)
public class EditPbPersonActivity extends BaseActivity {

    @ViewInject(R.id.postTv)
    private TextView postTv;

    @ViewInject(R.id.workTimeTv)
    private TextView workTimeTv;

    @ViewInject(R.id.postClassTv)
    private TextView postClassTv;

    @ViewInject(R.id.searchEt)
    private EditText searchEt;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.recyclerView1)
    private RecyclerView recyclerView1;

    @ViewInject(R.id.recyclerView2)
    private RecyclerView recyclerView2;

    @ViewInject(R.id.personTv)
    private TextView personTv;


    /**
     * Read once from the intent extras in onCreate and reused by loadData and by every submit.
     */
    private PointInfo pointInfo;
    private PostInfo postInfo;
    /**
     * Both times go through AppUtil.getTimeToString for display and AppUtil.getUnixTime before
     * being sent to the server.
     */
    private long startTime;
    private long endTime;

    /**
     * Full lists from the server, null until loadData succeeds; the adapters start with these same
     * list objects, and an empty search hands them back unchanged.
     */
    private ArrayList<ScheduleInfo> UserInfoZhu;//主
    private ArrayList<ScheduleInfo> UserInfoJian;//监
    private ArrayList<ScheduleInfo> UserInfoDiao;//调

    private DataRcAdapter dataRcAdapter;
    private DataRcAdapter1 dataRcAdapter1;
    private DataRcAdapter2 dataRcAdapter2;

    /**
     * Filtered results. Each SearchThread run replaces them with new lists instead of clearing the
     * old ones.
     */
    private ArrayList<ScheduleInfo> searchZhu;
    private ArrayList<ScheduleInfo> searchJian;
    private ArrayList<ScheduleInfo> searchDiao;
    private SearchHandler searchHandler;

    /**
     * userIndex indexes whatever list the chosen adapter holds right now, so it is meaningless
     * once that list is swapped; both search paths reset the pair to -1. In submit any userType
     * other than 1 or 2 falls through to dataRcAdapter2.
     */
    private int userType = -1;//1:主  2:监  3:调
    private int userIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("选择人员");

        // The toolbar button always submits with "2"; the only other caller of submit is the
        // conflict dialog, which passes "1".
        setToolsTvEnabled(true);
        setToolsTvText("提交");
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("2");
            }
        });

        // getExtras() must be non-null and carry both parcelables, otherwise this throws; a
        // missing time key makes getLong return 0.
        pointInfo = getIntent().getExtras().getParcelable("pointInfo");
        postInfo = getIntent().getExtras().getParcelable("postInfo");
        startTime = getIntent().getExtras().getLong("startTime");
        endTime = getIntent().getExtras().getLong("endTime");

        searchZhu = new ArrayList<>();
        searchJian = new ArrayList<>();
        searchDiao = new ArrayList<>();
        searchHandler = new SearchHandler();

        postTv.setText(postInfo.getPostName());
        // The label shows only the start's date, e.g. "yyyy-MM-dd   HH:mm - HH:mm", so a slot that
        // ends on the next day still shows just the end's clock time.
        String startDate = AppUtil.getTimeToString(startTime, "yyyy-MM-dd");
        String startHHmm = AppUtil.getTimeToString(startTime, "HH:mm");
        String endHHmm = AppUtil.getTimeToString(endTime, "HH:mm");
        workTimeTv.setText(startDate + "   " + startHHmm + " - " + endHHmm);

        // Each list lays its items out in three rows that scroll horizontally.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView1.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView2.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL));

        // Runs last, once the layout managers are in place, because its success callback attaches
        // the adapters.
        loadData();
    }


    @Event(value = {R.id.searchIv})
    private void searchIvOnClick(View view) {
        // Adapters exist only after a successful loadData, so searching before that, or after a
        // failed load, just shows a toast.
        if (dataRcAdapter == null || dataRcAdapter1 == null || dataRcAdapter2 == null) {
            toast("没有可搜索的数据！");
            return;
        }

        String userName = searchEt.getText().toString();
        // An empty query restores the full lists and drops the selection, because the old
        // userIndex pointed into the filtered list.
        if (TextUtils.isEmpty(userName)) {
            dataRcAdapter.setUserInfos(UserInfoZhu);
            dataRcAdapter1.setUserInfos(UserInfoJian);
            dataRcAdapter2.setUserInfos(UserInfoDiao);
            userType = -1;
            userIndex = -1;
            setTextContent();
        } else {
            // The progress dialog is shown without a cancelable; only SearchHandler dismisses it.
            showProgressDialog("正在搜索...", null, null);
            new SearchThread(userName).start();
        }
    }

    /**
     * Fills new searchZhu, searchJian and searchDiao lists from the full lists, then signals
     * SearchHandler. The lists the adapters still show are left alone.
     */
    private class SearchThread extends Thread {

        /**
         * Matching is a case-sensitive substring test via String.contains, so a query "ab" matches
         * a name "xaby" but not "xABy"; entries with a null true name never match.
         */
        String userName;

        public SearchThread(String userName) {
            this.userName = userName;
        }

        @Override
        public void run() {
            super.run();

            searchZhu = new ArrayList<>();
            for (int i = 0; i < UserInfoZhu.size(); i++) {
                if (UserInfoZhu.get(i).getTrueName() != null && UserInfoZhu.get(i).getTrueName().contains(userName)) {
                    searchZhu.add(UserInfoZhu.get(i));
                }
            }
            searchJian = new ArrayList<>();
            for (int i = 0; i < UserInfoJian.size(); i++) {
                if (UserInfoJian.get(i).getTrueName() != null && UserInfoJian.get(i).getTrueName().contains(userName)) {
                    searchJian.add(UserInfoJian.get(i));
                }
            }
            searchDiao = new ArrayList<>();
            for (int i = 0; i < UserInfoDiao.size(); i++) {
                if (UserInfoDiao.get(i).getTrueName() != null && UserInfoDiao.get(i).getTrueName().contains(userName)) {
                    searchDiao.add(UserInfoDiao.get(i));
                }
            }

            // The message's what value is not read by SearchHandler; any message triggers the list
            // swap.
            searchHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created in onCreate with the no-argument constructor, so it runs on the main thread's
     * looper, which is where the adapters and views may be touched.
     */
    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The selection is cleared before the lists change so no adapter highlights, and
            // setTextContent does not read, a position from the old list.
            userType = -1;
            userIndex = -1;
            dataRcAdapter.setUserInfos(searchZhu);
            dataRcAdapter1.setUserInfos(searchJian);
            dataRcAdapter2.setUserInfos(searchDiao);
            setTextContent();

            dismissProgressDialog();
        }

    }


    /**
     * confirmRepeat goes straight into the "confirm_repeat" body field.
     */
    private void submit(String confirmRepeat) {
        // Both stay -1 until a list item is clicked, and searches set them back to -1.
        if (userType < 0 || userIndex < 0) {
            toast("请选择人员！");
            return;
        }

        RequestParams requestParams = new RequestParams(UrlPath.SCHEDULE_ADD_URL);
        // company_no and add_user_no come from the logged-in user held by MyApplication.
        requestParams.addBodyParameter("company_no", ((MyApplication) getApplication()).user.getCompanyNO());
        requestParams.addBodyParameter("point_no", pointInfo.getPointNO());
        // "type" carries pointInfo.getIsCheck(), the same value loadData tests against "2" to
        // decide whether to send a date.
        requestParams.addBodyParameter("type", pointInfo.getIsCheck());
        requestParams.addBodyParameter("post_no", postInfo.getPostNO());
        requestParams.addBodyParameter("post_class_no", postInfo.getPostClassNO());
        // The chosen person is read from the adapter's current list, which after a search is the
        // filtered list, matching what userIndex was set against.
        if (userType == 1) {
            requestParams.addBodyParameter("user_no", dataRcAdapter.getUserInfos().get(userIndex).getUserNO());
        } else if (userType == 2) {
            requestParams.addBodyParameter("user_no", dataRcAdapter1.getUserInfos().get(userIndex).getUserNO());
        } else {
            requestParams.addBodyParameter("user_no", dataRcAdapter2.getUserInfos().get(userIndex).getUserNO());
        }
        requestParams.addBodyParameter("start_time", String.valueOf(AppUtil.getUnixTime(startTime)));
        requestParams.addBodyParameter("end_time", String.valueOf(AppUtil.getUnixTime(endTime)));
        requestParams.addBodyParameter("add_user_no", ((MyApplication) getApplication()).user.getUserNO());
        requestParams.addBodyParameter("confirm_repeat", confirmRepeat);
        LogUtil.i("选择的日期：" + AppUtil.getTimeToString(startTime, "yyyy-MM-dd"));

        // The request runs asynchronously; the progress dialog opened at the end of this method
        // gets its cancelable, so the user can abort the post.
        Callback.Cancelable cancelable = x.http().post(requestParams, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Success is the string "1" in "success"; "data" then holds the new schedule
                    // ID, which is written into the selected ScheduleInfo and returned as the
                    // "scheduleInfo" extra with RESULT_OK.
                    if ("1".equals(json.optString("success", ""))) {
                        toast("数据提交成功！");
                        Intent intent = new Intent();
                        if (userType == 1) {
                            dataRcAdapter.getUserInfos().get(userIndex).setScheduleID(json.getString("data"));
                            intent.putExtra("scheduleInfo", dataRcAdapter.getUserInfos().get(userIndex));
                        } else if (userType == 2) {
                            dataRcAdapter1.getUserInfos().get(userIndex).setScheduleID(json.getString("data"));
                            intent.putExtra("scheduleInfo", dataRcAdapter1.getUserInfos().get(userIndex));
                        } else {
                            dataRcAdapter2.getUserInfos().get(userIndex).setScheduleID(json.getString("data"));
                            intent.putExtra("scheduleInfo", dataRcAdapter2.getUserInfos().get(userIndex));
                        }
                        setResult(RESULT_OK, intent);
                        animFinish();
                    } else {
                        // On failure "data" is parsed as the conflicting schedule; a non-null
                        // result opens the conflict dialog, otherwise the server's "msg" is shown.
                        // A missing "data" key throws and lands in the JSONException branch.
                        UserScheduleInfo userScheduleInfo = new Gson().fromJson(json.getString("data"), UserScheduleInfo.class);
                        if (userScheduleInfo != null) {// 重复排班
                            ScheduleInfo scheduleInfo;
                            if (userType == 1) {
                                scheduleInfo = dataRcAdapter.getUserInfos().get(userIndex);
                            } else if (userType == 2) {
                                scheduleInfo = dataRcAdapter1.getUserInfos().get(userIndex);
                            } else {
                                scheduleInfo = dataRcAdapter2.getUserInfos().get(userIndex);
                            }
                            showPbErrorDialog(scheduleInfo, userScheduleInfo);
                        } else {// 其他错误
                            toast(json.optString("msg", "数据提交失败，请重试！"));
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据提交失败，请重试！");
                }
                // Runs after every outcome of the try block, including after animFinish on
                // success.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据提交失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在提交数据...", null, cancelable);
    }


    /**
     * Writes the selected person's true name plus AppUtil.originPlaceSuffix of their origin place,
     * or clears the label when nothing is selected.
     */
    private void setTextContent() {
        if (userType < 0) {
            personTv.setText("");
            return;
        }
        if (userType == 1) {
            String originPlace = AppUtil.originPlaceSuffix(dataRcAdapter.getUserInfos().get(userIndex).getOriginPlace());
            personTv.setText(dataRcAdapter.getUserInfos().get(userIndex).getTrueName() + originPlace);
        } else if (userType == 2) {
            String originPlace = AppUtil.originPlaceSuffix(dataRcAdapter1.getUserInfos().get(userIndex).getOriginPlace());
            personTv.setText(dataRcAdapter1.getUserInfos().get(userIndex).getTrueName() + originPlace);
        } else {
            String originPlace = AppUtil.originPlaceSuffix(dataRcAdapter2.getUserInfos().get(userIndex).getOriginPlace());
            personTv.setText(dataRcAdapter2.getUserInfos().get(userIndex).getTrueName() + originPlace);
        }
    }


    /**
     * Sends the post number always and the slot's unix start time as "date" only when the point's
     * isCheck value is "2".
     */
    private void loadData() {
        RequestParams requestParams = new RequestParams(UrlPath.SCHEDULE_USER_LIST_URL);
        requestParams.addBodyParameter("post_no", postInfo.getPostNO());
        if("2".equals(pointInfo.getIsCheck())){
            requestParams.addBodyParameter("date", String.valueOf(AppUtil.getUnixTime(startTime)));
        }

        Callback.Cancelable cancelable = x.http().post(requestParams, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("success", ""))) {
                        // "data" must hold all three keys as JSON array strings, each parsed into
                        // an ArrayList<ScheduleInfo>; if any key is missing getString throws, no
                        // adapter is created and searching stays disabled.
                        JSONObject data = json.getJSONObject("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<ScheduleInfo>>() {
                        }.getType();
                        UserInfoZhu = gson.fromJson(data.getString("UserInfoZhu"), type);
                        UserInfoJian = gson.fromJson(data.getString("UserInfoJian"), type);
                        UserInfoDiao = gson.fromJson(data.getString("UserInfoDiao"), type);

                        // Each adapter keeps a reference to the same list object as the matching
                        // UserInfo field, not a copy.
                        dataRcAdapter = new DataRcAdapter(UserInfoZhu);
                        dataRcAdapter1 = new DataRcAdapter1(UserInfoJian);
                        dataRcAdapter2 = new DataRcAdapter2(UserInfoDiao);
                        recyclerView.setAdapter(dataRcAdapter);
                        recyclerView1.setAdapter(dataRcAdapter1);
                        recyclerView2.setAdapter(dataRcAdapter2);

                        dataRcAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Items whose relation status is "1" cannot be selected; the first
                                // adapter labels them with a status text.
                                if ("1".equals(dataRcAdapter.getUserInfos().get(position).getRelationStatus())) {
                                    return;
                                }
                                userType = 1;
                                userIndex = position;
                                // All three adapters are refreshed because each highlights only
                                // when userType equals its own number, so the previous highlight
                                // in another list has to be redrawn as cleared.
                                dataRcAdapter.notifyDataSetChanged();
                                dataRcAdapter1.notifyDataSetChanged();
                                dataRcAdapter2.notifyDataSetChanged();
                                setTextContent();
                            }
                        });

                        dataRcAdapter1.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if ("1".equals(dataRcAdapter1.getUserInfos().get(position).getRelationStatus())) {
                                    return;
                                }
                                userType = 2;
                                userIndex = position;
                                dataRcAdapter1.notifyDataSetChanged();
                                dataRcAdapter.notifyDataSetChanged();
                                dataRcAdapter2.notifyDataSetChanged();
                                setTextContent();
                            }
                        });

                        dataRcAdapter2.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if ("1".equals(dataRcAdapter2.getUserInfos().get(position).getRelationStatus())) {
                                    return;
                                }
                                userType = 3;
                                userIndex = position;
                                dataRcAdapter2.notifyDataSetChanged();
                                dataRcAdapter1.notifyDataSetChanged();
                                dataRcAdapter.notifyDataSetChanged();
                                setTextContent();
                            }
                        });
                    } else {
                        // A reply whose "success" is not "1" leaves the adapters unset, so search
                        // and submit stay blocked.
                        toast(json.optString("msg", "数据加载失败，请刷新重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        showProgressDialog("正在加载数据...", null, cancelable);
    }


    /**
     * Serves the first list; it is the only adapter that fills statusTv, marking relation status
     * "1" entries, and it highlights only when userType is 1.
     */
    private class DataRcAdapter extends RecyclerView.Adapter<DataRcViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;
        private ArrayList<ScheduleInfo> userInfos;
        private OnItemClickListener onItemClickListener;

        public DataRcAdapter(ArrayList<ScheduleInfo> userInfos) {
            inflater = LayoutInflater.from(EditPbPersonActivity.this);
            this.userInfos = userInfos;
        }

        public void setUserInfos(ArrayList<ScheduleInfo> userInfos) {
            this.userInfos = userInfos;
            notifyDataSetChanged();
        }

        public ArrayList<ScheduleInfo> getUserInfos() {
            return userInfos;
        }

        @Override
        public DataRcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listview_pb_record_person, parent, false);
            // One listener per adapter serves every row; the row's position comes from the tag set
            // in onBindViewHolder.
            view.setOnClickListener(this);
            return new DataRcViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DataRcViewHolder holder, int position) {
            // The tag is rewritten on every bind, so a recycled view always reports its current
            // position when clicked.
            holder.itemView.setTag(position);
            holder.nameTv.setText(userInfos.get(position).getTrueName());
            String originPlace = AppUtil.originPlaceSuffix(userInfos.get(position).getOriginPlace());
            holder.originTv.setText(originPlace);
            if ("1".equals(userInfos.get(position).getRelationStatus())) {
                holder.statusTv.setText("（已调配支援）");
            } else {
                holder.statusTv.setText("");
            }

            // Highlight uses the login_btn drawable; every other row gets a transparent background
            // so recycled views lose an old highlight.
            if (userType == 1 && position == userIndex) {
                holder.infoLl.setBackgroundResource(R.drawable.login_btn);
            } else {
                holder.infoLl.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public int getItemCount() {
            // Requires a non-null list; loadData and the search paths always pass a list.
            return userInfos.size();
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }


    /**
     * Same as DataRcAdapter for the second list, except statusTv is hidden and the highlight
     * follows userType 2.
     */
    private class DataRcAdapter1 extends RecyclerView.Adapter<DataRcViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;
        private ArrayList<ScheduleInfo> userInfos;
        private OnItemClickListener onItemClickListener;

        public DataRcAdapter1(ArrayList<ScheduleInfo> userInfos) {
            inflater = LayoutInflater.from(EditPbPersonActivity.this);
            this.userInfos = userInfos;
        }

        public void setUserInfos(ArrayList<ScheduleInfo> userInfos) {
            this.userInfos = userInfos;
            notifyDataSetChanged();
        }

        public ArrayList<ScheduleInfo> getUserInfos() {
            return userInfos;
        }

        @Override
        public DataRcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listview_pb_record_person, parent, false);
            view.setOnClickListener(this);
            return new DataRcViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DataRcViewHolder holder, int position) {
            holder.itemView.setTag(position);
            holder.nameTv.setText(userInfos.get(position).getTrueName());
            String originPlace = AppUtil.originPlaceSuffix(userInfos.get(position).getOriginPlace());
            holder.originTv.setText(originPlace);
            // Set to GONE on every bind and never made visible again in this adapter.
            holder.statusTv.setVisibility(View.GONE);

            if (userType == 2 && position == userIndex) {
                holder.infoLl.setBackgroundResource(R.drawable.login_btn);
            } else {
                holder.infoLl.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public int getItemCount() {
            return userInfos.size();
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }


    /**
     * Same as DataRcAdapter1 for the third list, with the highlight following userType 3.
     */
    private class DataRcAdapter2 extends RecyclerView.Adapter<DataRcViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;
        private ArrayList<ScheduleInfo> userInfos;
        private OnItemClickListener onItemClickListener;

        public DataRcAdapter2(ArrayList<ScheduleInfo> userInfos) {
            inflater = LayoutInflater.from(EditPbPersonActivity.this);
            this.userInfos = userInfos;
        }

        public void setUserInfos(ArrayList<ScheduleInfo> userInfos) {
            this.userInfos = userInfos;
            notifyDataSetChanged();
        }

        public ArrayList<ScheduleInfo> getUserInfos() {
            return userInfos;
        }

        @Override
        public DataRcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listview_pb_record_person, parent, false);
            view.setOnClickListener(this);
            return new DataRcViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DataRcViewHolder holder, int position) {
            holder.itemView.setTag(position);
            holder.nameTv.setText(userInfos.get(position).getTrueName());
            String originPlace = AppUtil.originPlaceSuffix(userInfos.get(position).getOriginPlace());
            holder.originTv.setText(originPlace);
            holder.statusTv.setVisibility(View.GONE);

            if (userType == 3 && position == userIndex) {
                holder.infoLl.setBackgroundResource(R.drawable.login_btn);
            } else {
                holder.infoLl.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public int getItemCount() {
            return userInfos.size();
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }


    /**
     * Looks up the four row views of listview_pb_record_person once per holder so binding does no
     * repeated findViewById.
     */
    private class DataRcViewHolder extends RecyclerView.ViewHolder {
        LinearLayout infoLl;
        TextView nameTv;
        TextView originTv;
        TextView statusTv;

        public DataRcViewHolder(View itemView) {
            super(itemView);
            infoLl = (LinearLayout) itemView.findViewById(R.id.infoLl);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            originTv = (TextView) itemView.findViewById(R.id.originTv);
            statusTv = (TextView) itemView.findViewById(R.id.statusTv);
        }
    }


    /**
     * Position is the value the adapters read back from the clicked view's tag.
     */
    private interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Shows who is already scheduled and where: the selected person's name with origin suffix, the
     * conflicting point name, and post name, work time and post class name joined by single
     * spaces.
     */
    private void showPbErrorDialog(ScheduleInfo scheduleInfo, UserScheduleInfo userScheduleInfo) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pb_error);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        // closeIv and submitTv only dismiss; only jxpbTv resends the request.
        dialog.findViewById(R.id.closeIv).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.submitTv).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.jxpbTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Resends with "1", reusing the current userType and userIndex, which are
                // unchanged while the dialog is open.
                submit("1");
            }
        });

        TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
        TextView msg2Tv = (TextView) dialog.findViewById(R.id.msg2Tv);
        TextView msg3Tv = (TextView) dialog.findViewById(R.id.msg3Tv);

        msgTv.setText(scheduleInfo.getTrueName() + AppUtil.originPlaceSuffix(scheduleInfo.getOriginPlace()) + " 在该时段已安排其他工作岗位！");
        msg2Tv.setText(userScheduleInfo.getPointName());
        String msg3 = userScheduleInfo.getPostName() + " " + userScheduleInfo.getWorkTime() + " " + userScheduleInfo.getPostClassName();
        msg3Tv.setText(msg3);

        // Back press and outside touches just dismiss the dialog without resending.
        dialog.setCancelable(true);// 外部是否能关闭
        dialog.setCanceledOnTouchOutside(true);// 点击外部是否关闭
        dialog.show();
    }
}
