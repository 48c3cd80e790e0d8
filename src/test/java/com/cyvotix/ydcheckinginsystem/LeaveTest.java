/*
 * Robolectric tests of the leave flows against the shared server data: a member's monthly leave
 * record and application form, and the captain's approval, history, end-of-leave and off-post
 * registration screens. Each test reaches its screen through a fresh login: myLeave() through the
 * drawer's leave item, captainTile() through the captain management grid. Screens that return
 * results do not pass them back on their own here, so the tests hand each result back through the
 * shadow activity, which makes the list reload. restore() resets the seeded leaves and deletes
 * what the tests added, so each test starts from the same rows.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.cyvotix.ydcheckinginsystem.ui.activity.AddMemberLeavePostInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.AddMemberLeavePostRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CaptainManageActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LeaveApplyActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LeaveRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeaveActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeaveInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeaveOffActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeavePostRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeaveRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MemberLeaveRecordInfoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.Db;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @BeforeClass
    public static void startServer() {
        // Only makes sure the shared server is up; the tests fetch its database when they need it.
        AppTestSupport.server();
    }

    /** Puts back the seeded leave (陈静 waiting, 刘洋 on leave) and drops what the tests added. */
    @After
    public void restore() throws Exception {
        Db db = AppTestSupport.server().db;
        // Logs are removed first, while their leaves can still be found by memo; logs with status
        // 9 go as well.
        db.update("DELETE FROM leave_logs WHERE leave_id IN (SELECT leave_id FROM leaves WHERE memo IN ('家中有事', '看病')) OR status = '9'");
        db.update("DELETE FROM leaves WHERE memo = '看病'");
        db.update("UPDATE leaves SET status = '0', auditor_memo = '' WHERE memo = '家中有事'");
        db.update("UPDATE leaves SET status = '2', actual_days = 0 WHERE user_no = 'UL01'");
        db.update("DELETE FROM leave_posts");
    }

    @Test
    public void myLeaveByMonthWithRefreshAndDetail() throws Exception {
        LeaveRecordActivity record = myLeave("leaver");
        ListView lv = record.findViewById(R.id.lv);
        SwipeRefreshLayout srl = record.findViewById(R.id.srlView);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = row(lv, 0);
        // The seeded leave runs from two days ago to two days ahead, five days counting both ends.
        assertEquals(day(-2, "yyyy/MM/dd") + " 至 " + day(2, "yyyy/MM/dd"), text(row, R.id.dateTv));
        assertEquals("请假：5天", text(row, R.id.timeTv));
        assertEquals("审核通过", text(row, R.id.statusTv));

        // Going back two months reaches a month with no leave even when the leave began in the
        // previous month.
        click(record.findViewById(R.id.upMonthIv));
        click(record.findViewById(R.id.upMonthIv));
        waitFor(() -> !srl.isRefreshing());
        assertEquals(0, lv.getAdapter().getCount());

        // the month picker brings back this month
        click(record.findViewById(R.id.selDateTv));
        DialogFragment picker = (DialogFragment) record.getSupportFragmentManager().findFragmentByTag("SummarySelMonthDialogFragment");
        Calendar now = Calendar.getInstance();
        ((WheelView) picker.getDialog().findViewById(R.id.yearWv)).setCurrentItem(now.get(Calendar.YEAR) - 1990);
        ((WheelView) picker.getDialog().findViewById(R.id.monthWv)).setCurrentItem(now.get(Calendar.MONTH));
        click(picker.getDialog().findViewById(R.id.okTv));
        assertEquals(day(0, "yyyy-MM"), text(record.findViewById(R.id.selDateTv)));
        waitFor(() -> lv.getAdapter().getCount() == 1);

        // back on duty: a pull reloads
        AppTestSupport.server().db.update("UPDATE leaves SET status = '9', actual_days = 3 WHERE user_no = 'UL01'");
        record.onRefresh();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("已归队", text(row(lv, 0), R.id.statusTv));
        assertEquals("实际休假：3天", text(row(lv, 0), R.id.actualTimeTv));

        // The detail screen loads off the main thread; contentView turns visible once its data is
        // in.
        lv.performItemClick(null, 0, 0);
        MemberLeaveRecordInfoActivity info = next(MemberLeaveRecordInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        assertEquals("队员：刘洋", text(info.findViewById(R.id.nameTv)));
        assertEquals("实际休假：3天", text(info.findViewById(R.id.daysTv1)));
    }

    @Test
    public void applyForLeave() throws Exception {
        LeaveRecordActivity record = myLeave("guard");
        SwipeRefreshLayout srl = record.findViewById(R.id.srlView);
        ListView lv = record.findViewById(R.id.lv);
        waitFor(() -> !srl.isRefreshing());
        click(record.findViewById(R.id.toolsTv));
        LeaveApplyActivity apply = next(LeaveApplyActivity.class);
        assertEquals("近3个月累计请假：2天", text(apply.findViewById(R.id.topTitleTv)));

        // An end date before the start is refused with a toast, and the day count stays blank.
        pickDate(apply, R.id.startTimeTv, 0);
        pickDate(apply, R.id.endTimeTv, -1);
        assertEquals("请选择正确的请假时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("--天", text(apply.findViewById(R.id.daysTv)));
        // Today to tomorrow counts both ends, giving 2 days.
        pickDate(apply, R.id.endTimeTv, 1);
        assertEquals(day(1, "yyyy/MM/dd"), text(apply.findViewById(R.id.endTimeTv)));
        assertEquals("请假2天", text(apply.findViewById(R.id.daysTv)));

        // Submitting with an empty reason is refused before any request is sent.
        submit(apply);
        assertEquals("请输入请假事由！", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.memoEt)).setText("看病");
        submit(apply);
        waitFor(() -> "提交请假申请成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apply.isFinishing());

        // The record screen gets the apply screen's result by hand, which makes it reload the list
        // with the new pending leave.
        Shadows.shadowOf(record).receiveResult(apply.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("待审批", text(row(lv, 0), R.id.statusTv));
        assertEquals("请假：2天", text(row(lv, 0), R.id.timeTv));
    }

    @Test
    public void noPointNoLeave() {
        LeaveRecordActivity record = myLeave("manager");
        click(record.findViewById(R.id.toolsTv));
        // The dialog is looked up until it exists and has its message view, because the point
        // check answers asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msgTv) != null);
        assertEquals("您还未被分配到驻点，无法请假", text(ShadowDialog.getLatestDialog().findViewById(R.id.msgTv)));
    }

    @Test
    public void approveTheTeamsLeave() {
        MemberLeaveActivity list = captainTile("队员请假审批", MemberLeaveActivity.class);
        ListView lv = list.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("队员：陈静", text(row(lv, 0), R.id.typeTv));
        assertEquals("待队长审批", text(row(lv, 0), R.id.statusTv));
        lv.performItemClick(null, 0, 0);
        MemberLeaveInfoActivity info = next(MemberLeaveInfoActivity.class);

        // Rejecting without a reason is refused; clearTv then leaves the reject dialog without
        // sending anything.
        click(info.findViewById(R.id.noTv));
        Dialog reject = ShadowDialog.getLatestDialog();
        click(reject.findViewById(R.id.okTv));
        assertEquals("请输入驳回理由！", ShadowToast.getTextOfLatestToast());
        click(reject.findViewById(R.id.clearTv));

        // Approving goes through a confirm dialog whose positiveTv sends the decision.
        click(info.findViewById(R.id.okTv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveTv));
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        Shadows.shadowOf(list).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        // The approved leave leaves the pending list; the wait also checks that the reload has
        // finished.
        waitFor(() -> lv.getAdapter().getCount() == 0 && !((SwipeRefreshLayout) list.findViewById(R.id.contentLayout)).isRefreshing());

        // The detail is opened from the leave's ID carried in the info screen's intent, so the
        // approval log of that same leave is read.
        Intent detail = new Intent(list, MemberLeaveRecordInfoActivity.class).putExtra("leaveId", info.getIntent().<com.cyvotix.ydcheckinginsystem.beans.LeaveInfo>getParcelableExtra("LeaveInfo").getID());
        MemberLeaveRecordInfoActivity record = Robolectric.buildActivity(MemberLeaveRecordInfoActivity.class, detail).setup().get();
        ListView log = record.findViewById(R.id.applyInfoLv);
        waitFor(() -> log.getAdapter() != null);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("李强", text(row(log, 0), R.id.nameTv));
        assertEquals("审批通过", text(row(log, 0), R.id.statusTv));
    }

    @Test
    public void approvingALeaveThatHasBegunPutsTheMemberOnLeave() throws Exception {
        // A pending leave covering today for U001, marked with the memo restore() deletes.
        AppTestSupport.server().db.update("INSERT INTO leaves (user_no, start_time, end_time, days, memo, status) VALUES ('U001',"
                + " CAST(CURRENT_DATE AS TIMESTAMP), CURRENT_DATE + TIME '23:59:59', 1, '看病', '0')");
        MemberLeaveActivity list = captainTile("队员请假审批", MemberLeaveActivity.class);
        ListView lv = list.findViewById(R.id.lv);
        // Two leaves are pending now, so the row is found by its label instead of by position.
        waitFor(() -> rowOf(lv, R.id.typeTv, "队员：张伟") >= 0);
        lv.performItemClick(null, rowOf(lv, R.id.typeTv, "队员：张伟"), 0);
        MemberLeaveInfoActivity info = next(MemberLeaveInfoActivity.class);
        click(info.findViewById(R.id.okTv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveTv));
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity home = home("guard");
        waitFor(() -> text(home.findViewById(R.id.userStutasTv)).length() > 0);
        assertEquals("您当前处于休假状态，假期结束后需队长销假才能被排班", text(home.findViewById(R.id.userStutasTv)));
    }

    @Test
    public void teamHistoryByNameAndStatus() {
        MemberLeaveActivity list = captainTile("队员请假审批", MemberLeaveActivity.class);
        click(list.findViewById(R.id.toolsTv));
        MemberLeaveRecordActivity history = next(MemberLeaveRecordActivity.class);
        ListView lv = history.findViewById(R.id.lv);
        SwipeRefreshLayout srl = history.findViewById(R.id.srlView);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("队员：刘洋", text(row(lv, 0), R.id.typeTv));
        // The seeded approved leave of five days has no actual days yet.
        assertEquals("请假：5天   实际休假：0天", text(row(lv, 0), R.id.daysTv));
        assertEquals("审批通过", text(row(lv, 0), R.id.statusTv));

        ((EditText) history.findViewById(R.id.searchEt)).setText("陈");
        click(history.findViewById(R.id.searchIv));
        waitFor(() -> !srl.isRefreshing());
        assertEquals(0, lv.getAdapter().getCount());

        ((EditText) history.findViewById(R.id.searchEt)).setText("");
        filter(history, R.id.cb5);
        waitFor(() -> !srl.isRefreshing());
        assertEquals(0, lv.getAdapter().getCount());
        filter(history, R.id.cb2);
        waitFor(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void endAMembersLeave() throws Exception {
        MemberLeaveOffActivity off = captainTile("队员销假管理", MemberLeaveOffActivity.class);
        ListView lv = off.findViewById(R.id.lv);
        waitFor(() -> lv.getEmptyView() != null);
        assertEquals(1, lv.getAdapter().getCount()); // 陈静's and 张伟's approved leaves are over
        assertEquals("队员：刘洋", text(row(lv, 0), R.id.perNameTv));
        click(row(lv, 0).findViewById(R.id.backTv));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "销假成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> lv.getAdapter().getCount() == 0);
        Db db = AppTestSupport.server().db;
        // Status and actual days are joined into one string so one query checks both.
        assertEquals("9 2", db.value("SELECT status || ' ' || actual_days FROM leaves WHERE user_no = 'UL01'"));
        MainActivity home = home("leaver");
        ShadowLooper.idleMainLooper(); // the home data starts loading
        waitFor(() -> !((SwipeRefreshLayout) home.findViewById(R.id.srl)).isRefreshing());
        assertEquals(View.GONE, home.findViewById(R.id.userStutasTv).getVisibility());
    }

    @Test
    public void registerAMemberOffPost() {
        MemberLeavePostRecordActivity records = captainTile("队员离岗登记", MemberLeavePostRecordActivity.class);
        ListView lv = records.findViewById(R.id.lv);
        assertEquals("驻点：星河商场", text(records.findViewById(R.id.pointNameTv)));
        // The empty view is set once the list has loaded, which makes it the signal to check the
        // count.
        waitFor(() -> lv.getEmptyView() != null);
        assertEquals(0, lv.getAdapter().getCount());

        click(records.findViewById(R.id.addTv));
        AddMemberLeavePostRecordActivity add = next(AddMemberLeavePostRecordActivity.class);
        click(add.findViewById(R.id.selMemberTv));
        // The member picker is a dialog fragment that appears only after its data is fetched.
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("SelectMemberDialogFragment") != null);
        DialogFragment members = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("SelectMemberDialogFragment");
        ShadowLooper.idleMainLooper();
        AdapterView<?> gv = members.getDialog().findViewById(R.id.gv);
        gv.performItemClick(null, rowOf(gv, R.id.nameTv, "刘洋"), 0);
        ListView shifts = add.findViewById(R.id.contentLayout);
        // The member has one shift, three days ago from 09:00 to 21:00, that can be registered.
        assertEquals(1, shifts.getAdapter().getCount());
        View shift = row(shifts, 0);
        assertEquals("开始时间：" + day(-3, "yyyy/MM/dd") + " 09:00", text(shift, R.id.startDateTv));
        assertEquals("结束时间：" + day(-3, "yyyy/MM/dd") + " 21:00", text(shift, R.id.endDateTv));
        click(shift.findViewById(R.id.btnTv));

        AddMemberLeavePostInfoActivity info = next(AddMemberLeavePostInfoActivity.class);
        ((EditText) info.findViewById(R.id.memoEt)).setText("擅自离岗");
        click(info.findViewById(R.id.submitTv));
        waitFor(() -> "登记成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Results pass up the chain by hand: the info screen sets OK, the add screen receives it
        // and sets OK in turn, and the record list receives that and reloads.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());
        Shadows.shadowOf(add).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        Shadows.shadowOf(records).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("队员：刘洋", text(row(lv, 0), R.id.perNameTv));
        assertEquals("离岗原因：擅自离岗", text(row(lv, 0), R.id.memoTv));

        // Deleting goes through a confirm dialog and must remove the row.
        click(row(lv, 0).findViewById(R.id.delTv));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lv.getAdapter().getCount());
    }

    private static MainActivity home(String name) {
        // Starts straight at the login screen and returns whatever main screen login() leads to.
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, "123456");
        return next(MainActivity.class);
    }

    /** The drawer's 请假 item. */
    private static LeaveRecordActivity myLeave(String name) {
        ((NavigationView) home(name).findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.leave, 0);
        return next(LeaveRecordActivity.class);
    }

    /** The captain's 队长管理 tile of that title, once the home data (with its counts) is in. */
    private static <T extends Activity> T captainTile(String title, Class<T> cls) {
        MainActivity main = home("captain");
        ListView today = main.findViewById(R.id.myLv);
        // The grid's counts come with the home data, so the test waits for today's shifts to list
        // before opening the grid.
        waitFor(() -> today.getAdapter().getCount() > 0);
        click(main.findViewById(R.id.dzgl_tv));
        AdapterView<?> gv = next(CaptainManageActivity.class).findViewById(R.id.gv);
        // The tile is found by its title; a title that is not shown gives -1.
        gv.performItemClick(null, rowOf(gv, R.id.titleTv, title), 0);
        return next(cls);
    }

    private static void pickDate(Activity activity, int tv, int days) {
        click(activity.findViewById(tv));
        // The date field opens a platform AlertDialog, not the support one, and its DatePicker is
        // found by walking the dialog's views.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        // The offset is in days from today, so -1 is yesterday and 1 tomorrow.
        cal.add(Calendar.DAY_OF_MONTH, days);
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen's date check and day count update before the test reads them.
        ShadowLooper.idleMainLooper();
    }

    private static void submit(Activity activity) {
        // toolsTv opens a confirm dialog whose positiveTv sends the form.
        click(activity.findViewById(R.id.toolsTv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveTv));
    }

    private static void filter(Activity activity, int cb) {
        // The filter dialog is opened, one status box is ticked and okTv applies it.
        click(activity.findViewById(R.id.toolsTv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(cb)).setChecked(true);
        click(dialog.findViewById(R.id.okTv));
    }

    private static <V extends View> V find(View view, Class<V> cls) {
        // Depth-first search that returns the first view of the class, the given view itself
        // included, or null when none matches.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh row view from the adapter instead of reading the list's laid-out
        // children, which may not exist in the test.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    private static int rowOf(AdapterView<?> list, int id, String value) {
        // Returns the first row whose text under id equals value, or -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(text(row(list, i), id))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String day(int offset, String pattern) {
        // Today's date in the default time zone shifted by offset days; for example offset -2 with
        // "yyyy/MM/dd" gives the date two days ago.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }
}
