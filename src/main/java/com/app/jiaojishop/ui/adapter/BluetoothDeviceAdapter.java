package com.app.jiaojishop.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;

import java.util.ArrayList;

/**
 * 蓝牙打印机列表：名称、地址、是否已配对
 */
public class BluetoothDeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BluetoothDevice> devices;

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        holder.tvName.setText(name == null || name.isEmpty() ? "未知设备" : name);
        holder.tvAddress.setText(device.getAddress());
        holder.tvState.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对");
        return convertView;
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
