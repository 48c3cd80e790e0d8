/*
 * Robolectric tests for the schedule screens: a guard's weekly schedule, the captain's weekly
 * schedule of a point, staffing or removing a shift, copying a day's shifts, and the change log.
 * Most expected values are computed with SQL on the same database the app's server reads, and
 * dates are relative to CURRENT_DATE, so the checks follow the seed data and the day they run.
 * Before each test, mark records the highest schedule and log ids; after it, putBack deletes every
 * row above them. Navigation is chained: home logs in, captainWeek opens the first point's week,
 * page waits for a day page, and adjustShift goes on to the adjust screen.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.beans.PbWeek;
import com.cyvotix.ydcheckinginsystem.ui.activity.AdjustPbPerActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CaptainManageActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.EditPbPersonActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PbInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PbLogListActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PbRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.fragment.PbWeekInfoFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Indexed by DayOfWeek.getValue(), where 1 is Monday and 7 is Sunday, so index 0 is an unused
     * filler that keeps the numbers lined up.
     */
    private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Highest ids before the test; rows above them are the test's own and get deleted afterwards.
     */
    private long lastSchedule, lastLog;

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void mark() throws Exception {
        // COALESCE turns an empty table into 0, so parseLong never sees null and the cleanup then
        // covers every row.
        lastSchedule = Long.parseLong(sql("SELECT COALESCE(MAX(schedule_id), 0) FROM schedules"));
        lastLog = Long.parseLong(sql("SELECT COALESCE(MAX(log_id), 0) FROM schedule_logs"));
    }

    /** Drops the shifts and log rows a test made. */
    @After
    public void putBack() throws Exception {
        // Check-ins of new shifts go first, ahead of the shifts themselves.
        AppTestSupport.server().db.update("DELETE FROM checkins WHERE schedule_id > ?", lastSchedule);
        AppTestSupport.server().db.update("DELETE FROM schedules WHERE schedule_id > ?", lastSchedule);
        AppTestSupport.server().db.update("DELETE FROM schedule_logs WHERE log_id > ?", lastLog);
    }

    private static String sql(String q, Object... args) throws Exception {
        // Runs a query that yields one value and returns it as a String, the form in which every
        // count here is compared.
        return AppTestSupport.server().db.value(q, args);
    }

    /** The shifts at a point, or of a user, on a day from today. */
    private static String count(String who, int day) throws Exception {
        // "? IN (point_no, user_no)" lets one parameter match either a point or a user, for
        // example count("U004", 14) counts that user's shifts two weeks from today.
        return sql("SELECT COUNT(*) FROM schedules WHERE ? IN (point_no, user_no) AND CAST(start_time AS DATE) = DATEADD('DAY', ?, CURRENT_DATE)", who, day);
    }

    /**
     * Inserts one shift for user on today plus day, copying the point and post from the post
     * class's post and adding the class's start and end times to that date; an unknown class
     * inserts nothing.
     */
    private static void shift(String user, String postClass, int day, String checkedUp) throws Exception {
        AppTestSupport.server().db.update("INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time, check_status_up)"
                + " SELECT ?, p.point_no, p.post_no, c.post_class_no, DATEADD('DAY', ?, CURRENT_DATE) + c.start_time, DATEADD('DAY', ?, CURRENT_DATE) + c.end_time, ?"
                + " FROM post_classes c JOIN posts p ON p.post_no = c.post_no WHERE c.post_class_no = ?", user, day, day, checkedUp, postClass);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Every test account shares the same password.
     */
    private static MainActivity home(String name) {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, "123456");
        return next(MainActivity.class);
    }

    /** The captain's way in: 队长管理 → 队长排班管理 (PointList.aspx) → the weekly schedule of the first point. */
    private static PbRecordActivity captainWeek() {
        click(home("captain").findViewById(R.id.dzgl_tv));
        GridView gv = next(CaptainManageActivity.class).findViewById(R.id.gv);
        // Grid item 0 is the captain's scheduling entry.
        gv.performItemClick(null, 0, 0);
        return next(PbRecordActivity.class);
    }

    /** The view of the day page shown, once its rows carry the date of today + day. */
    private static View page(PbRecordActivity rec, int day) {
        // LocalDate.toString gives yyyy-MM-dd, which is the form the row labels contain.
        String date = LocalDate.now().plusDays(day).toString();
        View[] page = new View[1];
        // Only the visible day page counts, and only once its first row carries the wanted date,
        // so the page of the previously shown week is never returned; the one-element array
        // carries the view out of the lambda.
        waitFor(() -> {
            for (Fragment f : rec.getSupportFragmentManager().getFragments()) {
                if (f instanceof PbWeekInfoFragment && f.getUserVisibleHint() && f.getView() != null) {
                    page[0] = f.getView();
                    ListView lv = page[0].findViewById(R.id.lv);
                    return lv.getCount() > 0 && text(lv.getAdapter().getView(0, null, lv), R.id.postNameTv).contains(date);
                }
            }
            return false;
        });
        return page[0];
    }

    /** The row of a post on a day page whose label holds key (e.g. "08:00-16:00"). */
    private static View row(View page, String key) {
        // Returns the first row whose label contains key, so "" selects the first row; if no row
        // matches, it fails the test.
        ListView lv = page.findViewById(R.id.lv);
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (text(v, R.id.postNameTv).contains(key)) {
                return v;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first and including v itself, returning the first match or null.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Hands the result of a finishing screen back to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        // Robolectric does not hand results back by itself: this waits for done to finish, then
        // delivers its result intent to caller as RESULT_OK with done's starting intent.
        waitFor(done::isFinishing);
        Shadows.shadowOf(caller).receiveResult(done.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(done).getResultIntent());
    }

    /** Today's page, two weeks ahead, the post's shift of those hours (e.g. 东门岗 白班, "08:00-16:00") → 调整. */
    private static AdjustPbPerActivity adjustShift(PbRecordActivity rec, String hours) {
        // Waits for next week's page before the second click, so that click acts on a loaded week
        // and ends on the page 14 days ahead.
        click(rec.findViewById(R.id.nextWeekTv));
        page(rec, 7);
        click(rec.findViewById(R.id.nextWeekTv));
        click(row(page(rec, 14), hours).findViewById(R.id.changerTv));
        return next(AdjustPbPerActivity.class);
    }

    /** Taps the person at position of a list of the edit screen. */
    private static void choose(RecyclerView list, int position) {
        // Builds a holder of view type 0, binds it to position and clicks its view, which runs the
        // click handling set up when the row is bound.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, position);
        h.itemView.performClick();
    }

    private static void assertWeek(PbInfoActivity pb, LocalDate day) throws Exception {
        // Checks the week that holds day: seven groups starting on its Monday, the count of U001's
        // shifts from Monday to Sunday, and the first header.
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        ExpandableListAdapter a = ((ExpandableListView) pb.findViewById(R.id.dataElv)).getExpandableListAdapter();
        // getDate holds seconds, hence the multiplication by 1000 before conversion.
        waitFor(() -> a.getGroupCount() == 7 && monday.equals(date(((PbWeek) a.getGroup(0)).getDate() * 1000)));
        assertEquals("本周已排 " + sql("SELECT COUNT(*) FROM schedules WHERE user_no = 'U001' AND CAST(start_time AS DATE)"
                + " BETWEEN CAST(? AS DATE) AND CAST(? AS DATE)", monday, monday.plusDays(6)) + " 个班", text(pb, R.id.pbInfoTv));
        assertEquals("周一   " + monday, text(a.getGroupView(0, true, null, null), R.id.weekTv));
    }

    private static LocalDate date(long millis) {
        // Converts epoch milliseconds to a date in the device zone, the same zone LocalDate.now
        // uses.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    public void mySchedule() throws Exception {
        click(home("guard").findViewById(R.id.wdpbLl));
        PbInfoActivity pb = next(PbInfoActivity.class);
        assertWeek(pb, LocalDate.now());
        click(pb.findViewById(R.id.nextWeekTv));
        assertWeek(pb, LocalDate.now().plusDays(7));
        click(pb.findViewById(R.id.upMonthIv));
        // The month button goes to the previous month's first day: if next week's date falls in
        // May, the expected week is the one holding April 1.
        assertWeek(pb, LocalDate.now().plusDays(7).withDayOfMonth(1).minusMonths(1));
        click(pb.findViewById(R.id.dateTv));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate back = LocalDate.now().minusDays(3);
        // DatePickerDialog months are zero-based, while getMonthValue is one-based.
        picker.updateDate(back.getYear(), back.getMonthValue() - 1, back.getDayOfMonth());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertWeek(pb, back);
    }

    @Test
    public void captainWeekSchedule() throws Exception {
        PbRecordActivity rec = captainWeek();
        assertEquals("阳光小区", text(rec, R.id.pointNameTv));
        assertEquals(View.VISIBLE, rec.findViewById(R.id.toolsTv).getVisibility());
        assertEquals(dayShifts(0), text(row(page(rec, 0), "08:00-16:00"), R.id.perNumTv));
        // Unfilled places in this week are the places per day times 7, less the shifts from this
        // Monday up to next Monday; on a Wednesday (ISO 3) the bounds are today - 2 and today + 5.
        assertEquals("有 " + sql("SELECT (SELECT SUM(c.user_count) * 7 FROM post_classes c JOIN posts p ON p.post_no = c.post_no WHERE p.point_no = 'P001')"
                + " - (SELECT COUNT(*) FROM schedules WHERE point_no = 'P001' AND start_time >= DATEADD('DAY', 1 - ISO_DAY_OF_WEEK(CURRENT_DATE), CURRENT_DATE)"
                + " AND start_time < DATEADD('DAY', 8 - ISO_DAY_OF_WEEK(CURRENT_DATE), CURRENT_DATE))") + " 个岗位未安排人员", text(rec, R.id.hintTv1));

        // the week buttons move a week and reload
        click(rec.findViewById(R.id.nextWeekTv));
        assertEquals(dayShifts(7), text(row(page(rec, 7), "08:00-16:00"), R.id.perNumTv));

        // the drop-down switches to the PC-scheduled point: PC/ScheduleList.aspx, no copying
        click(rec.findViewById(R.id.upWeekTv));
        page(rec, 0);
        click(rec.findViewById(R.id.pointNameTv));
        // The point drop-down is a popup outside the activity's window, so its list is found in
        // the last root view registered with WindowManagerGlobal, read by reflection.
        List<View> roots = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ListView points = find(roots.get(roots.size() - 1), ListView.class);
        points.performItemClick(null, 1, 1);
        assertEquals("星河商场", text(rec, R.id.pointNameTv));
        // The page switches once its first row is the other point's post.
        waitFor(() -> text(row(page(rec, 0), ""), R.id.postNameTv).startsWith("大厅岗"));
        assertEquals(count("P002", 0) + "/1", text(row(page(rec, 0), "大厅岗"), R.id.perNumTv));
        assertEquals(View.INVISIBLE, page(rec, 0).findViewById(R.id.copyPbInfoTv).getVisibility());
    }

    /** "N/2": the people on 东门岗 白班 on a day from today, of the 2 it needs. */
    private static String dayShifts(int day) throws Exception {
        // "/2" is written into the expected text to match the label's form for this shift, which
        // the assertions compare as a string.
        return sql("SELECT COUNT(*) || '/2' FROM schedules WHERE post_class_no = 'PC01' AND CAST(start_time AS DATE) = DATEADD('DAY', ?, CURRENT_DATE)", day);
    }

    @Test
    public void staffVacantSlotThroughClash() throws Exception {
        // Adds a clashing shift at another point on the same day, so that picking this person
        // raises the clash dialog.
        shift("U005", "PC04", 14, "0");  // 陈静 is at 星河商场 09:00-21:00 that day
        PbRecordActivity rec = captainWeek();
        AdjustPbPerActivity adjust = adjustShift(rec, "08:00-16:00");
        ListView slots = adjust.findViewById(R.id.lv);
        // Slot 1 of the shift is empty, while slot 0 holds the seeded person.
        assertEquals("空缺", text(slots.getAdapter().getView(1, null, slots), R.id.personNameTv));
        click(slots.getAdapter().getView(1, null, slots).findViewById(R.id.adjustTv));
        EditPbPersonActivity edit = next(EditPbPersonActivity.class);
        RecyclerView zhu = edit.findViewById(R.id.recyclerView), jian = edit.findViewById(R.id.recyclerView1);
        waitFor(() -> zhu.getAdapter() != null);
        assertTrue(jian.getAdapter().getItemCount() > 0);
        ((TextView) edit.findViewById(R.id.searchEt)).setText("陈");
        click(edit.findViewById(R.id.searchIv));
        // The search narrows the first list to one person and empties the second.
        waitFor(() -> zhu.getAdapter().getItemCount() == 1 && jian.getAdapter().getItemCount() == 0);
        choose(zhu, 0);
        assertEquals("陈静", text(edit, R.id.personTv));

        click(edit.findViewById(R.id.toolsTv));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.jxpbTv) != null);
        Dialog clash = ShadowDialog.getLatestDialog();
        assertEquals("星河商场", ((TextView) clash.findViewById(R.id.msg2Tv)).getText().toString());
        click(clash.findViewById(R.id.jxpbTv));
        // Continuing despite the clash saves the shift and finishes the edit screen, whose result
        // refreshes the adjust list.
        returnTo(adjust, edit);
        assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
        // Two shifts that day: the clashing one added above and the new one.
        assertEquals("2", count("U005", 14));
        assertTrue(text(slots.getAdapter().getView(0, null, slots), R.id.personNameTv).startsWith("陈静"));

        // the day page shows the change on return
        adjust.onBackPressed();
        returnTo(rec, adjust);
        assertEquals("1/2", text(row(page(rec, 14), "08:00-16:00"), R.id.perNumTv));
    }

    @Test
    public void aShiftOfTwentyFourHoursEndsTheNextDay() throws Exception {
        // A class that starts and ends at 08:00 is a 24-hour shift, so its end must land on the
        // next day.
        AppTestSupport.server().db.update("INSERT INTO post_classes (post_class_no, post_no, post_class_name, start_time, end_time)"
                + " VALUES ('PC09', 'PT02', '全日班', TIME '08:00:00', TIME '08:00:00')");
        try {
            AdjustPbPerActivity adjust = adjustShift(captainWeek(), "08:00-08:00");
            ListView slots = adjust.findViewById(R.id.lv);
            click(slots.getAdapter().getView(0, null, slots).findViewById(R.id.adjustTv));
            EditPbPersonActivity edit = next(EditPbPersonActivity.class);
            RecyclerView zhu = edit.findViewById(R.id.recyclerView);
            waitFor(() -> zhu.getAdapter() != null && zhu.getAdapter().getItemCount() > 0);
            choose(zhu, 0);
            click(edit.findViewById(R.id.toolsTv));
            returnTo(adjust, edit);
            // DATEDIFF of 24 hours shows the saved end is a day after the start, not equal to it.
            assertEquals("24", sql("SELECT DATEDIFF('HOUR', start_time, end_time) FROM schedules WHERE post_class_no = 'PC09'"));
        } finally {
            // Logs and shifts of the class are removed before the class itself.
            AppTestSupport.server().db.update("DELETE FROM schedule_logs WHERE post_class_no = 'PC09'");
            AppTestSupport.server().db.update("DELETE FROM schedules WHERE post_class_no = 'PC09'");
            AppTestSupport.server().db.update("DELETE FROM post_classes WHERE post_class_no = 'PC09'");
        }
    }

    @Test
    public void removeCheckedShiftWithSubsidy() throws Exception {
        // check_status_up "1" marks this shift as already checked in, the case this test removes
        // with a subsidy.
        shift("U004", "PC01", 14, "1");  // 赵磊, already checked in
        PbRecordActivity rec = captainWeek();
        AdjustPbPerActivity adjust = adjustShift(rec, "08:00-16:00");
        ListView slots = adjust.findViewById(R.id.lv);
        click(slots.getAdapter().getView(0, null, slots).findViewById(R.id.adjustTv));
        View del = adjust.getSupportFragmentManager().findFragmentByTag("DeletePbPersonDialogFragment").getView();
        assertEquals("赵磊", text(del, R.id.personNameTv));
        ((TextView) del.findViewById(R.id.subsidy_amountEt)).setText("50");
        ((TextView) del.findViewById(R.id.remarkEt)).setText("调班");
        click(del.findViewById(R.id.delTv));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.clearTv) != null);
        // The confirm dialog is up and the shift is still there, so nothing is deleted before
        // confirming.
        assertEquals("1", count("U004", 14));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.clearTv));
        waitFor(() -> "空缺".equals(text(slots.getAdapter().getView(0, null, slots), R.id.personNameTv)));
        assertEquals("0", count("U004", 14));
        // The one new log row records type 2, reason 1, and the memo and amount typed in.
        assertEquals("2|1|调班|50", sql("SELECT type || '|' || reason || '|' || memo || '|' || subsidy_amount FROM schedule_logs WHERE log_id > ?", lastLog));
        adjust.onBackPressed();
        returnTo(rec, adjust);
        assertEquals("0/2", text(row(page(rec, 14), "08:00-16:00"), R.id.perNumTv));
    }

    @Test
    public void copyDay() throws Exception {
        // Copies today's shifts of the point onto the day two weeks ahead, so both days then hold
        // the same number of shifts.
        View dialog = copyDialog();
        pick(dialog, LocalDate.now().plusDays(14));
        assertTrue(text(dialog, R.id.hintTv).endsWith("当前已选择 1 天"));
        click(dialog.findViewById(R.id.okTv));
        waitFor(() -> "复制成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(count("P001", 0), count("P001", 14));
    }

    @Test
    public void copyFillsAShiftOnlyUpToItsPlaces() throws Exception {
        shift("U004", "PC01", 14, "0");
        // Takes both places of the 08:00-16:00 class that day.
        shift("U005", "PC01", 14, "0"); // both places of 东门岗's 白班 taken
        View dialog = copyDialog();
        pick(dialog, LocalDate.now().plusDays(14));
        click(dialog.findViewById(R.id.okTv));
        waitFor(() -> "复制成功！".equals(ShadowToast.getTextOfLatestToast()));
        // today's 中班 and 夜班 are copied, 张伟's 白班 is not
        assertEquals(Integer.parseInt(count("P001", 0)) + 1, Integer.parseInt(count("P001", 14)));
    }

    @Test
    public void copyTakesOnlyTheTwoWeeksAfterThisWeek() {
        View dialog = copyDialog();
        LocalDate limit = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(3);
        pick(dialog, limit);
        pick(dialog, limit.minusDays(15));
        pick(dialog, LocalDate.now());
        assertTrue(text(dialog, R.id.hintTv).endsWith("当前已选择 0 天"));
        for (int i = 14; i > 0; i--) {
            pick(dialog, limit.minusDays(i));
        }
        assertTrue(text(dialog, R.id.hintTv).endsWith("当前已选择 14 天"));
    }

    /** The captain's week → today's 复制 dialog. */
    private static View copyDialog() {
        // Opens today's copy dialog, found by its fragment tag.
        PbRecordActivity rec = captainWeek();
        click(page(rec, 0).findViewById(R.id.copyPbInfoTv));
        return rec.getSupportFragmentManager().findFragmentByTag("CopyPbInfoDialogFragment").getView();
    }

    /** Taps a date in the copy dialog's calendar, paging months to reach it. */
    private static void pick(View dialog, LocalDate day) {
        // Calendar cells hold epoch milliseconds. If the target is not shown, the dialog pages
        // back when the first cell is after the target and forward otherwise, repeating until the
        // target is found.
        GridView gv = dialog.findViewById(R.id.calGv);
        while (true) {
            for (int i = 0; i < gv.getCount(); i++) {
                if (date((Long) gv.getItemAtPosition(i)).equals(day)) {
                    gv.performItemClick(null, i, i);
                    return;
                }
            }
            click(dialog.findViewById(date((Long) gv.getItemAtPosition(0)).isAfter(day) ? R.id.upMonthIv : R.id.nextMonthIv));
        }
    }

    @Test
    public void shiftChangeLogPages() throws Exception {
        // 50 more changes, a month ago, on shifts of 50 different days
        AppTestSupport.server().db.update("INSERT INTO schedule_logs (type, user_no, point_no, post_no, post_class_no, schedule_time, add_user_no, add_time)"
                + " SELECT CAST(MOD(X, 2) + 1 AS VARCHAR), 'U001', 'P001', 'PT01', 'PC01', DATEADD('DAY', -X, LOCALTIMESTAMP), 'U002', DATEADD('DAY', -30, LOCALTIMESTAMP)"
                + " FROM SYSTEM_RANGE(1, 50)");
        // The expected total is every log row at a point where U002 is captain or manager.
        int all = Integer.parseInt(sql("SELECT COUNT(*) FROM schedule_logs l JOIN points pt ON pt.point_no = l.point_no WHERE 'U002' IN (pt.captain_no, pt.manager_no)"));
        PbRecordActivity rec = captainWeek();
        click(rec.findViewById(R.id.toolsTv));
        PbLogListActivity log = next(PbLogListActivity.class);
        ListView lv = ((PullToRefreshListView) log.findViewById(R.id.myLv)).getRefreshableView();
        // The pull-to-refresh list carries two extra rows, so 50 data rows make a count of 52; the
        // first page shows 50.
        waitFor(() -> lv.getCount() - 2 == 50);
        // Each entry shows a date and a weekday label, and the label must match the weekday
        // computed from that date.
        Pattern day = Pattern.compile("(\\d{4}-\\d\\d-\\d\\d)（(周.)）");
        for (int i = 1; i <= 50; i++) {
            Matcher m = day.matcher(text(lv.getAdapter().getView(i, null, lv), R.id.contentTv));
            assertTrue(m.find());
            assertEquals(WEEK[LocalDate.parse(m.group(1)).getDayOfWeek().getValue()], m.group(2));
        }
        // Scrolling to the end loads the rest; scrolling up and down again asks for more and gets
        // the no-more-data toast.
        scroll(lv, false);
        waitFor(() -> lv.getCount() - 2 == all);
        scroll(lv, true);
        scroll(lv, false);
        waitFor(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all, lv.getCount() - 2);
    }

    /** Scrolls the list as a finger would, to its start (up) or its end. */
    private static void scroll(ListView lv, boolean up) {
        // Moves half a view height per step until the first or last row is shown, then runs the
        // loads that scrolling posted.
        while (up ? lv.getFirstVisiblePosition() > 0 : lv.getLastVisiblePosition() < lv.getCount() - 1) {
            lv.scrollListBy(up ? -lv.getHeight() / 2 : lv.getHeight() / 2);
        }
        ShadowLooper.idleMainLooper();
    }
}
