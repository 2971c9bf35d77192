package com.solsabex.dynamo.ui;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

// OK/submit button listener
public final class C2Closure implements View.OnClickListener {
    final AlertDialog val$dialog;
    final InputValidator.InputListener val$listener;
    final AppCompatEditText val$text;

    public C2Closure(AlertDialog dialog, InputValidator.InputListener listener, AppCompatEditText text) {
        val$dialog = dialog;
        val$listener = listener;
        val$text = text;
    }

    @Override
    public final void onClick(View view) {
        if (val$dialog != null) {
            val$dialog.dismiss();
        }
        val$listener.onTextSubmitted(val$text.getText().toString());
        val$listener.onActionSelected(InputValidator.InputAction.CONFIRM);
        val$text.getEditableText().clear();
    }
}
