/*
 * Lists device error codes in a RecyclerView, one row per code, and turns each code into text
 * through a string resource looked up by name when the row is bound. The owner replaces the public
 * errorCodes vector and then calls notifyDataSetChanged to refresh the rows, and the adapter reads
 * the vector by position only.
 */
package com.solsabex.dynamo.service.error;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.R;

import java.util.Vector;

public final class ErrorAdapter extends RecyclerView.Adapter {

    /**
     * Application context from DynamoApplication, used when binding to reach resources, so rows do
     * not depend on the context of the parent they are inflated into.
     */
    private Context context;

    /**
     * Public and replaced wholesale by the owner; it starts empty and may be set to null, which
     * getItemCount reports as zero rows.
     */
    public Vector<Integer> errorCodes;

    public ErrorAdapter() {
        context = DynamoApplication.getContext();
        this.errorCodes = new Vector<>();
    }

    @Override
    public final int getItemCount() {
        return errorCodes == null ? 0 : errorCodes.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.recycler_view_error_item, parent, false);
        return new ErrorViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ErrorViewHolder mHolder = (ErrorViewHolder) holder;

        // each error code has a string resource named "e" followed by the code
        String errorKey = String.valueOf(errorCodes.get(position));
        // For code 12 this looks up the string named e12 in the app package; if no such resource
        // exists, getIdentifier returns 0 and getString throws.
        String errorString = context.getResources().getString(context.getResources()
                .getIdentifier("e" + errorKey, "string", context.getPackageName()));

        // The service_error format takes the raw code as its first argument and the looked-up text
        // as its second.
        mHolder.errorText.setText(String.format(context.getString(R.string.service_error),
                errorKey, errorString));

    }

    /**
     * Keeps the row's single TextView so binding does not search the view tree again.
     */
    final class ErrorViewHolder extends RecyclerView.ViewHolder {
        private TextView errorText;

        public ErrorViewHolder(final View itemView) {
            super(itemView);
            errorText = itemView.findViewById(R.id.recyclerView_Error_TextView_ErrorContent);
        }
    }
}
