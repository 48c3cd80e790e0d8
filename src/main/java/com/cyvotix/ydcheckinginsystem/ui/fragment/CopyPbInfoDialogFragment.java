/*
 * Lets the user pick target days on a month calendar grid and posts them to copy the schedule
 * named by the schedule_id argument. onCreate fixes the selectable window from the current time
 * and builds the adapter. onViewCreated binds the grid and fills it through getDates, and the
 * month arrows shift calendar and rebuild the same 42 cells. Taps toggle days in selDates, which
 * the adapter reads to color each cell and which is kept across month changes. The OK button runs
 * submit, which joins the selections into one request; on a success flag of "1" it notifies the
 * OnCopyListener and closes the dialog.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.ui.activity.BaseActivity;
import com.cyvotix.ydcheckinginsystem.ui.view.MyGridView;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 复制排班信息对话框
 */
@ContentView(R.layout.fragment_copy_pb_info_dialog)
public class CopyPbInfoDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * 日历
     */
    private Calendar calendar;

    /**
     * 日历中显示的日期
     */
    private ArrayList<Long> dates;

    /**
     * Shared by getDates and onItemClick, which call notifyDataSetChanged after each change to
     * dates or selDates so the grid redraws.
     */
    private GvAdapter gvAdapter;

    /**
     * 选择的日期
     */
    private ArrayList<Long> selDates;

    /**
     * 最大复制天数
     */
    private final int maxSelNum = 21;

    @ViewInject(R.id.hintTv)
    private TextView hintTv;

    @ViewInject(R.id.dateTv)
    private TextView dateTv;

    @ViewInject(R.id.calGv)
    private MyGridView calGv;

    /**
     * Dialog width in pixels, computed once in onCreate and applied to the window in onStart.
     */
    private int screenWidth;

    /**
     * Exclusive upper bound for selectable days, in epoch milliseconds carrying the time of day at
     * which initDate ran; grid dates carry that same time of day, so plain comparisons line up by
     * day.
     */
    private long maxDay;

    /**
     * Inclusive lower bound, exactly two weeks before maxDay.
     */
    private long minDay;

    /**
     * Sent unchanged as the schedule_id body parameter of the copy request.
     */
    private String schedule_id;

    /**
     * Fired only after the server reports success flag "1", just before the dialog dismisses
     * itself.
     */
    public interface OnCopyListener {
        void onCopySuccess();
    }

    private OnCopyListener onCopyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "复制排班对话框";

        //获取展示对话框的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The integer division comes first: a 1080-pixel-wide display gives 1080 / 7 = 154, times
        // 6 = 924 pixels.
        screenWidth = dm.widthPixels / 7 * 6;

        // The dialog must be created with an arguments Bundle; getArguments() returning null would
        // throw here.
        schedule_id = getArguments().getString("schedule_id");

        //初始化已选择的日期列表
        selDates = new ArrayList<>();
        // initDate creates calendar and dates, which getDates and the adapter read later, so it
        // has to run before either is used.
        initDate();
        gvAdapter = new GvAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to be called before the content view is added, which happens in the
        // inject call below.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //设置背景透明，使xml文件中设置的圆角生效
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        // Outside taps and the back key are both disabled, so the dialog closes only through
        // closeTv or a successful copy.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        // xUtils inflates the layout named by @ContentView, fills the @ViewInject fields and binds
        // the @Event handlers, so those views are usable from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calGv.setAdapter(gvAdapter);
        calGv.setOnItemClickListener(this);
        // Fills the 42 cells for the current month; the hint starts at zero selected days.
        getDates();
        setHintTvText();
    }

    @Override
    public void onStart() {
        super.onStart();
        //重新设置dialog的宽度
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Applied in onStart, once the dialog window exists, so this width replaces the one the
        // window would otherwise take.
        params.width = screenWidth;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        //获取当前系统的时间
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        //新建日期集合，用于存放此页面显示的日期
        dates = new ArrayList<>();

        //可选择日期的上限：三周后的周一
        Calendar minC = Calendar.getInstance();
        // Copies the instant, so minC can be shifted without touching calendar.
        minC.setTimeInMillis(calendar.getTimeInMillis());
        minC.setFirstDayOfWeek(Calendar.MONDAY);
        minC.add(Calendar.WEEK_OF_YEAR, 3);
        // With Monday as the first day, this moves back to the Monday of the week reached. On a
        // Wednesday, three weeks ahead is a Wednesday, and this lands two days earlier; minDay
        // then becomes next week's Monday, giving a 14-day window.
        minC.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        maxDay = minC.getTimeInMillis();
        // The lower bound, inclusive: next week's Monday, two weeks before maxDay.
        minC.add(Calendar.WEEK_OF_YEAR, -2);
        minDay = minC.getTimeInMillis();
    }

    /**
     * 设置页面控件的值
     */
    private void setViewText() {
        // Only the year and month of calendar appear in the header.
        String monthStr = AppUtil.getTimeToString(calendar.getTimeInMillis(), "yyyy-MM");
        //设置顶部显示的日期
        dateTv.setText(monthStr);
    }

    private void setHintTvText() {
        // The count covers every selected day, including days in months not currently shown.
        hintTv.setText("请选择复制到哪些天\n（只能选择本周之后2周内的日期）\n当前已选择 " + selDates.size() + " 天");
    }

    /**
     * 通过月份获取日期列表
     */
    private void getDates() {
        // Cleared and refilled in place, because the adapter reads this same list.
        dates.clear();
        //月份
        setViewText();

        //获取当前月第一天:
        Calendar dateC = Calendar.getInstance();
        // Works on a copy, so calendar keeps its day and changes month only through the arrow
        // handlers.
        dateC.setTimeInMillis(calendar.getTimeInMillis());
        //设置为1号,当前日期既为本月第一天
        dateC.set(Calendar.DAY_OF_MONTH, 1);
        //求出此日期是星期几，由于国外周日为一周的开始，周日按一周的最后一天处理
        int day_of_week = dateC.get(Calendar.DAY_OF_WEEK);
        // Calendar.SUNDAY is 1 and MONDAY is 2, so only Sunday falls below MONDAY, and it becomes
        // 8.
        if (day_of_week < Calendar.MONDAY) {
            day_of_week += 7;
        }
        //此时日期即为要显示日历的最小日期
        dateC.add(Calendar.DAY_OF_MONTH, -(day_of_week - Calendar.MONDAY));
        //共显示7*6天的信息
        for (int i = 0; i < 7 * 6; i++) {
            // Each cell keeps calendar's time of day, so the same day yields the same Long in
            // every month view and selDates.contains still matches after navigation.
            dates.add(dateC.getTimeInMillis());
            dateC.add(Calendar.DATE, 1);//加一天
        }

        gvAdapter.notifyDataSetChanged();
    }

    /**
     * 上一个月的点击事件
     *
     * @param view
     */
    @Event(R.id.upMonthIv)
    private void upMonthIvOnClick(View view) {
        // Only the month changes; the selection and the minDay/maxDay window stay as they were.
        calendar.add(Calendar.MONTH, -1);
        getDates();
    }

    /**
     * 下一个月的点击事件
     *
     * @param view
     */
    @Event(R.id.nextMonthIv)
    private void nextMonthIvOnClick(View view) {
        calendar.add(Calendar.MONTH, 1);
        getDates();
    }

    /**
     * 关闭对话框
     *
     * @param view
     */
    @Event(R.id.closeTv)
    private void closeTvOnClick(View view) {
        dismiss();
    }

    /**
     * 确定选择的日期，提交复制
     *
     * @param view
     */
    @Event(R.id.okTv)
    private void okTvOnClick(View view) {
        submit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A selected day can always be cleared, even when the selection limit has been reached.
        if (selDates.contains(dates.get(position))) {
            selDates.remove(dates.get(position));
            gvAdapter.notifyDataSetChanged();
            setHintTvText();
        } else {
            // The limit toast shows whenever 21 days are already selected. An unselected date
            // before minDay or at or after maxDay is ignored silently.
            if (selDates.size() < maxSelNum) {
                if (dates.get(position) >= minDay && dates.get(position) < maxDay) {
                    selDates.add(dates.get(position));
                    gvAdapter.notifyDataSetChanged();
                    setHintTvText();
                }
            } else {
                ((BaseActivity) getActivity()).toast("每次最多可复制" + maxSelNum + "天");
            }
        }
    }

    /**
     * 设置复制监听器
     *
     * @param onCopyListener
     */
    public void setOnCopyListener(OnCopyListener onCopyListener) {
        // A null listener is skipped when the copy succeeds.
        this.onCopyListener = onCopyListener;
    }

    /**
     * Caches the three views of a grid cell so a recycled cell finds them through its tag instead
     * of through findViewById.
     */
    private class ViewHolder {
        /**
         * 背景图片
         */
        ImageView bgIv;

        /**
         * 红点
         */
        ImageView redPointIv;

        /**
         * 日期
         */
        TextView dateCb;
    }

    private class GvAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private int textWhite;
        private int textGray4;
        private int textGray5;

        /**
         * Colors are resolved once, so the adapter must be built while the fragment is attached to
         * its activity, as it is in onCreate.
         */
        GvAdapter() {
            inflater = LayoutInflater.from(getActivity());
            textWhite = ContextCompat.getColor(getActivity(), R.color.text_white);
            textGray4 = ContextCompat.getColor(getActivity(), R.color.text_gray_4);
            textGray5 = ContextCompat.getColor(getActivity(), R.color.text_gray_5);
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a view only when the grid has none to recycle; a recycled view
            // reuses its holder.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.listview_calendar_item, parent, false);
                holder = new ViewHolder();
                holder.bgIv = (ImageView) convertView.findViewById(R.id.bgIv);
                holder.redPointIv = (ImageView) convertView.findViewById(R.id.redPointIv);
                holder.dateCb = (TextView) convertView.findViewById(R.id.dateCb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Calendar dateC = Calendar.getInstance();
            // Rebuilds a Calendar for each cell to read the day of month shown and its year and
            // month.
            dateC.setTimeInMillis(dates.get(position));
            //设置日期显示
            holder.dateCb.setText(String.valueOf(dateC.get(Calendar.DATE)));

            // In-month cells use gray 4 text and other cells gray 5. Selected cells are always
            // blue with white text, and unselected days before minDay or at or after maxDay get
            // the jingzhi background.
            if (calendar.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == dateC.get(Calendar.MONTH)) {
                if (selDates.contains(dates.get(position))) {
                    holder.dateCb.setTextColor(textWhite);
                    holder.bgIv.setImageResource(R.drawable.cal_blue_bg);
                } else {
                    holder.dateCb.setTextColor(textGray4);
                    if (dates.get(position) >= minDay && dates.get(position) < maxDay) {
                        holder.bgIv.setImageResource(R.drawable.cal_tran_bg);
                    } else {
                        holder.bgIv.setImageResource(R.drawable.jingzhi);
                    }
                }
            } else {
                if (selDates.contains(dates.get(position))) {
                    holder.dateCb.setTextColor(textWhite);
                    holder.bgIv.setImageResource(R.drawable.cal_blue_bg);
                } else {
                    holder.dateCb.setTextColor(textGray5);
                    if (dates.get(position) >= minDay && dates.get(position) < maxDay) {
                        holder.bgIv.setImageResource(R.drawable.cal_tran_bg);
                    } else {
                        holder.bgIv.setImageResource(R.drawable.jingzhi);
                    }
                }
            }
            // The red dot is hidden in every cell.
            holder.redPointIv.setVisibility(View.INVISIBLE);

            return convertView;
        }

    }

    /**
     * 提交复制的日期
     */
    private void submit() {
        // An empty selection stops before any request, which also keeps the separator removal
        // below from running on an empty builder.
        if (selDates.size() <= 0) {
            ((BaseActivity) getActivity()).toast("请选择要复制到哪些日期！");
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (long l : selDates) {
            // M and d are unpadded, so days are sent without leading zeros, in the order they were
            // tapped.
            sb.append(AppUtil.getTimeToString(l, "yyyy-M-d"));
            sb.append("|");
        }
        // Drops the final "|": two selections give "A|B|", which is trimmed to "A|B".
        sb.delete(sb.length() - 1, sb.length());

        RequestParams rp = new RequestParams(UrlPath.SCHEDULE_COPY_URL);
        // Reads the logged-in user's number from MyApplication, so user must already be set there.
        rp.addBodyParameter("add_user_no", ((MyApplication) getActivity().getApplication()).user.getUserNO());
        rp.addBodyParameter("schedule_id", schedule_id);
        rp.addBodyParameter("date", sb.toString());

        LogUtil.i(rp.toString());

        // The callback runs later; the progress dialog shown after the post receives this
        // Cancelable, and every callback path dismisses that dialog.
        Callback.Cancelable cancelable = x.http().post(rp, new SimpleCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Any other flag shows the server's msg, or a default retry message when msg
                    // is absent, and the dialog stays open.
                    if ("1".equals(jo.optString("success", ""))) {
                        ((BaseActivity) getActivity()).toast("复制成功！");
                        if (onCopyListener != null) {
                            onCopyListener.onCopySuccess();
                        }
                        dismiss();
                    } else {
                        ((BaseActivity) getActivity()).toast(jo.optString("msg", "操作失败，请重试！"));
                    }
                } catch (JSONException e) {
                    // An unparsable response is logged and treated as a failure.
                    LogUtil.e("onSuccess", e);
                    ((BaseActivity) getActivity()).toast("操作失败，请重试！");
                }
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ((BaseActivity) getActivity()).toast("操作失败，请检查您的网络连接是否正常！");
                ((BaseActivity) getActivity()).dismissProgressDialog();
                LogUtil.e("onError", ex);
            }
        });
        ((BaseActivity) getActivity()).showProgressDialog("正在复制数据操作...", null, cancelable);
    }

}
