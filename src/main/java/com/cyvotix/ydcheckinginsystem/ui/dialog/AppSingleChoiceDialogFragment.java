/*
 * Generic single-choice dialog created only through showDialog. showDialog stores the title,
 * items, preselected index and listener directly in a new instance's fields and shows it.
 * onCreateDialog turns each item into a label with String.valueOf. A tap reports the index and the
 * item itself to the listener, then dismisses the dialog.
 */
package com.cyvotix.ydcheckinginsystem.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * 单选列表对话框：标题加一列选项（每项以 toString() 显示），点选后回调所选下标和数据并关闭。
 */
public class AppSingleChoiceDialogFragment<T> extends DialogFragment {

    private String title;

    private ArrayList<T> items;

    private int checkedIndex;

    private OnItemChoiceListener<T> onItemChoiceListener;

    /**
     * @param checkedIndex 预选中的下标，-1表示不选中
     */
    public static <T> void showDialog(FragmentManager fm, String title, ArrayList<T> items, int checkedIndex, OnItemChoiceListener<T> listener) {
        AppSingleChoiceDialogFragment<T> dialogFragment = new AppSingleChoiceDialogFragment<>();
        dialogFragment.title = title;
        dialogFragment.items = items;
        dialogFragment.checkedIndex = checkedIndex;
        dialogFragment.onItemChoiceListener = listener;
        // The dialog is shown with the class's simple name as its fragment tag.
        dialogFragment.show(fm, AppSingleChoiceDialogFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // String.valueOf shows a null item as "null" instead of throwing.
            labels[i] = String.valueOf(items.get(i));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(labels, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onItemChoiceListener != null) {
                            // which indexes the labels array, which has the same order as items,
                            // so the reported item matches the tapped label. For example, the
                            // third row reports index 2 and items.get(2).
                            onItemChoiceListener.onItemChoice(which, items.get(which));
                        }
                        // The listener is optional. Without one, a tap only closes the dialog.
                        dismiss();
                    }
                })
                .create();
    }

    public interface OnItemChoiceListener<T> {
        void onItemChoice(int index, T item);
    }
}
