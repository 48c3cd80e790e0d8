/*
 * Lists post names taken from the Parcelable list argument "points" and reports the tapped index
 * to a listener. The caller is expected to map that index back into its own list of points.
 */
package com.cyvotix.ydcheckinginsystem.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cyvotix.ydcheckinginsystem.beans.regionalmanager.Point;

import java.util.ArrayList;

/**
 * 选择支援驻点对话框：列出参数"points"中的驻点名称，点选后回调其下标并关闭。
 */
public class SelPointDialogFragment extends DialogFragment {

    private OnSelDataListener onSelDataListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments containing "points" must be set before the dialog is shown. getArguments() is
        // null otherwise, and this line throws.
        ArrayList<Point> points = getArguments().getParcelableArrayList("points");
        String[] names = new String[points.size()];
        for (int i = 0; i < points.size(); i++) {
            names[i] = points.get(i).getPointName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择支援驻点")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSelDataListener != null) {
                            // pos follows the order of "points". Without a listener, a tap only
                            // closes the list.
                            onSelDataListener.onSelData(which);
                        }
                    }
                })
                .create();
    }

    /**
     * 设置选择数据监听器
     */
    public void setOnSelDataListener(OnSelDataListener onSelDataListener) {
        this.onSelDataListener = onSelDataListener;
    }

    public interface OnSelDataListener {
        void onSelData(int pos);
    }
}
