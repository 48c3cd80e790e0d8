/*
 * Robolectric tests of the attendance record screens. They cover a captain's management menu and
 * its tiles (leave-post registration, team calendar, monthly summary table, team status) and a
 * guard's own record and working hours. Most tests log in, open a tile or drawer entry, step to
 * the month before last and read rows built straight from the adapters. Screens the app opens are
 * followed with next(...), while started(...) only reads the queued Intent; loaded() and waitFor
 * cover the asynchronous replies. Tests that change database rows restore them in a finally block,
 * and the custom summary table is read through reflection by drawn, rowOf and tap.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.cyvotix.ydcheckinginsystem.beans.PersonInfo;
import com.cyvotix.ydcheckinginsystem.beans.PointInfo;
import com.cyvotix.ydcheckinginsystem.beans.TimeItemList;
import com.cyvotix.ydcheckinginsystem.ui.activity.CaptainManageActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CheckingInLogActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CheckingInRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CheckinginSummaryActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeavePostRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PosIncomeActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.RanksPointInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.RanksPointPerInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.SummaryDetailActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.WorkRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.WorkingHoursInfoActivity;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Db;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.app;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in's records seed: shifts of the month before last (see stubs/server/records.sql). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @BeforeClass
    public static void startServer() {
        // Calls AppTestSupport.server() once for the class, before any test logs in.
        AppTestSupport.server();
    }

    private static MainActivity home(String name) {
        // Every user logged in through this helper uses the password 123456.
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, "123456");
        return next(MainActivity.class);
    }

    /** The first day of the month before last, in the app's time zone. */
    private static Calendar monthBeforeLast() {
        Calendar c = Calendar.getInstance();
        // Sets day 1 at 00:00:00 of the current month, then steps two months back, carrying the
        // year when needed. A run in mid-March gives 1 January, and a run in January gives 1
        // November of the previous year.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.add(Calendar.MONTH, -2);
        return c;
    }

    private static CaptainManageActivity captainMenu() {
        MainActivity main = home("captain");
        // Waits until groupLl is shown, then taps dzgl_tv to open the management menu.
        waitFor(() -> main.findViewById(R.id.groupLl).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.dzgl_tv));
        return next(CaptainManageActivity.class);
    }

    private static void tile(CaptainManageActivity menu, String title) {
        AdapterView<ListAdapter> gv = menu.findViewById(R.id.gv);
        for (int i = 0; i < gv.getCount(); i++) {
            // Each tile view is built fresh from the adapter just to read its title. Every tile
            // whose title matches is clicked, and no match clicks nothing.
            if (title.equals(text(gv.getAdapter().getView(i, null, gv), R.id.titleTv))) {
                gv.performItemClick(null, i, i);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(View list, int position) {
        AdapterView<?> lv = (AdapterView<?>) list;
        // Builds a fresh view with no recycled view, so reading a row does not depend on which
        // rows the list has laid out.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Waits until the screen's loading dialog is closed. */
    private static void loaded() {
        // Also passes when no dialog was ever shown.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The next screen started, not opened. */
    private static Intent started(Class<?> cls) {
        Intent intent;
        do {
            // Intents without a component are taken off the queue and skipped, and the loop ends
            // at the first one that names a class, which must be cls. The activity itself is not
            // built, so callers that need it build it from the returned Intent.
            waitFor(() -> app().peekNextStartedActivity() != null);
            intent = app().getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the item at index in the latest AlertDialog's list, which here is the point chooser,
     * then waits for the screen to reload.
     */
    private static void choosePoint(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        loaded();
    }

    @Test
    public void captainMenuLoadsPointsForItsTiles() throws Exception {
        CaptainManageActivity menu = captainMenu();
        // The captain's menu shows 8 tiles.
        assertEquals(8, ((AdapterView<?>) menu.findViewById(R.id.gv)).getCount());
        tile(menu, "队员离岗登记");
        // The leave-post tile starts its screen with the captain's points in the pointInfos extra,
        // and only P002 is passed.
        ArrayList<PointInfo> points = started(MemberLeavePostRecordActivity.class).getParcelableArrayListExtra("pointInfos");
        assertEquals(1, points.size());
        assertEquals("P002", points.get(0).getPointNO());

        // With is_check changed on P002, the same tile shows a permission toast instead of
        // starting the screen; the finally block puts '2' back for the other tests.
        AppTestSupport.server().db.update("UPDATE points SET is_check = '1' WHERE point_no = 'P002'");
        try {
            tile(menu, "队员离岗登记");
            waitFor(() -> "权限鉴定失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppTestSupport.server().db.update("UPDATE points SET is_check = '2' WHERE point_no = 'P002'");
        }
    }

    @Test
    public void teamCalendarMarksDaysAndOpensTheDayLog() {
        CaptainManageActivity menu = captainMenu();
        tile(menu, "全队考勤记录");
        WorkRecordActivity record = next(WorkRecordActivity.class);
        loaded();
        // Two taps on upMonthIv step the calendar back two months. Each tap waits for its reload,
        // so the second tap acts on a loaded month.
        click(record.findViewById(R.id.upMonthIv));
        loaded();
        click(record.findViewById(R.id.upMonthIv));
        loaded();
        Calendar m = monthBeforeLast();
        AdapterView<?> cal = record.findViewById(R.id.calGv);
        // Cells hold day start times as Long. Cells earlier than day 1 are skipped, which leaves
        // first at the cell of day 1, so day n sits at first + n - 1 (day 6 at first + 5, day 20
        // at first + 19).
        int first = -1;
        while (((Long) cal.getAdapter().getItem(++first)) < m.getTimeInMillis()) ;
        // day 6: 张伟 and 陈静 missed their shifts; day 20 has none
        assertEquals(View.VISIBLE, row(cal, first + 5).findViewById(R.id.redPointIv).getVisibility());
        assertEquals(View.INVISIBLE, row(cal, first + 19).findViewById(R.id.redPointIv).getVisibility());
        // Tapping day 6 loads that day's figures: 2 people due, 0 present, both missing.
        cal.performItemClick(null, first + 5, first + 5);
        loaded();
        assertEquals("需考勤：2人      实考勤：0人", ((TextView) record.findViewById(R.id.checkingInInfoTv)).getText().toString());
        assertEquals("上下班未打卡（2人）", ((TextView) record.findViewById(R.id.unCheckingInTv)).getText().toString());
        assertEquals("张伟", text(row(record.findViewById(R.id.myLv), 0), R.id.personNameTv));

        // The log screen for the chosen day lists both people, each with no check-in and no
        // check-out.
        click(record.findViewById(R.id.checkingInRecordTv));
        CheckingInLogActivity log = next(CheckingInLogActivity.class);
        waitFor(() -> ((AdapterView<?>) log.findViewById(R.id.myLv)).getCount() == 2);
        assertEquals("上班：无记录\n下班：无记录", text(row(log.findViewById(R.id.myLv), 0), R.id.workInfoTv));

        // 星河商场 has one shift that month, on day 4
        click(record.findViewById(R.id.toolsTv));
        // Picks the second point in the chooser. The calendar marks are then redrawn for that
        // point alone, so day 4 is marked and day 6 is not.
        choosePoint(1);
        assertEquals("星河商场", ((TextView) record.findViewById(R.id.pointNameTv)).getText().toString());
        assertEquals(View.VISIBLE, row(cal, first + 3).findViewById(R.id.redPointIv).getVisibility());
        assertEquals(View.INVISIBLE, row(cal, first + 5).findViewById(R.id.redPointIv).getVisibility());
    }

    @Test
    public void summaryTableForAMonthAndAPersonsDetail() {
        CaptainManageActivity menu = captainMenu();
        tile(menu, "考勤汇总表");
        CheckinginSummaryActivity summary = next(CheckinginSummaryActivity.class);
        View table = summary.findViewById(R.id.tabulationView);
        // With null as the previous page, drawn waits for the first page of the current month.
        Object page = drawn(table, null);
        Calendar m = monthBeforeLast();
        click(summary.findViewById(R.id.dateTv));
        // The year wheel's index is the year minus 1990 (year Y at index Y - 1990), and the month
        // wheel takes Calendar's zero-based month.
        View picker = ((DialogFragment) summary.getSupportFragmentManager().findFragmentByTag("SummarySelMonthDialogFragment")).getView();
        ((WheelView) picker.findViewById(R.id.yearWv)).setCurrentItem(m.get(Calendar.YEAR) - 1990);
        ((WheelView) picker.findViewById(R.id.monthWv)).setCurrentItem(m.get(Calendar.MONTH));
        click(picker.findViewById(R.id.okTv));
        assertEquals(AppUtil.getTimeToString(m.getTimeInMillis(), "yyyy/MM"), ((TextView) summary.findViewById(R.id.dateTv)).getText().toString());
        // Waits until a page other than the current month's is drawn, so the rows are read from
        // the chosen month.
        page = drawn(table, page);

        // a tap on 陈静's name opens her detail with her month: 5 days worked, 2 on leave, 1 shift straight after another, 1 away
        tap(table, rowOf(table, "U005"));
        // The tap only queues the detail screen's Intent. Its personInfo extra carries the counts
        // and a day map keyed by the day of month as a string.
        Intent intent = started(SummaryDetailActivity.class);
        PersonInfo person = intent.getParcelableExtra("personInfo");
        assertEquals("5/2/1/1", person.getCount() + "/" + person.getAnnualLeave() + "/" + person.getOvertime() + "/" + person.getBusinessTravel());
        // day 6: evening shift, absent; day 8: a day and an evening shift; day 10: leave
        TimeItemList day6 = person.getItemListMap().get("6");
        assertEquals("2/3", day6.getScheduleItemList().get(0).getType() + "/" + day6.getScheduleItemList().get(0).getStatus());
        assertEquals(2, person.getItemListMap().get("8").getScheduleItemList().size());
        assertEquals("4", person.getItemListMap().get("10").getScheduleItemList().get(0).getStatus());

        // The detail screen is built from the queued Intent, and its list adapter is set
        // asynchronously.
        SummaryDetailActivity detail = Robolectric.buildActivity(SummaryDetailActivity.class, intent).setup().get();
        AdapterView<?> lv = detail.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            statuses.add(text(row(lv, i), R.id.statusTv));
        }
        // Seven rows in this order; row 2 carries the memo and row 1 hides its memo view.
        assertEquals("[情况：正常, 情况：迟到, 情况：早退, 情况：旷工, 情况：缺卡, 情况：正常, 情况：正常]", statuses.toString());
        assertEquals("队员备注：孩子发烧，提前离岗", text(row(lv, 2), R.id.memoTv));
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.memoTv).getVisibility());

        // 星河商场: 李强 worked there
        click(summary.findViewById(R.id.pointNameTv));
        choosePoint(1);
        // Waits for the table to redraw after the point change, and rowOf then fails unless the
        // U002 row is drawn.
        drawn(table, page);
        rowOf(table, "U002");
    }

    @Test
    public void summaryCountsOnlyTheDaysTakenOfALeaveEndedEarly() throws Exception {
        Db db = AppTestSupport.server().db;
        db.update("UPDATE leaves SET status = '9', actual_days = 2 WHERE user_no = 'UL01'"); // 刘洋 came back on his third day
        try {
            CaptainManageActivity menu = captainMenu();
            tile(menu, "考勤汇总表");
            CheckinginSummaryActivity summary = next(CheckinginSummaryActivity.class);
            View table = summary.findViewById(R.id.tabulationView);
            Object page = drawn(table, null);
            click(summary.findViewById(R.id.pointNameTv));
            choosePoint(1);
            drawn(table, page);
            tap(table, rowOf(table, "UL01"));
            PersonInfo person = started(SummaryDetailActivity.class).getParcelableExtra("personInfo");
            LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
            // Expected leave days this month are the days among the two before today (in
            // Asia/Shanghai) that fall in today's month. On the 1st both fall in the previous
            // month (0), on the 2nd one does (1), and on later days the result is 2.
            long taken = Stream.of(today.minusDays(2), today.minusDays(1)).filter(d -> d.getMonth() == today.getMonth()).count();
            assertEquals(String.valueOf(taken), person.getAnnualLeave());
            // Both the annual leave total and the number of schedule items with status "4" must
            // equal taken, so only the days actually taken count.
            assertEquals(taken, person.getItemListMap().values().stream().flatMap(d -> d.getScheduleItemList().stream())
                    .filter(item -> "4".equals(item.getStatus())).count());
        } finally {
            // Restores the leave row even when an assertion fails.
            db.update("UPDATE leaves SET status = '2', actual_days = 0 WHERE user_no = 'UL01'");
        }
    }

    /** Taps the name of a row (rowOf) of the summary table. */
    private static void tap(View table, Object loc) {
        // Takes the vertical middle of the row's t and b bounds, at x = 10 near the left edge; for
        // example, t 100 and b 160 give y 130.
        float y = ((Float) ReflectionHelpers.getField(loc, "t") + (Float) ReflectionHelpers.getField(loc, "b")) / 2;
        long t = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The up event follows at the same point 50 ms after the down event, so the view gets a
        // tap and not a move.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Waits until the summary table is drawn anew (its rows are placed before its first page is drawn); returns that page. */
    private static Object drawn(View table, Object before) {
        // A one-element array, because the lambda cannot assign a local; it carries the last page
        // seen out of waitFor.
        Object[] page = new Object[1];
        waitFor(() -> {
            // Reads a copy of contentBmps. An empty list leaves page at before, so the wait goes
            // on.
            List<?> pages = new ArrayList<>((List<?>) ReflectionHelpers.getField(table, "contentBmps"));
            page[0] = pages.isEmpty() ? before : pages.get(0);
            // Compares by identity: the wait ends once the first page is a different object from
            // before, and with before null any page ends it.
            return page[0] != before;
        });
        return page[0];
    }

    /** The place of a person's row in the drawn summary table. */
    private static Object rowOf(View table, String userNo) {
        for (Object loc : (List<?>) ReflectionHelpers.getField(table, "itemLocs")) {
            if (userNo.equals(((PersonInfo) ReflectionHelpers.getField(loc, "personInfo")).getUserNO())) {
                return loc;
            }
        }
        // Thrown when no drawn row belongs to userNo, so rowOf also asserts that the row is
        // present.
        throw new AssertionError("no row of " + userNo);
    }

    @Test
    public void myRecordForTheChosenMonth() {
        MainActivity main = home("guard");
        click(main.findViewById(R.id.kqjlLl));
        CheckingInRecordActivity record = next(CheckingInRecordActivity.class);
        SwipeRefreshLayout srl = record.findViewById(R.id.srl);
        // Waits for the first month's load before opening the picker.
        waitFor(() -> !srl.isRefreshing());
        Calendar m = monthBeforeLast();
        click(record.findViewById(R.id.dateTv));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 20 only has to lie inside the month, since dateTv shows just year and month as
        // yyyy-MM.
        picker.updateDate(m.get(Calendar.YEAR), m.get(Calendar.MONTH), 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView month = record.findViewById(R.id.dateTv);
        // The label change alone is not enough; the list must also have finished refreshing before
        // its rows are counted.
        waitFor(() -> month.getText().toString().equals(AppUtil.getTimeToString(m.getTimeInMillis(), "yyyy-MM")) && !srl.isRefreshing());
        // 张伟 worked on day 5, missed day 6 and worked on a Saturday
        assertEquals(3, ((AdapterView<?>) record.findViewById(R.id.dataLv)).getCount());
        assertEquals("当月有 1 次未考勤", ((TextView) record.findViewById(R.id.unCheckingInTv)).getText().toString());
        // Row 1 is the missed day, shown as not signed in, and row 0's check-in time ends with
        // 07:55:00.
        View missed = row(record.findViewById(R.id.dataLv), 1);
        assertEquals("未签到", text(missed, R.id.checkUpTimeTv));
        assertTrue(text(row(record.findViewById(R.id.dataLv), 0), R.id.checkUpTimeTv).endsWith("07:55:00"));

        click(record.findViewById(R.id.upMonthIv));
        waitFor(() -> !srl.isRefreshing());
        // One tap back moves m to three months ago, which has no records for this user.
        m.add(Calendar.MONTH, -1);
        assertEquals(AppUtil.getTimeToString(m.getTimeInMillis(), "yyyy-MM"), month.getText().toString());
        assertEquals(0, ((AdapterView<?>) record.findViewById(R.id.dataLv)).getCount());
    }

    @Test
    public void teamStatusListsPointsOrOpensTheOnlyOne() throws Exception {
        CaptainManageActivity menu = captainMenu();
        tile(menu, "队伍情况");
        RanksPointInfoActivity points = next(RanksPointInfoActivity.class);
        AdapterView<?> lv = points.findViewById(R.id.lv);
        // The captain leads two points, so the list is shown, and tapping the first point opens
        // its people.
        assertEquals(2, lv.getCount());
        lv.performItemClick(null, 0, 0);
        RanksPointPerInfoActivity people = next(RanksPointPerInfoActivity.class);
        AdapterView<?> per = people.findViewById(R.id.lv);
        waitFor(() -> per.getCount() > 0);
        // The count label must match the size of the loaded list.
        assertEquals("驻点人数：" + per.getCount() + " 人", ((TextView) people.findViewById(R.id.perCountTv)).getText().toString());
        assertEquals("张伟", text(row(per, 0), R.id.perNameTv));

        // With P002's captain cleared only P001 is left, so the tile skips the list and starts the
        // people screen for P001 directly. The finally block sets captain U002 back.
        AppTestSupport.server().db.update("UPDATE points SET captain_no = NULL WHERE point_no = 'P002'");
        try {
            tile(menu, "队伍情况");
            assertEquals("P001", ((PointInfo) started(RanksPointPerInfoActivity.class).getParcelableExtra("pointInfo")).getPointNO());
        } finally {
            AppTestSupport.server().db.update("UPDATE points SET captain_no = 'U002' WHERE point_no = 'P002'");
        }
    }

    /** Opens the working hours' month dialog and picks the year; its month list. */
    private static AdapterView<?> months(PosIncomeActivity income, int year) {
        click(income.findViewById(R.id.dateTv));
        View dialog = ((DialogFragment) income.getSupportFragmentManager().findFragmentByTag("SelWorkingHoursDateDialogFragment")).getView();
        AdapterView<?> years = dialog.findViewById(R.id.yearLv);
        for (int i = 0; i < years.getCount(); i++) {
            // equals matches only if getItem returns a boxed Integer, because year is boxed to
            // Integer here.
            if (years.getAdapter().getItem(i).equals(year)) {
                years.performItemClick(null, i, i);
            }
        }
        return dialog.findViewById(R.id.monthLv);
    }

    @Test
    public void workingHoursMonthsFollowAFirstShiftOnThe31st() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // For the current year Y, the inserted shift starts at 08:00 on 31 December of Y - 1 and
        // ends eight hours later, at 16:00.
        String first = (year - 1) + "-12-31 08:00:00";
        AppTestSupport.server().db.update("INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time)"
                + " VALUES ('U001', 'P001', 'PT01', 'PC01', CAST(? AS TIMESTAMP), DATEADD('HOUR', 8, CAST(? AS TIMESTAMP)))", first, first);
        try {
            MainActivity main = home("guard");
            ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.perIncome, 0);
            PosIncomeActivity income = next(PosIncomeActivity.class);
            loaded();
            // this year's months so far, each once
            AdapterView<?> months = months(income, year);
            // Months of year Y must be listed from January, one row each, labelled i + 1 月; a
            // repeated or skipped month breaks the sequence.
            for (int i = 0; i < months.getCount(); i++) {
                assertEquals((i + 1) + "月", text(row(months, i), R.id.dateTv));
            }
        } finally {
            // Removes only the inserted shift.
            AppTestSupport.server().db.update("DELETE FROM schedules WHERE user_no = 'U001' AND start_time = CAST(? AS TIMESTAMP)", first);
        }
    }

    @Test
    public void workingHoursOfAMonthAndADay() {
        MainActivity main = home("guard");
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.perIncome, 0);
        PosIncomeActivity income = next(PosIncomeActivity.class);
        loaded();
        Calendar m = monthBeforeLast();
        AdapterView<?> months = months(income, m.get(Calendar.YEAR));
        // The seeded month is the first row of its year's list.
        assertEquals((m.get(Calendar.MONTH) + 1) + "月", text(row(months, 0), R.id.dateTv));
        months.performItemClick(null, 0, 0);
        loaded();
        // day 5, day 6 (missed) and the Saturday
        AdapterView<?> lv = income.findViewById(R.id.lv);
        assertEquals(3, lv.getCount());
        // Row 1, the missed day 6, counts 0.0 hours.
        assertEquals("工时：0.0小时", text(row(lv, 1), R.id.hoursTv));
        // Row 2 is the Saturday shift.
        lv.performItemClick(null, 2, 2);

        WorkingHoursInfoActivity day = next(WorkingHoursInfoActivity.class);
        assertEquals("每日工时：8.0小时", ((TextView) day.findViewById(R.id.totalHoursTv)).getText().toString());
        Spanned hours = (Spanned) ((TextView) row(day.findViewById(R.id.hourLv), 0).findViewById(R.id.workHourTv)).getText();
        ForegroundColorSpan red = hours.getSpans(0, hours.length(), ForegroundColorSpan.class)[0];
        // The first ForegroundColorSpan in the first row's hours text must cover exactly 假日工时.
        assertEquals("假日工时", hours.subSequence(hours.getSpanStart(red), hours.getSpanEnd(red)).toString());
    }
}
