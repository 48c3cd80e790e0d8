/*
 * Collects a required remark for attendance taken away from the assigned post and returns it to
 * the caller with RESULT_OK. The UserScheduleInfo, flagWork, position and continue flag come from
 * the launching extras. On submit, the remark goes into the schedule's memo and flagWork is
 * swapped for its off-site variant. Everything, including the unchanged position and continue
 * flag, is sent back so the caller can tell which row and which attendance action the result
 * belongs to.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.UserScheduleInfo;
import com.cyvotix.ydcheckinginsystem.ui.fragment.CheckingInInfoDialogFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 异地考勤备注：填写备注后把班次（备注写入memo）、异地考勤标记、位置和连班标记返回给首页，
 * 由首页打开人脸考勤。
 */
@ContentView(R.layout.activity_ydkq_remark)
public class YdkqRemarkActivity extends BaseActivity {

    @ViewInject(R.id.remarkEt)
    private EditText remarkEt;

    private UserScheduleInfo userScheduleInfo;
    private int flagWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("异地考勤");
        userScheduleInfo = getIntent().getExtras().getParcelable("userScheduleInfo");
        // Bundle.getInt returns 0 when "flagWork" is absent.
        flagWork = getIntent().getExtras().getInt("flagWork");
    }

    @Event(R.id.submitTv)
    private void submitTvOnClick(View view) {
        // The remark is trimmed, so input that is only spaces counts as empty and is rejected.
        String remark = remarkEt.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            toast("请填写异地考勤备注！");
            return;
        }
        userScheduleInfo.setMemo(remark);
        // 上班、下班换成对应的异地考勤标记，人脸考勤据此不再检查位置
        if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_SG) {
            flagWork = CheckingInInfoDialogFragment.FLAG_WORK_SG_YD;
        } else if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG) {
            flagWork = CheckingInInfoDialogFragment.FLAG_WORK_XG_YD;
        }
        // Any flagWork other than FLAG_WORK_SG or FLAG_WORK_XG is returned unchanged.
        Intent data = new Intent();
        data.putExtra("userScheduleInfo", userScheduleInfo);
        data.putExtra("flagWork", flagWork);
        // The position and the continue flag are echoed back exactly as they arrived, for the
        // caller to match the result.
        data.putExtra("position", getIntent().getExtras().getInt("position"));
        data.putExtra(MainActivity.CONTINUE_FLAG, getIntent().getExtras().getString(MainActivity.CONTINUE_FLAG));
        setResult(RESULT_OK, data);
        animFinish();
    }
}
