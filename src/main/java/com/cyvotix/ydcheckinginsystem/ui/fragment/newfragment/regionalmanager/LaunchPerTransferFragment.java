/*
 * Collects the first half of a personnel transfer: the task type, the point to be supported,
 * whether the transfer is permanent, the start time and, if temporary, the end time, and the
 * number of people needed. The only request it makes is for the point list. That list is fetched
 * when the user first taps the point field and is then cached in points for later taps.
 * nextTvOnClick validates the form, packs it into a LaunchPerTransfer and opens
 * LaunchPerTransferCommitFragment with it under the "lpt" key, where the people are chosen.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.LaunchPerTransfer;
import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.Point;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainNewActivity;
import com.cyvotix.ydcheckinginsystem.ui.dialog.SelPointDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.BaseFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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
 * 发起人员调动：填写任务类型、被支援驻点、是否永久调动、起止时间和需求人数，下一步选择支援人员。
 */
@ContentView(R.layout.fragment_launch_per_transfer)
public class LaunchPerTransferFragment extends BaseFragment implements SelPointDialogFragment.OnSelDataListener {

    @ViewInject(R.id.typeRg)
    private RadioGroup typeRg;
    @ViewInject(R.id.pointNameTv)
    private TextView pointNameTv;
    @ViewInject(R.id.permanentRg)
    private RadioGroup permanentRg;
    @ViewInject(R.id.startTimeTv)
    private TextView startTimeTv;
    @ViewInject(R.id.endTimeTv)
    private TextView endTimeTv;
    @ViewInject(R.id.userCountEt)
    private EditText userCountEt;

    /**
     * Null until the first successful load; after that the dialog opens from this cached list
     * without a new request.
     */
    private ArrayList<Point> points;//可选驻点列表
    /**
     * Taken from points by the index the dialog returns.
     */
    private Point selPoint;//被支援驻点
    private Date startDate;
    private Date endDate;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("发起人员调动");
        // 非永久调动才需要结束时间
        permanentRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the second option shows the end time row, and any other checked option
                // hides it. This matches nextTvOnClick, which treats everything but permanentRb2
                // as permanent.
                endTimeTv.setVisibility(checkedId == R.id.permanentRb2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Event(R.id.pointNameTv)
    private void pointNameTvOnClick(View view) {
        // An absent or empty list triggers a fetch, and loadPoints opens the dialog itself once
        // the data arrives.
        if (points != null && points.size() > 0) {
            showSelPointDialog();
        } else {
            loadPoints();
        }
    }

    private void showSelPointDialog() {
        SelPointDialogFragment dialogFragment = new SelPointDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("points", points);
        dialogFragment.setArguments(args);
        dialogFragment.setOnSelDataListener(this);
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /**
     * 加载可选的被支援驻点
     */
    private void loadPoints() {
        RequestParams rp = new RequestParams(UrlPath.POINT_LIST_URL);
        // The request is keyed by the current user's number from MyApplication.
        rp.addBodyParameter("user_no", ((MyApplication) getActivity().getApplication()).user.getUserNO());
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("success", ""))) {
                        Type type = new TypeToken<ArrayList<Point>>() {
                        }.getType();
                        points = new Gson().fromJson(jsonObject.getString("data"), type);
                        // A successful response with an empty array leaves points empty, so the
                        // next tap fetches again.
                        if (points.size() > 0) {
                            showSelPointDialog();
                        } else {
                            toast("没有可选的驻点！");
                        }
                    } else {
                        toast(jsonObject.optString("msg", "数据加载失败，请重试！"));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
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
        // pos is an index into the same points list that was put into the dialog's arguments.
        selPoint = points.get(pos);
        pointNameTv.setText("被支援驻点：" + selPoint.getPointName());
    }

    @Event(R.id.startTimeTv)
    private void startTimeTvOnClick(View view) {
        showTimePicker("调动开始时间", startDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startDate = date;
                startTimeTv.setText("调动开始时间：" + AppUtil.getTimeToString(date.getTime(), "yyyy/MM/dd HH:mm"));
            }
        });
    }

    @Event(R.id.endTimeTv)
    private void endTimeTvOnClick(View view) {
        showTimePicker("调动结束时间", endDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endDate = date;
                endTimeTv.setText("调动结束时间：" + AppUtil.getTimeToString(date.getTime(), "yyyy/MM/dd HH:mm"));
            }
        });
    }

    /**
     * Year through minute are shown and seconds are hidden; the picker opens on the previous
     * choice or, if there is none, on the current time.
     */
    private void showTimePicker(String title, Date date, OnTimeSelectListener listener) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        new TimePickerBuilder(getActivity(), listener).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText(title).setDate(cal).isDialog(true).build().show();
    }

    @Event(R.id.nextTv)
    private void nextTvOnClick(View view) {
        String type;
        // Maps the checked radio button to the task code "1", "2" or "3"; with none checked the
        // handler stops here.
        switch (typeRg.getCheckedRadioButtonId()) {
            case R.id.typeRb1:
                type = "1";
                break;
            case R.id.typeRb2:
                type = "2";
                break;
            case R.id.typeRb3:
                type = "3";
                break;
            default:
                toast("请选择任务类型！");
                return;
        }
        if (selPoint == null) {
            toast("请选择被支援驻点！");
            return;
        }
        if (startDate == null) {
            toast("请选择调动开始时间！");
            return;
        }
        // Anything other than permanentRb2 counts as permanent, including no choice at all.
        boolean isPermanent = permanentRg.getCheckedRadioButtonId() != R.id.permanentRb2;
        // The end time is checked only for a temporary transfer, and it must be strictly after the
        // start.
        if (!isPermanent && (endDate == null || !endDate.after(startDate))) {
            toast("请选择正确的调动结束时间！");
            return;
        }
        int count;
        try {
            // Surrounding spaces are trimmed, so " 3 " gives 3; zero and negative counts are
            // rejected just below.
            count = Integer.parseInt(userCountEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            count = 0; // empty or too long a number: asked for again
        }
        if (count <= 0) {
            toast("请输入需求人数！");
            return;
        }

        LaunchPerTransfer lpt = new LaunchPerTransfer();
        lpt.setType(type);
        lpt.setPointNO(selPoint.getPointNO());
        lpt.setPointName(selPoint.getPointName());
        // Permanent is sent as "1" and temporary as "2".
        lpt.setIsPermanent(isPermanent ? "1" : "2");
        lpt.setStartTime(AppUtil.getUnixTime(startDate.getTime()));
        // A permanent transfer always carries end time 0, even if an end time was picked while the
        // temporary option was on.
        lpt.setEndTime(isPermanent ? 0 : AppUtil.getUnixTime(endDate.getTime()));
        lpt.setUserCount(count);

        LaunchPerTransferCommitFragment fragment = new LaunchPerTransferCommitFragment();
        Bundle args = new Bundle();
        args.putParcelable("lpt", lpt);
        fragment.setArguments(args);
        ((MainNewActivity) getActivity()).startFragment(fragment);
    }
}
