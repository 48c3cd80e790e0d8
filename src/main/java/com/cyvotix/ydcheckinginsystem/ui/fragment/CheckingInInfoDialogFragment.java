/*
 * Confirms the details of a scheduled shift before a check-in or check-out goes on to face
 * verification. onCreate reads from the arguments the schedule entry, work flag, position, full
 * schedule list and continue flag, and takes a location fix. If no fix exists, onViewCreated
 * closes the dialog. Otherwise it shows the shift and the current address, and enables the
 * check-in text only when getHasXYAddress is "1" or AppUtil.isInRect accepts the fix. Check-in
 * validates the optional subsidy, probes the camera and starts FaceCheckingActivity with the same
 * extras; the ydkq link starts YdkqRemarkActivity instead.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.Service.AppStatusService;
import com.cyvotix.ydcheckinginsystem.beans.UserScheduleInfo;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.FaceCheckingActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.YdkqRemarkActivity;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_checking_in_info_dialog)
public class CheckingInInfoDialogFragment extends BaseDialogFragment {

    @ViewInject(R.id.titleTv)
    private TextView titleTv;

    @ViewInject(R.id.contentTv)
    private TextView contentTv;

    @ViewInject(R.id.subsidyEt)
    private EditText subsidyEt;

    @ViewInject(R.id.ciTv)
    private TextView ciTv;

    private int screenWidth;

    private UserScheduleInfo userScheduleInfo;

    private int position;

    private ArrayList<UserScheduleInfo> scheduleInfos;

    private BDLocation bdLocation;

    @ViewInject(R.id.locationHint)
    private TextView locationHint;

    @ViewInject(R.id.ydkqTv)
    private TextView ydkqTv;

    @ViewInject(R.id.nowLocationTv)
    private TextView nowLocationTv;

    private int flagWork;

    private String continueFlag;

    @ViewInject(R.id.subsidyLl)
    private LinearLayout subsidyLl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "确认考勤信息对话框";
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Only the width is kept, for example 1080/5*4 = 864; onStart leaves the height as it is.
        screenWidth = displayMetrics.widthPixels / 5 * 4;
        userScheduleInfo = getArguments().getParcelable("userScheduleInfo");
        // A missing key gives 0, which falls into the 上班 branch of onViewCreated.
        flagWork = getArguments().getInt("flagWork");
        position = getArguments().getInt("position");
        scheduleInfos = getArguments().getParcelableArrayList("scheduleInfos");
        // Stays null when absent and is forwarded unchanged to whichever activity comes next.
        continueFlag = getArguments().getString("continueFlag", null);
        // Re-created after a rotation or a restore, setBdLocation was not called: the service's
        // last fix stands in.
        if (bdLocation == null) {
            bdLocation = AppStatusService.bdLocation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no fix at all there is nothing to confirm against.
        if (bdLocation == null) {
            dismiss();
            return;
        }
        // Every other flag, including FLAG_WORK_XG_YD, gets the 上班 title.
        if (flagWork == FLAG_WORK_XG) {
            titleTv.setText("下班考勤信息确认");
            subsidyLl.setVisibility(View.GONE);
        } else {
            titleTv.setText("上班考勤信息确认");
            subsidyLl.setVisibility(View.GONE);
        }
        // Three lines: the work time, the post class name and the point name.
        contentTv.setText(userScheduleInfo.getWorkTime() + "\n" + userScheduleInfo.getPostClassName() + "\n" + userScheduleInfo.getPointName());

        // An empty address or description shows as "未知".
        nowLocationTv.setText((TextUtils.isEmpty(bdLocation.getAddrStr()) ? "未知" : bdLocation.getAddrStr()) + "\n" + (TextUtils.isEmpty(bdLocation.getLocationDescribe()) ? "未知" : bdLocation.getLocationDescribe()));
        // A value of "1" skips the coordinate test and always enables check-in.
        if ("1".equals(userScheduleInfo.getHasXYAddress())) {
            ciTv.setEnabled(true);
            locationHint.setVisibility(View.INVISIBLE);
            ydkqTv.setVisibility(View.GONE);
        } else {
            // If AppUtil.isInRect returns false for the two stored coordinate pairs and the
            // current longitude/latitude, check-in is disabled. The hint and the ydkq link are
            // shown instead.
            if (AppUtil.isInRect(userScheduleInfo.getX_Address1(), userScheduleInfo.getY_Address1(), userScheduleInfo.getX_Address2(), userScheduleInfo.getY_Address2(), bdLocation.getLongitude(), bdLocation.getLatitude())) {
                ciTv.setEnabled(true);
                locationHint.setVisibility(View.INVISIBLE);
                ydkqTv.setVisibility(View.GONE);
            } else {
                ciTv.setEnabled(false);
                locationHint.setVisibility(View.VISIBLE);
                // Underlines the ydkq link text so it reads as a tappable link.
                ydkqTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ydkqTv.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Only the width changes; the window keeps its existing height.
        layoutParams.width = screenWidth;
        getDialog().getWindow().setAttributes(layoutParams);
    }


    @Event(R.id.closeTv)
    private void closeTvOnClick(View view) {
        dismiss();
    }

    @Event(R.id.ydkqTv)
    private void ydkqTvOnClick(View view) {
        dismiss();
        // The extras mirror those sent to FaceCheckingActivity, and the result comes back to the
        // host under MainActivity.REQUECT_CODE_YDKQ.
        Intent intent = new Intent(getActivity(), YdkqRemarkActivity.class);
        intent.putExtra("userScheduleInfo", userScheduleInfo);
        intent.putExtra("flagWork", flagWork);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("scheduleInfos", scheduleInfos);
        intent.putExtra("continueFlag", continueFlag);
        ((BaseActivity) getActivity()).animStartActivityForResult(intent, MainActivity.REQUECT_CODE_YDKQ);
    }

    @Event(R.id.ciTv)
    private void ciTvOnClick(View view) {
        String subsidyStr = subsidyEt.getText().toString().trim();
        // Empty input is allowed and stored as "". Non-empty text must parse as a Double: "12.5"
        // passes, while "12a" shows a toast and stops before anything is stored.
        if (!TextUtils.isEmpty(subsidyStr)) {
            try {
                Double.valueOf(subsidyStr);
            } catch (Exception e) {
                LogUtil.e("输入的补贴有误！", e);
                ((BaseActivity) getActivity()).toast("请输入正确的补贴金额！");
                return;
            }
        }
        // The trimmed text is stored as typed, not the parsed number.
        userScheduleInfo.setSubsidy(subsidyStr);
        downloadFeature();
    }

    /**
     * Must be called before onCreate runs to have any effect, because onCreate fills the field
     * from AppStatusService.bdLocation only when it is still null.
     */
    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    private void downloadFeature() {
        dismiss();
        boolean hasCamera = false;
        try {
            // Opening camera 0 and releasing it at once checks that the camera can be used. Any
            // exception, such as a missing permission or a camera held by another app, leaves
            // hasCamera false.
            Camera camera = Camera.open(0);
            camera.stopPreview();
            camera.release();
            hasCamera = true;
        } catch (Exception e) {
            LogUtil.e("打开摄像头失败！", e);
        }
        if (hasCamera) {
            // flagWork is reused as the request code, so the host can tell which kind of check the
            // result belongs to.
            Intent intent = new Intent(getActivity(), FaceCheckingActivity.class);
            intent.putExtra("userScheduleInfo", userScheduleInfo);
            intent.putExtra("flagWork", flagWork);
            intent.putExtra("position", position);
            intent.putParcelableArrayListExtra("scheduleInfos", scheduleInfos);
            intent.putExtra("continueFlag", continueFlag);
            ((BaseActivity) getActivity()).animStartActivityForResult(intent, flagWork);
        } else {
            // Without a usable camera, an alert explains that camera permission is needed or that
            // another app may be holding the camera, and no activity starts.
            AppUtil.showAlertDialog1(getActivity(), "提示", "调用相机失败，请在系统或权限管理软件中授予应用调用相机权限，或者检查相机是否已在其它应用中打开，如已打开请先关闭相机后重试！", null);
        }
    }

    /**
     * These values are used as activity request codes and must stay distinct from
     * MainActivity.REQUECT_CODE_YDKQ.
     */
    public static final int FLAG_WORK_SG = 150;

    /**
     * Of the four flags, only FLAG_WORK_XG is compared in this class, where it selects the 下班
     * title.
     */
    public static final int FLAG_WORK_XG = 151;

    public static final int FLAG_WORK_SG_YD = 152;

    public static final int FLAG_WORK_XG_YD = 153;
}
