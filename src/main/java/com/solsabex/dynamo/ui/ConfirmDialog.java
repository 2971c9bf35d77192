/*
 * Builds the check dialog by inflating its layout, setting the title text and wiring the OK and
 * Cancel buttons to the caller's listener. It returns the dialog without showing it, so the caller
 * must call show() and later dismiss it, because the buttons only report the click.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsabex.dynamo.R;

public final class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Builds a dialog with a title and OK / Cancel buttons.
     * 
     * @param context
     * @param title
     * @param listener
     */
    public static AlertDialog showCheckDialog(final Context context, final String title, final ConfirmListener listener) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_check, null);

        final TextView txvTitle = dialogView.findViewById(R.id.dialog_Check_TextView_Title);
        txvTitle.setText(title);

        final Button btnOK = dialogView.findViewById(R.id.dialog_Check_Button_OK);
        // A null listener is not checked here, so it fails only when a button is tapped.
        btnOK.setOnClickListener(view -> listener.onConfirm());

        final Button btnCancel = dialogView.findViewById(R.id.dialog_Check_Button_Cancel);
        btnCancel.setOnClickListener(view -> listener.onCancel());

        adb.setView(dialogView);
        // create() leaves the dialog hidden until the caller shows it.
        return adb.create();
    }

}
