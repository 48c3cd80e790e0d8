/*
 * Launches the app at StartActivity under Robolectric with native graphics and walks it to
 * whatever screen it settles on. start() hands the first screen to follow(), which opens each
 * activity the app starts until a quiet spell passes. When a login name is set and the walk stops
 * at LoginActivity, start() fills in the form, clicks and follows again. printTexts then prints
 * the reached screen's visible texts, and its window is drawn into a PNG.
 */
package com.cyvotix.ydcheckinginsystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.ui.activity.LoginActivity;
import com.cyvotix.ydcheckinginsystem.ui.activity.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (see README): launches StartActivity against the backend stand-in, follows the
 * screens it opens, prints the texts of the screen it reaches and saves it to target/start.png.
 * With -Dydkq.login=NAME it logs in first as that seeded user (password 123456).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs first so that the server's address is in the system properties before any app class
     * that reads them is loaded.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void start() throws Exception {
        Activity screen = follow(Robolectric.buildActivity(StartActivity.class).setup().get());
        // An empty value means no login is made.
        String login = System.getProperty("ydkq.login", "");
        if (!login.isEmpty() && screen instanceof LoginActivity) {
            ((TextView) screen.findViewById(R.id.userNameEt)).setText(login);
            ((TextView) screen.findViewById(R.id.userPwdEt)).setText("123456");
            screen.findViewById(R.id.loginBtn).performClick();
            // A final copy for the lambda, since screen is reassigned below.
            final Activity login1 = screen;
            // Returns once the login starts a screen or finishes its own; waitFor fails the test
            // if neither happens.
            AppTestSupport.waitFor(() -> AppTestSupport.app().peekNextStartedActivity() != null || login1.isFinishing());
            screen = follow(screen);
        }
        AppTestSupport.waitFor(() -> true);
        // Gives replies still on their way about a second of wall time (50 × 20 ms) before the
        // screen is captured.
        for (int i = 0; i < 50; i++) {
            AppTestSupport.waitFor(() -> true);
            Thread.sleep(20);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Sized to the laid-out window; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(screen);
    }

    /** Opens each screen that the current one starts, until none is started. */
    static Activity follow(Activity screen) {
        AppTestSupport.waitFor(() -> true);
        // Stops after 100 rounds of about 10 ms in which nothing is started, and each new screen
        // resets the count, so a chain of screens is followed to its end. getNextStartedActivity
        // consumes each intent, and an intent with no component is dropped.
        for (int i = 0; i < 100; i++) {
            AppTestSupport.waitFor(() -> true);
            Intent next = AppTestSupport.app().getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
                i = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth first; a view that isn't visible is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
