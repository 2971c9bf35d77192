package com.solsabex.dynamo.ui;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

// Reset button listener
public final class C2Closure2 implements View.OnClickListener {
    final AlertDialog val$dialog;
    final InputValidator.InputListener val$listener;
    final AppCompatEditText val$text;
    final Button val$button;

    public C2Closure2(AlertDialog dialog, InputValidator.InputListener listener, AppCompatEditText text, Button button) {
        val$dialog = dialog;
        val$listener = listener;
        val$text = text;
        val$button = button;
    }

    @Override
    public final void onClick(View view) {
        if (val$dialog != null) {
            val$dialog.dismiss();
        }
        val$listener.onActionSelected(InputValidator.InputAction.RESET);
        val$text.getEditableText().clear();
        val$button.setEnabled(false);
    }
}
