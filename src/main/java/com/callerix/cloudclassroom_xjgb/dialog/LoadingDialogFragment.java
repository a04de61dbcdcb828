/*
 * Builds the loading dialog from the dialog_loading layout and the mydialog style;
 * setCancelable(true) lets the back key dismiss it.
 */
package com.callerix.cloudclassroom_xjgb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_xjgb.R;

public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 用dialog_loading.xml作为Dialog的内容
        Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(true);

        return dialog;
    }

}
