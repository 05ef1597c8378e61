/*
 * Screen for the automatic order-printing settings and for a single Bluetooth printer connection.
 * The auto-print switch and the copy count are saved through SpUtils. The count is stored as
 * entered only while the switch is on; otherwise 1 is stored. The search button's text also serves
 * as state: onClick picks its branch by that label, and every connect, cancel and disconnect path
 * rewrites it. A scan fills list with bonded devices and then with broadcast discovery results.
 * Tapping a row runs connectDevice, which asks for confirmation on addresses not in the saved
 * "Devices" set. ConnectThread then connects off the main thread, posts the result back, and
 * stores the socket and state in JjShopApplication so they outlive the screen.
 */
package com.app.jiaojishop.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.ui.adapter.BluetoothDeviceAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@NBSInstrumented
public class AutoPlayingActivity extends AppCompatActivity {

    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.tv_seachdevice)
    TextView tvSeachdevice;
    @BindView(R.id.search)
    Button search;
    @BindView(R.id.switch_autoplay)
    SwitchCompat switchAutoplay;
    @BindView(R.id.lv_decivce)
    ListView lvDecivce;
    @BindView(R.id.et_number)
    TextView etNumber;
    @BindView(R.id.tv_bluetooth)
    TextView tvBluetooth;
    BluetoothDeviceAdapter bluetoothDeviceAdapter;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Request code passed with the enable-Bluetooth intent, both from checkBluetooth and from the
     * search button.
     */
    private int REQUEST_ENABLE_BT = 2;
    /**
     * Backing list of bluetoothDeviceAdapter, so every add or clear must be followed by
     * notifyDataSetChanged. Row positions index straight into it.
     */
    private ArrayList<BluetoothDevice> list = new ArrayList<>();
    /**
     * Name of the device being connected or already connected. The row-click guard compares
     * devices by this name, not by address.
     */
    String connectName;
    /**
     * True after a successful connect, or on entry when the application bean reports a connection.
     * It blocks rows with other names and makes blconnect reuse the application socket.
     */
    private boolean isConnection = false;
    /**
     * Fixed service UUID used to create every RFCOMM socket in ConnectThread.
     */
    UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Stays null until a connect starts during this visit. Disconnect closes through it when set,
     * and otherwise closes the socket held by the application.
     */
    ConnectThread connectThread = null;
    /**
     * Addresses of devices connected before, reloaded from preferences in connectDevice. It is
     * null when nothing has been saved yet.
     */
    Set<String> devicesSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_playing);
        ButterKnife.bind(this);
        tvTitle.setText("自动打单");
        tvRightText.setText("保存");
        tvRightText.setVisibility(View.VISIBLE);
        // Copy count shown from preferences, with 1 when none is stored.
        etNumber.setText(String.format("%d", SpUtils.getInt("printerNumber", 1)));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initView();
        initConnect();
        // Both actions go to the same receiver through two registrations, and the single
        // unregisterReceiver in onDestroy removes both.
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mFindBlueToothReceiver, filter1);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mFindBlueToothReceiver, filter2);
    }

    private void initConnect() {
        // Connection state comes from the application-wide bean, so it outlives this screen.
        // Setting the button label to "断开连接" makes the next tap take the disconnect branch in
        // onClick, and isConnection refuses other devices until then.
        if (!JjShopApplication.getBluetoothBean().connected) {
            tvBluetooth.setText("您还未连接到蓝牙设备");
        } else {
            isConnection = true;
            connectName = JjShopApplication.getBluetoothBean().deviceName;
            search.setText("断开连接");
            tvBluetooth.setText(String.format("已连接到%s", SpUtils.getString("printer", "")));
        }
    }

    private void initView() {
        // The saved state is applied before the listener is attached, so loading it writes nothing
        // back to preferences.
        switchAutoplay.setChecked(SpUtils.getBoolean("AutoPlay", false));
        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, list);
        lvDecivce.setAdapter(bluetoothDeviceAdapter);
        checkBluetooth();
        switchAutoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling saves right away, just like the save button. For example, with the
                // count showing 3, switching on stores 3 and switching off stores 1.
                SpUtils.putBoolean("AutoPlay", isChecked);
                if (isChecked)
                    SpUtils.putInt("printerNumber", StringUtils.parseInt(etNumber.getText().toString()));
                else SpUtils.putInt("printerNumber", 1);
            }
        });

        lvDecivce.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Stops any scan still running before a connect; blconnect cancels discovery again
                // on the worker thread.
                bluetoothAdapter.cancelDiscovery();
                // While connected, only a row whose name equals connectName goes on, and blconnect
                // then reuses the open socket instead of opening another.
                if (isConnection)
                    if (!TextUtils.equals(connectName, list.get(position).getName())) {
                        Toast.makeText(AutoPlayingActivity.this, "请先断开当前连接", Toast.LENGTH_SHORT).show();
                        NBSEventTraceEngine.onItemClickExit();
                        return;
                    }
                // This label matches no case in the search switch, so taps on the button do
                // nothing while it shows. A failed or declined connect sets it back.
                search.setText("连接中");
                connectDevice(position);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

    }


    /**
     * Reloads the saved address set on each call. A known address connects at once. An unknown one
     * needs the "是" button, and declining or dismissing the dialog runs the cancel listener, which
     * restores the button label.
     */
    public void connectDevice(final int position) {
        connectName = list.get(position).getName();
        devicesSet = SpUtils.getStringSet("Devices");
        if (getDeviceExist(list.get(position))) {
            connectThread = new ConnectThread(list.get(position));
            connectThread.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("未连接过该设备，是否继续连接？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    connectThread = new ConnectThread(list.get(position));
                    connectThread.start();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // cancel(), unlike dismiss(), fires the OnCancelListener, so the search label
                    // goes back from the connecting text.
                    dialogInterface.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    search.setText(isConnection ? "断开连接" : "开始搜索");
                }
            });
            builder.create().show();
        }


    }

    /**
     * True only when the saved set holds this device's address; a null set counts as no saved
     * devices.
     */
    public boolean getDeviceExist(BluetoothDevice device) {
        boolean isExist = false;
        if (devicesSet == null) {
            isExist = false;
        } else {
            if (devicesSet.contains(device.getAddress()))
                isExist = true;
        }
        return isExist;
    }


    /**
     * With no adapter, only a toast is shown. With Bluetooth off, the user is asked to enable it
     * and the answer arrives in onActivityResult.
     */
    public void checkBluetooth() {
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "您的手机不支持蓝牙功能", Toast.LENGTH_SHORT).show();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Trace enter and exit calls bracket the whole handler, so every branch falls through to the
     * exit call at the end.
     */
    @OnClick({R.id.ib_back, R.id.search, R.id.iv_add, R.id.iv_reduce, R.id.tv_right_text})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_reduce:
                // The count never drops below 1: "2" becomes "1", and "1" stays as it is.
                if (StringUtils.parseInt(etNumber.getText().toString()) > 1)
                    etNumber.setText(String.format("%d", StringUtils.parseInt(etNumber.getText().toString()) - 1));
                break;
            case R.id.iv_add:
                etNumber.setText(String.format("%d", StringUtils.parseInt(etNumber.getText().toString()) + 1));
                break;
            case R.id.tv_right_text:
                // Saves the same values as the switch listener, so the entered count is kept only
                // when auto-print is on.
                SpUtils.putBoolean("AutoPlay", switchAutoplay.isChecked());
                Toast.makeText(this, "保存设置成功", Toast.LENGTH_SHORT).show();
                if (switchAutoplay.isChecked())
                    SpUtils.putInt("printerNumber", StringUtils.parseInt(etNumber.getText().toString()));
                else
                    SpUtils.putInt("printerNumber", 1);
                break;
            case R.id.search:
                // Dispatches on the current label. Any other label, such as the connecting text,
                // matches no case and the tap does nothing.
                switch (search.getText().toString()) {
                    case "开始搜索":
                        // When Bluetooth is off, the user is only asked to enable it; no scan
                        // starts, so the button must be tapped again afterwards.
                        if (!bluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            // The progress dialog is closed by findDevice when bonded devices
                            // exist, by the first found device, or when discovery finishes.
                            UIUtils.showPdialog(this);
                            findDevice();
                        }

                        break;
                    case "断开连接":
                        // A thread from this visit owns its socket. Otherwise the socket kept by
                        // the application from an earlier visit is closed. If closing fails, the
                        // label and state stay connected.
                        if (connectThread != null)
                            connectThread.cancel();
                        else {
                            try {
                                JjShopApplication.getBluetoothSocket().close();
                                Toast.makeText(this, SpUtils.getString("printer", "") + "已断开连接", Toast.LENGTH_SHORT).show();
                                search.setText("开始搜索");
                                tvBluetooth.setText(String.format("已断开连接%s", SpUtils.getString("printer", "")));
                                JjShopApplication.getBluetoothBean().setConnected(false);
                                isConnection = false;
                            } catch (IOException exce) {
                                Toast.makeText(this, "断开连接失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Runs on the main thread, so it can touch list and the adapter alongside findDevice.
     */
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // findDevice has already listed the bonded devices, so only unbonded finds are
                // added here, and getExist skips repeats of the same address.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (!getExist(device)) {
                        list.add(device);
                        bluetoothDeviceAdapter.notifyDataSetChanged();
                    }
                }
                // The first broadcast closes the dialog, even when its device was not added.
                UIUtils.dismissPdialog();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Nothing found nearby: the progress dialog closes when the scan ends.
                UIUtils.dismissPdialog();
            }
        }
    };


    /**
     * Only stops scanning and unregisters the receiver; any open socket stays with the application
     * for other screens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (mFindBlueToothReceiver != null) {
            unregisterReceiver(mFindBlueToothReceiver);
        }
    }

    /**
     * Linear scan of list comparing addresses; it does not stop at the first match.
     */
    public boolean getExist(BluetoothDevice device) {
        boolean isExist = false;
        for (BluetoothDevice bluetoothDevice : list) {
            if (bluetoothDevice.getAddress().equals(device.getAddress())) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Rebuilds list from scratch: first the bonded devices, then whatever the restarted discovery
     * reports through the receiver.
     */
    public void findDevice() {
        list.clear();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                .getBondedDevices();
        if (pairedDevices.size() > 0) {
            // 关闭提示框
            UIUtils.dismissPdialog();
            for (BluetoothDevice device : pairedDevices) {
                list.add(device);
                bluetoothDeviceAdapter.notifyDataSetChanged();
            }
        }
        // A scan already running is stopped first, so startDiscovery begins a fresh one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
        lvDecivce.setVisibility(View.VISIBLE);
    }

    /**
     * A declined enable request shows a toast. On RESULT_OK nothing happens, and the user starts
     * the search again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_ENABLE_BT == this.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "请打开蓝牙，否则将不能连接打印机", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The socket is created in the constructor on the calling thread. run blocks in blconnect and
     * then hands the outcome to the UI thread.
     */
    public class ConnectThread extends Thread {
        private BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            mmDevice = device;
            try {
                // If socket creation throws, mmSocket stays null and blconnect fails.
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            // blconnect may block on connect(), which is why it runs on this worker thread rather
            // than in the click handler.
            final boolean ConnectStatus = blconnect();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ConnectStatus) {
                        // On success the socket moves to the application. The label, the bean
                        // fields and the "printer" preference are updated, and the address is
                        // saved so that later connects skip the confirmation dialog.
                        JjShopApplication.setBluetoothSocket(mmSocket);
                        search.setText("断开连接");
                        isConnection = true;
                        tvBluetooth.setText(String.format("已连接%s", connectName));
                        Toast.makeText(AutoPlayingActivity.this, connectName + "连接成功！", Toast.LENGTH_SHORT).show();
                        SpUtils.putString("printer", connectName);
                        JjShopApplication.getBluetoothBean().setDeviceName(mmDevice.getName());
                        JjShopApplication.getBluetoothBean().setConnected(true);
                        JjShopApplication.getBluetoothBean().setDeviceAddress(mmDevice.getAddress());
                        // The first successful connect creates the set and saves it.
                        if (devicesSet == null) {
                            devicesSet = new HashSet<>();
                            devicesSet.add(mmDevice.getAddress());
                            SpUtils.putStringSet("Devices", devicesSet);
                        } else {
                            // Preferences are written only when the address is new, so
                            // reconnecting to a known device saves nothing.
                            if (!devicesSet.contains(mmDevice.getAddress())) {
                                devicesSet.add(mmDevice.getAddress());
                                SpUtils.putStringSet("Devices", devicesSet);
                            }
                        }
                    } else {
                        // Failure returns the button to the search label, so the next tap starts a
                        // scan.
                        Toast.makeText(AutoPlayingActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                        search.setText("开始搜索");
                        isConnection = false;
                    }
                }
            });
        }

        /**
         * Called from onClick on the main thread. It closes this thread's socket and resets the
         * label, the bean flag and isConnection.
         */
        public void cancel() {
            try {
                mmSocket.close();
                Toast.makeText(AutoPlayingActivity.this, mmDevice.getName() + "已断开连接", Toast.LENGTH_SHORT).show();
                search.setText("开始搜索");
                tvBluetooth.setText(String.format("已断开连接%s", connectName));
                JjShopApplication.getBluetoothBean().setConnected(false);
                isConnection = false;
            } catch (IOException e) {
                Toast.makeText(AutoPlayingActivity.this, "断开连接失败", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * When isConnection is already set, keeps the open socket from the application instead of
         * connecting. On a failed connect the socket is closed and false is returned, even if the
         * close itself throws. Without a socket the connect fails.
         */
        public boolean blconnect() {
            boolean istoconn = true;
            if (isConnection) {
                mmSocket = JjShopApplication.getBluetoothSocket();
            } else if (mmSocket == null) {
                istoconn = false;
            } else {
                bluetoothAdapter.cancelDiscovery();
                try {
                    mmSocket.connect();
                    istoconn = true;
                } catch (IOException e) {
                    try {
                        mmSocket.close();
                        istoconn = false;
                    } catch (IOException e2) {
                        istoconn = false;
                    }
                }
            }
            return istoconn;
        }
    }
}
