/*
 * Binds a list of Bluetooth devices through ListBaseAdapter. Each row shows the name, the hardware
 * address and a paired or unpaired label. The list passed in is shown as is, so adding devices to
 * it and notifying the adapter updates the rows.
 */
package com.app.jiaojishop.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;

import java.util.ArrayList;

/**
 * 蓝牙打印机列表：名称、地址、是否已配对
 */
public class BluetoothDeviceAdapter extends ListBaseAdapter<BluetoothDevice, BluetoothDeviceAdapter.ViewHolder> {

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        super(context, devices, R.layout.item_bluetooth_device);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, BluetoothDevice device, int position) {
        String name = device.getName();
        // getName() can return null, for example before the name has been read from the device.
        // Both null and empty names show the placeholder text.
        holder.tvName.setText(name == null || name.isEmpty() ? "未知设备" : name);
        holder.tvAddress.setText(device.getAddress());
        // Only BOND_BONDED counts as paired. A device still in BOND_BONDING shows as unpaired.
        holder.tvState.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对");
    }

    static class ViewHolder {
        TextView tvName, tvAddress, tvState;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_device_name);
            tvAddress = (TextView) view.findViewById(R.id.tv_device_address);
            tvState = (TextView) view.findViewById(R.id.tv_device_state);
        }
    }
}
