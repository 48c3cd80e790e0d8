/*
 * Runs a simulated attendance check. Tapping the ci_tv view builds an empty UserScheduleInfo. If
 * the back camera can be opened and released, it starts FaceCheckingActivity with that schedule,
 * the flag and a position as extras, and uses the flag as the request code. When that screen
 * returns RESULT_OK for FLAG_WORK_MNKQ, a dialog says the simulated check passed. If opening the
 * camera throws, an alert asks the user to grant camera permission or close other apps that hold
 * the camera.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.UserScheduleInfo;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_simul_checking_in)
public class SimulCheckingInActivity extends BaseActivity {









    /**
     * Serves both as the "flagWork" extra and as the request code that onActivityResult matches
     * on. It is static but not final, so reassigning it changes both at once.
     */
    public static int FLAG_WORK_MNKQ = 1011;//模拟考勤待确认标志


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);








        setTitle("模拟考勤");


    }














    @Event(R.id.ci_tv)
    private void ciTvOnClick(View view) {


        UserScheduleInfo userScheduleInfo = new UserScheduleInfo();

        downloadFeature(userScheduleInfo, FLAG_WORK_MNKQ, -1);

    }


    /**
     * 检查相机可用后打开人脸考勤界面
     */
    private void downloadFeature(UserScheduleInfo userSchedule, int flagWork, int position) {
        boolean isOpenCamera = true;
        // The camera is only opened as a probe and released at once, which leaves it free for the
        // face screen. Any exception from open, stop or release counts as unavailable.
        try {
            //测试是否可以正常打开后置摄像头
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            isOpenCamera = false;
            LogUtil.e("打开摄像头失败！", e);
        }

        if (isOpenCamera) {
            Intent intent = new Intent(this, FaceCheckingActivity.class);
            intent.putExtra("userScheduleInfo", userSchedule);
            intent.putExtra("flagWork", flagWork);
            intent.putExtra("position", position);
            animStartActivityForResult(intent, flagWork);
        } else {
            AppUtil.showAlertDialog1(this, "提示", "调用相机失败，请在系统或权限管理软件中授予应用调用相机权限，或者检查相机是否已在其它应用中打开，如已打开请先关闭相机后重试！", null);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled result or another request code shows nothing.
        if (resultCode == RESULT_OK && requestCode == FLAG_WORK_MNKQ) {//模拟考勤待确认标志

            AppUtil.showAlertDialog1(this, "提示", "模拟考勤通过！", null);

        }

    }

}
