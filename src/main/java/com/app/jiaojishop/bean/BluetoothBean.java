package com.app.jiaojishop.bean;

/** State of the receipt printer connection, kept by the application. */
public class BluetoothBean {
    /** true while a printer is connected */
    public boolean connected;
    public String deviceName;
    public String deviceAddress;

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
