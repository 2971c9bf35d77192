package com.solsabex.dynamo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solsabex.dynamo.R;

public final class ConnectDialog extends DialogFragment {
	
	// The activity that creates an instance of this dialog fragment must
    // implement this interface in order to receive event callbacks.
    public interface ConnectDialogListener {
    	void onConnectCancelled();
    }
    // Use this instance of the interface to deliver action events
    private ConnectDialogListener listener;
	
    public static ConnectDialog newInstance() {
    	return new ConnectDialog();
    }
    
	// Override the Fragment.onAttach() method to obtain the ConnectDialogListener
    @SuppressWarnings("deprecation")
	@Override
    public void onAttach(Activity activity) {
    	Log.d("ConnectDialog", "onAttach: Activity");
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (ConnectDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
    @Override
    public void onAttach(Context context) {
    	Log.d("ConnectDialog", "onAttach: Context");
    	super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = (ConnectDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_connect, null);
		Button btnCancel = dialogView.findViewById(R.id.dialog_Connect_Button_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ConnectDialog.this.listener != null) ConnectDialog.this.listener.onConnectCancelled();
			}
		});
		Dialog dialog = new Dialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView, new ConstraintLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics())));
		return dialog;
	}
    
}
