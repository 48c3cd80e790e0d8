/*
 * Runs a face-photo attendance check: a front-camera preview, a capture on button press, then a
 * pipeline that saves the JPEG bytes, rotates them 270 degrees on an AsyncTask, compresses the
 * result with Luban and posts it as a multipart request with schedule and location fields. The
 * start button toggles isStart between capturing and resetting. checkingStatusView is the one
 * place that maps states 0 to 3 onto the hint text, overlays and button. The intent extras read in
 * onCreate decide both the result-message titles and which form fields are sent. The camera field
 * is set in surfaceCreated and cleared in surfaceDestroyed.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.Activity;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.Service.AppStatusService;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.UserScheduleInfo;
import com.cyvotix.ydcheckinginsystem.ui.fragment.CheckingInInfoDialogFragment;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.FileUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 人脸识别
 */
@ContentView(R.layout.activity_face_checking)
public class FaceCheckingActivity extends BaseActivity {
    @ViewInject(R.id.waiIv)
    private ImageView waiIv;
    @ViewInject(R.id.neiIv)
    private ImageView neiIv;
    @ViewInject(R.id.stateIv)
    private ImageView stateIv;
    @ViewInject(R.id.hintTv)
    private TextView hintTv;
    @ViewInject(R.id.startTv)
    private TextView startTv;
    @ViewInject(R.id.surfaceview)
    private SurfaceView surfaceview;

    /**
     * Idle animations are used in state 0 and the capture pair in state 1; all four are loaded
     * once in onCreate and reused on every restart.
     */
    private Animation waiAnim;
    private Animation neiAnim;
    private Animation waiAnimCapture;
    private Animation neiAnimCapture;
    /**
     * Colours are resolved once so each state switch only sets an int; red marks state 3.
     */
    private int textWhite, textRed;
    private FileUtil fileUtil;
    /**
     * Null whenever the surface does not exist or opening or configuring the camera failed;
     * startTvOnClick checks it before any capture.
     */
    private Camera camera;
    private Bitmap mTheBitmapThatDecodedAndRotated;
    /**
     * True from the capture press until the next press, which returns the screen to state 0.
     */
    private boolean isStart = false;
    /**
     * Compared against the CheckingInInfoDialogFragment FLAG_WORK_* constants to choose the
     * message title, the location check and the "type" field.
     */
    private int flagWork;
    private UserScheduleInfo userScheduleInfo;
    private ArrayList<UserScheduleInfo> scheduleInfos;
    /**
     * A negative position means a simulated check: the title becomes "模拟考勤", data_type is "2" and
     * no schedule fields are sent.
     */
    private int position;
    /**
     * Only the literal value "continueFlag" enables the consecutive-shift request; null or any
     * other value sends work_type "1".
     */
    private String continueFlag;

    /**
     * Indexed by the state flag passed to checkingStatusView; entries 2 and 3 are rebuilt in
     * onCreate from msgTit.
     */
    private String[] msgs = {
            "请保持面部在取景框内，然后点击拍照开始考勤。",
            "正在进行考勤...",
            "考勤成功！",
            "考勤失败，请重试！"};

    private String msgTit;
    /**
     * Handle of the in-flight upload, cancelled in onDestroy so the upload is abandoned when the
     * screen goes away.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so callers must always start this screen with
        // extras.
        userScheduleInfo = getIntent().getExtras().getParcelable("userScheduleInfo");
        flagWork = getIntent().getExtras().getInt("flagWork");
        position = getIntent().getExtras().getInt("position");
        scheduleInfos = getIntent().getParcelableArrayListExtra("scheduleInfos");
        continueFlag = getIntent().getExtras().getString("continueFlag", null);

        // Example: position 2 with flagWork FLAG_WORK_XG gives "下班考勤", so msgs[3] becomes
        // "下班考勤失败，请重试！"; position -1 gives "模拟考勤" whatever flagWork is.
        if (position >= 0) {
            if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG
                    || flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG_YD) {
                msgTit = "下班考勤";
            } else {
                msgTit = "上班考勤";
            }
        } else {
            msgTit = "模拟考勤";
        }

        msgs[2] = msgTit + "成功！";
        msgs[3] = msgTit + "失败，请重试！";
        fileUtil = new FileUtil(this);
        // The camera is not opened here; MyCallback opens it once the surface exists and attaches
        // it to this holder.
        SurfaceHolder surfaceHolder = surfaceview.getHolder();
        surfaceHolder.setFixedSize(176, 144);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceview.setKeepScreenOn(true);

        surfaceHolder.addCallback(new MyCallback());
        textWhite = ContextCompat.getColor(this, R.color.text_white);
        textRed = ContextCompat.getColor(this, R.color.text_red_4);

        neiAnim = AnimationUtils.loadAnimation(this, R.anim.face_set_1);
        waiAnim = AnimationUtils.loadAnimation(this, R.anim.face_set_2);
        neiAnimCapture = AnimationUtils.loadAnimation(this, R.anim.face_set_3);
        waiAnimCapture = AnimationUtils.loadAnimation(this, R.anim.face_set_4);
        // Starts the idle animations directly rather than calling checkingStatusView(0), which
        // would call camera.startPreview while camera is still null.
        neiIv.startAnimation(neiAnim);
        waiIv.startAnimation(waiAnim);
    }

    @Event(R.id.clearTv)
    private void clearTvOnClick(View view) {
        animFinish();
    }

    /**
     * 考勤状态view
     *
     * @param flag 0：启动界面；1：正在考勤；2：考勤成功；3：考勤失败。
     * @param msg  提示信息
     */
    private void checkingStatusView(int flag, String msg) {
        hintTv.setText(msg);
        switch (flag) {
            case 0: {
                // Preview is restarted because a camera stops its preview after takePicture; state
                // 0 is only reached after a capture or from the camera check.
                camera.startPreview();
                hintTv.setTextColor(textWhite);
                stateIv.setVisibility(View.GONE);
                neiIv.setVisibility(View.VISIBLE);
                waiIv.setVisibility(View.VISIBLE);
                neiIv.startAnimation(neiAnim);
                waiIv.startAnimation(waiAnim);
                startTv.setText("点击拍照");
                startTv.setEnabled(true);
                break;
            }
            case 1:
                hintTv.setTextColor(textWhite);
                stateIv.setVisibility(View.GONE);
                neiIv.setVisibility(View.VISIBLE);
                waiIv.setVisibility(View.VISIBLE);
                neiIv.startAnimation(neiAnimCapture);
                waiIv.startAnimation(waiAnimCapture);
                startTv.setEnabled(false);
                // Only the JPEG callback is given; the bytes arrive later in MyPictureCallback,
                // and the disabled button prevents a second capture meanwhile.
                camera.takePicture(null, null, new MyPictureCallback());
                break;
            case 2:
                hintTv.setTextColor(textWhite);
                stateIv.setVisibility(View.VISIBLE);
                stateIv.setImageResource(R.drawable.lan);
                // States 2 and 3 differ only in text colour and result icon; both turn the button
                // into "确定" so the next press resets to state 0.
                neiIv.clearAnimation();
                waiIv.clearAnimation();
                neiIv.setVisibility(View.GONE);
                waiIv.setVisibility(View.GONE);
                startTv.setText("确定");
                startTv.setEnabled(true);
                break;
            case 3:
                hintTv.setTextColor(textRed);
                stateIv.setVisibility(View.VISIBLE);
                stateIv.setImageResource(R.drawable.hong);
                neiIv.clearAnimation();
                waiIv.clearAnimation();
                neiIv.setVisibility(View.GONE);
                waiIv.setVisibility(View.GONE);
                startTv.setText("确定");
                startTv.setEnabled(true);
                break;
            // Any other flag only changes the hint text set above.
            default:
        }
    }

    @Event(R.id.startTv)
    private void startTvOnClick(View view) {
        // The first press captures and disables the button until a result state (2 or 3)
        // re-enables it as "确定". The next press returns to state 0. Without a camera (it could
        // not be opened or set up) nothing starts.
        if (camera == null) {
            toast("调用相机失败，请在系统或权限管理软件中授予应用调用相机权限，或者检查相机是否已在其它应用中打开，如已打开请先关闭相机后重试！");
            return;
        }
        if (isStart) {
            checkingStatusView(0, msgs[0]);
            isStart = false;
        } else {
            isStart = true;
            checkingStatusView(1, msgs[1]);
        }
    }

    /**
     * 压缩照片
     *
     * @param srcPath 源文件路径
     */
    private void compressPic(String srcPath) {
        // Files under 100 KB are passed through without compression; onSuccess hands the file on
        // to submitCheckingIn and onError ends in state 3.
        Luban.with(this)
                .load(srcPath)                                   // 传入要压缩的图片
                .ignoreBy(100)                                  //小于100kb的图片不压缩
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        LogUtil.i("大小：" + file.length() + "；压缩后的照片路径：" + file.toString());
                        // The upload expects a .jpg name. Example: "abc.png" splits into ["abc",
                        // "png"] and is renamed to "abc.jpg" in the same directory; a failed
                        // rename ends in state 3.
                        if (!file.getName().endsWith("jpg")) {
                            String[] pStr = file.getName().split("\\.");
                            if (pStr.length < 1) {
                                checkingStatusView(3, msgs[3]);
                                return;
                            }
                            File mFile = new File(file.getParent(), pStr[0] + ".jpg");
                            if (!file.renameTo(mFile)) {
                                checkingStatusView(3, msgs[3]);
                                return;
                            }
                            file = mFile;
                        }
                        submitCheckingIn(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // 当压缩过程出现问题时调用
                        LogUtil.i("处理图片失败！", e);
                        checkingStatusView(3, msgs[3]);
                    }
                }).launch();
    }

    /**
     * 提交考勤信息
     *
     * @param file 人脸图片
     */
    private void submitCheckingIn(File file) {
        // The location gate applies only to FLAG_WORK_SG and FLAG_WORK_XG, and only when
        // getHasXYAddress is not "1"; then AppUtil.isInRect with the schedule's two address points
        // and the current longitude/latitude must return true.
        if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_SG
                || flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG) {
            if (!("1".equals(userScheduleInfo.getHasXYAddress()))) {
                if (AppStatusService.bdLocation == null) {
                    toast("考勤失败，当前位置信息错误！");
                    checkingStatusView(3, msgs[3]);
                    return;
                } else if (!(AppUtil.isInRect(userScheduleInfo.getX_Address1(), userScheduleInfo.getY_Address1(),
                        userScheduleInfo.getX_Address2(), userScheduleInfo.getY_Address2(),
                        AppStatusService.bdLocation.getLongitude(), AppStatusService.bdLocation.getLatitude()))) {
                    toast("考勤失败，尚未到达考勤地点！");
                    checkingStatusView(3, msgs[3]);
                    return;
                }
            }
        }
        // Multipart is required because face_img is sent as a file part alongside the text fields.
        RequestParams params = new RequestParams(UrlPath.CHECK_WORK_URL);
        params.setMultipart(true);
        params.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        if (position >= 0) {
            // For post type "2" the work_type is "3" and type keeps this initial "3". Otherwise,
            // with continueFlag set and a next schedule present, work_type is "2" plus
            // schedule_id2: position 1 in a list of 3 sends index 2's ID, while position 2 of 3
            // falls back to "1".
            String type = "3";
            if (("2").equals(userScheduleInfo.getPostType())) {
                params.addBodyParameter("work_type", "3");
            } else {
                if ("continueFlag".equals(continueFlag)) {
                    if ((position + 1) < scheduleInfos.size()) {
                        params.addBodyParameter("work_type", "2");
                        params.addBodyParameter("schedule_id2", scheduleInfos.get(position + 1).getScheduleID());
                    } else {
                        params.addBodyParameter("work_type", "1");
                    }
                } else {
                    params.addBodyParameter("work_type", "1");
                }
                // type mapping: FLAG_WORK_XG gives "2" plus subsidy when non-empty, FLAG_WORK_SG
                // "1", FLAG_WORK_SG_YD "3", and any other flag, FLAG_WORK_XG_YD included, "4".
                if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG) {
                    type = "2";
                    if (!TextUtils.isEmpty(userScheduleInfo.getSubsidy())) {
                        params.addBodyParameter("subsidy", userScheduleInfo.getSubsidy());
                    }
                } else if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_SG) {
                    type = "1";
                } else if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_SG_YD) {
                    type = "3";
                } else {
                    type = "4";
                }
            }
            params.addBodyParameter("type", type);

            // Coordinate is "longitude,latitude"; the memo joins address and location description
            // with "；", each replaced by "未知" when empty. Without a fix it sends "0,0" and "未知".
            if (AppStatusService.bdLocation != null) {
                params.addBodyParameter("coordinate", AppStatusService.bdLocation.getLongitude() + "," + AppStatusService.bdLocation.getLatitude());
                params.addBodyParameter("coordinate_memo", (TextUtils.isEmpty(AppStatusService.bdLocation.getAddrStr()) ? "未知" : AppStatusService.bdLocation.getAddrStr())
                        + "；" + (TextUtils.isEmpty(AppStatusService.bdLocation.getLocationDescribe()) ? "未知" : AppStatusService.bdLocation.getLocationDescribe())
                );
            } else {
                params.addBodyParameter("coordinate", "0,0");
                params.addBodyParameter("coordinate_memo", "未知");
            }
            params.addBodyParameter("schedule_id", userScheduleInfo.getScheduleID());
            params.addBodyParameter("post_class_no", userScheduleInfo.getPostClassNO());
            params.addBodyParameter("memo", userScheduleInfo.getMemo());
            String imei = AppUtil.getIMEI(this);
            // A null IMEI is sent as "无" so equip_no is never absent.
            params.addBodyParameter("equip_no", (imei == null ? "无" : imei));
            // data_type "1" marks a real schedule check; the simulated branch below sends "2" with
            // only user_no and the photo.
            params.addBodyParameter("data_type", "1");
        } else {
            params.addBodyParameter("data_type", "2");
        }
        params.addBodyParameter("face_img", file);
        cancelable = x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Success is the string field "success" equal to "1"; anything else, including
                    // a missing field, is treated as a failure.
                    if ("1".equals(object.optString("success", ""))) {
                        if (position >= 0) {
                            // Only on-duty flags mark the schedule as checked in; for post type
                            // "2" the schedule ID and end time are also stored through
                            // AppStatusService.saveUploadData.
                            if (!(flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG
                                    || flagWork == CheckingInInfoDialogFragment.FLAG_WORK_XG_YD)) {
                                userScheduleInfo.setCheckWorkStatusUp("1");
                                if (("2").equals(userScheduleInfo.getPostType())) {
                                    AppStatusService.saveUploadData(FaceCheckingActivity.this, userScheduleInfo.getScheduleID(), userScheduleInfo.getEndTime());
                                }
                            }
                            // The dialog is shown over state 2; its button, not startTv, closes
                            // the screen with RESULT_OK.
                            showUserDialog();
                            checkingStatusView(2, msgs[2]);
                        } else {
                            setResult(Activity.RESULT_OK);
                            animFinish();
                        }
                    } else {
                        // The server's "msg" text is shown when present, otherwise the default
                        // failure message.
                        checkingStatusView(3, object.optString("msg", msgs[3]));
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    checkingStatusView(3, msgs[3]);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                checkingStatusView(3, msgs[3]);
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
    }

    /**
     * 按指定的度数旋转图片
     *
     * @param src           源图片bitmap对象
     * @param degrees       旋转角度
     */
    public static Bitmap rotateBitmapByDegree(Bitmap src, int degrees) {
        // The matrix rotates about the origin; createBitmap with filtering builds a new bitmap
        // sized to the rotated bounds.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);//图片位图可以使用矩阵旋转
        Bitmap retBitmap = null;
        try {
            //创建旋转或缩放后的图片
            retBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
        }
        // On OutOfMemoryError the unrotated source is returned; when a new bitmap was built the
        // source is recycled, so callers must use only the returned bitmap afterwards.
        if (retBitmap == null)
            retBitmap = src;
        if(src != retBitmap){
            src.recycle();
        }
        return retBitmap;
    }

    /**
     * Writes only the EXIF orientation tag as 270 degrees and leaves the pixels unchanged; returns
     * false when reading or saving the tags throws IOException.
     */
    public boolean setPictureDegree270(String picFilePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(picFilePath);
            // 将图片的旋转方向写为旋转270度
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
            exifInterface.saveAttributes();
            return true;
        } catch (IOException e) {
            LogUtil.e("旋转图片失败！", e);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a late upload callback from updating views of a destroyed screen.
        if (cancelable != null) {
            cancelable.cancel();
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled by back or outside touches, so positiveTv is the only way to
     * close it, and it always finishes with RESULT_OK.
     */
    private void showUserDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(View.inflate(this, R.layout.dialog_checking_hint_layout, null));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView titleMsgTv = (TextView) dialog.findViewById(R.id.titleMsgTv);
        TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
        TextView positiveTv = (TextView) dialog.findViewById(R.id.positiveTv);
        titleMsgTv.setText("提示");
        msgTv.setText(msgs[2]);
        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                animFinish();
            }
        });
    }

    /**
     * 旋转图片类
     */
    class MyAsyncTask_DecodeAndRotateBitmap_and_SaveBitmap extends AsyncTask<MyTaskParams, Void, Boolean> {
        /**
         * 在后台线程中创建
         */
        @Override
        protected Boolean doInBackground(MyTaskParams... params) {
            // Runs off the main thread. setDisplayOrientation affects only the preview, so the
            // saved JPEG pixels are rotated here by 270 degrees.
            Bitmap bitmap = BitmapFactory.decodeFile(params[0].sourcePath); //根据路径得到bitmap对象
            bitmap = rotateBitmapByDegree(bitmap, 270);//旋转图片
            try (FileOutputStream outputStream = new FileOutputStream(params[0].targetFile)) {
                // Quality 100 leaves the size reduction to the Luban step that follows; any
                // exception while writing yields false and state 3.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                LogUtil.e("保存图片失败！", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread and compresses fileUtil.getFaceImgNewPath(), the same getter
            // that supplied targetFile to this task.
            if (result) {
                compressPic(fileUtil.getFaceImgNewPath().getPath());
            } else {
                //保存图片失败！
                checkingStatusView(3, msgs[3]);
            }
        }
    }

    /**
     * 用于AsyncTask的参数定义
     */
    class MyTaskParams {
        /**
         * Path of the raw camera JPEG to decode; targetFile receives the rotated copy.
         */
        String sourcePath;
        File targetFile;

        MyTaskParams(String sourcePath, File targetFile) {
            this.sourcePath = sourcePath;
            this.targetFile = targetFile;
        }
    }

    private class MyPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Raw JPEG bytes go to getFaceImgFile first, then the rotation task reads that path
            // and writes getFaceImgNewPath; any failure here ends in state 3.
            try (FileOutputStream outputStream = new FileOutputStream(fileUtil.getFaceImgFile())) {
                outputStream.write(data);
                outputStream.close();
                MyTaskParams params = new MyTaskParams(fileUtil.getFaceImgFile().getPath(), fileUtil.getFaceImgNewPath());
                (new MyAsyncTask_DecodeAndRotateBitmap_and_SaveBitmap()).execute(params);
            } catch (Exception e) {
                LogUtil.e("保存照片失败！", e);
                checkingStatusView(3, msgs[3]);
            }
        }
    }

    private class MyCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // The 90-degree display orientation gives an upright portrait preview; JPEG output
                // is then requested from the camera.
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
                Log.i("i", parameters.flatten());
                //将获取的参数打印到LOG日志中，我们可以看到很多摄像头的相关参数
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                // Picture size rule: if the first supported size is wider than 240 it is used,
                // else the middle entry. Example: five sizes with the first 176 wide picks index
                // 5/2 = 2. An empty list keeps the default parameters.
                if (sizes.size() > 0) {
                    if (sizes.get(0).width > 240) {
                        parameters.setPictureSize(sizes.get(0).width, sizes.get(0).height);
                    } else {
                        Camera.Size size = sizes.get(sizes.size() / 2);
                        parameters.setPictureSize(size.width, size.height);
                    }
                    camera.setParameters(parameters);
                }
                camera.setPreviewDisplay(holder);
                camera.startPreview();// 开始预览
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here frees the camera for other apps; a new surface reopens it in
            // surfaceCreated.
            if (camera != null) {
                camera.release();        // 释放照相机
                camera = null;
            }
        }
    }
}
