/*
 * Shows an alert whose message and id come from the fragment's arguments, and reports the confirm
 * button to the host activity through RetryListener. The host is captured in onAttach, so the
 * activity must implement that interface. The arguments must hold "msg" and "id" before the dialog
 * is created.
 */
package com.callerix.cloudclassroom_xjgb.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_xjgb.R;

public class MyDialogFragment extends DialogFragment {
    /**
     * Host activity captured in onAttach; the confirm button calls it.
     */
    private RetryListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 通过这一步操作，实现了宿主必须实现此接口的约束
            listener = (RetryListener) activity;
        } catch (ClassCastException e) {
            // 否则抛出异常
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /**
     * 获取msg参数值
     */
    public String getMessage() {
        return getArguments().getString("msg");
    }
    /**
     * 获取dialog Id
     */
    public int getDialogId() {
        // Bundle.getInt gives 0 when "id" was never put into the arguments.
        return getArguments().getInt("id");
    }
    /**
     * 定义一个将会监听对话框事件的接口 该接口需要由该对话框的宿主Activity实现
     */
    public interface RetryListener {
        void onRetry(int dialogId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message from the arguments is set after the string resource, so the argument message
        // is the one shown.
        builder.setMessage(R.string.dialog_err)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("提示")
                .setMessage(getMessage())
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host gets the id from the arguments, which lets it tell this dialog
                        // apart from others it shows.
                        listener.onRetry(getDialogId());
                    }
                });
        return builder.create();
    }
}
