/*
 * Shows HyDevice rows, each with a name and a delete button, in a RecyclerView, and passes row and
 * delete clicks to a DeviceActionListener together with the device at that row's current position.
 * addDevice, removeDevice, clear and setDarkText change state and then redraw every row.
 * updateDevice redraws a single row by sending the rssi as a payload; that path only enables or
 * disables the row and sets its colors. darkText chooses the name color and gives the delete
 * button the opposite color; showDelete is fixed when the adapter is built.
 */
package com.solsabex.dynamo.paired.view2;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsabex.dynamo.R;
import com.solsabex.hylink.HyDevice;

import java.util.ArrayList;
import java.util.List;

public final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * The list is public, but changing it directly sends no notification, so the view only matches
     * it after one of the mutator methods runs.
     */
    public List<HyDevice> devices = new ArrayList<>();
    public DeviceActionListener listener = null;
    private boolean showDelete = false;
    private boolean darkText = true;

    /**
     * When showDelete is false the button is INVISIBLE, not GONE, so rows keep the same layout
     * either way.
     */
    public DeviceAdapter(boolean showDelete) {
        this();
        this.showDelete = showDelete;
    }

    public DeviceAdapter() {
    }

    private void bind(DeviceViewHolder deviceViewHolder, int position) {
        HyDevice device = this.devices.get(position);
        TextView nameView = deviceViewHolder.nameView;
        // A full bind always re-enables the row, because a recycled holder may have been disabled
        // by an rssi payload of 0.
        deviceViewHolder.itemView.setEnabled(true);
        nameView.setText(device.deviceName);
        nameView.setTextColor(this.darkText ? Color.BLACK : Color.WHITE);
        deviceViewHolder.deleteButton.setVisibility(this.showDelete ? View.VISIBLE : View.INVISIBLE);
        // The button takes the opposite color to the name: with darkText true the name is black
        // and the button text is white.
        deviceViewHolder.deleteButton.setTextColor(!this.darkText ? Color.BLACK : Color.WHITE);
    }

    @Override
    public final int getItemCount() {
        return this.devices.size();
    }

    @Override
    public final DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_device_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder deviceViewHolder, int position) {
        bind(deviceViewHolder, position);
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder deviceViewHolder, int position, List payloads) {
        // Only the first payload is read; updateDevice always sends a boxed Integer, so the cast
        // depends on updateDevice being the only source of payloads.
        if (payloads.size() > 0) {
            int rssi = (Integer) payloads.get(0);
            HyDevice device = this.devices.get(position);
            deviceViewHolder.nameView.setText(device.deviceName);
            // An rssi of exactly 0 greys out the name and disables the row, and the delete button
            // keeps its color; any other value, for example -60, enables the row and restores both
            // colors.
            if (rssi == 0) {
                deviceViewHolder.itemView.setEnabled(false);
                deviceViewHolder.nameView.setTextColor(ContextCompat.getColor(deviceViewHolder.itemView.getContext(), R.color.colorDisabled));
                return;
            }
            deviceViewHolder.itemView.setEnabled(true);
            deviceViewHolder.nameView.setTextColor(this.darkText ? Color.BLACK : Color.WHITE);
            deviceViewHolder.deleteButton.setTextColor(!this.darkText ? Color.BLACK : Color.WHITE);
            return;
        }
        // An empty payload list, as sent for plain notifyItemChanged or when RecyclerView drops
        // payloads, falls back to a full bind.
        bind(deviceViewHolder, position);
    }

    public final void addDevice(HyDevice device) {
        // No duplicate check is made, so adding the same device twice gives two rows.
        this.devices.add(device);
        // notify observers that the whole data set changed
        notifyDataSetChanged();
    }

    /**
     * @param device the device whose row is refreshed
     * @param rssi its signal strength, passed to the row as payload; 0 disables the row
     */
    public final void updateDevice(HyDevice device, int rssi) {
        // indexOf compares with equals; a device not in the list gives -1, and then nothing is
        // refreshed.
        int position = this.devices.indexOf(device);
        if (position >= 0) {
            notifyItemChanged(position, rssi);
        }
    }
    
    /**
     * 
     * @param isDark true if text is dark
     */
    public final void setDarkText(boolean isDark) {
        // Returning early when the value is unchanged avoids redrawing every row for no change.
        if (this.darkText == isDark)
            return;
        
        darkText = isDark;
        notifyDataSetChanged();
    }

    /**
     *  清除所有列表项
     */
    public final void clear() {
        this.devices.clear();
        notifyDataSetChanged();
    }

    /**
     * @param device the device whose row is removed
     */
    public final void removeDevice(HyDevice device) {
        // Removes only the first equal entry; when the device is absent the list stays the same,
        // but every row is still redrawn.
        this.devices.remove(device);
        notifyDataSetChanged();
    }
    
    /**
     * 设备操作绑定
     */
    public interface DeviceActionListener {
        void onDeviceClick(HyDevice device);
        void onDeleteClick(HyDevice device);
    }
    
    final class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final Button deleteButton;

        public DeviceViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.recyclerView_TextView_DeviceName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // getAdapterPosition is NO_POSITION while the row is being removed or laid out
                    // again; the check prevents a lookup at index -1.
                    if (DeviceAdapter.this.listener != null && DeviceViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        DeviceAdapter.this.listener.onDeviceClick(DeviceAdapter.this.devices.get(DeviceViewHolder.this.getAdapterPosition()));
                    }
                }
            });
            // The delete button follows the same position check, but reports through onDeleteClick
            // instead.
            this.deleteButton = view.findViewById(R.id.recyclerView_Button_DeleteDevice);
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (DeviceAdapter.this.listener != null && DeviceViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        DeviceAdapter.this.listener.onDeleteClick(DeviceAdapter.this.devices.get(DeviceViewHolder.this.getAdapterPosition()));
                    }
                }
            });
        }
    }
    
}
