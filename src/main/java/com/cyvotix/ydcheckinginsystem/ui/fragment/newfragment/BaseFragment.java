/*
 * Wraps each subclass's injected layout in a FrameLayout with a hidden, centered retry text on
 * top. It looks up the title-bar views by id and wires the return icon to the host BaseActivity.
 * The title and tool helpers do nothing when the layout lacks those ids. toast and the progress
 * dialog are forwarded to the host activity, which must be a BaseActivity. The retry tap leads to
 * commonLoadData, and pull-to-refresh hides the retry text before a subclass's own reload.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * newfragment包中页面的基类。页面布局（@ContentView）自带标题栏（mytool、returnIv、titleTv、
 * toolsTv），这里提供与BaseActivity同名的标题栏设置方法，以及toast、加载对话框和“点击重试”视图。
 * 根视图只创建一次：从返回栈回到页面时返回同一个视图，页面的控件和状态保持不变。
 */
public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * rootView is null until the first onCreateView and is then kept, along with the view fields
     * found inside it.
     */
    private View rootView;
    private View mytool;
    private TextView titleTv;
    private TextView toolsTv;
    private TextView refreshTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip inflation entirely, so setup code placed after this return runs only
        // once per fragment instance.
        if (rootView != null) {
            // The view is detached from the old container before it is handed back.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // x.view().inject inflates the layout named by the subclass's @ContentView and fills its
        // @ViewInject fields. That layout is added first, so refreshTv, added second, draws above
        // it.
        frameLayout.addView(x.view().inject(this, inflater, container),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The retry text sits centred over the page and stays hidden until a load fails.
        refreshTv = new TextView(getActivity());
        refreshTv.setGravity(Gravity.CENTER);
        refreshTv.setPadding(40, 40, 40, 40);
        refreshTv.setTextColor(0xFF999999);
        refreshTv.setVisibility(View.GONE);
        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry text hides itself before the reload, so a later failure can show it
                // again through setRefreshTvEnable.
                refreshTv.setVisibility(View.GONE);
                commonLoadData();
            }
        });
        frameLayout.addView(refreshTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // These lookups search the whole frame and return null when the layout lacks an id. Every
        // helper below that uses them checks for null first.
        mytool = frameLayout.findViewById(R.id.mytool);
        titleTv = (TextView) frameLayout.findViewById(R.id.titleTv);
        toolsTv = (TextView) frameLayout.findViewById(R.id.toolsTv);
        View returnIv = frameLayout.findViewById(R.id.returnIv);
        // The return icon is optional. Layouts without returnIv simply get no back handler here.
        if (returnIv != null) {
            returnIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).appCommonReturn();
                }
            });
        }
        rootView = frameLayout;
        return rootView;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // This does nothing before onCreateView or when the layout has no titleTv.
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /**
     * 设置toolsTv是否显示
     */
    public void setToolsTvEnabled(boolean isEnabled) {
        if (toolsTv != null) {
            toolsTv.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置 toolText
     */
    public void setToolsTvText(String text) {
        if (toolsTv != null) {
            toolsTv.setText(text);
        }
    }

    /**
     * 设置toolsTv监听器
     */
    public void setToolsTvOnClick(View.OnClickListener listener) {
        if (toolsTv != null) {
            toolsTv.setOnClickListener(listener);
        }
    }

    /**
     * 是否显示页面自带的标题栏mytool
     */
    public void setMytoolEnabled(boolean isEnabled) {
        if (mytool != null) {
            mytool.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示或隐藏“点击重试”视图；点击它会隐藏自己并重新调用commonLoadData
     *
     * @param text 提示文字，为null时用默认文字
     */
    public void setRefreshTvEnable(boolean isEnabled, String text) {
        // refreshTv is not null-checked, so this must only be called after onCreateView. For
        // example, (true, null) shows "数据加载失败，点击重试！".
        refreshTv.setText(text != null ? text : "数据加载失败，点击重试！");
        refreshTv.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws. The same holds for the two
     * progress-dialog methods below.
     */
    public void toast(String msg) {
        ((BaseActivity) getActivity()).toast(msg);
    }

    public void showProgressDialog(String content, DialogInterface.OnCancelListener onCancelListener, Callback.Cancelable callback) {
        ((BaseActivity) getActivity()).showProgressDialog(content, onCancelListener, callback);
    }

    public void dismissProgressDialog() {
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * 下拉刷新：只隐藏重试视图，加载由子类在调用super之后的commonLoadData完成
     */
    @Override
    public void onRefresh() {
        // refreshTv is used without a check here too, so this relies on the view having been
        // created.
        refreshTv.setVisibility(View.GONE);
    }

    /**
     * 加载页面数据，子类重写
     */
    public void commonLoadData() {

    }
}
