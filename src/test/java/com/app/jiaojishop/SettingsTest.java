package com.app.jiaojishop;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.app.jiaojishop.ui.activity.*;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.view.ShSwitchView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses ViewTestBase's type, dialog and message helpers alongside AppTestBase's open, click, cell
 * and waitFor.
 */
public class SettingsTest extends ViewTestBase {

    @Test
    public void announcementsOfTheShopsSiteAndOneInFull() throws Exception {
        // The session from this login lets the announcement requests through; shop 101's site
        // decides which announcements the list gets.
        login("13800000001", "wang1234", "101");
        final AnnoActivity anno = open(AnnoActivity.class);
        final ListView list = anno.findViewById(R.id.lv_anno);
        waitFor(() -> list.getCount() == 2);
        assertEquals("春节期间配送安排 平台服务费调整通知", cell(list, 0, R.id.tv_anno_title) + " " + cell(list, 1, R.id.tv_anno_title));
        // The item listener is given only the position, so a null row view is enough; openNext
        // then opens the detail screen that this click started, with its intent.
        list.performItemClick(null, 0, 0);
        final AnnoDetActivity det = (AnnoDetActivity) openNext(anno);
        waitFor(() -> text(det, R.id.tv_anno_title).equals("春节期间配送安排"));
        assertEquals("春节期间平台正常配送，配送费上浮2元，请各商家提前备货。", text(det, R.id.tv_anno_content));

        // an announcement the server does not have: its message; the network down: the retry prompt
        open(AnnoDetActivity.class, new Intent(RuntimeEnvironment.getApplication(), AnnoDetActivity.class).putExtra("id", "a9"));
        // For an id the server lacks, the server's description reaches a toast, and the next line
        // checks that no retry dialog came with it.
        waitFor(() -> "公告不存在".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // With the server stopped the request fails at the network level, which shows the
        // non-cancelable retry dialog instead of a toast.
        server.stop();
        open(AnnoDetActivity.class, new Intent(RuntimeEnvironment.getApplication(), AnnoDetActivity.class).putExtra("id", "a1"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog retry = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络连接失败, 请重试!", retry.getContentText());
        assertFalse(shadowOf(retry).isCancelable());
    }

    /** More announcements of site 1, older than the others. */
    private void addAnnos(int n) {
        // Ids run b0 to b(n-1), so calling this twice on one server repeats ids.
        for (int k = 0; k < n; k++) {
            server.data.getAsJsonArray("annos").add(com.google.gson.JsonParser.parseString("{\"id\":\"b" + k + "\",\"siteId\":\"1\",\"type\":1,"
                    + "\"tittle\":\"旧公告\",\"addDate\":\"2020-01-01 09:00:00\",\"announcement\":\"旧\"}"));
        }
    }

    @Test
    public void announcementsLoadMoreAgainAfterAFailure() throws Exception {
        login("13800000001", "wang1234", "101");
        // Together with the site's 2 sample announcements this makes 21 rows: a first page of 20,
        // then a page of 1.
        addAnnos(19);  // 21: pages of 20 and 1
        final AnnoActivity anno = open(AnnoActivity.class);
        final ListView list = anno.findViewById(R.id.lv_anno);
        waitFor(() -> list.getCount() == 20);
        server.stop();
        // Scrolling to the last loaded row asks for page 2, which fails while the server is down.
        list.setSelection(19);
        waitFor(() -> "网络连接失败".equals(toast()));
        // startServer reads the sample data afresh, so the added announcements must be added again
        // before the retry can bring row 21.
        startServer();
        addAnnos(19);
        // Moving away and back to row 19 brings the list to its end again, so load-more is asked
        // for a second time.
        list.setSelection(0);
        list.setSelection(19);
        waitFor(() -> list.getCount() == 21);
        assertEquals("旧公告", cell(list, 20, R.id.tv_anno_title));
    }

    @Test
    public void feedbackAndComplaint() throws Exception {
        final FeedbackActivity fb = open(FeedbackActivity.class);
        click(fb, R.id.tv_right_text);
        assertEquals("反馈意见不能为空", toast());
        // The counter shows 16, the untrimmed length (2 spaces + 12 characters + 2 spaces), while
        // the content stored on the server is trimmed.
        type(fb.findViewById(R.id.et_feedback), "  出餐高峰时订单提醒不够响  ");
        assertEquals("16", text(fb, R.id.tv_count));
        click(fb, R.id.tv_right_text);
        assertEquals("联系方式不能为空", toast());
        // The complaint button makes the stored type 2 instead of 1.
        click(fb, R.id.rb_complain);
        type(fb.findViewById(R.id.et_link), "13800000001");
        // Only the submit needs a session; the stored shopId 101 comes from it.
        login("13800000001", "wang1234", "101");
        click(fb, R.id.tv_right_text);
        waitFor(fb::isFinishing);
        assertEquals("提交反馈成功", toast());
        JsonObject c = server.data.getAsJsonArray("complaints").get(0).getAsJsonObject();
        assertEquals("2 出餐高峰时订单提醒不够响 13800000001 101", c.get("type").getAsInt() + " " + c.get("content").getAsString()
                + " " + c.get("link").getAsString() + " " + c.get("shopId").getAsString());
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("版本号 v1.0", text(about, R.id.tv_version));
    }

    @Test
    public void messageSettingsAreStored() throws Exception {
        FunctionActivity function = open(FunctionActivity.class);
        click(function, R.id.tv_new_mes);
        MesSettingActivity mes = (MesSettingActivity) openNext(function);
        ShSwitchView vibrate = mes.findViewById(R.id.switch_vibrate), remind = mes.findViewById(R.id.switch_remind);
        // With fresh preferences both switches start off.
        assertFalse(vibrate.isOn() || remind.isOn());
        click(vibrate);
        // Each check passes a default opposite to the expected value, so a missing key fails the
        // assertion.
        assertTrue(SpUtils.getBoolean("isVibrate", false));
        click(remind);
        click(vibrate);
        assertFalse(SpUtils.getBoolean("isVibrate", true));
        assertTrue(SpUtils.getBoolean("longRemind", false));
        // A new screen reads the stored values: remind on, vibrate off after its second click.
        mes = open(MesSettingActivity.class);
        assertTrue(((ShSwitchView) mes.findViewById(R.id.switch_remind)).isOn());
        assertFalse(((ShSwitchView) mes.findViewById(R.id.switch_vibrate)).isOn());
    }

    @Test
    public void bluetoothPrinterSearchConnectCopies() throws Exception {
        BluetoothDevice paired = device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
        BluetoothDevice near = device("66:77:88:99:AA:BB", "XP-58", BluetoothDevice.BOND_NONE);
        bluetoothOnWith(paired);

        final AutoPlayingActivity ap = open(AutoPlayingActivity.class);
        assertEquals("您还未连接到蓝牙设备", text(ap, R.id.tv_bluetooth));
        // Searching lists the adapter's bonded devices first, so only the paired printer is shown.
        click(ap, R.id.search);
        final ListView devices = ap.findViewById(R.id.lv_decivce);
        assertEquals("1 PT-210 已配对", devices.getCount() + " " + cell(devices, 0, R.id.tv_device_name) + " " + cell(devices, 0, R.id.tv_device_state));
        // discovery finds one more, twice
        for (int i = 0; i < 2; i++) {
            // The same device is found twice, yet the list grows only to 2, so a repeat find adds
            // no row.
            ap.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, near));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("2 XP-58 未配对", devices.getCount() + " " + cell(devices, 1, R.id.tv_device_name) + " " + cell(devices, 1, R.id.tv_device_state));

        // connect to a device never used before: asked first
        devices.performItemClick(null, 0, 0);
        AlertDialog ask = dialog();
        assertEquals("未连接过该设备，是否继续连接？", message(ask));
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "PT-210连接成功！".equals(toast()));
        assertEquals("已连接PT-210 断开连接", text(ap, R.id.tv_bluetooth) + " " + text(ap, R.id.search));
        assertTrue(JjShopApplication.getBluetoothBean().connected);
        // A connect saves the name under "printer" and adds the address to the "Devices" set.
        assertEquals("PT-210", SpUtils.getString("printer", ""));
        assertEquals("[00:11:22:33:44:55]", SpUtils.getStringSet("Devices").toString());

        // While connected the search button reads 断开连接 and disconnects.
        click(ap, R.id.search);
        assertEquals("PT-210已断开连接", toast());
        assertFalse(JjShopApplication.getBluetoothBean().connected);

        // copies: not below 1; stored with the auto-print switch (1 when off)
        for (int id : new int[]{R.id.iv_reduce, R.id.iv_add, R.id.iv_add, R.id.iv_reduce}) click(ap, id);
        assertEquals("2", text(ap, R.id.et_number));
        CompoundButton auto = ap.findViewById(R.id.switch_autoplay);
        auto.setChecked(true);
        click(ap, R.id.tv_right_text);
        assertEquals("保存设置成功", toast());
        assertTrue(SpUtils.getBoolean("AutoPlay", false));
        assertEquals(2, SpUtils.getInt("printerNumber", 0));
        // Switching auto-print off stores AutoPlay false and printerNumber 1 at once, without
        // pressing save.
        auto.setChecked(false);
        assertFalse(SpUtils.getBoolean("AutoPlay", true));
        assertEquals(1, SpUtils.getInt("printerNumber", 0));
    }

    private static BluetoothDevice device(String address, String name, int bond) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(bond);
        return d;
    }

    @Test
    public void bluetoothPrinterDeclinedFailedRepeatedAndReopened() throws Exception {
        BluetoothDevice paired = device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
        BluetoothDevice near = device("66:77:88:99:AA:BB", "XP-58", BluetoothDevice.BOND_NONE);
        bluetoothOnWith(paired);
        AutoPlayingActivity ap = open(AutoPlayingActivity.class);
        click(ap, R.id.search);
        ListView devices = ap.findViewById(R.id.lv_decivce);

        // declined, then refused by the printer: the button searches again
        devices.performItemClick(null, 0, 0);
        // Declining the question leaves the button on 开始搜索, with no connect tried.
        click(ViewTestBase.<AlertDialog>dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("开始搜索", text(ap, R.id.search));
        // The socket the app will get next is closed beforehand, so its connect fails with 连接失败.
        freshSocket(paired).close();
        devices.performItemClick(null, 0, 0);
        click(ViewTestBase.<AlertDialog>dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "连接失败".equals(toast()));
        assertEquals("开始搜索", text(ap, R.id.search));

        // connected, the same printer tapped again: the open socket stays
        BluetoothSocket first = freshSocket(paired);
        devices.performItemClick(null, 0, 0);
        click(ViewTestBase.<AlertDialog>dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "断开连接".equals(text(ap, R.id.search)));
        // A new socket is ready, yet the second tap keeps the first; the saved address means no
        // question is asked.
        freshSocket(paired);
        devices.performItemClick(null, 0, 0);
        waitFor(() -> "断开连接".equals(text(ap, R.id.search)));
        assertSame(first, JjShopApplication.getBluetoothSocket());
        click(ap, R.id.search);
        assertFalse(first.isConnected());

        // a saved printer that is slow to answer: the screen goes on while it connects
        BluetoothSocket slow = freshSocket(paired);
        // connect blocks until another thread unblocks it 3 seconds later, well inside waitFor's
        // limit of 400 rounds.
        shadowOf(slow).blockConnect();
        Executors.newSingleThreadScheduledExecutor().schedule(() -> shadowOf(slow).unblockConnect(), 3, TimeUnit.SECONDS);
        devices.performItemClick(null, 0, 0);
        // Read right after the tap: the screen shows 连接中 and the bean is not connected yet, so the
        // connect runs off the main thread.
        assertEquals("连接中 false", text(ap, R.id.search) + " " + JjShopApplication.getBluetoothBean().connected);
        waitFor(() -> JjShopApplication.getBluetoothBean().connected);

        // reopened while connected: another printer is refused, disconnect works
        AutoPlayingActivity again = open(AutoPlayingActivity.class);
        again.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, near));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ListView) again.findViewById(R.id.lv_decivce)).performItemClick(null, 0, 0);
        assertEquals("请先断开当前连接", toast());
        click(again, R.id.search);
        assertEquals("PT-210已断开连接", toast());
        assertFalse(slow.isConnected() || JjShopApplication.getBluetoothBean().connected);
    }

    /** Bluetooth on, its rights granted, with this printer paired. */
    private static void bluetoothOnWith(BluetoothDevice paired) {
        // Grants the connect and scan rights the printer screen needs before Bluetooth calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(paired));
    }

    /** The socket the device hands out next, a new one as on a phone. */
    private static BluetoothSocket freshSocket(BluetoothDevice d) throws Exception {
        // Resets the shadow device state so the next createRfcommSocketToServiceRecord returns a
        // new socket.
        ShadowBluetoothDevice.reset();
        return d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }
}
