/*
 * Robolectric tests of the app's entry and login flow. They check which screen StartActivity
 * routes to, what a successful login stores and shows, how blank or wrong credentials are refused,
 * and how a first-time user is sent to the password change screen. Each test builds its screens
 * with Robolectric, submits the form through AppTestSupport.login and follows the next started
 * screen with next(...). Server replies arrive asynchronously, so assertions on them go through
 * waitFor.
 */
package com.cyvotix.ydcheckinginsystem;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.ui.activity.ChangePasswordActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.MainActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.StartActivity;
import com.cyvotix.ydcheckinginsystem.util.AppConFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cyvotix.ydcheckinginsystem.AppTestSupport.login;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.next;
import static com.cyvotix.ydcheckinginsystem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Calls AppTestSupport.server() once for the class, before any test logs in.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void startOpensLoginWithoutStoredUser() {
        Robolectric.buildActivity(StartActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void loginOpensHomeWithTodaysShiftsAndIsRemembered() {
        Robolectric.buildActivity(StartActivity.class).setup();
        login(next(LoginActivity.class), "guard", "123456");
        MainActivity main = next(MainActivity.class);
        // A successful login persists the user through AppConFileUtil, and the second start below
        // relies on that stored user to skip the login screen.
        assertNotNull(new AppConFileUtil(main).getUserInfo());
        assertTrue(((TextView) main.findViewById(R.id.titleTv)).getText().toString().startsWith("张伟"));
        ListView list = main.findViewById(R.id.myLv);
        // The shift list fills after its own request, so the test waits until it holds exactly two
        // rows.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the stored user opens the home screen at the next start, and the name is filled in at login
        Robolectric.buildActivity(StartActivity.class).setup();
        next(MainActivity.class);
        // Built directly after a stored login, the login screen must prefill the user name field.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("guard", ((TextView) again.findViewById(R.id.userNameEt)).getText().toString());
    }

    @Test
    public void badInputIsRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Blank fields are refused before any request, so their toasts can be read at once; the
        // wrong password has to wait for the server's reply.
        login(activity, "", "123456");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        login(activity, "guard", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        login(activity, "guard", "654321");
        waitFor(() -> "用户名或密码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppTestSupport.app().peekNextStartedActivity());
        assertNull(((MyApplication) RuntimeEnvironment.getApplication()).user);
    }

    @Test
    public void firstLoginOpensChangePassword() {
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "newbie", "123456");
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        assertEquals(android.view.View.VISIBLE, change.findViewById(R.id.fristLoginHintTv).getVisibility());
        // A first login stores no user yet.
        assertNull(new AppConFileUtil(change).getUserInfo());
    }
}
