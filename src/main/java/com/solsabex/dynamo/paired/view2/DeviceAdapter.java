package com.solsabex.dynamo.paired.view2;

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
    public List<HyDevice> devices = new ArrayList<>();
    public DeviceActionListener listener = null;
    private boolean showDelete = false;
    private boolean darkText = true;

    public DeviceAdapter(boolean showDelete) {
        this();
        this.showDelete = showDelete;
    }

    public DeviceAdapter() {
    }

    private void bind(DeviceViewHolder deviceViewHolder, int i) {
        HyDevice device = this.devices.get(i);
        TextView nameView = deviceViewHolder.nameView;
        deviceViewHolder.itemView.setEnabled(true);
        nameView.setText(device.deviceName);
        nameView.setTextColor(this.darkText ? -16777216 : -1);
        deviceViewHolder.deleteButton.setVisibility(this.showDelete ? View.VISIBLE : View.INVISIBLE);
        deviceViewHolder.deleteButton.setTextColor(!this.darkText ? -16777216 : -1);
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
    public final void onBindViewHolder(DeviceViewHolder deviceViewHolder, int i) {
        bind(deviceViewHolder, i);
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder deviceViewHolder, int i, List list) {
        DeviceViewHolder deviceViewHolder2 = deviceViewHolder;
        if (list.size() > 0) {
            int intValue = ((Integer) list.get(0)).intValue();
            HyDevice device = this.devices.get(i);
            deviceViewHolder2.nameView.setText(device.deviceName);
            if (intValue == 0) {
                deviceViewHolder2.itemView.setEnabled(false);
                deviceViewHolder2.nameView.setTextColor(ContextCompat.getColor(deviceViewHolder2.itemView.getContext(), R.color.colorDisabled));
                return;
            }
            deviceViewHolder2.itemView.setEnabled(true);
            deviceViewHolder2.nameView.setTextColor(this.darkText ? -16777216 : -1);
            deviceViewHolder2.deleteButton.setTextColor(!this.darkText ? -16777216 : -1);
            return;
        }
        bind(deviceViewHolder2, i);
    }

    public final void addDevice(HyDevice device) {
        this.devices.add(device);
        // notify observers that the whole data set changed
        notifyDataSetChanged();
    }

    /**
     * @param hyDevice the device whose row is refreshed
     * @param i state passed to the row as payload; 0 disables the row
     */
    public final void updateDevice(HyDevice hyDevice, int i) {
        int indexOf = this.devices.indexOf(hyDevice);
        if (indexOf >= 0) {
            notifyItemChanged(indexOf, i);
        }
    }
    
    /**
     * 
     * @param isDark true if text is dark
     */
    public final void setDarkText(boolean isDark) {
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
            this.nameView = (TextView) view.findViewById(R.id.recyclerView_TextView_DeviceName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (DeviceAdapter.this.listener != null && DeviceViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        DeviceAdapter.this.listener.onDeviceClick(DeviceAdapter.this.devices.get(DeviceViewHolder.this.getAdapterPosition()));
                    }
                }
            });
            this.deleteButton = (Button) view.findViewById(R.id.recyclerView_Button_DeleteDevice);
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
