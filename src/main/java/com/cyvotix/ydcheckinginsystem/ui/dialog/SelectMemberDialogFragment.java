/*
 * Shows the UnCheckUser entries passed under the "unCheckUsers" argument in a grid dialog that
 * back presses and outside taps cannot close. The dialog is sized to a fraction of the screen.
 * onCreate reads the screen metrics and the list and builds the adapter. onCreateView removes the
 * title and background and injects the layout through xUtils, onViewCreated binds the adapter, and
 * onStart applies the saved size. Tapping a cell passes its position and user to the listener set
 * with setOnSelDataListener, if there is one, and then closes the dialog; the clear text only
 * closes it.
 */
package com.cyvotix.ydcheckinginsystem.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.beans.UnCheckUser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择未签到成员dialog
 *
 */
@ContentView(R.layout.fragment_select_member_dialog)
public class SelectMemberDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.gv)
    private GridView gv;

    private GvAdapter gvAdapter;

    private int screenWidth;

    private int screenHeight;

    private ArrayList<UnCheckUser> unCheckUsers;

    /**
     * 选择数据监听器
     */
    private OnSelDataListener onSelDataListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division runs before the multiply, so a 1080 by 1920 display gives 1080/5*4 =
        // 864 wide and 1920/3*2 = 1280 high.
        screenWidth = displayMetrics.widthPixels / 5 * 4;
        screenHeight = displayMetrics.heightPixels / 3 * 2;
        // The caller must put a parcelable list under "unCheckUsers". This same list backs the
        // adapter and the lookup in onItemClick, so grid positions index it directly.
        unCheckUsers = getArguments().getParcelableArrayList("unCheckUsers");
        gvAdapter = new GvAdapter(unCheckUsers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the content view exists, so it comes before the layout
        // is injected.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        getDialog().setCanceledOnTouchOutside(false);
        // With the line above, neither back nor an outside tap dismisses the dialog; only the
        // clear text or a selection does.
        setCancelable(false);
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gv.setAdapter(gvAdapter);
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width and height computed in onCreate are written into the dialog window's
        // attributes once the dialog starts.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Event(R.id.clearTv)
    private void clearTvOnClick(View view) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onSelDataListener != null) {
            onSelDataListener.onSelData(position, unCheckUsers.get(position));
        }
        // The dialog closes after a tap whether or not a listener was set.
        dismiss();
    }


    /**
     * 设置选择数据监听器
     *
     * @param onSelDataListener
     */
    public void setOnSelDataListener(OnSelDataListener onSelDataListener) {
        this.onSelDataListener = onSelDataListener;
    }

    /**
     * ResId names the layout used for each grid cell; convert fills only its nameTv with the
     * user's true name.
     */
    @ResId(R.layout.listview_uncheck_user)
    private class GvAdapter extends BaseListViewAdapter<UnCheckUser> {

        public GvAdapter(List<UnCheckUser> data) {
            super(SelectMemberDialogFragment.this.getActivity(), data);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, UnCheckUser item, int position) {
            TextView nameTv = baseViewHolder.getView(R.id.nameTv);
            nameTv.setText(item.getTrueName());
        }
    }

    /**
     * Receives the tapped grid position together with the UnCheckUser at that index.
     */
    public interface OnSelDataListener {
        void onSelData(int position, UnCheckUser item);
    }
}
