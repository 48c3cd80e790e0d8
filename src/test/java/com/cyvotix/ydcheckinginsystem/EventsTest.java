/*
 * Tests the captain's (U002) reminder screens: the centre of counts reached from the home badge,
 * the lists of current and answered 旷工 reminders, and the remark screen that answers one. Before
 * each test, addReminder inserts one type 4 push_logs row for U002 about U001's first shift of
 * today and keeps its id in added. After each test, removeReminders deletes those rows. The counts
 * on screen are checked against push_logs, and some screens are built directly with the push_type
 * extra that the centre sends.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MessageCenterActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MessageListActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MessageRecordListActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MessageRemarkActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.message.PushAgent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Db;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.app;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The captain's event centre; each test adds its own 旷工 (type "4") reminder about today's shift of 张伟. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Each test gets a new instance, so added starts empty, while the server and its database are
     * shared.
     */
    private final Db db = AppTestSupport.server().db;
    private final List<String> added = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void addReminder() throws Exception {
        remind();
    }

    @After
    public void removeReminders() throws Exception {
        // Only rows this test added are removed, so seeded reminders stay.
        for (String id : added) {
            db.update("DELETE FROM push_logs WHERE push_log_id = ?", id);
        }
    }

    private String remind() throws Exception {
        // Inserts at most one row, for U001's earliest schedule that starts today, so the reminder
        // shows that shift's hours.
        db.update("INSERT INTO push_logs (user_no, schedule_id, push_type) SELECT ?, schedule_id, ? FROM schedules"
                + " WHERE user_no = ? AND CAST(start_time AS DATE) = CURRENT_DATE ORDER BY start_time LIMIT 1", "U002", "4", "U001");
        // The highest push_log_id is taken as the row just inserted.
        added.add(db.value("SELECT MAX(push_log_id) FROM push_logs"));
        return added.get(added.size() - 1);
    }

    /** The captain's unanswered reminders of a type, as the stand-in keeps them. */
    private String unanswered(String type) {
        try {
            // A NULL feed_back means not yet answered. The checked exception is wrapped so that
            // this can run inside a waitFor condition.
            return db.value("SELECT COUNT(*) FROM push_logs WHERE user_no = ? AND push_type = ? AND feed_back IS NULL", "U002", type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MainActivity captainHome() {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "captain", "123456");
        MainActivity main = next(MainActivity.class);
        // The badge shows once the home screen's counts have loaded.
        waitFor(() -> main.findViewById(R.id.zytxNumTv).getVisibility() == View.VISIBLE);
        return main;
    }

    private static MessageCenterActivity centre(MainActivity main) {
        click(main.findViewById(R.id.zytxLl));
        MessageCenterActivity centre = next(MessageCenterActivity.class);
        // The count of 1 is the single type 4 reminder added before the test.
        waitFor(() -> text(centre, R.id.itemNumTv4).equals("1"));
        return centre;
    }

    /** The rows of a reminder list once its load is over, given a moment for a second load to land. */
    private static int rows(ListView lv) {
        // The list sits inside its parent, a PullToRefreshBase. After the refresh ends, ten rounds
        // of about 30 ms let a second load replace the data.
        ShadowLooper.idleMainLooper();
        waitFor(() -> !((PullToRefreshBase<?>) lv.getParent()).isRefreshing());
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The adapter holds two rows besides the reminders, one of them before the reminders, so
        // the first reminder is row 1.
        return lv.getAdapter().getCount() - 2;
    }

    /** The list of current 旷工 reminders, built with the extra the event centre sends. */
    private static MessageListActivity currentList() {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "captain", "123456");
        // Logging in stores the captain's session, and the list screen is then built without going
        // through the centre.
        next(MainActivity.class);
        return Robolectric.buildActivity(MessageListActivity.class, listIntent()).setup().get();
    }

    private static Intent listIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class).putExtra("push_type", "4");
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void centreCountsAndReturnReloadsHome() throws Exception {
        MainActivity main = captainHome();
        MessageCenterActivity centre = centre(main);
        // The home hint and the centre count the same pending leave requests.
        assertEquals(text(main, R.id.tipsTv), text(centre, R.id.itemNumTv1) + " 名队员请假待审批");
        assertEquals(unanswered("2"), text(centre, R.id.itemNumTv2));

        // With the added reminder deleted, a refresh drops the type 4 count to 0.
        db.update("DELETE FROM push_logs WHERE push_log_id = ?", added.get(0));
        centre.onRefresh();
        waitFor(() -> text(centre, R.id.itemNumTv4).equals("0"));

        int badge = Integer.parseInt(text(main, R.id.zytxNumTv));
        click(centre.findViewById(R.id.returnIv));
        waitFor(() -> app().peekNextStartedActivity() != null);
        Intent back = app().getNextStartedActivity();
        // The return button starts a screen with ref_flag 2018. Delivering that intent to the
        // existing home screen makes it reload, and its badge falls by the deleted reminder.
        assertEquals(2018, back.getIntExtra("ref_flag", 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
        waitFor(() -> text(main, R.id.zytxNumTv).equals(String.valueOf(badge - 1)));
    }

    @Test
    public void currentRemindersOfTheMonthOpenTheReason() {
        MessageCenterActivity centre = centre(captainHome());
        click(centre.findViewById(R.id.messageInfoLl3));
        MessageListActivity current = next(MessageListActivity.class);
        assertEquals("旷工提醒", text(current, R.id.titleTv));
        ListView lv = list(current);
        assertEquals(1, rows(lv));
        // Row 1 is the first reminder.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("队员：张伟", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("08:00-16:00", ((TextView) row.findViewById(R.id.timeTv)).getText().toString());
        row.findViewById(R.id.btnTv).performClick();
        MessageRemarkActivity remark = next(MessageRemarkActivity.class);
        assertEquals("情况：旷工", text(remark, R.id.infoTv));
    }

    @Test
    public void reasonIsStoredAndTheReminderMovesToHistory() throws Exception {
        MessageListActivity current = currentList();
        ListView lv = list(current);
        assertEquals(1, rows(lv));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.btnTv).performClick();
        MessageRemarkActivity remark = next(MessageRemarkActivity.class);

        click(remark.findViewById(R.id.submitTv));
        assertEquals("请填写原因！", ShadowToast.getTextOfLatestToast());
        ((TextView) remark.findViewById(R.id.remarkEt)).setText(" 队员生病，已补请假 ");
        // The remark is stored trimmed of its outer spaces.
        click(remark.findViewById(R.id.submitTv));
        waitFor(remark::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(remark).getResultCode());
        assertEquals("队员生病，已补请假", db.value("SELECT feed_back FROM push_logs WHERE push_log_id = ?", added.get(0)));

        // Handing back RESULT_OK makes the current list reload. The answered reminder leaves it
        // and appears in the history for the same month, and the centre no longer counts it.
        Shadows.shadowOf(current).receiveResult(new Intent(current, MessageRemarkActivity.class), Activity.RESULT_OK, null);
        assertEquals(0, rows(lv));
        MessageRecordListActivity history = Robolectric.buildActivity(MessageRecordListActivity.class, listIntent()).setup().get();
        assertEquals(1, rows(list(history)));
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        waitFor(() -> text(centre, R.id.itemNumTv2).equals(unanswered("2")));
        assertEquals("0", text(centre, R.id.itemNumTv4));
    }

    @Test
    public void historyShowsFeedbackAndFollowsTheMonth() throws Exception {
        // Answered before any screen opens, so the reminder appears only in the history.
        db.update("UPDATE push_logs SET feed_back = ? WHERE push_log_id = ?", "手机没电", added.get(0));
        MessageListActivity current = currentList();
        click(current.findViewById(R.id.toolsTv));
        MessageRecordListActivity history = next(MessageRecordListActivity.class);
        ListView lv = list(history);
        assertEquals(1, rows(lv));
        // Position 1 is the first reminder, and the dialog shows its stored feedback.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机没电", ((TextView) dialog.findViewById(R.id.msg3Tv)).getText().toString());

        // The month before holds none of today's reminders; moving forward again brings the
        // reminder back.
        history.findViewById(R.id.selDateUpTv).performClick();
        assertEquals(0, rows(lv));
        history.findViewById(R.id.selDateNextTv).performClick();
        assertEquals(1, rows(lv));
    }

    @Test
    public void newPushReloadsCentreAndBadge() throws Exception {
        MainActivity main = captainHome();
        MessageCenterActivity centre = centre(main);
        int badge = Integer.parseInt(text(main, R.id.zytxNumTv));
        // A second reminder is added while the centre is open, then announced by a push whose
        // Count is the new badge.
        String id = remind();
        // Cleared so that an earlier toast can't satisfy the wait.
        ShadowToast.reset();
        PushAgent.getInstance(centre).deliver("{\"Number\":\"" + id + "\",\"PushType\":\"4\",\"TrueName\":\"张伟\",\"PointName\":\"阳光小区\","
                + "\"PostName\":\"东门岗\",\"WorkTime\":\"08:00-16:00\",\"Count\":" + (badge + 1) + "}");
        // The push alone makes the centre reload to 2 and the home badge take the pushed count.
        waitFor(() -> "收到新的通知！".equals(ShadowToast.getTextOfLatestToast()) && text(centre, R.id.itemNumTv4).equals("2"));
        assertEquals(String.valueOf(badge + 1), text(main, R.id.zytxNumTv));
    }
}
