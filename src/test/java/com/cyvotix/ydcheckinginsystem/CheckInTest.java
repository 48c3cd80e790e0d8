/*
 * Drives the check-in flow of the user checker (U901) from the home list through the confirm
 * dialog and the face screen, checking both the screens and the server's checkins and schedules
 * tables. Each test inserts shifts at minute offsets from one database timestamp. It sets the
 * device position by creating AppStatusService while a system property holds it, then logs in,
 * with both permissions granted unless the test is about their lack. PhotoCamera replaces
 * Robolectric's camera so that a picture carries JPEG bytes and opening can fail. removeShifts
 * deletes U901's rows and resets the static location, camera and base, so no test sees another's
 * state.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.cyvotix.ydcheckinginsystem.Service.AppStatusService;
import com.cyvotix.ydcheckinginsystem.ui.activity.FaceCheckingActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.SimulCheckingInActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.YdkqRemarkActivity;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import standin.Db;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.app;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in from the home screen of 孙明 (checker), whose shifts each test places around the clock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CheckInTest.PhotoCamera.class)
public class CheckInTest {

    /**
     * Comma-separated: two coordinates, then the district and the place. The confirm dialog shows
     * these on two lines, and the check-in stores them joined by "；".
     */
    private static final String AT_POINT = "116.305,39.985,北京市海淀区,阳光小区东门";
    /**
     * A position the tests treat as outside the point's area: there the confirm button stays
     * disabled and a photo is refused.
     */
    private static final String AWAY = "116.5,39.95,北京市朝阳区,国贸附近";

    /** The camera as a device: its picture is a real JPEG (Robolectric's own hands over no bytes); a busy one can't be opened. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static because the shadowed open is static; a test sets it and removeShifts clears it.
         */
        static boolean busy;

        /**
         * Fails the way a camera held elsewhere does, which aBusyCameraStopsThePhotoWithAHint
         * expects to end in a toast starting 调用相机失败; otherwise opens as Robolectric does.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        /**
         * Only the JPEG callback is called, at once and with a null camera. It gets a 320×240 dark
         * grey bitmap compressed at quality 90, so the stored photo has a length above zero.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Now, when the test made its first shift. */
    private static Object base;

    /**
     * The server must be up, with its URL properties set, before the app's classes are loaded.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /**
     * Only U901's rows are removed, so seeded data of other users stays. A null bdLocation makes
     * the next test start with no position fix, which checkInWaitsForTheFixAndThePermissions
     * relies on. A null base lets the next test read a fresh now.
     */
    @After
    public void removeShifts() throws Exception {
        db().update("DELETE FROM checkins WHERE user_no = ?", "U901");
        db().update("DELETE FROM schedules WHERE user_no = ?", "U901");
        AppStatusService.bdLocation = null;
        PhotoCamera.busy = false;
        base = null;
    }

    private static Db db() {
        return AppTestSupport.server().db;
    }

    /** Gives 孙明 a shift of the shift type from start to end minutes after the test's first shift was made; returns its id. */
    private static String shift(String postClass, int start, int end) throws Exception {
        // Read once per test from the database clock, so all of a test's shifts share one
        // reference that matches the server's own now. For example, shift("PC01", -10, 120) and
        // shift("PC01", 120, 600) meet exactly at base + 120 min. The database upper-cases the
        // alias, hence the key T.
        if (base == null) {
            base = db().row("SELECT LOCALTIMESTAMP AS t").get("T");
        }
        // Copies the point and post from the shift type's post, so the shift lands at that post;
        // the casts give the untyped parameters a type inside DATEADD. With start 1 and end 480,
        // the shift runs from base + 1 min to base + 480 min. An unknown shift type inserts
        // nothing.
        db().update("INSERT INTO schedules (user_no, point_no, post_no, post_class_no, start_time, end_time)"
                + " SELECT CAST(? AS VARCHAR), p.point_no, p.post_no, c.post_class_no, DATEADD('MINUTE', CAST(? AS INT), CAST(? AS TIMESTAMP)),"
                + " DATEADD('MINUTE', CAST(? AS INT), CAST(? AS TIMESTAMP)) FROM post_classes c JOIN posts p ON p.post_no = c.post_no"
                + " WHERE c.post_class_no = ?", "U901", start, base, end, base, postClass);
        // The newest of U901's schedules, which is the one just inserted.
        return db().value("SELECT MAX(schedule_id) FROM schedules WHERE user_no = ?", "U901");
    }

    /** The device's position, as the location service reports it. */
    private static void locate(String location) {
        // Set only while the service is created, and cleared after the looper has delivered the
        // fix, so services created later see no position.
        System.setProperty(LocationClient.LOCATION_PROPERTY, location);
        Robolectric.buildService(AppStatusService.class).create();
        ShadowLooper.idleMainLooper();
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    /** 孙明's home screen with (at least) n shifts, at location, with the location and camera permissions granted. */
    private static MainActivity home(String location, int n) {
        // Granted before login so that the home screen raises no permission request and the
        // check-in goes straight to its dialog.
        app().grantPermissions(ACCESS_FINE_LOCATION, CAMERA);
        locate(location);
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "checker", "123456");
        MainActivity main = next(MainActivity.class);
        // Waits for the shift list that the home screen loads after login.
        waitFor(() -> rows(main) >= n);
        return main;
    }

    private static int rows(MainActivity main) {
        return ((ListView) main.findViewById(R.id.myLv)).getAdapter().getCount();
    }

    /** The button id of the home screen's row i. */
    private static View button(MainActivity main, int i, int id) {
        ListView list = main.findViewById(R.id.myLv);
        // With no view to recycle, getView builds a fresh row from the adapter's current data on
        // each call. A button's enabled state is therefore read anew after a reload, and clicks
        // reach whatever listeners getView sets on it.
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    /** The confirm dialog that the check-in opens. */
    private static View confirm(MainActivity main) {
        // The dialog fragment is added after the click's work on the main looper, so the wait is
        // for its tag before its view is read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CheckingInInfoDialogFragment") != null);
        return main.getSupportFragmentManager().findFragmentByTag("CheckingInInfoDialogFragment").getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of view id in the latest dialog, "" when there is none. */
    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** Opens the face screen that the app starts, brings up the camera's surface and takes the picture. */
    private static FaceCheckingActivity shoot() {
        FaceCheckingActivity face = next(FaceCheckingActivity.class);
        // Robolectric never creates the surface by itself, so the callbacks the face screen
        // registered are run here by hand before the picture is taken.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) face.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Takes the picture; PhotoCamera answers with the JPEG at once.
        click(face.findViewById(R.id.startTv));
        return face;
    }

    /** A shift starting in a minute, its start of work confirmed at the point: the home screen, the face screen next. */
    private static MainActivity confirmedAtThePoint() throws Exception {
        // Starting a minute ahead, the shift brings no late hint, so the start button leads
        // straight to the confirm dialog.
        shift("PC01", 1, 480);
        MainActivity main = home(AT_POINT, 1);
        click(button(main, 0, R.id.sgciTv));
        click(confirm(main).findViewById(R.id.ciTv));
        return main;
    }

    /** Waits for the success dialog of the face screen, confirms it and hands the result to main. */
    private static void succeed(MainActivity main, FaceCheckingActivity face, String msg) {
        // Matches the message text exactly, so a dialog with other text keeps the wait going until
        // waitFor fails the test.
        waitFor(() -> msg.equals(shown(R.id.msgTv)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveTv));
        returnResult(main, face);
    }

    private static void returnResult(Activity caller, Activity screen) {
        // Robolectric doesn't carry a finished screen's result back to its caller, so the test
        // passes it on by hand. receiveResult matches the screen's starting intent to the caller's
        // request, and the assertion first makes sure the screen has finished.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void checkInAtThePointStoresThePhotoAndDisablesTheButton() throws Exception {
        String id = shift("PC01", 1, 480);
        MainActivity main = home(AT_POINT, 1);
        click(button(main, 0, R.id.sgciTv));
        View info = confirm(main);
        assertEquals("上班考勤信息确认", text(info, R.id.titleTv));
        assertTrue(text(info, R.id.contentTv).endsWith("\n白班\n阳光小区"));
        assertEquals("北京市海淀区\n阳光小区东门", text(info, R.id.nowLocationTv));
        ((TextView) info.findViewById(R.id.subsidyEt)).setText("十元");
        // With a subsidy of 十元 the click is refused; once the field is cleared, the next click
        // goes on to the face screen.
        click(info.findViewById(R.id.ciTv));
        assertEquals("请输入正确的补贴金额！", ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.subsidyEt)).setText("");
        click(info.findViewById(R.id.ciTv));

        succeed(main, shoot(), "上班考勤成功！");
        // After success the list reloads with the start button of row 0 disabled and its end
        // button enabled.
        waitFor(() -> rows(main) == 1 && !button(main, 0, R.id.sgciTv).isEnabled());
        assertTrue(button(main, 0, R.id.xgciTv).isEnabled());
        Map<String, Object> row = db().row("SELECT check_type, off_site, address, LENGTH(photo) AS n FROM checkins WHERE schedule_id = ?", id);
        // check_type 1 is a start of work, and off_site 2 is at the point, while 1 is away (see
        // awayFromThePointTheCheckInTakesARemark).
        assertEquals("1", row.get("CHECK_TYPE"));
        assertEquals("2", row.get("OFF_SITE"));
        assertEquals("北京市海淀区；阳光小区东门", row.get("ADDRESS"));
        assertTrue(((Number) row.get("N")).intValue() > 0);
    }

    @Test
    public void checkInWaitsForTheFixAndThePermissions() throws Exception {
        shift("PC01", 1, 480);
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "checker", "123456");
        MainActivity main = next(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Without permissions, the home screen asks for location and camera together under its
        // location request code.
        assertEquals(MainActivity.REQUECT_CODE_LOCATION, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(ACCESS_FINE_LOCATION, CAMERA)));
        waitFor(() -> rows(main) == 1);

        click(button(main, 0, R.id.sgciTv));
        // With no fix yet, the click only shows a toast. The checks then come one at a time:
        // position, then location permission, then camera permission, and each click stops at the
        // first one missing.
        assertEquals("正在获取位置，请稍后在试！（请确保应用拥有获取位置权限）", ShadowToast.getTextOfLatestToast());
        locate(AT_POINT);
        click(button(main, 0, R.id.sgciTv));
        assertTrue(shown(android.R.id.message).contains("获取当前位置权限"));
        app().grantPermissions(ACCESS_FINE_LOCATION);
        click(button(main, 0, R.id.sgciTv));
        assertTrue(shown(android.R.id.message).contains("调用相机权限"));
        app().grantPermissions(CAMERA);
        click(button(main, 0, R.id.sgciTv));
        confirm(main);
    }

    @Test
    public void confirmDialogSurvivesARebuiltHomeScreen() throws Exception {
        shift("PC01", 1, 480);
        home(AT_POINT, 1);
        // The login made by home() lets a second home screen, built directly, load the same shift.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> rows(c.get()) == 1);
        click(button(c.get(), 0, R.id.sgciTv));
        confirm(c.get());
        // recreate destroys and rebuilds the activity. The fragment manager restores the dialog,
        // which must keep its position text and its enabled button.
        c.recreate();
        View info = confirm(c.get());
        assertEquals("北京市海淀区\n阳光小区东门", text(info, R.id.nowLocationTv));
        assertTrue(info.findViewById(R.id.ciTv).isEnabled());
    }

    @Test
    public void leavingThePointBeforeThePhotoIsSentLetsItBeTakenAgain() throws Exception {
        MainActivity main = confirmedAtThePoint();
        // Moving away after the confirm makes the server refuse the photo, and the face screen
        // lets the photo be taken again.
        locate(AWAY);
        FaceCheckingActivity face = shoot();
        waitFor(() -> "考勤失败，尚未到达考勤地点！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上班考勤失败，请重试！", text(face.getWindow().getDecorView(), R.id.hintTv));
        assertTrue(face.findViewById(R.id.startTv).isEnabled());
        locate(AT_POINT);
        click(face.findViewById(R.id.startTv));
        click(face.findViewById(R.id.startTv));
        succeed(main, face, "上班考勤成功！");
    }

    @Test
    public void aBusyCameraStopsThePhotoWithAHint() throws Exception {
        MainActivity main = confirmedAtThePoint();
        PhotoCamera.busy = true; // taken by another app after the check-in's probe
        FaceCheckingActivity face = shoot();
        // The face screen keeps its first hint rather than showing a failure hint.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用相机失败"));
        assertEquals("请保持面部在取景框内，然后点击拍照开始考勤。", text(face.getWindow().getDecorView(), R.id.hintTv));
    }

    @Test
    public void theShiftTimesPickTheDialog() throws Exception {
        // Starts ten minutes before base, so the check-in is late. The second shift begins as this
        // one ends, at base + 120, which makes the two continuous.
        String id = shift("PC01", -10, 120);
        shift("PC01", 120, 600);
        MainActivity main = home(AT_POINT, 1);

        // late: a hint to confirm
        click(button(main, 0, R.id.sgciTv));
        // Either 10 or 11 minutes, because the minute may turn between base and the click.
        waitFor(() -> shown(R.id.msgTv).matches("缩进您已迟到1[01]分钟，确定进行上班考勤吗？"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submitTv));
        // Closing the confirm dialog leaves the shift unchecked for the steps below.
        click(confirm(main).findViewById(R.id.closeTv));

        // early, with the next shift following on: continue, or leave early with a remark
        click(button(main, 0, R.id.xgciTv));
        waitFor(() -> "该班次与下一班次连班，请选择连班考勤或下班考勤。".equals(shown(R.id.msgTv)));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.clearTv).getVisibility());
        // positiveTv chooses the plain check-out. clearTv, shown because the next shift follows
        // on, would choose 连班考勤 instead (see the next test).
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveTv));
        Dialog early = ShadowDialog.getLatestDialog();
        // The shift ends at base + 120, so 120 minutes remain.
        assertEquals("距下班时间还有120分钟，确定提前下班吗？", shown(R.id.msgTv));
        click(early.findViewById(R.id.submitTv));
        // An early leave can't be sent without a remark.
        assertEquals("请填写提前下班备注！", ShadowToast.getTextOfLatestToast());
        ((TextView) early.findViewById(R.id.remarkEt)).setText("家中有急事");
        click(early.findViewById(R.id.submitTv));
        View info = confirm(main);
        assertEquals("下班考勤信息确认", text(info, R.id.titleTv));
        click(info.findViewById(R.id.closeTv));

        // checked in meanwhile on another phone: an error
        db().update("UPDATE schedules SET check_status_up = '1' WHERE schedule_id = ?", id);
        // The start is marked done in the database only, so the server rejects this check-in with
        // the message below.
        click(button(main, 0, R.id.sgciTv));
        waitFor(() -> "您已完成该班次的上班考勤！".equals(shown(R.id.msgTv)));
    }

    @Test
    public void continuedCheckInChecksOutAndIntoTheNextShift() throws Exception {
        // The first shift ran from base - 2 to base - 1 min and its start is marked done. The
        // second follows on at base - 1, so checking out of the first offers 连班考勤.
        String first = shift("PC01", -2, -1);
        String second = shift("PC01", -1, 480);
        db().update("UPDATE schedules SET check_status_up = '1' WHERE schedule_id = ?", first);
        MainActivity main = home(AT_POINT, 2);
        click(button(main, 0, R.id.xgciTv));
        waitFor(() -> "连班考勤".equals(shown(R.id.clearTv)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.clearTv));
        click(confirm(main).findViewById(R.id.ciTv));

        succeed(main, shoot(), "下班考勤成功！");
        waitFor(() -> rows(main) == 2 && !button(main, 1, R.id.sgciTv).isEnabled());
        // One photo closes the first shift and opens the second: the first's end is recorded, and
        // each shift gets a checkins row.
        assertEquals("1", db().value("SELECT check_status_down FROM schedules WHERE schedule_id = ?", first));
        assertEquals("2", db().value("SELECT COUNT(*) FROM checkins WHERE schedule_id IN (?, ?)", first, second));
    }

    @Test
    public void awayFromThePointTheCheckInTakesARemark() throws Exception {
        String id = shift("PC01", 1, 480);
        MainActivity main = home(AWAY, 1);
        click(button(main, 0, R.id.sgciTv));
        View info = confirm(main);
        // Away from a point with an area, the normal check-in is disabled; ydkqTv leads to the
        // off-site remark screen instead.
        assertFalse(info.findViewById(R.id.ciTv).isEnabled());
        click(info.findViewById(R.id.ydkqTv));

        YdkqRemarkActivity remark = next(YdkqRemarkActivity.class);
        click(remark.findViewById(R.id.submitTv));
        // An empty remark is refused.
        assertEquals("请填写异地考勤备注！", ShadowToast.getTextOfLatestToast());
        ((TextView) remark.findViewById(R.id.remarkEt)).setText("在分部开会");
        click(remark.findViewById(R.id.submitTv));
        // Handing back the remark screen's result makes the home screen go on to the face screen.
        returnResult(main, remark);

        succeed(main, shoot(), "上班考勤成功！");
        Map<String, Object> row = db().row("SELECT check_type, off_site, memo FROM checkins WHERE schedule_id = ?", id);
        assertEquals("1", row.get("CHECK_TYPE"));
        assertEquals("1", row.get("OFF_SITE"));
        // off_site 1 marks the off-site check-in, and the remark is stored as memo.
        assertEquals("在分部开会", row.get("MEMO"));
    }

    @Test
    public void refusedStartWorkCanBeTakenAgain() throws Exception {
        // PC04's point has no area, so the away position still allows this check-in (see below).
        String id = shift("PC04", 1, 480);
        MainActivity main = home(AWAY, 1);
        click(button(main, 0, R.id.startWorkTv));
        View info = confirm(main);
        // a point without an area: away from it is no matter
        assertTrue(info.findViewById(R.id.ciTv).isEnabled());
        click(info.findViewById(R.id.ciTv));
        // checked in meanwhile on another phone
        db().update("UPDATE schedules SET check_status_up = '1' WHERE schedule_id = ?", id);
        // With the start now marked done in the database, the face screen shows the duplicate
        // hint. Resetting the flag lets the picture be taken again.
        FaceCheckingActivity face = shoot();
        waitFor(() -> "该班次已完成上班考勤，请勿重复考勤！".equals(((TextView) face.findViewById(R.id.hintTv)).getText().toString()));
        db().update("UPDATE schedules SET check_status_up = '0' WHERE schedule_id = ?", id);
        click(face.findViewById(R.id.startTv));
        click(face.findViewById(R.id.startTv));

        succeed(main, face, "上班考勤成功！");
        // This check-in is stored as check_type 3, and its schedule id is kept in the user's
        // settings under TBD_schedule_id.
        assertEquals("3", db().value("SELECT check_type FROM checkins WHERE schedule_id = ?", id));
        assertEquals(id, new AppConFileUtil(main).getUserValue("TBD_schedule_id"));
    }

    @Test
    public void simulatedCheckInSendsThePhotoAndRecordsNothing() throws Exception {
        // No shifts are needed, since the simulated check-in is reached from the navigation menu.
        MainActivity main = home(AT_POINT, 0);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.simulCheckingIn));
        SimulCheckingInActivity simul = next(SimulCheckingInActivity.class);
        click(simul.findViewById(R.id.ci_tv));
        FaceCheckingActivity face = shoot();
        // The face screen finishes by itself without a success dialog. Its result reaches the
        // simulation screen, which shows the pass message, and no checkins row is written.
        waitFor(face::isFinishing);
        returnResult(simul, face);
        assertEquals("模拟考勤通过！", shown(android.R.id.message));
        assertEquals("0", db().value("SELECT COUNT(*) FROM checkins WHERE user_no = ?", "U901"));
    }
}
