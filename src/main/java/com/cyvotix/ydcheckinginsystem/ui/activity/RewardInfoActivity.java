/*
 * Shows the reward information screen. The layout comes from @ContentView, and the only thing this
 * class does is set the title; it loads no data.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.os.Bundle;

import com.cyvotix.ydcheckinginsystem.R;

import org.xutils.view.annotation.ContentView;

/**
 * 奖励信息界面
 */
@ContentView(R.layout.activity_reward_info)
public class RewardInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("奖励信息");
    }
}
