/*
 * Start screen that routes the user onward. onCreate first checks whether the launching intent
 * carries the exit action, which finishes the activity and kills the process. Otherwise it opens
 * LoginActivity when the application's user is null, or MainActivity when it is not, and then
 * finishes. The routing runs in a main-thread Handler, triggered by an empty message from a worker
 * thread, so it happens only after onCreate has returned. onNewIntent repeats the exit check, so
 * an exit intent sent to a running instance also ends the app.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_start_layout)
public class StartActivity extends BaseActivity {

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitSystem(getIntent());
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        exitSystem(intent);
    }

    private void init() {
        // A no-argument Handler binds to the current thread's looper. This is the main thread, so
        // handleMessage may start activities.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The user is read when the message arrives, not when the Handler is created.
                Class<?> cls = ((MyApplication) StartActivity.this.getApplication()).user == null ? LoginActivity.class : MainActivity.class;
                Intent intent = new Intent(getApplicationContext(), cls);
                animStartActivity(intent);
                finish();
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void exitSystem(Intent intent) {
        if (intent != null && ACTION_EXIT_SYSTEM_TAG.equals(intent.getAction())) {//如果收到退出系统的Intent，则退出系统
            animFinish();
            // Killing the process ends the app at once, so init is never reached after an exit
            // intent.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
