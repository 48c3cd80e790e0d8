/*
 * Adds only a protected pageName field to DialogFragment; nothing here reads it.
 */
package com.cyvotix.ydcheckinginsystem.ui.fragment;

import android.support.v4.app.DialogFragment;

/**
 * 对话框Fragment基类。子类在onCreate中设置pageName（页面名称，用于统计）。
 */
public class BaseDialogFragment extends DialogFragment {

    protected String pageName;
}
