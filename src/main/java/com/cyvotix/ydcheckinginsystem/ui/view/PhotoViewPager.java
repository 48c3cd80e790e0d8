/*
 * Acts as a plain ViewPager, except in how it intercepts touches.
 */
package com.cyvotix.ydcheckinginsystem.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 承载PhotoView页面的ViewPager。多指缩放时ViewPager的onInterceptTouchEvent可能抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉该异常。
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false stops interception for this event only, so the child page goes on
            // handling the gesture.
            return false;
        }
    }
}
