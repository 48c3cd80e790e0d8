/*
 * Drives the home screen of the check-in app: it fetches the user's schedules and counters from
 * the server, shows them in a list inside a pull-to-refresh layout, and routes the drawer menu and
 * shortcut tiles to other screens. loadData is the central refresh step: it replaces
 * scheduleInfos, updates the counters, banners and badge, and then chains the newest-notice and
 * notice-read-state requests. A check-in click on a list row runs showCheckingInInfoDialog, then
 * checkScheduleTime, then one of several server-chosen dialogs, and ends at
 * CheckingInInfoDialogFragment. Results come back through onActivityResult and trigger another
 * loadData. The flags isLoadNotice and isLoadNoticeSuccess decide when the notice popup is fetched
 * again.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.Manifest;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.Service.AppStatusService;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.beans.User;
import com.cyvotix.ydcheckinginsystem.beans.UserScheduleInfo;
import com.cyvotix.ydcheckinginsystem.ui.fragment.CheckingInInfoDialogFragment;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.activity.AnnouncementActivity;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.bean.NoticeListBean;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.dialog.AnnouncementPopupWindowDialog;
import com.cyvotix.ydcheckinginsystem.ui.view.MyListView;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.cyvotix.ydcheckinginsystem.util.AppUpdateUtil;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.CameraPermissionCompat;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;
import com.cyvotix.ydcheckinginsystem.util.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面
 */

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, MyApplication.OnNewMessageCountListener {

    /**
     * Serves as both the extra key and its value. A bundle or intent that holds it marks the
     * back-to-back-shift path, and downloadFeature reads it with a null default when it is
     * missing.
     */
    public static final String CONTINUE_FLAG = "continueFlag";
    public static final int REQUECT_CODE_LOCATION = 101;
    /**
     * Only handled in onActivityResult, where a RESULT_OK under this code supplies the schedule,
     * flag, position and continue flag to downloadFeature. No activity is started with it in this
     * class.
     */
    public static final int REQUECT_CODE_YDKQ = 1001;

    /**
     * Each navigation away from this screen sets this to true, so the next onResume lets
     * getNoticeData fetch the newest notices. getNoticeData clears it again whether or not it
     * sends a request.
     */
    public boolean isLoadNotice = true;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.navView)
    private NavigationView navView;
    @ViewInject(R.id.srl)
    private SwipeRefreshLayout srl;
    @ViewInject(R.id.workListLl)
    private LinearLayout workListLl;
    @ViewInject(R.id.myLv)
    private MyListView myLv;
    @ViewInject(R.id.zytxNumTv)
    private TextView zytxNumTv;
    @ViewInject(R.id.pbNumTv)
    private TextView pbNumTv;
    @ViewInject(R.id.wdpbTv)
    private TextView wdpbTv;
    @ViewInject(R.id.kqjlTv)
    private TextView kqjlTv;
    @ViewInject(R.id.tipsTv)
    private TextView tipsTv;
    @ViewInject(R.id.xxhcRl)
    private RelativeLayout xxhcRl;

    private MyLvAdapter myLvAdapter;
    private int textColorBlack;
    /**
     * The adapter reads this field on every call, so loadData may swap in a new list object and
     * notifying the adapter is enough. The same list goes to the check-in dialogs and to
     * FaceCheckingActivity as "scheduleInfos".
     */
    private ArrayList<UserScheduleInfo> scheduleInfos = new ArrayList<>();
    /**
     * Limits the check-user-info popup to the first qualifying loadData response of this activity
     * instance. Later refreshes only show the banner.
     */
    private boolean isFirstOpen = true;
    private TextView userNameTv;

    /**
     * Filled from the last successful loadData response and forwarded to CaptainManageActivity.
     * Before the first response it is 0 and GroupsNO is null.
     */
    private int UnCkeckPointCount = 0;
    private String GroupsNO;
    /**
     * Set to false while a newest-notice request is in flight so that getNoticeData won't start a
     * second one. Every callback of that request sets it back to true.
     */
    private boolean isLoadNoticeSuccess = true;
    private boolean isFirstLoad = true;//首次进入时通知由loadData加载，onResume不重复加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the default time zone, locale and map SDK are set before
        // anything the base class does during creation.
        MyApplication.setDefTimeZoneAndLocale();
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);

        // Reads the injected navView, so it must come after super.onCreate. It fills each drawer
        // item's custom icon and label.
        initMenuSetting();
        navView.setNavigationItemSelectedListener(this);
        // The base class's return button is repurposed to open the left drawer instead of going
        // back.
        setReturnBtnSrc(R.drawable.liebiao);
        setReturnBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        //检查更新
        AppUpdateUtil.startAppUpdate(this);

        //设置菜单头部
        userNameTv = (TextView) navView.getHeaderView(0).findViewById(R.id.userNameTv);
        // The header shows the version name and "true name + origin suffix", and the same text
        // becomes the title. loadData later writes both again from the same User object.
        TextView appVersionNameTv = (TextView) navView.getHeaderView(0).findViewById(R.id.appVersionNameTv);
        appVersionNameTv.setText("软件版本：V" + AppUtil.getVersionName(this));
        final User user = ((MyApplication) getApplication()).user;
        userNameTv.setText(user.getTrueName() + AppUtil.originPlaceSuffix(user.getOriginPlace()));
        setTitle(user.getTrueName() + AppUtil.originPlaceSuffix(user.getOriginPlace()));

        //设置菜单显示与隐藏
        findViewById(R.id.groupLl).setVisibility(View.GONE);
        // The group section stays hidden until loadData learns from "Post" whether the user is in
        // charge of a point. Only then is it shown.
        findViewById(R.id.lineView1).setVisibility(View.GONE);

        // Items are hidden by position in the menu resource, not by id. Reordering the menu XML
        // changes which entries disappear.
        navView.getMenu().getItem(0).setVisible(false);
        navView.getMenu().getItem(1).setVisible(false);
        navView.getMenu().getItem(2).setVisible(false);
        navView.getMenu().getItem(3).setVisible(false);
        navView.getMenu().getItem(7).setVisible(false);

        //设置下拉刷新
        srl.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);
        // Posting delays the first load until after onCreate returns. By then myLvAdapter, which
        // loadData notifies immediately, has been created, and the layout exists so the refresh
        // spinner can appear.
        srl.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                loadData();
            }
        });

        myLvAdapter = new MyLvAdapter();
        myLv.setAdapter(myLvAdapter);

        // The result is routed through onRequestPermissionsResult to the annotated methods below.
        // Check-in actions check location and camera again before they proceed.
        PermissionGen.needPermission(this, REQUECT_CODE_LOCATION, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
        });

        // textColorBlack must be resolved before setViewText, because every span it creates uses
        // this colour. The call with (0, 0, "0") shows zero placeholders until the server answers.
        textColorBlack = ContextCompat.getColor(this, R.color.text_black_3);
        setViewText(0, 0, "0");

        //绑定用户
        if (!TextUtils.isEmpty(((MyApplication) getApplication()).deviceToken))
            ((MyApplication) getApplication()).mPushAgent.addAlias(user.getUserNO(), "UserNO", new UTrack.ICallBack() {
                // The alias callback only writes the same log line, whatever its boolean and
                // message contain.
                @Override
                public void onMessage(boolean b, String s) {
                    LogUtil.i("绑定用户成功！");
                }
            });

        // Hides the message badge until counts arrive. The listener registered next is removed
        // again in onDestroy.
        setZytxNumTvText(0);
        ((MyApplication) getApplication()).registerNewMessageCountListener(this);

        // The status service is started on every create. onDestroy stops it only when one of the
        // two stored values it checks is empty.
        startService(new Intent(this, AppStatusService.class));
    }

    /**
     * Shows the message-centre badge. For example, 0 or a negative value hides it and clears its
     * text, 7 shows "7", and 150 shows "…" because values of 100 and above are capped.
     */
    private void setZytxNumTvText(int num) {
        if (num <= 0) {
            zytxNumTv.setVisibility(View.INVISIBLE);
            zytxNumTv.setText("");
        } else {
            zytxNumTv.setVisibility(View.VISIBLE);
            if (num < 100)
                zytxNumTv.setText(String.valueOf(num));
            else
                zytxNumTv.setText("…");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // getExtras returns null when the intent has no extras, and the exception is caught
            // and logged. Only ref_flag REQUEST_CODE_REFRESH_DATA reloads.
            int flag = intent.getExtras().getInt("ref_flag");
            if (flag == REQUEST_CODE_REFRESH_DATA)
                onRefreshDataToUi();
        } catch (Exception e) {
            LogUtil.e("获取数据出错！", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate, the posted loadData will fetch notices and read
        // state itself, so both calls are skipped here. Every later resume fetches both.
        if (!isFirstLoad) {
            getNoticeData();
            getStateOfNotice();
        }

        isFirstLoad = false;
    }

    /**
     * Caches the six row views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView pbTimeTv, pbAddressTv, pbRemarkTv,
                sgciTv, xgciTv, startWorkTv;
    }

    /**
     * Renders one row per entry of scheduleInfos. Each row has either a single start-work button
     * or a pair of on-duty and off-duty buttons, chosen by post type.
     */
    private class MyLvAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        /**
         * One Calendar is reused for every row. This works because getView runs on the UI thread
         * only, one row at a time.
         */
        private Calendar cal = Calendar.getInstance();


        @Override
        public int getCount() {
            return scheduleInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its holder is stored as the tag. A recycled row reuses its
            // holder, so every visibility, text and enabled state below must be set again on each
            // bind.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_work_info, parent, false);
                viewHolder.pbTimeTv = (TextView) convertView.findViewById(R.id.pbTimeTv);
                viewHolder.pbAddressTv = (TextView) convertView.findViewById(R.id.pbAddressTv);
                viewHolder.pbRemarkTv = (TextView) convertView.findViewById(R.id.pbRemarkTv);
                viewHolder.sgciTv = (TextView) convertView.findViewById(R.id.sgciTv);
                viewHolder.xgciTv = (TextView) convertView.findViewById(R.id.xgciTv);
                viewHolder.startWorkTv = (TextView) convertView.findViewById(R.id.startWorkTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The schedule start is stored in seconds and multiplied by 1000L. For example, 86400
            // becomes 86,400,000 ms, and the long literal keeps the product in long arithmetic.
            // The Calendar only supplies the weekday for the first text line.
            cal.setTimeInMillis(scheduleInfos.get(position).getStartTime() * 1000L);
            viewHolder.pbTimeTv.setText(AppUtil.getUnixTimeToString(scheduleInfos.get(position).getStartTime(), "yyyy-MM-dd") +
                    "   " + AppUtil.getWeek(cal.get(Calendar.DAY_OF_WEEK)) + "\n" + scheduleInfos.get(position).getWorkTime());
            viewHolder.pbAddressTv.setText(scheduleInfos.get(position).getPointName());
            viewHolder.pbRemarkTv.setText(scheduleInfos.get(position).getPostName());

            // A post type of "2" shows only the start-work button, which opens the check-in with
            // FLAG_WORK_SG_YD. Any other value, including null, shows the on-duty and off-duty
            // pair instead.
            if ("2".equals(scheduleInfos.get(position).getPostType())) {
                //开工上班
                viewHolder.sgciTv.setVisibility(View.INVISIBLE);
                viewHolder.xgciTv.setVisibility(View.INVISIBLE);
                viewHolder.startWorkTv.setVisibility(View.VISIBLE);

                // An up status of "1" disables the start button. Any other value enables it again,
                // which a recycled row needs.
                if ("1".equals(scheduleInfos.get(position).getCheckWorkStatusUp()))
                    viewHolder.startWorkTv.setEnabled(false);
                else
                    viewHolder.startWorkTv.setEnabled(true);

                // The listener is set again on every bind so that it captures this row's position.
                viewHolder.startWorkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AppStatusService.bdLocation is a static location shared with the
                        // service. While it is still null, no check-in starts and only a toast is
                        // shown.
                        if (AppStatusService.bdLocation != null) {
                            showCheckingInInfoDialog(position, scheduleInfos.get(position),
                                    CheckingInInfoDialogFragment.FLAG_WORK_SG_YD);
                        } else {
                            toast("正在获取位置，请稍后在试！（请确保应用拥有获取位置权限）");
                        }
                    }
                });

            } else {
                //上下班
                viewHolder.startWorkTv.setVisibility(View.INVISIBLE);
                viewHolder.sgciTv.setVisibility(View.VISIBLE);
                viewHolder.xgciTv.setVisibility(View.VISIBLE);

                //设置上工签到按钮显示与隐藏
                if ("1".equals(scheduleInfos.get(position).getCheckWorkStatusUp())) {
                    viewHolder.sgciTv.setEnabled(false);
                    viewHolder.sgciTv.setText("上班");
                } else if ("3".equals(scheduleInfos.get(position).getCheckWorkStatusUp())) {
                    viewHolder.sgciTv.setEnabled(false);
                    viewHolder.sgciTv.setText("已超时");
                } else {
                    viewHolder.sgciTv.setEnabled(true);
                    viewHolder.sgciTv.setText("上班");
                    viewHolder.sgciTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppStatusService.bdLocation != null) {
                                showCheckingInInfoDialog(position, scheduleInfos.get(position),
                                        CheckingInInfoDialogFragment.FLAG_WORK_SG);
                            } else {
                                toast("正在获取位置，请稍后在试！（请确保应用拥有获取位置权限）");
                            }
                        }
                    });
                }

                //设置下工签到显示与隐藏
                if ("1".equals(scheduleInfos.get(position).getCheckWorkStatusDown())) {
                    viewHolder.xgciTv.setEnabled(false);
                    viewHolder.xgciTv.setText("下班");
                } else if ("3".equals(scheduleInfos.get(position).getCheckWorkStatusDown())) {
                    viewHolder.xgciTv.setEnabled(false);
                    viewHolder.xgciTv.setText("已超时");
                } else {
                    viewHolder.xgciTv.setEnabled(true);
                    viewHolder.xgciTv.setText("下班");
                    viewHolder.xgciTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppStatusService.bdLocation != null) {
                                showCheckingInInfoDialog(position, scheduleInfos.get(position),
                                        CheckingInInfoDialogFragment.FLAG_WORK_XG);
                            } else {
                                toast("正在获取位置，请稍后在试！（请确保应用拥有获取位置权限）");
                            }
                        }
                    });
                }
            }

            return convertView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the @PermissionSuccess or @PermissionFail
        // method registered for requestCode.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Grant and denial are both accepted without action here. showCheckingInInfoDialog checks
     * location and camera again at the moment a check-in starts.
     */
    @PermissionSuccess(requestCode = REQUECT_CODE_LOCATION)
    public void onLocationPermissionGranted() {

    }

    @PermissionFail(requestCode = REQUECT_CODE_LOCATION)
    public void onLocationPermissionDenied() {

    }

    /**
     * 设置提示信息文本
     */
    private void setViewText(int pbNum, int sgkqNum, String wsgNum) {
        // Only the number is coloured. "本周已排 " is 5 characters long, so for pbNum 3 the text is
        // "本周已排 3" (length 6) and the span covers index 5 to 6. The suffix " 个班" is appended
        // uncoloured.
        SpannableString pbNumStr = new SpannableString("本周已排 " + pbNum);
        pbNumStr.setSpan(new ForegroundColorSpan(textColorBlack), 5, pbNumStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        wdpbTv.setText(pbNumStr);
        wdpbTv.append(" 个班");

        // "近30天有 " is 6 characters long, so the span starts at index 6. For sgkqNum 12 it covers
        // "12", and the " 次未考勤" suffix stays uncoloured.
        SpannableString kqjlNumStr = new SpannableString("近30天有 " + sgkqNum);
        kqjlNumStr.setSpan(new ForegroundColorSpan(textColorBlack), 6, kqjlNumStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        kqjlTv.setText(kqjlNumStr);
        kqjlTv.append(" 次未考勤");

        // The whole leave-count string is coloured, because nothing comes before it in this text.
        SpannableString tipsStr = new SpannableString(wsgNum);
        tipsStr.setSpan(new ForegroundColorSpan(textColorBlack), 0, tipsStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsTv.setText(tipsStr);
        tipsTv.append(" 名队员请假待审批");
    }

    /**
     * Like every navigation handler here, this sets isLoadNotice before leaving so that returning
     * fetches notices again. The request code is the one whose RESULT_OK hides the check-user-info
     * banner.
     */
    @Event(R.id.xxhcRl)
    private void xxhcRlOnClick(View view) {
        isLoadNotice = true;
        Intent intent = new Intent(this, CheckUserInfoActivity.class);
        animStartActivityForResult(intent, CheckUserInfoActivity.REQUEST_CODE_IS_CHECK_USER_INFO);
    }

    @Event(R.id.wdpbLl)
    private void wdpbLlOnClick(View view) {
        isLoadNotice = true;
        Intent intent = new Intent(this, PbInfoActivity.class);
        animStartActivity(intent);
    }

    @Event(R.id.kqjlLl)
    private void kqjlLlOnClick(View view) {
        isLoadNotice = true;
        Intent intent = new Intent(this, CheckingInRecordActivity.class);
        animStartActivity(intent);
    }

    @Event(R.id.dzgl_tv)
    private void dzglTvOnClick(View view) {
        isLoadNotice = true;
        // Passes the values cached by the last loadData. A RESULT_OK from this screen comes back
        // under REQUEST_CODE_REFRESH_DATA.
        Intent intent = new Intent(this, CaptainManageActivity.class);
        intent.putExtra("UnCkeckPointCount", UnCkeckPointCount);
        intent.putExtra("GroupsNO", GroupsNO);
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    @Event(R.id.zytxLl)
    private void zytxLlOnClick(View view) {
        isLoadNotice = true;
        Intent intent = new Intent(this, MessageCenterActivity.class);
        animStartActivityForResult(intent, REQUEST_CODE_REFRESH_DATA);
    }

    @Event(R.id.myYdbTv)
    private void myYdbTvOnClick(View view) {
        isLoadNotice = true;
        animStartActivity(new Intent(this, UserInfoActivity.class));
    }

    //点击返回键，隐藏左边菜单
    @Override
    public void onBackPressed() {
        // Closes the drawer before any default back behaviour. onKeyDown usually handles the back
        // key before this method is reached.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The switch runs one action per menu entry, and the drawer is closed afterwards in every
        // case.
        switch (item.getItemId()) {
            case R.id.pbInfo:
                isLoadNotice = true;
                animStartActivity(new Intent(this, PbInfoActivity.class));
                break;
            case R.id.checkingInRecord:
                isLoadNotice = true;
                animStartActivity(new Intent(this, CheckingInRecordActivity.class));
                break;
            // pbRecord and aboutSoftware start nothing; the only effect of choosing them is that
            // the drawer closes.
            case R.id.pbRecord:
                break;
            case R.id.perIncome:
                isLoadNotice = true;
                animStartActivity(new Intent(this, PosIncomeActivity.class));
                break;
            case R.id.simulCheckingIn:
                isLoadNotice = true;
                animStartActivity(new Intent(this, SimulCheckingInActivity.class));
                break;
            case R.id.userInfoCheck:
                isLoadNotice = true;
                Intent intent = new Intent(this, CheckUserInfoActivity.class);
                intent.putExtra("isEdit", false);
                animStartActivity(intent);
                break;
            case R.id.aboutSoftware:
                break;
            // This screen is finished after opening the password change screen, so it is not left
            // on the back stack.
            case R.id.changePwd:
                isLoadNotice = true;
                animStartActivity(new Intent(this, ChangePasswordActivity.class));
                finish();
                break;
            case R.id.leave:
                isLoadNotice = true;
                animStartActivity(new Intent(this, LeaveRecordActivity.class));
                break;
            case R.id.appUpdate:
                AppUpdateUtil.startAppUpdate(this);
                break;
            case R.id.exit:
                // Sign-out happens only after the user confirms. The confirm handler ends the
                // analytics profile, removes the stored user, opens login and finishes this
                // activity.
                AppUtil.showAlertDialog(this, "提示", "确认退出登录吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onProfileSignOff();
                        ((MyApplication) getApplication()).removeUser();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        animStartActivity(intent);
                        finish();
                    }
                });
                break;
            // The braces only scope the block; break still ends the case.
            case R.id.notice: {
                isLoadNotice = true;
                animStartActivity(new Intent(this, AnnouncementActivity.class));
            }
            break;
        }

        // Runs for every item, including exit while its confirm dialog is still showing and
        // unknown ids that fall through the switch.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onRefresh() {
        isLoadNotice = true;
        isLoadNoticeSuccess = true;
        loadData();
    }

    @Override
    public void onRefreshDataToUi() {
        srl.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        // The list is emptied before the request, so rows disappear while loading and stay empty
        // if the request fails.
        scheduleInfos.clear();
        myLvAdapter.notifyDataSetChanged();
        RequestParams requestParams = new RequestParams(UrlPath.USER_SCHEDULE_INFO_URL);
        requestParams.addBodyParameter("user_no", ((MyApplication) getApplication()).user.getUserNO());
        requestParams.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        // The "version" parameter carries the device's Android API level, not the app version.
        requestParams.addBodyParameter("version", String.valueOf(Build.VERSION.SDK_INT));
        x.http().post(requestParams, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String success = obj.optString("success", "");
                    // Success codes "1" to "4" are all handled the same way. Any other value,
                    // including a missing one, goes to the msg toast.
                    if ("1".equals(success) || "2".equals(success) || "3".equals(success) || "4".equals(success)) {
                        JSONObject jsonObject = obj.getJSONObject("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<UserScheduleInfo>>() {
                        }.getType();

                        // Gson returns null when "ScheduleInfos" is the JSON literal null.
                        // Swapping in an empty list keeps getCount and size() safe.
                        scheduleInfos = gson.fromJson(jsonObject.getString("ScheduleInfos"), type);
                        if (scheduleInfos == null) {
                            scheduleInfos = new ArrayList<>();
                        }
                        myLvAdapter.notifyDataSetChanged();
                        if (scheduleInfos.size() > 0) {
                            pbNumTv.setText("（今日有 " + scheduleInfos.size() + " 个排班）");
                            workListLl.setVisibility(View.VISIBLE);
                        } else {
                            workListLl.setVisibility(View.GONE);
                        }

                        //重置滚轮位置到顶部
                        scrollView.smoothScrollTo(0, 0);
                        ((MyApplication) getApplication()).user.setPhoto(jsonObject.getString("Photo"));
                        // LeaveCount feeds both the tips line and the badge. For example,
                        // LeaveCount 2 and UnPushFeedBackCount 3 show "2 名队员请假待审批" and a badge of
                        // 5. The getString for "Photo" just before this throws if the key is
                        // missing, which skips everything from there to the end of the block.
                        int LeaveCount = jsonObject.optInt("LeaveCount", 0);
                        setViewText(
                                jsonObject.optInt("OnCheckScheduleCount", 0),
                                jsonObject.optInt("UnCheckScheduleCount", 0),
                                String.valueOf(LeaveCount)
                        );
                        setZytxNumTvText(LeaveCount + jsonObject.optInt("UnPushFeedBackCount", 0));
                        // A missing key defaults to "1", which hides the banner. Only "2" shows
                        // it, and the popup appears just once because of isFirstOpen.
                        String isCheckUser = jsonObject.optString("Is_Check_UserInfo", "1");
                        if ("2".equals(isCheckUser)) {
                            //显示信息核查
                            xxhcRl.setVisibility(View.VISIBLE);
                            if (isFirstOpen) {
                                isFirstOpen = false;
                                showCheckUserInfoDialog();
                            }
                        } else {
                            //不显示信息核查
                            xxhcRl.setVisibility(View.GONE);
                        }

                        // Writes the header and title again from the application's User object, in
                        // the same format as onCreate.
                        User user = ((MyApplication) getApplication()).user;
                        userNameTv.setText(user.getTrueName() + AppUtil.originPlaceSuffix(user.getOriginPlace()));
                        setTitle(user.getTrueName() + AppUtil.originPlaceSuffix(user.getOriginPlace()));

                        // The "Post" value is stored as Is_Point_Charge, with "90" when it is
                        // missing. Only "1" shows the group section, and anything else hides it.
                        user.setIs_Point_Charge(jsonObject.optString("Post", "90"));
                        if (!"1".equals(((MyApplication) getApplication()).user.getIs_Point_Charge())) {
                            findViewById(R.id.groupLl).setVisibility(View.GONE);
                            findViewById(R.id.lineView1).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.groupLl).setVisibility(View.VISIBLE);
                            findViewById(R.id.lineView1).setVisibility(View.VISIBLE);
                        }

                        // These values are kept only to be forwarded when the captain-manage tile
                        // is clicked.
                        UnCkeckPointCount = jsonObject.optInt("UnCkeckPointCount", 0);
                        GroupsNO = jsonObject.optString("GroupsNO", "");

                        // A PostStatus of "2" shows the leave-status notice, whose wording depends
                        // on whether the user is in charge of a point. A missing value defaults to
                        // "1" and hides it.
                        if ("2".equals(jsonObject.optString("PostStatus", "1"))) {
                            //显示休假状态提示
                            userStutasTv.setVisibility(View.VISIBLE);
                            if ("1".equals(((MyApplication) getApplication()).user.getIs_Point_Charge())) {
                                userStutasTv.setText("您当前处于休假状态，假期结束后需区域经理销假才能被排班");
                            } else {
                                userStutasTv.setText("您当前处于休假状态，假期结束后需队长销假才能被排班");
                            }
                        } else {
                            //不显示
                            userStutasTv.setVisibility(View.GONE);
                        }
                    } else {
                        // A failure reply shows the server's msg, or a generic reload hint when
                        // msg is absent.
                        String msg = obj.optString("msg", "数据加载失败，请刷新重试！");
                        toast(msg);
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请刷新重试！");
                }
                // Runs after every parsed reply, whether success, failure code or JSONException.
                // The spinner stops and both notice requests follow. The onError path below skips
                // the notice requests.
                srl.setRefreshing(false);
                getNoticeData();
                //获取通知阅读状态
                getStateOfNotice();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                srl.setRefreshing(false);
                LogUtil.e("onError", ex);
            }
        });
    }

    /**
     * These fields are injected like the ones declared at the top, even though they are declared
     * down here. loadData uses both.
     */
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.userStutasTv)
    private TextView userStutasTv;

    /**
     * Each drawer item uses the same action layout, with an icon and tv child. The code looks each
     * one up and fills the drawable and label. The notice item gets only its icon here, and its
     * unread dot is kept for getStateOfNotice.
     */
    private void initMenuSetting() {
        LinearLayout pbInfo = (LinearLayout) navView.getMenu().findItem(R.id.pbInfo).getActionView();
        ImageView pbInfoIcon = (ImageView) pbInfo.findViewById(R.id.icon);
        TextView pbInfoTV = (TextView) pbInfo.findViewById(R.id.tv);
        pbInfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.wodepaiban));
        pbInfoTV.setText("我的排班");

        LinearLayout checkingInRecord = (LinearLayout) navView.getMenu().findItem(R.id.checkingInRecord).getActionView();
        ImageView checkingInRecordIcon = (ImageView) checkingInRecord.findViewById(R.id.icon);
        TextView checkingInRecordTV = (TextView) checkingInRecord.findViewById(R.id.tv);
        checkingInRecordIcon.setImageDrawable(getResources().getDrawable(R.drawable.kaoqinjilu));
        checkingInRecordTV.setText("考勤记录");

        LinearLayout pbRecord = (LinearLayout) navView.getMenu().findItem(R.id.pbRecord).getActionView();
        ImageView pbRecordIcon = (ImageView) pbRecord.findViewById(R.id.icon);
        TextView pbRecordTV = (TextView) pbRecord.findViewById(R.id.tv);
        pbRecordIcon.setImageDrawable(getResources().getDrawable(R.drawable.paibanjilu));
        pbRecordTV.setText("排班管理");

        LinearLayout perIncome = (LinearLayout) navView.getMenu().findItem(R.id.perIncome).getActionView();
        ImageView perIncomeIcon = (ImageView) perIncome.findViewById(R.id.icon);
        TextView perIncomeTV = (TextView) perIncome.findViewById(R.id.tv);
        perIncomeIcon.setImageDrawable(getResources().getDrawable(R.drawable.renyuanshouru));
        perIncomeTV.setText("工资查看");

        LinearLayout simulCheckingIn = (LinearLayout) navView.getMenu().findItem(R.id.simulCheckingIn).getActionView();
        ImageView simulCheckingInIcon = (ImageView) simulCheckingIn.findViewById(R.id.icon);
        TextView simulCheckingInTV = (TextView) simulCheckingIn.findViewById(R.id.tv);
        simulCheckingInIcon.setImageDrawable(getResources().getDrawable(R.drawable.moni));
        simulCheckingInTV.setText("模拟考勤");

        LinearLayout userInfoCheck = (LinearLayout) navView.getMenu().findItem(R.id.userInfoCheck).getActionView();
        ImageView userInfoCheckIcon = (ImageView) userInfoCheck.findViewById(R.id.icon);
        TextView userInfoCheckTV = (TextView) userInfoCheck.findViewById(R.id.tv);
        userInfoCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.hecha));
        userInfoCheckTV.setText("个人资料");

        LinearLayout changePwd = (LinearLayout) navView.getMenu().findItem(R.id.changePwd).getActionView();
        ImageView changePwdIcon = (ImageView) changePwd.findViewById(R.id.icon);
        TextView changePwdTV = (TextView) changePwd.findViewById(R.id.tv);
        changePwdIcon.setImageDrawable(getResources().getDrawable(R.drawable.mimaxiugai));
        changePwdTV.setText("密码修改");

        LinearLayout aboutSoftware = (LinearLayout) navView.getMenu().findItem(R.id.aboutSoftware).getActionView();
        ImageView aboutSoftwareIcon = (ImageView) aboutSoftware.findViewById(R.id.icon);
        TextView aboutSoftwareTV = (TextView) aboutSoftware.findViewById(R.id.tv);
        aboutSoftwareIcon.setImageDrawable(getResources().getDrawable(R.drawable.guanyu));
        aboutSoftwareTV.setText("关于软件");

        LinearLayout leave = (LinearLayout) navView.getMenu().findItem(R.id.leave).getActionView();
        ImageView leaveIcon = (ImageView) leave.findViewById(R.id.icon);
        TextView leaveTV = (TextView) leave.findViewById(R.id.tv);
        leaveIcon.setImageDrawable(getResources().getDrawable(R.drawable.qingjia));
        leaveTV.setText("请假");

        LinearLayout appUpdate = (LinearLayout) navView.getMenu().findItem(R.id.appUpdate).getActionView();
        ImageView appUpdateIcon = (ImageView) appUpdate.findViewById(R.id.icon);
        TextView appUpdateTV = (TextView) appUpdate.findViewById(R.id.tv);
        appUpdateIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_version_name));
        appUpdateTV.setText("检查更新");

        LinearLayout exit = (LinearLayout) navView.getMenu().findItem(R.id.exit).getActionView();
        ImageView exitIcon = (ImageView) exit.findViewById(R.id.icon);
        TextView exitTV = (TextView) exit.findViewById(R.id.tv);
        exitIcon.setImageDrawable(getResources().getDrawable(R.drawable.exit));
        exitTV.setText("退出登录");

        LinearLayout notice = (LinearLayout) navView.getMenu().findItem(R.id.notice).getActionView();
        // mUnreadDot is only assigned here, so getStateOfNotice relies on initMenuSetting having
        // run in onCreate.
        mUnreadDot = notice.findViewById(R.id.unreadDot);
        ImageView noticeIcon = (ImageView) notice.findViewById(R.id.icon);
        noticeIcon.setImageDrawable(getResources().getDrawable(R.drawable.notice));
    }

    private View mUnreadDot;
    /**
     * Only a success of "1" is acted on. A Notice_IsRead of "1" hides the dot and "2" shows it,
     * and each change is passed on to the base class as well. Any other value, a failure or a
     * parse error leaves the dot as it is.
     */
    public void getStateOfNotice() {//获取全部页通知的阅读状态
        RequestParams params = new RequestParams(UrlPath.NOTICE_IS_READ);
        params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
        x.http().post(params, new StringCallback(this) {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String success = object.optString("success", "");
                    if ("1".equals(success)) {
                        String data = object.getJSONObject("data").getString("Notice_IsRead");
                        if ("1".equals(data)) {//已阅读,隐藏圆点
                            mUnreadDot.setVisibility(View.GONE);
                            setUnreadDotVisibleOrNot(View.GONE);
                        } else if ("2".equals(data)) {//未阅读,显示圆点
                            mUnreadDot.setVisibility(View.VISIBLE);
                            setUnreadDotVisibleOrNot(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("onError", ex);
            }
        });
    }

    /**
     * Both gates must be true for a request to start, and both are cleared at once. When the gate
     * fails, isLoadNotice is still cleared, so a fetch skipped because another one is in flight is
     * dropped rather than queued.
     */
    private void getNoticeData() {
        if (isLoadNotice && isLoadNoticeSuccess) {
            isLoadNotice = false;
            isLoadNoticeSuccess = false;
            RequestParams params = new RequestParams(UrlPath.NOTICELIST_NEWEST);
            params.addBodyParameter("token", ((MyApplication) getApplication()).user.getToken());
            x.http().post(params, new StringCallback(this) {
                @Override
                public void onResultSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String success = object.optString("success", "");
                        if ("1".equals(success)) {
                            JSONArray data = object.getJSONArray("data");
                            Gson gson = new Gson();
                            List<NoticeListBean> list = new ArrayList<>();
                            // Each array element is parsed into its own bean. A JSONException
                            // partway through stops the loop and shows no dialog.
                            for (int i = 0; i < data.length(); i++) {
                                NoticeListBean bean = gson.fromJson(data.getString(i), NoticeListBean.class);
                                list.add(bean);
                            }
                            // An empty list shows nothing. Otherwise all newest notices go into
                            // one popup that cannot be cancelled.
                            if (list.size() > 0) {
                                showNoticeDialog(list);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e("onSuccess", e);
                    }
                    // Runs after both the parsed and the failed-parse cases. Together with
                    // onLoginInvalid and onError, every outcome reopens the gate.
                    isLoadNoticeSuccess = true;
                }

                @Override
                public void onLoginInvalid() {
                    super.onLoginInvalid();
                    isLoadNoticeSuccess = true;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isLoadNoticeSuccess = true;
                    LogUtil.e("onError", ex);
                }
            });
            return;
        }
        // Reached only when the gate was closed.
        isLoadNotice = false;
    }

    private void showNoticeDialog(List<NoticeListBean> list) {
        AnnouncementPopupWindowDialog dialog = new AnnouncementPopupWindowDialog(this, list);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onNewMessageCount(int count) {
        setZytxNumTvText(count);
    }

    private void showCheckingInInfoDialog(final int position, final UserScheduleInfo model, final int flagWork) {
        // Location is checked before anything else. When it is missing, an explanatory alert is
        // shown with a null listener and the flow stops there.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppUtil.showAlertDialog1(this, "提示", "应用需要确认您当前的位置以便进行考勤，请在系统或权限管理软件中授予应用获取当前位置权限！", null);
            return;
        }

        // The camera check reports through a callback, so the flow continues inside onGrantResult.
        // A denial shows an alert and stops.
        CameraPermissionCompat.checkCameraPermission(this, new CameraPermissionCompat.OnCameraPermissionListener() {
            @Override
            public void onGrantResult(boolean isGrant) {
                if (!isGrant) {
                    AppUtil.showAlertDialog1(MainActivity.this, "提示", "应用需要调用相机进行人脸考勤，请在系统或权限管理软件中授予应用调用相机权限！", null);
                    return;
                }

                // model is the list element itself, so this clears any early-leave remark left by
                // an earlier attempt on the same row before the new one starts.
                model.setMemo("");
                checkScheduleTime(position, model, flagWork);
            }
        });
    }

    private void checkScheduleTime(final int position, final UserScheduleInfo model, final int flagWork) {
        // Asks the server whether the schedule can be checked in now. The type is "1" for
        // FLAG_WORK_SG and FLAG_WORK_SG_YD and "2" for every other flag.
        RequestParams params = new RequestParams(UrlPath.CHECK_SCHEDULE_TIME_URL);
        params.addBodyParameter("schedule_id", model.getScheduleID());
        if (flagWork == CheckingInInfoDialogFragment.FLAG_WORK_SG
                || flagWork == CheckingInInfoDialogFragment.FLAG_WORK_SG_YD) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "2");
        }
        // The progress dialog receives the handle returned by post. Both callbacks dismiss it,
        // including after a JSONException.
        showProgressDialog("正在加载数据...", null, x.http().post(params, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject obj = new JSONObject(result);
                    String success = obj.optString("success", "");

                    // A success of "1" opens the check-in dialog straight away with the schedule,
                    // flag, position and the service's current location.
                    if ("1".equals(success)) {
                        CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userScheduleInfo", model);
                        bundle.putInt("flagWork", flagWork);
                        bundle.putInt("position", position);

                        dialogFragment.setArguments(bundle);
                        dialogFragment.setBdLocation(AppStatusService.bdLocation);
                        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
                    } else {
                        // On failure, "data" picks the follow-up: "1" shows a hint to confirm, "2"
                        // asks for an early-leave remark, and "3" to "6" offer the back-to-back
                        // shift choice. Any other value shows msg in the error dialog.
                        final String msg = obj.optString("msg", "");
                        final String data = obj.optString("data", "");

                        if ("1".equals(data)) {
                            showCheckinginHintDialog(position, model, msg, flagWork);
                        } else if ("2".equals(data)) {
                            showForwardCheckinginDialog(position, model, msg, null);
                        } else if ("3".equals(data)) {
                            // For "3", the first button opens the check-in with the full schedule
                            // list and CONTINUE_FLAG set, and the second opens it with neither.
                            AppUtil.showUserDialog(MainActivity.this, "提示", msg, "连班考勤", "下班考勤",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("userScheduleInfo", model);
                                            bundle.putParcelableArrayList("scheduleInfos", scheduleInfos);
                                            bundle.putInt("flagWork", flagWork);
                                            bundle.putInt("position", position);
                                            bundle.putString(CONTINUE_FLAG, CONTINUE_FLAG);

                                            dialogFragment.setArguments(bundle);
                                            dialogFragment.setBdLocation(AppStatusService.bdLocation);
                                            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("userScheduleInfo", model);
                                            bundle.putInt("flagWork", flagWork);
                                            bundle.putInt("position", position);

                                            dialogFragment.setArguments(bundle);
                                            dialogFragment.setBdLocation(AppStatusService.bdLocation);
                                            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
                                        }
                                    }, true, true);
                        } else if ("4".equals(data)) {
                            // For "4", the first button gets no listener. The second opens the
                            // check-in with the schedule list but without CONTINUE_FLAG.
                            AppUtil.showUserDialog(MainActivity.this, "提示", msg, "连班考勤", "下班考勤",
                                    null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("userScheduleInfo", model);
                                            bundle.putParcelableArrayList("scheduleInfos", scheduleInfos);
                                            bundle.putInt("flagWork", flagWork);
                                            bundle.putInt("position", position);

                                            dialogFragment.setArguments(bundle);
                                            dialogFragment.setBdLocation(AppStatusService.bdLocation);
                                            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
                                        }
                                    }, false, true);
                        } else if ("5".equals(data)) {
                            // For "5", the first button continues the shift as in "3". The second
                            // asks for an early-leave remark using the reply's "msg1" text, which
                            // obj still holds because it is final.
                            AppUtil.showUserDialog(MainActivity.this, "提示", msg, "连班考勤", "下班考勤",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("userScheduleInfo", model);
                                            bundle.putParcelableArrayList("scheduleInfos", scheduleInfos);
                                            bundle.putInt("flagWork", flagWork);
                                            bundle.putInt("position", position);
                                            bundle.putString(CONTINUE_FLAG, CONTINUE_FLAG);

                                            dialogFragment.setArguments(bundle);
                                            dialogFragment.setBdLocation(AppStatusService.bdLocation);
                                            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showForwardCheckinginDialog(position, model, obj.optString("msg1", ""), null);
                                        }
                                    }, true, true);
                        } else if ("6".equals(data)) {
                            // For "6", only the second button has an action, which is the same
                            // early-leave remark path as in "5".
                            AppUtil.showUserDialog(MainActivity.this, "提示", msg, "连班考勤", "下班考勤", null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showForwardCheckinginDialog(position, model, obj.optString("msg1", ""), null);
                                        }
                                    }, false, true);
                        } else {
                            showCheckinginErrorDialog(msg);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e("onSuccess", e);
                    toast("数据加载失败，请重试！");
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toast("数据加载失败，请检查您的网络连接是否正常！");
                dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        }));
    }

    private void downloadFeature(final UserScheduleInfo model, final int flagWork, final int position, String continueFlag) {
        // Reports the back camera as usable only if it opens and releases without throwing. Any
        // exception leaves the flag false and only logs it.
        boolean cameraIsCanUse = false;

        try {
            // The camera is released at once, so FaceCheckingActivity can open it again.
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.stopPreview();
            camera.release();
            cameraIsCanUse = true;//相机可用
        } catch (Exception e) {
            LogUtil.e("打开摄像头失败！", e);
        }

        if (cameraIsCanUse) {
            // flagWork doubles as the request code, which is why onActivityResult lists the
            // FLAG_WORK_* constants as cases that reload the schedules on success.
            isLoadNotice = true;
            Intent intent = new Intent(MainActivity.this, FaceCheckingActivity.class);
            intent.putExtra("userScheduleInfo", model);
            intent.putExtra("flagWork", flagWork);
            intent.putExtra("position", position);
            intent.putExtra(CONTINUE_FLAG, continueFlag);
            intent.putParcelableArrayListExtra("scheduleInfos", scheduleInfos);
            animStartActivityForResult(intent, flagWork);
        } else {
            AppUtil.showAlertDialog1(this, "提示",
                    "调用相机失败，请在系统或权限管理软件中授予应用调用相机权限，或者检查相机是否已在其它应用中打开，如已打开请先关闭相机后重试！", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on. The case labels must all have distinct values, or
        // the switch won't compile, so the FLAG_WORK_* constants cannot equal REQUECT_CODE_YDKQ or
        // REQUEST_CODE_IS_CHECK_USER_INFO.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Any of the four check-in flags means a face check-in finished, so the spinner is
                // shown and the list is reloaded.
                case CheckingInInfoDialogFragment.FLAG_WORK_SG:
                case CheckingInInfoDialogFragment.FLAG_WORK_XG:
                case CheckingInInfoDialogFragment.FLAG_WORK_SG_YD:
                case CheckingInInfoDialogFragment.FLAG_WORK_XG_YD: {
                    srl.setRefreshing(true);
                    loadData();
                }
                break;
                case REQUECT_CODE_YDKQ: {
                    // The returned intent's extras hold the same keys the check-in bundles use.
                    // The continue flag defaults to null when it is absent.
                    downloadFeature(data.getExtras().getParcelable("userScheduleInfo"),
                            data.getExtras().getInt("flagWork"),
                            data.getExtras().getInt("position"),
                            data.getExtras().getString(CONTINUE_FLAG, null));
                }
                break;
                // Both ways of opening CheckUserInfoActivity use REQUEST_CODE_IS_CHECK_USER_INFO.
                // A RESULT_OK hides the check-user-info banner.
                case CheckUserInfoActivity.REQUEST_CODE_IS_CHECK_USER_INFO: {
                    xxhcRl.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Dismissing through the close button, the "no" button, a back press or an outside touch only
     * closes the dialog. The "ok" button opens CheckUserInfoActivity with the request code that
     * hides the banner on success.
     */
    private void showCheckUserInfoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_user_info);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.closeIv).setOnClickListener(listener);
        dialog.findViewById(R.id.noTv).setOnClickListener(listener);
        dialog.findViewById(R.id.okTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isLoadNotice = true;
                Intent intent = new Intent(MainActivity.this, CheckUserInfoActivity.class);
                animStartActivityForResult(intent, CheckUserInfoActivity.REQUEST_CODE_IS_CHECK_USER_INFO);
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The time of the last back press that showed the exit toast. Its initial 0 makes the first
     * press always show the toast.
     */
    private long firstTime;

    //多次点击退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back only closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        // Requires two back presses within 2000 ms. For example, with a first press at t and a
        // second at t+1500, the difference is not greater than 2000, so the activity finishes. A
        // second press at t+2500 shows the toast again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次返回桌面", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                animFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCheckinginErrorDialog(String msg) {
        // Shows the server's message, and both buttons only dismiss the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_checkingin_error);
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.closeIv).setOnClickListener(dismissClickListener);
        dialog.findViewById(R.id.submitTv).setOnClickListener(dismissClickListener);

        ((TextView) dialog.findViewById(R.id.msgTv)).setText(msg);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks the user to confirm before the check-in. Cancel only closes the dialog, while submit
     * opens the check-in dialog with the original flagWork.
     */
    private void showCheckinginHintDialog(final int position, final UserScheduleInfo model, String msg, final int flagWork) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_checkingin_hint);
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.closeIv).setOnClickListener(dismissClickListener);
        dialog.findViewById(R.id.clearTv).setOnClickListener(dismissClickListener);

        TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
        // The two characters are drawn transparent, so they act as a two-character indent in front
        // of the message.
        SpannableStringBuilder start = new SpannableStringBuilder("缩进");
        start.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        msgTv.setText(start);
        msgTv.append(msg);

        dialog.findViewById(R.id.submitTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("userScheduleInfo", model);
                bundle.putInt("flagWork", flagWork);
                bundle.putInt("position", position);

                dialogFragment.setArguments(bundle);
                dialogFragment.setBdLocation(AppStatusService.bdLocation);
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Collects an early-leave remark. Every caller shown passes null for continueFlag, so the
     * bundle stores null under CONTINUE_FLAG.
     */
    private void showForwardCheckinginDialog(final int position, final UserScheduleInfo model, String msg, final String continueFlag) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forward_checkingin);
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.closeIv).setOnClickListener(dismissClickListener);
        dialog.findViewById(R.id.clearTv).setOnClickListener(dismissClickListener);

        ((TextView) dialog.findViewById(R.id.msgTv)).setText(msg);
        final EditText remarkEt = (EditText) dialog.findViewById(R.id.remarkEt);
        dialog.findViewById(R.id.submitTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only remark keeps the dialog open with a toast. The
                // trimmed text is stored on the schedule as its memo.
                if (TextUtils.isEmpty(remarkEt.getText().toString().trim())) {
                    toast("请填写提前下班备注！");
                    return;
                }
                dialog.dismiss();

                model.setMemo(remarkEt.getText().toString().trim());
                CheckingInInfoDialogFragment dialogFragment = new CheckingInInfoDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("userScheduleInfo", model);
                // The check-in always uses FLAG_WORK_XG here, whatever flag the original click
                // carried.
                bundle.putInt("flagWork", CheckingInInfoDialogFragment.FLAG_WORK_XG);
                bundle.putInt("position", position);
                bundle.putString(CONTINUE_FLAG, continueFlag);

                dialogFragment.setArguments(bundle);
                dialogFragment.setBdLocation(AppStatusService.bdLocation);
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyApplication) getApplication()).removeNewMessageCountListener();
        AppConFileUtil fileUtil = new AppConFileUtil(this);
        String scheduleId = fileUtil.getUserValue("TBD_schedule_id");
        String time = fileUtil.getUserValue("TBD_TIME");
        // The service keeps running after this screen is destroyed only when both stored values
        // are non-empty. If either is empty or missing, it is stopped here.
        if (TextUtils.isEmpty(scheduleId) || TextUtils.isEmpty(time)) {
            stopService(new Intent(this, AppStatusService.class));
        }
    }
}
