/*
 * Watches an input field and, after each change, shows or hides two warnings and enables the
 * submit button. It checks the text with InputValidator, so the button state always follows the
 * current text without a separate validation step.
 */
package com.solsabex.dynamo.ui;

import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

// TextWatcher listener
public final class InputTextWatcher implements TextWatcher {
    final ConstraintLayout alphanumericWarning;
    final ConstraintLayout lengthWarning;
    final Button submitButton;

    public InputTextWatcher(ConstraintLayout alphanumericWarning, ConstraintLayout lengthWarning, Button submitButton) {
        this.alphanumericWarning = alphanumericWarning;
        this.lengthWarning = lengthWarning;
        this.submitButton = submitButton;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();

        // Hide all warnings if empty
        if (text.isEmpty()) {
            // INVISIBLE rather than GONE keeps the warnings' space in the layout, so the dialog
            // does not jump as they toggle.
            alphanumericWarning.setVisibility(View.INVISIBLE);
            lengthWarning.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(false);
            return;
        }

        // Each warning reflects one check on its own, so both can show at once.
        alphanumericWarning.setVisibility(InputValidator.isAlphanumeric(text) ? View.INVISIBLE : View.VISIBLE);
        lengthWarning.setVisibility(InputValidator.isWithinMaxLength(text) ? View.INVISIBLE : View.VISIBLE);
        // Submit is enabled only when both checks pass; either failing keeps it disabled.
        submitButton.setEnabled(InputValidator.isAlphanumeric(text) && InputValidator.isWithinMaxLength(text));
    }

    /**
     * Only the final text matters, so the two earlier callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
}
