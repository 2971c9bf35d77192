/*
 * Implements a dialog's reset button: on click it closes the dialog, reports RESET to the
 * InputListener, empties the field and disables the stored button.
 */
package com.solsabex.dynamo.ui;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

// Reset button listener
public final class InputResetListener implements View.OnClickListener {
    final AlertDialog dialog;
    final InputValidator.InputListener listener;
    final AppCompatEditText text;
    final Button button;

    public InputResetListener(AlertDialog dialog, InputValidator.InputListener listener, AppCompatEditText text, Button button) {
        this.dialog = dialog;
        this.listener = listener;
        this.text = text;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Unlike the confirm path, no text is submitted here; the listener learns of the action
        // only.
        listener.onActionSelected(InputValidator.InputAction.RESET);
        text.getEditableText().clear();
        // Disabling the button after clearing matches the state InputTextWatcher sets for empty
        // text.
        button.setEnabled(false);
    }
}
