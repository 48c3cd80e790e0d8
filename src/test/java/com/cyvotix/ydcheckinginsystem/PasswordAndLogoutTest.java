/*
 * Robolectric tests of changing the password and of logging out. Helpers fill and submit the
 * change-password form and log a user into the home screen. The tests then follow the started
 * screens with next(...) and check what AppConFileUtil has stored. Some tests rewrite passwords in
 * the server database, so resetPasswords puts newbie and guard2 back after every test and test
 * order does not matter.
 */
package com.cyvotix.ydcheckinginsystem;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.ui.activity.ChangePasswordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.StartActivity;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.click;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndLogoutTest {

    @BeforeClass
    public static void startServer() {
        // Calls AppTestSupport.server() once for the class, before any test logs in.
        AppTestSupport.server();
    }

    @After
    public void resetPasswords() throws Exception {
        // Runs after each test, whether it passed or failed. newbie gets back the lowercase hex
        // MD5 of 123456 and first_login '1', so a later login leads to the change screen again.
        // guard2 only needs its password back.
        AppTestSupport.server().db.update("UPDATE users SET password = LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8(?)))), first_login = ? WHERE login_name = ?", "123456", "1", "newbie");
        AppTestSupport.server().db.update("UPDATE users SET password = LOWER(RAWTOHEX(HASH('MD5', STRINGTOUTF8(?)))) WHERE login_name = ?", "123456", "guard2");
    }

    private static void fill(ChangePasswordActivity activity, String old, String pwd, String again) {
        ((TextView) activity.findViewById(R.id.nowPwdEt)).setText(old);
        ((TextView) activity.findViewById(R.id.newPwdEt)).setText(pwd);
        ((TextView) activity.findViewById(R.id.affNewPwdEt)).setText(again);
        // Saving checks the three fields in a fixed order, and the refusals test below relies on
        // which toast comes first.
        click(activity.findViewById(R.id.saveBtn));
    }

    private static MainActivity loginToHome(String name, String password) {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, password);
        return next(MainActivity.class);
    }

    @Test
    public void firstLoginChangeOpensHome() {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "newbie", "123456");
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        fill(change, "123456", "abcdef", "abcdef");
        MainActivity main = next(MainActivity.class);
        // After a first-login change the user goes straight home and is now stored; U004 is
        // newbie's user number.
        assertEquals("U004", new AppConFileUtil(main).getUserInfo().getUserNO());
    }

    @Test
    public void shortOrMismatchedPasswordsAreRefused() {
        // Built directly, without a login; these refusals come from local checks, so each toast
        // can be asserted at once.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The checks run in order. A 5-character current password is refused first even though the
        // new pair is valid, then a 5-character new password, then a pair that differs in its last
        // letter.
        fill(change, "12345", "abcdef", "abcdef");
        assertEquals("密码不能小于6位！", ShadowToast.getTextOfLatestToast());
        fill(change, "123456", "abcde", "abcde");
        assertEquals("新密码不能小于6位！", ShadowToast.getTextOfLatestToast());
        fill(change, "123456", "abcdef", "abcdeg");
        assertEquals("两次新密码输入不一致！", ShadowToast.getTextOfLatestToast());
        // None of the three refusals starts a screen.
        assertNull(AppTestSupport.app().peekNextStartedActivity());
    }

    @Test
    public void drawerChangeLeadsToLoginWithTheNewPassword() {
        MainActivity main = loginToHome("guard2", "123456");
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.changePwd, 0);
        // Reached through the drawer's changePwd item.
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        fill(change, "123456", "abcdef", "abcdef");
        // A change made from the drawer, unlike the first-login change, returns to the login
        // screen and clears the stored user.
        LoginActivity loginActivity = next(LoginActivity.class);
        assertNull(new AppConFileUtil(loginActivity).getUserInfo());

        login(loginActivity, "guard2", "123456");
        // The old password no longer works, and the refusal arrives asynchronously; the new
        // password then leads home.
        waitFor(() -> "用户名或密码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        login(loginActivity, "guard2", "abcdef");
        next(MainActivity.class);
    }

    @Test
    public void logoutForgetsTheUser() {
        MainActivity main = loginToHome("guard", "123456");
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.exit, 0);
        // The drawer's exit item asks for confirmation first, and only the dialog's positive
        // button logs out.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertNull(new AppConFileUtil(main).getUserInfo());

        // With the user forgotten, a fresh start routes to login instead of home.
        Robolectric.buildActivity(StartActivity.class).setup();
        next(LoginActivity.class);
    }
}
