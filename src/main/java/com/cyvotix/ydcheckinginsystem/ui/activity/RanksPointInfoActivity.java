/*
 * Lists the posts passed in by the launching page and opens the staff list of the post that is
 * tapped. The list arrives as the Parcelable array "pointInfos" in the intent extras. Each row
 * shows only the post name. A tap sends the matching PointInfo to RanksPointPerInfoActivity under
 * the key "pointInfo".
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 队伍情况：负责的驻点列表，点击某个驻点查看该驻点的人员。
 */
@ContentView(R.layout.activity_ranks_point_info)
public class RanksPointInfoActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    private ListView lv;

    private ArrayList<PointInfo> pointInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("队伍情况");

        // The launching intent must carry extras with "pointInfos". getExtras() returns null when
        // it has none, and this line then throws. The same list object backs the adapter and the
        // click lookup.
        pointInfos = getIntent().getExtras().getParcelableArrayList("pointInfos");
        lv.setAdapter(new LvAdapter(pointInfos));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RanksPointInfoActivity.this, RanksPointPerInfoActivity.class);
                // The row position indexes pointInfos directly, because the adapter wraps that
                // same list and no header rows are added. For example, the third row gives
                // position 2 and pointInfos.get(2).
                intent.putExtra("pointInfo", pointInfos.get(position));
                animStartActivity(intent);
            }
        });
    }

    @ResId(R.layout.listview_ranks_point)
    private class LvAdapter extends BaseListViewAdapter<PointInfo> {

        public LvAdapter(List<PointInfo> list) {
            super(RanksPointInfoActivity.this, list);
        }

        @Override
        public void convert(BaseViewHolder holder, PointInfo pointInfo, int position) {
            TextView pointNameTv = holder.getView(R.id.pointNameTv);
            pointNameTv.setText(pointInfo.getPointName());
        }
    }
}
