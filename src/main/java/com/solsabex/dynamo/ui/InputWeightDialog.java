/*
 * Asks the user for a body weight as a whole number, checks it against the range for the current
 * unit system and reports the result to the hosting activity. newInstance puts the starting value
 * in the fragment arguments, onCreate reads it back, and onCreateDialog builds the view from it.
 * Either onAttach overload casts the host to WeightDialogListener, which the OK and Cancel
 * handlers then call. An out-of-range entry only rewrites the warning text and leaves the dialog
 * open.
 */
package com.solsabex.dynamo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.dynamo.R;
import com.solsabex.dynamo.utils.AppUtils;

import java.text.NumberFormat;
import java.text.ParseException;

public class InputWeightDialog extends DialogFragment {

    private WeightDialogListener listener;
    private String weight;

    /**
     * The weight travels as a string under the "WEIGHT" key, the key onCreate reads, so the value
     * comes back when the framework recreates the fragment from its arguments.
     */
    public static InputWeightDialog newInstance(String weight) {
        Bundle args = new Bundle();
        args.putString("WEIGHT", weight);

        InputWeightDialog fragment = new InputWeightDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("InputWeightDialog", "onAttach: Activity");
        super.onAttach(activity);
        // A host that does not implement WeightDialogListener fails at attach time with a message
        // naming the host, not later at the first button press.
        try {
            listener = (WeightDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement InputWeightDialogListener");
        }
    }

    /**
     * The base Context overload calls the Activity overload when the host is an activity, so where
     * the platform uses this one, both run and both assign the same listener.
     */
    @Override
    public void onAttach(Context context) {
        Log.d("InputWeightDialog", "onAttach: Context");
        super.onAttach(context);
        try {
            listener = (WeightDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement InputWeightDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needs the arguments set by newInstance; an instance built with the plain constructor has
        // none, and getArguments() returns null here.
        weight = getArguments().getString("WEIGHT");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate dialog_input_weight view
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_weight, null);

        final EditText editText = view.findViewById(R.id.dialog_InputWeight_EditText_Weight);
        editText.setText(weight);
        editText.setHint(AppUtils.isMetricUnits() ? "10 ~ 200" : "22 ~ 440");
        // Only digits can be typed, so the text holds no sign, decimal point or grouping
        // separator, and it parses as a non-negative whole number or not at all.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // Set kg / lb unit
        TextView unit = view.findViewById(R.id.dialog_InputWeight_TextView_Unit);
        unit.setText(AppUtils.isMetricUnits() ? R.string.kg : R.string.lb);

        // Warning content
        final TextView warningContent = view.findViewById(R.id.dialog_InputWeight_TextView_WarningContent);
        warningContent.setText(R.string.dialog_weight_warning1);

        // Note: The EditText and warning contents will be tied to listener classes as local variables,
        //      thus they must also be declared final or the compiler will throw a compilation error.

        Button button = view.findViewById(R.id.dialog_InputWeight_Button_OK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An empty field makes parse throw ParseException, which is only printed, so
                // number stays null.
                NumberFormat format = NumberFormat.getNumberInstance();
                Number number = null;
                try {
                    number = format.parse(editText.getText().toString());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // Assertions are off by default, so a null number is caught by the
                // NullPointerException from intValue, and the handler returns without changing the
                // warning.
                int weightConfirmed;
                try {
                    assert number != null;
                    weightConfirmed = number.intValue();
                } catch (NullPointerException e) {
                    return;
                }

                // Verify if weight is within range specified
                if (AppUtils.isMetricUnits()) {
                    if (weightConfirmed < 10 || weightConfirmed > 200) {
                        warningContent.setText(getString(R.string.dialog_weight_warning2, "10", "200"));
                        return;
                    }
                } else {
                    if (weightConfirmed < 22 || weightConfirmed > 440) {
                        warningContent.setText(getString(R.string.dialog_weight_warning2, "22", "440"));
                        return;
                    }
                }

                // The value is passed in the unit shown, not converted to kg.
                if (listener != null) {
                    listener.onWeightConfirmed(weightConfirmed);
                }
            }
        });

        button = view.findViewById(R.id.dialog_InputWeight_Button_Cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onWeightCancelled();
                }
            }
        });

        // The width is 300 dp turned into pixels, for example 600 px at a density of 2.0, while
        // the height follows the content; touching outside does not close the dialog.
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view,
                new ConstraintLayout.LayoutParams(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
                        ConstraintLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    public interface WeightDialogListener {
        void onWeightConfirmed(int weight);
        void onWeightCancelled();
    }
}
