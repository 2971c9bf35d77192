/*
 * Shows a fixed-size message dialog with one button whose text the caller supplies, and tells the
 * hosting activity when that button is pressed. newInstance stores the message and button text in
 * the arguments, onCreate copies them into fields, and onCreateDialog puts them on the inflated
 * view. Either onAttach overload casts the host to WarningDialogListener and throws if the host
 * does not implement it.
 */
package com.solsabex.dynamo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsabex.dynamo.R;

public final class WarningDialog extends DialogFragment {

    private WarningDialogListener listener;

    private String buttonText;
    private String message;

    /**
     * Both strings are kept in the arguments under "MESSAGE" and "BUTTON_STR", the keys onCreate
     * reads back.
     */
    public static WarningDialog newInstance(String message, String buttonText) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        args.putString("BUTTON_STR", buttonText);

        WarningDialog fragment = new WarningDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        Log.d("WarningDialog", "onAttach: Activity");

        super.onAttach(activity);
        try {
            listener = (WarningDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * As in InputWeightDialog, the base Context overload forwards to the Activity overload when
     * the host is an activity, so both may run and assign the same listener.
     */
    @Override
    public final void onAttach(Context context) {
        Log.d("WarningDialog", "onAttach: Context");

        super.onAttach(context);
        try {
            listener = (WarningDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        message = getArguments().getString("MESSAGE");
        buttonText = getArguments().getString("BUTTON_STR");
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_warning, null);

        TextView textView = view.findViewById(R.id.dialog_Warning_TextView_Message);
        textView.setText(message);

        Button button = view.findViewById(R.id.dialog_Warning_Button);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Log.d("WarningDialog", "onClick: ");
                // Pressing the button only notifies the listener; nothing here dismisses the
                // dialog.
                if (listener != null) {
                    Log.d("WarningDialog", "onClick: has listener");
                    listener.onWarningAcknowledged();
                }
            }
        });

        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // The size is fixed at 300 by 130 dp, converted to pixels with the current display
        // density, and touches outside the dialog are ignored.
        dialog.setContentView(view,
                new ConstraintLayout.LayoutParams(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics())));

        return dialog;
    }

    public interface WarningDialogListener {
        void onWarningAcknowledged();
    }
}
