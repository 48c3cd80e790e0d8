/*
 * Shows the personal information screen, titled "我的积分" (my points). Its only action opens
 * RewardInfoActivity when infoTv4 is tapped, using the base activity's animated start.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvotix.ydcheckinginsystem.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 个人信息界面
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("我的积分");

    }


    @Event(R.id.infoTv4)
    private void infoTv4OnClick(View view) {
        animStartActivity(new Intent(this,RewardInfoActivity.class));
    }

}
