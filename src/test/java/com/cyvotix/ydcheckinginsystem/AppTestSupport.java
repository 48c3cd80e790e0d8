package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: runs the backend stand-in for the tests and waits for replies that xUtils delivers
 * on the main looper.
 */
public class AppTestSupport {

    private static BackendServer server;

    /**
     * Starts the stand-in on a free port, once, and points UrlPath at it. Call it before UrlPath is
     * loaded (e.g. in a @BeforeClass), since UrlPath reads the properties when it loads.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("ydkq.server.url", server.baseUrl());
            System.setProperty("ydkq.update.url", server.baseUrl() + "/AppUpdate.aspx?");
        }
        return server;
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        // Counted, not timed: under Robolectric the clock may stand still.
        for (int i = 0; !cond.getAsBoolean(); i++) {
            if (i == 500) {
                fail("condition not met within 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The shadow of the application, which records the screens the app starts. */
    public static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Waits for the next screen that the app starts, checks its class and opens it. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent;
        do {
            // the permission requests that the screens make on start are not screens of the app
            waitFor(() -> app().peekNextStartedActivity() != null);
            intent = app().getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks a view as a person would: xUtils drops a click that comes within 300 ms of the last. */
    public static void click(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fills in and sends the login form. */
    public static void login(LoginActivity activity, String name, String password) {
        ((TextView) activity.findViewById(R.id.userNameEt)).setText(name);
        ((TextView) activity.findViewById(R.id.userPwdEt)).setText(password);
        click(activity.findViewById(R.id.loginBtn));
    }
}
