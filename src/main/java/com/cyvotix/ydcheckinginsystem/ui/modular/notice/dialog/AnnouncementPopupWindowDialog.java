/*
 * Pops up a list of notices passed in by the caller; tapping one opens its page. The constructor
 * copies the list into the fragment's arguments as Parcelables. onCreateView reads the list back,
 * so the popup also has its data when it is re-created through the empty constructor. onStart sets
 * the window width each time the dialog starts. Item taps close the popup, then start
 * AppNoticeActivity through the host activity.
 */
package com.cyvotix.ydcheckinginsystem.ui.modular.notice.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.ui.activity.AppNoticeActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.bean.NoticeListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 最新公告弹窗：列出最新的公告，点击打开公告页面，关闭按钮关闭弹窗。
 */
@ContentView(R.layout.dialog_announcement_popup)
public class AnnouncementPopupWindowDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv)
    private ListView lv;

    /**
     * Set to the host activity in onCreateView; onStart and onItemClick read it, and the tap
     * handler casts it to BaseActivity.
     */
    private Context context;
    private List<NoticeListBean> notices;

    /** Used by the support library when it re-creates the popup with a rebuilt screen. */
    public AnnouncementPopupWindowDialog() {
    }

    /**
     * putParcelableArrayList needs an ArrayList, hence the copy; later changes to the caller's
     * list do not reach the popup.
     */
    public AnnouncementPopupWindowDialog(Context context, List<NoticeListBean> notices) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("notices", new ArrayList<>(notices));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Fragment arguments persist when the fragment is re-created, so this read works after
        // either constructor.
        notices = getArguments().getParcelableArrayList("notices");
        // A window feature must be requested before the content view is set, so this runs before
        // the layout is inflated below.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflates the ContentView layout and binds lv and the closeTv click handler.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter's constructor reads the notices field, so it can only be built after
        // onCreateView has filled that field.
        lv.setAdapter(new LvAdapter());
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 弹窗宽度为屏幕宽度的5分之4
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The division comes first, in integers: 1080 px gives 1080 / 5 = 216, then 216 * 4 = 864;
        // 1081 px also gives 864.
        params.width = dm.widthPixels / 5 * 4;
        getDialog().getWindow().setAttributes(params);
    }

    @Event(R.id.closeTv)
    private void closeTvOnClick(View view) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, AppNoticeActivity.class);
        intent.putExtra("flag", Integer.parseInt(notices.get(position).getFlag()));
        intent.putExtra("ReseID", notices.get(position).getReseID());
        // The popup is dismissed first; context still refers to the activity, which starts the
        // notice page.
        dismiss();
        ((BaseActivity) context).animStartActivity(intent);
    }

    @ResId(R.layout.listview_announcement)
    private class LvAdapter extends BaseListViewAdapter<NoticeListBean> {

        public LvAdapter() {
            super(context, notices);
        }

        @Override
        public void convert(BaseViewHolder holder, NoticeListBean notice, int position) {
            View dotView = holder.getView(R.id.dotView);
            TextView noticeTitleTv = holder.getView(R.id.noticeTitleTv);
            TextView timeTv = holder.getView(R.id.timeTv);
            dotView.setVisibility("1".equals(notice.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
            noticeTitleTv.setText(notice.getTitle());
            timeTv.setText(notice.getAddTime());
        }
    }
}
