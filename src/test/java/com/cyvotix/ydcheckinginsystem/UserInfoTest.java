/*
 * Robolectric tests that walk through the password-retrieval screens and the user-info check
 * screens against the test server, using its database handle to read sent codes, age them, set
 * flags up and check what was stored. Small helpers type into fields, click and wait for an
 * expected toast, wait for the check list's adapter, tick radio buttons in its child rows and
 * confirm a submission. putBack runs after every test and resets the password and check flags that
 * the tests change, so each test starts from the same values whatever order they run in.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.ui.activity.CheckUserInfoActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.RetrievePwdValiActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Db;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.app;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * Database handle of the test server, used to fetch verification codes, change rows and assert
     * stored values.
     */
    private final Db db = AppTestSupport.server().db;

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @After
    public void putBack() throws Exception {
        // Stores 123456 as the lowercase hex of the MD5 of its UTF-8 bytes; without this reset
        // guard2 would keep the 654321 set by retrievedPasswordLogsIn.
        db.update("UPDATE users SET password = LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8(?)))) WHERE login_name = ?", "123456", "guard2");
        // Undoes checkFromHomeBannerStoresTheAnswers, which sets the flag to 2 and item statuses
        // to 0 and then has the app write new values.
        db.update("UPDATE users SET is_check_userinfo = ? WHERE user_no = ?", "1", "U001");
        db.update("UPDATE user_info_items SET status = ? WHERE user_no = ?", "1", "U001");
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the toast a request answers with. */
    private static void clickFor(View view, String toast) {
        // Cleared first so that an older toast with the same text cannot end the wait before this
        // request has answered.
        ShadowToast.reset();
        click(view);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the stand-in "sent" last to the account. */
    private String sentCode(String name) throws Exception {
        // The highest code_id counts as newest, so after several sends only the last code is
        // returned.
        return db.value("SELECT v.code FROM verification_codes v JOIN users u ON u.user_no = v.user_no"
                + " WHERE u.login_name = ? ORDER BY v.code_id DESC LIMIT 1", name);
    }

    @Test
    public void retrievedPasswordLogsIn() throws Exception {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        click(loginScreen.get().findViewById(R.id.retrievePwdTv));
        RetrievePwdValiActivity retrieve = next(RetrievePwdValiActivity.class);
        type(retrieve, R.id.userNameEt, "guard2");
        clickFor(retrieve.findViewById(R.id.sendCodeTv), "验证码已发送，请注意查收！");
        type(retrieve, R.id.codeEt, sentCode("guard2"));
        click(retrieve.findViewById(R.id.nextBtn));
        waitFor(() -> retrieve.findViewById(R.id.pwdLl).getVisibility() == View.VISIBLE);
        type(retrieve, R.id.newPwdEt, "654321");
        type(retrieve, R.id.affNewPwdEt, "654321");
        click(retrieve.findViewById(R.id.saveBtn));
        // peek leaves the started intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> app().peekNextStartedActivity() != null);
        // Hands the intent to the login screen that already exists, as a new intent, rather than
        // building a second activity; the name field is then expected to be empty.
        loginScreen.newIntent(app().getNextStartedActivity());
        assertEquals("", ((TextView) loginScreen.get().findViewById(R.id.userNameEt)).getText().toString());

        login(loginScreen.get(), "guard2", "654321");
        next(MainActivity.class);
    }

    @Test
    public void emptyWrongAndStaleCodesAreRefused() throws Exception {
        RetrievePwdValiActivity retrieve = Robolectric.buildActivity(RetrievePwdValiActivity.class).setup().get();
        // No waitFor here: the empty-account toast is expected at once, before any request is
        // made.
        click(retrieve.findViewById(R.id.sendCodeTv));
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        type(retrieve, R.id.userNameEt, "guard2");
        click(retrieve.findViewById(R.id.nextBtn));
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());

        type(retrieve, R.id.userNameEt, "nobody");
        clickFor(retrieve.findViewById(R.id.sendCodeTv), "账号不存在，请重新输入！");
        type(retrieve, R.id.userNameEt, "guard2");
        clickFor(retrieve.findViewById(R.id.sendCodeTv), "验证码已发送，请注意查收！");
        String code = sentCode("guard2");
        // Always picks a wrong code: if the real code is 000000 it types 111111, otherwise 000000.
        type(retrieve, R.id.codeEt, code.equals("000000") ? "111111" : "000000");
        clickFor(retrieve.findViewById(R.id.nextBtn), "验证码错误或已过期，请重新获取！");
        // Moves every stored send time back 11 minutes, so the correct code typed next must be
        // refused as expired and pwdLl stays GONE.
        db.update("UPDATE verification_codes SET sent_at = DATEADD('MINUTE', -11, sent_at)");
        type(retrieve, R.id.codeEt, code);
        clickFor(retrieve.findViewById(R.id.nextBtn), "验证码错误或已过期，请重新获取！");
        assertEquals(View.GONE, retrieve.findViewById(R.id.pwdLl).getVisibility());
    }

    private static ExpandableListAdapter loaded(CheckUserInfoActivity check) {
        ExpandableListView elv = check.findViewById(R.id.userInfoElv);
        // The adapter may be set only after setup has returned, so the helper waits for it before
        // handing it back.
        waitFor(() -> elv.getExpandableListAdapter() != null);
        return elv.getExpandableListAdapter();
    }

    private static void choose(ExpandableListAdapter adapter, int group, int child, int rb) {
        // Builds a fresh row with no recycled view and no parent and clicks the radio button in
        // it, so the answer has to be kept by the adapter and not by a visible row.
        adapter.getChildView(group, child, false, null, null).findViewById(rb).performClick();
    }

    private static void submit(CheckUserInfoActivity check) {
        click(check.findViewById(R.id.toolsTv));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posted to the main thread, so the toast or finish
        // has happened before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkFromHomeBannerStoresTheAnswers() throws Exception {
        // Flag 2 together with item status 0 is the state in which the home banner is expected to
        // appear and answers can be given.
        db.update("UPDATE users SET is_check_userinfo = ? WHERE user_no = ?", "2", "U001");
        db.update("UPDATE user_info_items SET status = ? WHERE user_no = ?", "0", "U001");
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "guard", "123456");
        MainActivity main = next(MainActivity.class);
        View banner = main.findViewById(R.id.xxhcRl);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        click(banner);
        CheckUserInfoActivity check = next(CheckUserInfoActivity.class);
        ExpandableListAdapter adapter = loaded(check);
        assertEquals(2, adapter.getGroupCount());

        choose(adapter, 0, 0, R.id.yesRb);
        choose(adapter, 0, 1, R.id.yesRb);
        submit(check);
        // Only group 0 has been answered, so this submission must be refused with the
        // not-yet-complete toast.
        assertEquals("有信息尚未核对完成，请核对完成后再提交！", ShadowToast.getTextOfLatestToast());

        choose(adapter, 1, 0, R.id.noRb);
        submit(check);
        waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(check).getResultCode());
        // Robolectric does not pass the finished activity's result back on its own, so it is
        // delivered to MainActivity against the intent that started CheckUserInfoActivity, and the
        // banner is then expected to hide.
        Shadows.shadowOf(main).receiveResult(new Intent(main, CheckUserInfoActivity.class), Activity.RESULT_OK, null);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("1", db.value("SELECT is_check_userinfo FROM users WHERE user_no = ?", "U001"));
        // Phone went from status 0 to 2, which shows the submitted answers reached the database.
        assertEquals("2", db.value("SELECT status FROM user_info_items WHERE user_no = ? AND name = ?", "U001", "Phone"));
    }

    @Test
    public void drawerShowsTheDataReadOnly() {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "guard", "123456");
        MainActivity main = next(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.userInfoCheck, 0);
        CheckUserInfoActivity check = next(CheckUserInfoActivity.class);
        View row = loaded(check).getChildView(0, 0, false, null, null);
        assertEquals("张伟", ((TextView) row.findViewById(R.id.contentTv)).getText().toString());
        // A hidden radio group and a missing submit button mark the read-only mode that the drawer
        // entry opens.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rg).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.toolsTv).getVisibility());
    }
}
