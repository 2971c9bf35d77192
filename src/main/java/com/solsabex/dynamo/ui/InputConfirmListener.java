/*
 * Implements a dialog's confirm button: on click it closes the dialog, hands the typed text to the
 * InputListener, reports CONFIRM, and empties the field.
 */
package com.solsabex.dynamo.ui;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

// OK/submit button listener
public final class InputConfirmListener implements View.OnClickListener {
    final AlertDialog dialog;
    final InputValidator.InputListener listener;
    final AppCompatEditText text;

    public InputConfirmListener(AlertDialog dialog, InputValidator.InputListener listener, AppCompatEditText text) {
        this.dialog = dialog;
        this.listener = listener;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        // A null dialog is allowed, so the listener also works for an input that is not inside a
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The text is read before the clear below; swapping these steps would submit an empty
        // string.
        listener.onTextSubmitted(text.getText().toString());
        listener.onActionSelected(InputValidator.InputAction.CONFIRM);
        text.getEditableText().clear();
    }
}
