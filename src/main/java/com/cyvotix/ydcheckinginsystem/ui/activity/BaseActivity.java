/*
 * Base screen for the app's activities. It restores the logged-in user, injects annotated views
 * and hooks up the optional toolbar widgets it finds in the layout. It also wraps navigation,
 * toasts, a single progress dialog and fragment switching. Toolbar setters do nothing when the
 * layout lacks that widget, because setContentView then leaves the field null. Going back from the
 * toolbar button, the hardware back key or a default-cancelled dialog goes through
 * appCommonReturn. Reloads from swipe-to-refresh or from a REQUEST_CODE_REFRESH_DATA result end in
 * commonLoadData, which subclasses override.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.xutils.common.Callback;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final int RESULT_OK_1993 = 1993;
    public static final int REQUEST_CODE_REFRESH_DATA = 2018;

    public static final String ACTION_EXIT_SYSTEM_TAG = "exit_system";

    private Toolbar toolbar;
    private TextView returnIv;
    private TextView toolsTv;
    private TextView titleTv;
    private RelativeLayout mytool;
    private View unreadDot;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read back from AppConFileUtil only when the application holds none, so later
        // code such as user.getUserNO() finds it set.
        if (((MyApplication) getApplication()).user == null) {
            ((MyApplication) getApplication()).user = new AppConFileUtil(this).getUserInfo();
        }

        // Injection binds the subclass's annotated layout and view fields, so those fields are
        // usable once super.onCreate returns.
        x.view().inject(BaseActivity.this);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each lookup gives null when the layout has no view with that id, and the toolbar setters
        // below check for it, so layouts without a toolbar still work.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        returnIv = (TextView) findViewById(R.id.returnIv);
        toolsTv = (TextView) findViewById(R.id.toolsTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        mytool = (RelativeLayout) findViewById(R.id.mytool);

        unreadDot = findViewById(R.id.unreadDot);

        // This default listener makes the toolbar's return button behave like the back key.
        if (returnIv != null) {
            returnIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appCommonReturn();
                }
            });
        }

        if (toolbar != null) {
            // The action bar's own title is hidden, so only titleTv, filled through setTitle,
            // shows a title.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * app公共的返回事件
     */
    public void appCommonReturn() {
        // Every fragment opened with startFragment is added to the back stack, so the first one
        // acts as the screen's root. With 2 entries, back pops to the first; with 1 or 0 entries
        // the activity finishes with the backward slide.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            animFinish();
        }
    }

    /**
     * 获取自定义toolbar
     *
     * @return
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 设置系统返回键是否显示
     *
     * @param isEnabled
     */
    public void setReturnBtnEnabled(boolean isEnabled) {
        if (returnIv != null) {
            if (isEnabled) {
                returnIv.setVisibility(View.VISIBLE);
            } else {
                returnIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置系统返回键图标
     *
     * @param ResId
     */
    public void setReturnBtnSrc(int ResId) {
        if (returnIv != null) {
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, ResId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            returnIv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 设置返回按钮文字
     *
     * @param text
     */
    public void setReturnBtnText(String text) {
        if (returnIv != null) {
            returnIv.setText(text);
        }
    }

    /**
     * 设置返回按钮文字颜色
     *
     * @param colorResId
     */
    public void setReturnBtnTextColor(int colorResId) {
        if (returnIv != null) {
            returnIv.setTextColor(ContextCompat.getColor(BaseActivity.this, colorResId));
        }
    }

    /**
     * 设置系统toolsTv是否显示
     *
     * @param isEnabled
     */
    public void setToolsTvEnabled(boolean isEnabled) {
        if (toolsTv != null) {
            if (isEnabled) {
                toolsTv.setVisibility(View.VISIBLE);
            } else {
                toolsTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置 toolText
     *
     * @param strResId
     */
    public void setToolsTvText(int strResId) {
        if (toolsTv != null) {
            toolsTv.setText(strResId);
        }
    }

    /**
     * 设置 toolText
     *
     * @param text
     */
    public void setToolsTvText(String text) {
        if (toolsTv != null) {
            toolsTv.setText(text);
        }
    }

    /**
     * 设置toolbar返回键监听器
     *
     * @param listener
     */
    public void setReturnBtnOnClick(View.OnClickListener listener) {
        // A null listener is ignored, which keeps the default listener from setContentView that
        // calls appCommonReturn.
        if (returnIv != null && listener != null) {
            returnIv.setOnClickListener(listener);
        }
    }

    /**
     * 设置toolbar toolsTv监听器
     *
     * @param listener
     */
    public void setToolsTvOnClick(View.OnClickListener listener) {
        if (toolsTv != null) {
            toolsTv.setOnClickListener(listener);
        }
    }

    /**
     * 设置 toolbar toolsTv 右侧图标
     *
     * @param showDrawableId 如果小于等于0意味着不需要显示
     */
    public void setToolsTvRightDrawable(int showDrawableId) {
        if (toolsTv != null) {
            // Zero or a negative id means no icon; this case clears all four compound drawables,
            // not just the right one.
            if (showDrawableId <= 0) {
                toolsTv.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, showDrawableId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                toolsTv.setCompoundDrawables(null, null, drawable, null);
            }

        }
    }


    /**
     * 设置toolbar title文字是否显示
     *
     * @param isEnabled
     */
    public void setTitleTvEnabled(boolean isEnabled) {
        if (titleTv != null) {
            if (isEnabled) {
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否显示 自定义的mytool
     *
     * @param isEnabled
     */
    public void setMytoolEnabled(boolean isEnabled) {
        if (mytool != null) {
            if (isEnabled) {
                mytool.setVisibility(View.VISIBLE);
            } else {
                mytool.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置自定义mytool背景
     *
     * @param colorResId
     */
    public void setMytoolBackground(int colorResId) {
        if (mytool != null) {
            mytool.setBackgroundResource(colorResId);
        }
    }

    /**
     * 设置自定义mytool背景透明度
     *
     * @param alaha
     */
    public void setMytoolBackgroundAlaha(int alaha) {
        if (mytool != null) {
            // Alpha runs from 0 (transparent) to 255 (opaque). The mytool layout must have a
            // background.
            // mutate, so that other screens sharing the background keep their own alpha.
            mytool.getBackground().mutate().setAlpha(alaha);
        }
    }

    /**
     * 向toolbar中添加子布局
     *
     * @param childView
     * @param lp
     */
    public void addToolBarChildView(View childView, Toolbar.LayoutParams lp) {
        if (toolbar != null) {
            toolbar.addView(childView, lp);
        }
    }

    /**
     * 移除toolbar上的子布局
     *
     * @param childView
     */
    public void removeToolBarView(View childView) {
        toolbar.removeView(childView);
    }


    /**
     * 按back键动画效果退出activity.
     */
    public void animFinish() {
        // Finishes, then sets the backward slide that mirrors the forward slide used by
        // animStartActivity and animStartActivityForResult.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 有动画效果跳转activity
     *
     * @param intent
     */
    public void animStartActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 有动画效果跳转activity for result
     *
     * @param intent
     * @param requestCode
     */
    public void animStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void setUnreadDotVisibleOrNot(int visibility) {
        unreadDot.setVisibility(visibility);

    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Overrides Activity.setTitle so the text goes to titleTv rather than to the hidden action
        // bar title.
        if (titleTv != null) {
            titleTv.setText(titleId);
        }
    }

    /**
     * 展示简短Toast
     *
     * @param msg
     */
    public void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 展示持久Toast
     *
     * @param msg
     */
    public void toastLong(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 提供请求数据过程中的dialog.<br/>
     * 如果需要使用者自己停止网络访问，就使用此方法，并处理传入的callback.
     *
     * @param content
     * @param onCancelListener
     * @param callback
     */
    public void showProgressDialog(String content, DialogInterface.OnCancelListener onCancelListener, final Callback.Cancelable callback) {
        // Only one progress dialog is kept: any dialog still open is dismissed before the new one
        // takes the field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cancels the dialog and fires the cancel listener, but a touch outside it
        // does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (content != null) {
            dialog.setMessage(content);
        } else {
            dialog.setMessage("数据加载中，请稍后...");
        }

        // When the caller passes its own listener, callback is not used here, and the caller must
        // stop its request itself.
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        } else {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Default cancel stops the running request if one was passed, then leaves
                    // through appCommonReturn, popping a fragment or finishing the screen.
                    if (callback != null) {
                        callback.cancel();
                    }
                    appCommonReturn();
                }
            });
        }
        dialog.show();
    }


    /**
     * 关闭网络访问过程中dialog
     */
    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setDialogMessage(String message) {
        // A null message is ignored, and nothing happens before any dialog has been created.
        if (dialog != null && message != null) {
            dialog.setMessage(message);
        }
    }

    /**
     * 加载fragment
     *
     * @param fragment
     * @param containerViewId
     */
    public void startFragment(Fragment fragment, int containerViewId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The first pair animates the forward replace and the second pair the pop, matching
        // animStartActivity and animFinish.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        ft.replace(containerViewId, fragment);
        // Each call adds one back-stack entry, which appCommonReturn counts to decide between
        // popping and finishing.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, returns false, so none is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appCommonReturn();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics sessions open and close in step with the activity's resume and pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing would outlive the screen's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void onRefreshDataToUi() {
        commonLoadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload runs only for RESULT_OK (-1, not RESULT_OK_1993) together with request
        // REQUEST_CODE_REFRESH_DATA (2018); other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REFRESH_DATA) {
                onRefreshDataToUi();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs when a SwipeRefreshLayout that has this activity as its listener is pulled; the
        // work happens in the subclass's commonLoadData.
        commonLoadData();
    }

    /**
     * 刷新数据会调用此方法，子类需要重写此方法
     */
    public void commonLoadData() {

    }

}
