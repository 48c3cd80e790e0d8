/*
 * Confirms removal of one scheduled person, collecting a reason, an optional subsidy amount and a
 * remark before posting the deletion. onCreate reads the schedule, point, post, list position and
 * week time from the arguments, and onViewCreated shows the person's name and the first reason.
 * The delete button calls delReq without confirmation. A response flag of "1" reports the position
 * to the OnDeleteListener and closes the dialog. A flag of "2" opens a second warning dialog whose
 * confirm button repeats delReq with confirm_delete set to "1". reasonIndex is shared between the
 * reason popup and the request.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment;

import android.app.Dialog;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.PostInfo;
import com.cyvotix.ydcheckinginsystem.beans.ScheduleInfo;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.adapter.PopLvAdapter;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 删除排班人员对话框
 */
@ContentView(R.layout.fragment_delete_pb_person_dialog)
public class DeletePbPersonDialogFragment extends BaseDialogFragment {

    /**
     * Computed in onCreate and applied to the dialog window in onStart.
     */
    private int screenWidth;

    private OnDeleteListener onDeleteListener;

    /**
     * Receives the position argument unchanged, only after the server reports flag "1".
     */
    public interface OnDeleteListener {
        void onDeleteSuccess(int position);
    }

    @ViewInject(R.id.personNameTv)
    private TextView personNameTv;

    @ViewInject(R.id.reasonTv)
    private TextView reasonTv;

    @ViewInject(R.id.subsidy_amountEt)
    private EditText subsidy_amountEt;

    @ViewInject(R.id.remarkEt)
    private EditText remarkEt;

    /**
     * 排班信息
     */
    private ScheduleInfo scheduleInfo;

    /**
     * 当前位置
     */
    private int position;

    /**
     * Only its isCheck value is used, sent as the request's type parameter.
     */
    private PointInfo pointInfo;

    /**
     * Supplies the post name, class name and start and end times shown in the forced-deletion
     * warning.
     */
    private PostInfo postInfo;

    /**
     * 当前周的时间
     */
    private long nowWeekTime;

    /**
     * Index i is sent to the server as reason i + 1, so the order of these entries fixes the codes
     * 1 to 3.
     */
    private String[] reasons = {"个人原因", "驻点原因", "公司安排"};
    /**
     * Starts at 0, so the first reason is sent unless the popup picks another.
     */
    private int reasonIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "删除排班人员对话框";

        //获取展示对话框的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The integer division comes first: a 1080-pixel screen gives 1080 / 5 = 216, times 4 =
        // 864 pixels.
        screenWidth = dm.widthPixels / 5 * 4;

        reasonIndex = 0;
        // scheduleInfo, pointInfo and postInfo are dereferenced later without checks, so the
        // caller must supply all of them along with position and nowWeekTime.
        scheduleInfo = getArguments().getParcelable("scheduleInfo");
        pointInfo = getArguments().getParcelable("pointInfo");
        postInfo = getArguments().getParcelable("postInfo");
        position = getArguments().getInt("position");
        nowWeekTime = getArguments().getLong("nowWeekTime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //设置背景透明，使xml文件中设置的圆角生效
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Inflates the @ContentView layout and fills the injected views and @Event handlers;
        // requestFeature above must precede this.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The origin-place suffix from AppUtil is appended directly to the true name.
        personNameTv.setText(scheduleInfo.getTrueName() + AppUtil.originPlaceSuffix(scheduleInfo.getOriginPlace()));
        reasonTv.setText(reasons[reasonIndex]);
    }

    @Override
    public void onStart() {
        super.onStart();
        //重新设置dialog的宽度
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = screenWidth;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 删除人员的原因
     *
     * @param v
     */
    @Event(R.id.reasonTv)
    private void reasonTvOnClick(View v) {
        final ListView lv = new ListView(getActivity());
        lv.setBackgroundResource(R.color.bg_white);
        PopLvAdapter adapter = new PopLvAdapter(getActivity(), reasons);
        lv.setAdapter(adapter);
        // The popup matches the anchor view's width and is focusable, so it takes touches until it
        // is dismissed.
        final PopupWindow pop = new PopupWindow(lv, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Touches outside the popup dismiss it.
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));

        pop.showAsDropDown(v);

        // Picking the reason already chosen only closes the popup.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (reasonIndex != position) {
                    reasonIndex = position;
                    reasonTv.setText(reasons[position]);
                }
                pop.dismiss();
            }
        });
    }

    /**
     * 关闭对话框
     *
     * @param view
     */
    @Event(R.id.closeTv)
    private void closeTvOnClick(View view) {
        dismiss();
    }

    @Event(R.id.delTv)
    private void delTvOnClick(View view) {
        // An empty confirmDelete leaves out confirm_delete, so the first attempt never forces the
        // deletion.
        delReq("");
    }

    /**
     * 删除的接口请求
     *
     * @param confirmDelete 1：强制删除
     */
    private void delReq(String confirmDelete) {
        RequestParams rp = new RequestParams(UrlPath.SCHEDULE_DELETE_URL);
        rp.addBodyParameter("add_user_no", ((MyApplication) getActivity().getApplication()).user.getUserNO());
        rp.addBodyParameter("schedule_id", scheduleInfo.getScheduleID());
        // reasonIndex 0 to 2 is sent as "1" to "3".
        rp.addBodyParameter("reason", String.valueOf(reasonIndex + 1));
        rp.addBodyParameter("memo", remarkEt.getText().toString());
        rp.addBodyParameter("type", pointInfo.getIsCheck());
        // A blank or whitespace-only amount is left out entirely rather than sent empty; otherwise
        // the trimmed text is sent.
        if (!TextUtils.isEmpty(subsidy_amountEt.getText().toString().trim())) {
            rp.addBodyParameter("subsidy_amount", subsidy_amountEt.getText().toString().trim());
        }
        // Only the value "1" adds the flag.
        if ("1".equals(confirmDelete)) {
            rp.addBodyParameter("confirm_delete", confirmDelete);
        }

        // The progress dialog is dismissed after every response, parsed or not, and on error, so a
        // forced retry shows a fresh one.
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String success = jo.optString("success", "");
                    // Flag "1" means the deletion succeeded: the listener gets the stored position
                    // and the dialog closes.
                    if ("1".equals(success)) {
                        if (onDeleteListener != null) {
                            onDeleteListener.onDeleteSuccess(position);
                        }
                        dismiss();
                    } else if ("2".equals(success)) {
                        showDelHintDialog("本次您要删除的人员所在班次信息如下：\n" +
                                AppUtil.getTimeToString(nowWeekTime, "yyyy-MM-dd") + "\n驻点：" + postInfo.getPostName() + "\n"
                                + postInfo.getPostClassName() + "  " + postInfo.getStartTimeHour() + ":" + postInfo.getStartTimeMinute()
                                + "-" + postInfo.getEndTimeHour() + ":" + postInfo.getEndTimeMinute() + "\n\n该人员本班已考勤，如要删除该人员，其考勤记录将一并删除，请确认!");
                    } else {
                        ((BaseActivity) getActivity()).toast(jo.optString("msg", "删除失败，请重试！"));
                    }
                } catch (JSONException e) {
                    // An unparsable response is logged and reported as a failed deletion.
                    LogUtil.e("onSuccess", e);
                    ((BaseActivity) getActivity()).toast("删除失败，请重试！");
                }
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ((BaseActivity) getActivity()).toast("删除失败，请检查您的网络连接是否正常！");
                ((BaseActivity) getActivity()).dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        ((BaseActivity) getActivity()).showProgressDialog("正在执行删除操作...", null, cancelable);
    }

    /**
     * 设置删除结果的监听器
     *
     * @param onDeleteListener
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        // A null listener is skipped on success.
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * 用于提示信息的Dialog
     *
     * @param hintMsg
     */
    private void showDelHintDialog(String hintMsg) {
        // A plain Dialog separate from this fragment, so dismissing it leaves the delete dialog
        // open unless a handler also calls dismiss.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_app_layout, null));
        //背景透明，使圆角显示
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView titleMsgTv = (TextView) dialog.findViewById(R.id.titleMsgTv);
        TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
        TextView positiveTv = (TextView) dialog.findViewById(R.id.positiveTv);
        TextView clearTv = (TextView) dialog.findViewById(R.id.clearTv);

        titleMsgTv.setText("重要提醒");
        msgTv.setText(hintMsg);
        msgTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_red_1));
        positiveTv.setText("不删除");
        clearTv.setText("确认删除");
        clearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the request with confirm_delete set to "1"; its outcome arrives through
                // the same callback as the first attempt.
                delReq("1");
                dialog.dismiss();
            }
        });

        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "不删除" closes both the warning and the delete dialog without sending anything.
                dialog.dismiss();
                dismiss();
            }
        });

        dialog.findViewById(R.id.closeIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon closes only the warning and returns to the delete dialog.
                dialog.dismiss();
            }
        });
    }

}
