/*
 * Hosts one fragment in the fragmentFl container, chosen by the "pageType" extra. A value of 1
 * shows the overtime apply list and forwards the "pointInfos" parcelable list to it as an
 * argument. Any other value shows the point personnel transfer fragment, and so does a launch with
 * no extras, where pageType stays 0.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.overtime.OvertimeApplyListFragment;
import com.cyvotix.ydcheckinginsystem.ui.fragment.newfragment.regionalmanager.PointPerTransferFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_main_new)
public class MainNewActivity extends BaseActivity {
    private int pageType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null){
            pageType = getIntent().getExtras().getInt("pageType", 0);
        }
        if (pageType != 1){
            startFragment(new PointPerTransferFragment());
        }else {
            // Reached only when pageType is 1, which requires non-null extras, so getExtras()
            // cannot be null here.
            ArrayList pointInfos = getIntent().getExtras().getParcelableArrayList("pointInfos");
            OvertimeApplyListFragment fragment = new OvertimeApplyListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("pointInfos", pointInfos);
            fragment.setArguments(bundle);
            startFragment(fragment);
        }
    }
    /**
     * Fixes the container to fragmentFl so callers pass only the fragment.
     */
    public void startFragment(Fragment fragment) {
        super.startFragment(fragment,R.id.fragmentFl);
    }
}
