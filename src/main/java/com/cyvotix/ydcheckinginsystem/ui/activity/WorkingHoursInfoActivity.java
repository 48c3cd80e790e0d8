/*
 * Shows one day's working hours: the date and the schedule list arrive through intent extras,
 * onCreate sums the hours once, and a list adapter renders one row per schedule from the same
 * list. Rows of type "2" label their hours as holiday hours and show that label in red.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.adapters.BaseListViewAdapter;
import com.cyvotix.ydcheckinginsystem.adapters.BaseViewHolder;
import com.cyvotix.ydcheckinginsystem.adapters.ResId;
import com.cyvotix.ydcheckinginsystem.beans.MyDate;
import com.cyvotix.ydcheckinginsystem.beans.WorkingHoursSchedule;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_working_hours_info)
public class WorkingHoursInfoActivity extends BaseActivity {

    @ViewInject(R.id.dateTv)
    private TextView dateTv;
    @ViewInject(R.id.totalHoursTv)
    private TextView totalHoursTv;
    @ViewInject(R.id.hourLv)
    private ListView hourLv;

    private MyDate myDate;
    private ArrayList<WorkingHoursSchedule> workingHoursSchedules;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("工时查看");

        // Both extras must be present, because this activity displays only what it is given and
        // loads nothing itself.
        myDate=getIntent().getExtras().getParcelable("myDate");
        workingHoursSchedules=getIntent().getExtras().getParcelableArrayList("workingHoursSchedules");

        dateTv.setText(AppUtil.getTimeToString(myDate.getTime(),"yyyy年MM月dd日"));

        // Hours arrive as strings, and a value that Float.valueOf cannot parse, including null,
        // counts as 0. Example: "8", "2.5" and "abc" sum to 10.5.
        float totalHours=0;
        for(int i=0;i<workingHoursSchedules.size();i++){
            float hour=0;
            try{
                hour=Float.valueOf(workingHoursSchedules.get(i).getHour());

            }catch(Exception ex){
                //工时无法解析时按0计算
            }
            totalHours+=hour;
        }
        // The float is joined into the text as Java prints it, so a whole sum of 8 shows as 8.0.
        totalHoursTv.setText("每日工时："+totalHours+"小时");

        hourLv.setAdapter(new WorkingHoursLvAdapter());
    }

    @ResId(R.layout.listview_working_hours_check)
    private class WorkingHoursLvAdapter extends BaseListViewAdapter<WorkingHoursSchedule>{
        private int text_red_1;

        public WorkingHoursLvAdapter() {
            // The adapter uses the same list that was summed above, so the rows and the total come
            // from the same data.
            super(WorkingHoursInfoActivity.this, workingHoursSchedules);

            text_red_1 = ContextCompat.getColor(WorkingHoursInfoActivity.this, R.color.text_red_1);
        }

        @Override
        public void convert(BaseViewHolder holder, WorkingHoursSchedule itemData, int position) {
            TextView pointNameTv=holder.getView(R.id.pointNameTv);
            TextView postNameTv=holder.getView(R.id.postNameTv);
            TextView postClassNameTv=holder.getView(R.id.postClassNameTv);
            TextView checkUpTimeTv=holder.getView(R.id.checkUpTimeTv);
            TextView checkDownTimeTv=holder.getView(R.id.checkDownTimeTv);
            TextView workHourTv=holder.getView(R.id.workHourTv);

            pointNameTv.setText(itemData.getPointName());
            postNameTv.setText("岗位："+itemData.getPostName());
            postClassNameTv.setText("班制："+itemData.getPostClassName()+"  "+itemData.getPostClass_StartTime()+" - "+itemData.getPostClass_EndTime());
            checkUpTimeTv.setText("上班考勤时间："+itemData.getCheckUpTime());
            checkDownTimeTv.setText("下班考勤时间："+itemData.getCheckDownTime());

            // Rows of type "2" get the holiday wording, and any other value, including null, takes
            // the plain format below.
            if("2".equals(itemData.getType())){
                String text="实际工时：(假日工时)"+itemData.getHour()+" 小时";
                SpannableString sp = new SpannableString(text);
                // Offsets 6 to 10 cover "假日工时" after the fixed prefix "实际工时：(", so changing the
                // prefix's length shifts the red range.
                sp.setSpan(new ForegroundColorSpan(text_red_1), 6, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                workHourTv.setText(sp);
            }else {
                workHourTv.setText("实际工时： "+itemData.getHour()+" 小时");
            }
        }
    }
}
