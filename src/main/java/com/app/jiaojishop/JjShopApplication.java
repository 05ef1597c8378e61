/*
 * Keeps app-wide state in static fields: the application context, set in onCreate and used by
 * static helpers such as the HTTP setup, the receipt printer state and socket shared between
 * screens, and the payment API instance. Every static getter returns null until onCreate has run,
 * so none of them may be used before the process has started.
 */
package com.app.jiaojishop;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.StrictMode;

import com.app.jiaojishop.bean.BluetoothBean;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class JjShopApplication extends Application {

    private static Context context;
    // 蓝牙打印机连接状态，AutoPlayingActivity 写入，NewOrderDetActivity 读取
    private static final BluetoothBean bluetoothBean = new BluetoothBean();
    private static BluetoothSocket bluetoothSocket;
    // 微信支付，PayActivity 用它发送 PayReq
    public static IWXAPI msgApi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // RunOrderActivity 拍照时用 Uri.fromFile 传出文件
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static Context getContext() {
        return context;
    }

    public static BluetoothBean getBluetoothBean() {
        return bluetoothBean;
    }

    public static BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public static void setBluetoothSocket(BluetoothSocket socket) {
        bluetoothSocket = socket;
    }
}
