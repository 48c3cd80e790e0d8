/*
 * Robolectric tests drive the home screen against a shared server database: each test seeds or
 * alters rows, logs in through the start and login screens, then checks what the home screen, its
 * drawer, its dialogs and the screens it opens show. The helper home() gives every test the same
 * entry path, and started() pulls each launched intent off the app's queue in order. Tests record
 * undo steps in the undo list and insert rows that putBack() can find by key or memo, so putBack()
 * can return the data to its seeded state after each test. Static state (the location property and
 * the service's last location) is also cleared there.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cyvotix.ydcheckinginsystem.Service.AppStatusService;
import com.cyvotix.ydcheckinginsystem.ui.activity.AppNoticeActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CaptainManageActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.CheckingInRecordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MessageCenterActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PbInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.PicPreviewActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.RewardInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.StartActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.UserInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.activity.AnnouncementActivity;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.bean.NoticeListBean;
import com.cyvotix.ydcheckinginsystem.ui.modular.notice.dialog.AnnouncementPopupWindowDialog;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.Db;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.app;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Shared by every test in the class and set once in startServer(); each test's changes must be
     * reversed in putBack() because the data outlives a single test.
     */
    private static Db db;
    /** Puts back what a test changed in the shared data. */
    private final List<Callable<?>> undo = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Only the database handle is kept; the server is reached through AppTestSupport.
        db = AppTestSupport.server().db;
    }

    @After
    public void putBack() throws Exception {
        // Steps run in the order they were added and before the fixed deletes below, so an undo
        // step can still find the rows it restores.
        for (Callable<?> step : undo) {
            step.call();
        }
        // These deletes remove only rows the tests insert: notices, reads and versions above the
        // seeded ids, every coordinate, and check-ins marked with the class memo.
        db.update("DELETE FROM notices WHERE notice_id > 3");
        db.update("DELETE FROM notice_reads WHERE user_no = 'U005'");
        db.update("DELETE FROM app_versions WHERE version_code > 1");
        db.update("DELETE FROM check_coordinates");
        db.update("DELETE FROM checkins WHERE memo = 'HomeTest'");
        // Without these two resets a location set by one test would still be seen by the next
        // test's home screen and service.
        System.clearProperty("ydkq.location");
        AppStatusService.bdLocation = null;
    }

    /** Logs in from the app's start and opens the home screen once its first load has landed. */
    private static ActivityController<MainActivity> home(String name) {
        // Going through the start screen matches a real launch; login() then signs in with the
        // shared test password.
        Robolectric.buildActivity(StartActivity.class).setup();
        login(next(LoginActivity.class), name, "123456");
        // The activity is built from the intent the login actually started, so its extras match
        // what the app sent.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        // A non-empty pbNumTv is the sign that the first data load has reached the screen; tests
        // assert on that data straight away.
        waitFor(() -> text(c.get(), R.id.pbNumTv).length() > 0);
        return c;
    }

    /** The next screen the app starts (permission requests skipped); checks its class. */
    private static Intent started(Class<? extends Activity> cls) {
        // Intents without a component, such as permission requests, are skipped; waitFor blocks
        // until something is queued, so an activity that never starts fails inside waitFor.
        Intent intent;
        do {
            waitFor(() -> app().peekNextStartedActivity() != null);
            intent = app().getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Object in, int id) {
        // Accepts either an activity or a view so the same helper reads both screens and adapter
        // rows; the found view must be a TextView or the cast throws.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }

    private static String value(String sql, Object... args) {
        try {
            return db.value(sql, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Fragment popup(MainActivity main) {
        // Finds the notice popup among the activity's fragments, or null while it has not been
        // added yet.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AnnouncementPopupWindowDialog).findFirst().orElse(null);
    }

    private static MenuItem menu(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.navView)).getMenu().findItem(id);
    }

    private static int spanStart(TextView tv) {
        Spanned s = (Spanned) tv.getText();
        // Reads where the first coloured span begins; a text with no such span throws an index
        // error.
        return s.getSpanStart(s.getSpans(0, s.length(), ForegroundColorSpan.class)[0]);
    }

    private static void back(Activity a) {
        // Only a key-down is sent; idling the main looper lets any toast, dialog or finish()
        // posted by the handler take effect before the test checks it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Sends the notice form as the WebView's page does; returns the address it lands on. */
    private static String sendForm(String form) throws Exception {
        // Posts the form itself because the WebView in these tests does not run the page.
        HttpURLConnection c = (HttpURLConnection) new URL(UrlPath.RESE_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Opening the response sends the request and follows redirects, so getURL() then gives the
        // final address, which is the success or failure page.
        c.getInputStream().close();
        return c.getURL().toString();
    }

    @Test
    public void homeShowsTodaysShiftsCountsAndOpensTiles() {
        MainActivity main = home("captain").get();
        ListView list = main.findViewById(R.id.myLv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Shanghai"));
        // The weekday is matched by a single-character wildcard after three spaces, so the test
        // does not depend on which day it runs.
        assertTrue(text(row, R.id.pbTimeTv).matches(now.toLocalDate() + "   周.\n09:00-21:00"));
        assertEquals("星河商场大厅岗", text(row, R.id.pbAddressTv) + text(row, R.id.pbRemarkTv));
        assertTrue(row.findViewById(R.id.startWorkTv).isEnabled());
        assertEquals("（今日有 1 个排班）", text(main, R.id.pbNumTv));
        // the captain's shifts of yesterday, today and tomorrow that fall in this week
        int dow = now.getDayOfWeek().getValue();
        // The day of week runs from 1 (Monday) to 7 (Sunday); yesterday is in the week unless
        // today is Monday, tomorrow unless today is Sunday. Tracing it: Monday gives 0+1+1 = 2,
        // Wednesday 1+1+1 = 3, Sunday 1+1+0 = 2.
        assertEquals("本周已排 " + ((dow > 1 ? 1 : 0) + 1 + (dow < 7 ? 1 : 0)) + " 个班", text(main, R.id.wdpbTv));
        // today's start-work shift counts as missed once it has ended at 21:00
        assertEquals("近30天有 " + (now.getHour() >= 21 ? 1 : 0) + " 次未考勤", text(main, R.id.kqjlTv));
        // The number is coloured from its first digit: in "本周已排 N 个班" four characters and a space
        // come before it, giving index 5; "近30天有 " is six characters, giving 6 below.
        assertEquals(5, spanStart(main.findViewById(R.id.wdpbTv)));
        assertEquals(6, spanStart(main.findViewById(R.id.kqjlTv)));
        assertEquals("1 名队员请假待审批", text(main, R.id.tipsTv));
        assertEquals("2", text(main, R.id.zytxNumTv)); // 1 leave + 1 unanswered reminder
        assertEquals(View.VISIBLE, main.findViewById(R.id.groupLl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.xxhcRl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userStutasTv).getVisibility());

        // Each tile click is checked by the class of the next started intent; the target screens
        // are not built.
        click(main.findViewById(R.id.wdpbLl));
        started(PbInfoActivity.class);
        click(main.findViewById(R.id.kqjlLl));
        started(CheckingInRecordActivity.class);
        click(main.findViewById(R.id.dzgl_tv));
        started(CaptainManageActivity.class);
        click(main.findViewById(R.id.zytxLl));
        started(MessageCenterActivity.class);
    }

    @Test
    public void homeFollowsCheckStatesAndUserFlagsOnPullToRefresh() throws Exception {
        // The guard's PC01 shift today is read first so undo can restore its check states; the
        // returned map uses upper-case keys, as the lookups show.
        Map<String, Object> was = db.row("SELECT schedule_id AS id, check_status_up AS up, check_status_down AS down FROM schedules"
                + " WHERE user_no = 'U001' AND CAST(start_time AS DATE) = CURRENT_DATE AND post_class_no = 'PC01'");
        // Undo steps are added before any change so a failing assertion still leaves the data
        // restorable.
        undo.add(() -> db.update("UPDATE schedules SET check_status_up = ?, check_status_down = ? WHERE schedule_id = ?", was.get("UP"), was.get("DOWN"), was.get("ID")));
        undo.add(() -> db.update("UPDATE users SET is_check_userinfo = '1' WHERE user_no = 'U001'"));
        undo.add(() -> db.update("DELETE FROM leaves WHERE memo = 'HomeTest'"));
        undo.add(() -> db.update("DELETE FROM push_logs WHERE push_time = TIMESTAMP '2000-01-01 00:00:00'"));
        // These status codes are the ones the first row below must show as two disabled buttons
        // with its timeout text.
        db.update("UPDATE schedules SET check_status_up = '1', check_status_down = '3' WHERE schedule_id = ?", was.get("ID"));
        db.update("UPDATE users SET is_check_userinfo = '2' WHERE user_no = 'U001'");
        // An approved leave covering today, so the home screen must show the on-leave message and
        // hide groupLl.
        db.update("INSERT INTO leaves (user_no, start_time, end_time, days, memo, status) VALUES ('U001', CAST(CURRENT_DATE AS TIMESTAMP),"
                + " CURRENT_DATE + TIME '23:59:59', 1, 'HomeTest', '2')"); // approved and begun today
        // One hundred reminder rows, one per number in the range, share a fixed old timestamp that
        // undo deletes; the badge then shows an ellipsis rather than a count.
        db.update("INSERT INTO push_logs (user_no, schedule_id, push_type, push_time) SELECT 'U001', ?, '2', TIMESTAMP '2000-01-01 00:00:00'"
                + " FROM SYSTEM_RANGE(1, 100)", was.get("ID"));
        MainActivity main = home("guard").get();
        ListView list = main.findViewById(R.id.myLv);
        // Row 0 is the altered shift and row 1 the guard's evening shift, whose buttons must stay
        // enabled.
        View first = list.getAdapter().getView(0, null, list), evening = list.getAdapter().getView(1, null, list);
        assertFalse(first.findViewById(R.id.sgciTv).isEnabled() || first.findViewById(R.id.xgciTv).isEnabled());
        assertEquals("上班已超时", text(first, R.id.sgciTv) + text(first, R.id.xgciTv));
        assertTrue(evening.findViewById(R.id.sgciTv).isEnabled() && evening.findViewById(R.id.xgciTv).isEnabled());
        assertEquals("…", text(main, R.id.zytxNumTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.xxhcRl).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog raised by the user flag is dismissed with noTv before the status text is
        // checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.noTv).performClick();
        assertEquals("您当前处于休假状态，假期结束后需队长销假才能被排班", text(main, R.id.userStutasTv));
        assertEquals(View.GONE, main.findViewById(R.id.groupLl).getVisibility());

        db.update("UPDATE users SET is_check_userinfo = '1' WHERE user_no = 'U001'");
        db.update("UPDATE leaves SET status = '9', actual_days = 1 WHERE memo = 'HomeTest'"); // ended by the captain
        // Calling onRefresh() stands in for the pull gesture; the wait covers the reload running
        // off the main thread.
        main.onRefresh();
        waitFor(() -> main.findViewById(R.id.xxhcRl).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.userStutasTv).getVisibility());
    }

    @Test
    public void newestNoticePopsUpAndAnsweringItClearsTheDots() throws Exception {
        // Marking every existing notice as read for U005 leaves the notice inserted next as the
        // only unread one, so the popup lists exactly one row.
        db.update("INSERT INTO notice_reads (notice_id, user_no, answer) SELECT notice_id, 'U005', '已阅' FROM notices");
        db.update("INSERT INTO notices (company_no, title, content, flag) VALUES ('C001', '夜班巡查要求', '夜班每两小时巡查一次。', '1')");
        // The highest id is the notice just inserted; the form address must carry it.
        String id = db.value("SELECT MAX(notice_id) FROM notices");
        MainActivity main = home("guard2").get();
        waitFor(() -> popup(main) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreadDot).getVisibility());
        Fragment popup = popup(main);
        ListView list = popup.getView().findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        Intent intent = started(AppNoticeActivity.class);
        // The notice's flag decides how leaving the form behaves, as the two back presses below
        // show.
        assertEquals(1, intent.getIntExtra("flag", 0));
        AppNoticeActivity notice = Robolectric.buildActivity(AppNoticeActivity.class, intent).setup().get();
        WebView web = notice.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(UrlPath.RESE_URL + "user_no=U005&rese_id=" + id, url);
        back(notice); // flag 1: the form must be sent first
        assertEquals("请完成内容填写！", ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isFinishing());
        // A non-empty URL-encoded UTF-8 answer, which the server accepts and redirects to the
        // success page.
        String landed = sendForm("user_no=U005&rese_id=" + id + "&answer=%E5%B7%B2%E7%9F%A5%E6%82%89");
        assertEquals(UrlPath.RESE_SUCCESS_URL, landed);
        // The shadow WebView does not load pages, so the page-finished callback is fired by hand
        // with the address the real form reached.
        shadowOf(web).getWebViewClient().onPageFinished(web, landed);
        back(notice);
        assertTrue(notice.isFinishing());

        // After the answer the reload must find no unread notice and hide the dot.
        main.onRefresh();
        waitFor(() -> main.findViewById(R.id.unreadDot).getVisibility() == View.GONE);
    }

    @Test
    public void noticePopupSurvivesARebuiltHomeScreen() throws Exception {
        db.update("INSERT INTO notice_reads (notice_id, user_no, answer) SELECT notice_id, 'U005', '已阅' FROM notices");
        db.update("INSERT INTO notices (company_no, title, content, flag) VALUES ('C001', '夜班巡查要求', '夜班每两小时巡查一次。', '1')");
        ActivityController<MainActivity> c = home("guard2");
        waitFor(() -> popup(c.get()) != null);
        // Rebuilding the activity must keep the same dialog fragment shown with its list, not drop
        // it or add a second one.
        c.recreate();
        DialogFragment popup = (DialogFragment) popup(c.get());
        assertTrue(popup.getDialog().isShowing());
        ListView list = popup.getView().findViewById(R.id.lv);
        assertEquals("夜班巡查要求", ((NoticeListBean) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 0, 0);
        started(AppNoticeActivity.class);
    }

    @Test
    public void drawerNoticeListOpensFormsThatAskBeforeLeavingAndRetryOnFailure() throws Exception {
        MainActivity main = home("guard").get();
        // Calls the drawer's handler directly rather than opening the drawer and tapping.
        main.onNavigationItemSelected(menu(main, R.id.notice));
        AnnouncementActivity announcements = Robolectric.buildActivity(AnnouncementActivity.class, started(AnnouncementActivity.class)).setup().get();
        ListView list = announcements.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // In the seeded order, row 2 is a notice this guard has already read and row 1 one still
        // unread.
        View read = list.getAdapter().getView(2, null, list), unread = list.getAdapter().getView(1, null, list);
        assertEquals("春节值班安排", text(read, R.id.noticeTitleTv));
        assertEquals(View.INVISIBLE, read.findViewById(R.id.dotView).getVisibility());
        assertEquals(View.VISIBLE, unread.findViewById(R.id.dotView).getVisibility());
        list.performItemClick(unread, 1, 1);

        Intent intent = started(AppNoticeActivity.class);
        assertEquals(2, intent.getIntExtra("flag", 0));
        assertEquals("2", intent.getStringExtra("ReseID"));
        AppNoticeActivity notice = Robolectric.buildActivity(AppNoticeActivity.class, intent).setup().get();
        WebView web = notice.findViewById(R.id.webView);
        // An empty answer makes the server redirect to the failure page.
        String landed = sendForm("user_no=U001&rese_id=2&answer=");
        assertEquals(UrlPath.RESE_FAIL_URL, landed);
        // On the failure page the activity toasts and loads the form address again, which is what
        // lets the user resubmit.
        shadowOf(web).getWebViewClient().onPageFinished(web, landed);
        assertEquals("提交失败，请重新提交！", ShadowToast.getTextOfLatestToast());
        assertEquals(UrlPath.RESE_URL + "user_no=U001&rese_id=2", shadowOf(web).getLastLoadedUrl());
        back(notice); // flag 2: asks first
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(notice.isFinishing());
        // Confirming the dialog is what finishes the activity; before it the activity stays open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void updateCheckOffersANewerVersionOnlyWhenTheServerHasOne() throws Exception {
        // A version above the seeded one; putBack() removes it again by its version code.
        db.update("INSERT INTO app_versions (app_type, version_code, version_name, url, memo) VALUES ('32', 2, '1.1', 'https://update.service.example/ydkq_1.1.apk', '修复已知问题')");
        MainActivity main = home("guard").get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V1.1", text(offer.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("修复已知问题", text(offer.getWindow().getDecorView(), android.R.id.message));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download;
        // Queued intents are drained until the ACTION_VIEW one that opens the download address.
        do {
            download = app().getNextStartedActivity(); // past the permission request
        } while (!Intent.ACTION_VIEW.equals(download.getAction()));
        assertEquals("https://update.service.example/ydkq_1.1.apk", download.getDataString());

        // the app is current once the newer version is gone: the drawer's check offers nothing
        db.update("DELETE FROM app_versions WHERE version_code > 1");
        main.onNavigationItemSelected(menu(main, R.id.appUpdate));
        // There is no event to wait for when nothing should happen, so the test idles about one
        // second (50 rounds of 20 ms) before checking that no new dialog appeared.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void locationServiceFeedsCheckInAndReportsDuringAStartedShift() throws Exception {
        // Longitude, latitude, address and description separated by commas; the assertions below
        // read these values back from the service and the stored coordinates.
        System.setProperty("ydkq.location", "116.405,39.905,北京市星河商场,星河商场大厅附近");
        ActivityController<MainActivity> home = home("captain");
        // The home screen only asks for the service; it is created here by hand so its location
        // code runs.
        assertEquals(AppStatusService.class.getName(), app().getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(AppStatusService.class).create();
        ShadowLooper.idleMainLooper();
        BDLocation at = AppStatusService.bdLocation;
        assertEquals(116.405, at.getLongitude(), 1e-9);
        assertEquals("星河商场大厅附近", at.getLocationDescribe());

        String shift = db.value("SELECT schedule_id FROM schedules WHERE user_no = 'U002' AND CAST(start_time AS DATE) = CURRENT_DATE");
        // The shift's end as epoch seconds, compared with the current time in seconds; after 21:00
        // the shift has ended, no coordinate is expected and the wait returns at once.
        long end = Long.parseLong(db.value("SELECT CAST(EXTRACT(EPOCH FROM CAST(end_time AS TIMESTAMP WITH TIME ZONE)) AS BIGINT) FROM schedules WHERE schedule_id = ?", shift));
        boolean running = System.currentTimeMillis() / 1000 < end;
        AppStatusService.saveUploadData(home.get(), shift, end);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> !running || "1".equals(value("SELECT COUNT(*) FROM check_coordinates WHERE schedule_id = ? AND address = '北京市星河商场'", shift)));
        home.destroy(); // the service stays while the shift runs
        // The service must be stopped exactly when the shift is no longer running.
        assertEquals(running, app().getNextStoppedService() == null);

        // after the shift's end nothing more is sent and the service lets go
        AppStatusService.saveUploadData(home.get(), shift, System.currentTimeMillis() / 1000 - 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("", new AppConFileUtil(home.get()).getUserValue("TBD_TIME"));
    }

    @Test
    public void pushMessagesReachTheBadgeAndTheMessageCentre() {
        MainActivity main = home("guard").get();
        PushAgent push = PushAgent.getInstance(main);
        // Delivered from a background thread as a real push would be; the badge must take the
        // Count field once the app moves to the main thread.
        new Thread(() -> push.deliver("{\"PushType\":\"2\",\"TrueName\":\"张伟\",\"PointName\":\"阳光小区\",\"Count\":3}")).start();
        waitFor(() -> "3".equals(text(main, R.id.zytxNumTv)));

        click(main.findViewById(R.id.zytxLl));
        next(MessageCenterActivity.class);
        // With the message centre open, a push must raise a toast and still update the home badge
        // to the new count.
        new Thread(() -> push.deliver("{\"PushType\":\"3\",\"TrueName\":\"张伟\",\"Count\":4}")).start();
        waitFor(() -> ShadowToast.showedToast("收到新的通知！"));
        assertEquals("4", text(main, R.id.zytxNumTv));
    }

    @Test
    public void myPointsOpensUserInfoAndRewards() {
        MainActivity main = home("guard").get();
        click(main.findViewById(R.id.myYdbTv));
        UserInfoActivity info = next(UserInfoActivity.class);
        assertEquals("我的积分", text(info, R.id.titleTv));
        click(info.findViewById(R.id.infoTv4));
        assertEquals("奖励信息", text(next(RewardInfoActivity.class), R.id.titleTv));
    }

    @Test
    public void picturePreviewShowsServedPhotosAndFollowsSwipes() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        // Two PNGs of widths 40 and 60 and height 30, stored as check-in photos under any existing
        // schedule; the width later shows which photo a page loaded.
        for (int w : new int[]{40, 60}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(w, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            db.update("INSERT INTO checkins (schedule_id, user_no, check_type, memo, photo) SELECT MIN(schedule_id), 'U001', '1', 'HomeTest', ? FROM schedules", png.toByteArray());
            urls.add(UrlPath.SERVER_URL + "/CheckPhoto.aspx?checkin_id=" + db.value("SELECT MAX(checkin_id) FROM checkins"));
        }
        MainActivity main = home("guard").get();
        // Index 1 opens on the second picture; the indicator counts from 1, so it reads "2/2", and
        // moving to item 0 reads "1/2".
        PicPreviewActivity.startPicPreview(main, urls, 1);
        PicPreviewActivity preview = next(PicPreviewActivity.class);
        assertEquals("2/2", text(preview, R.id.indexTv));
        ViewGroup pager = preview.findViewById(R.id.picsVp);
        // Pages report width 0 until their picture arrives, so the test waits for the expected
        // width to appear.
        waitFor(() -> widths(pager).contains(60));
        ((ViewPager) pager).setCurrentItem(0);
        assertEquals("1/2", text(preview, R.id.indexTv));
        waitFor(() -> widths(pager).contains(40));
    }

    @Test
    public void picturePreviewShowsTheFailurePictureForAMissingPhoto() {
        MainActivity main = home("guard").get();
        // No check-in has id 0, so the photo request fails and the page must show the jzsb
        // drawable.
        PicPreviewActivity.startPicPreview(main, new ArrayList<>(Collections.singletonList(UrlPath.SERVER_URL + "/CheckPhoto.aspx?checkin_id=0")), 0);
        ViewGroup pager = next(PicPreviewActivity.class).findViewById(R.id.picsVp);
        waitFor(() -> {
            // The pager may have no page yet; the check then keeps waiting instead of failing.
            Drawable d = pager.getChildCount() == 0 ? null : ((ImageView) pager.getChildAt(0).findViewById(R.id.picPv)).getDrawable();
            return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.jzsb;
        });
    }

    @Test
    public void backClosesTheOpenDrawerBeforeItLeaves() {
        MainActivity main = home("guard").get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Opened without animation so the drawer is fully open before back is pressed.
        drawer.openDrawer(Gravity.START, false);
        back(main);
        waitFor(() -> { // frames of the closing slide
            // Each round advances about one 16 ms frame and lets the drawer scroll, driving the
            // closing slide to its end.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertFalse(main.isFinishing());
        // With the drawer closed, a first back press only shows the toast and does not leave.
        back(main);
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
    }

    /** The widths of the pictures that the pager's pages show. */
    private static ArrayList<Integer> widths(ViewGroup pager) {
        // One entry per page now present, 0 for a page whose picture has not loaded.
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.picPv)).getDrawable();
            list.add(d == null ? 0 : d.getIntrinsicWidth());
        }
        return list;
    }
}
