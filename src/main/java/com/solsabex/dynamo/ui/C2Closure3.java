package com.solsabex.dynamo.ui;

import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

// TextWatcher listener
public final class C2Closure3 implements TextWatcher {
    final ConstraintLayout val$alphanumericWarning;
    final ConstraintLayout val$lengthWarning;
    final Button val$submitButton;

    public C2Closure3(ConstraintLayout alphanumericWarning, ConstraintLayout lengthWarning, Button submitButton) {
        val$alphanumericWarning = alphanumericWarning;
        val$lengthWarning = lengthWarning;
        val$submitButton = submitButton;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();

        // Hide all warnings if empty
        if (text.isEmpty()) {
            val$alphanumericWarning.setVisibility(View.INVISIBLE);
            val$lengthWarning.setVisibility(View.INVISIBLE);
            val$submitButton.setEnabled(false);
            return;
        }

        val$alphanumericWarning.setVisibility(InputValidator.isAlphanumeric(text) ? View.INVISIBLE : View.VISIBLE);
        val$lengthWarning.setVisibility(InputValidator.isWithinMaxLength(text) ? View.INVISIBLE : View.VISIBLE);
        val$submitButton.setEnabled(InputValidator.isAlphanumeric(text) && InputValidator.isWithinMaxLength(text));
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
}
