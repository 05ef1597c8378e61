package com.app.jiaojishop;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.bean.WXPayFinishEvent;
import com.app.jiaojishop.ui.activity.PayActivity;
import com.app.jiaojishop.ui.activity.PayFinishActivity;
import com.app.jiaojishop.ui.activity.RunOrderActivity;
import com.app.jiaojishop.ui.activity.RunOrderDetActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.app.jiaojishop.GoodsTest.tap;
import static com.app.jiaojishop.GoodsTest.type;
import static com.app.jiaojishop.TicketTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RunOrderTest extends AppTestBase {

    @Test
    public void placePhotoErrandThenHistoryAndDetail() throws Exception {
        UserInfoData user = login("13800000001", "wang1234", "101");
        // the intent HomeFragment builds
        ActivityController<RunOrderActivity> c = Robolectric.buildActivity(RunOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RunOrderActivity.class).putExtra("userInfo", user)).setup();
        final RunOrderActivity run = c.get();
        assertEquals("老王面馆   13800000001\n南京市玄武区中山路1号", text(run, R.id.tv_shop_info));
        tap(run, R.id.btn_submit);
        assertEquals("请填写收货地址", toast());
        type(run.findViewById(R.id.et_to_address), "南京市鼓楼区中山北路30号");
        type(run.findViewById(R.id.et_remark), "取一份文件");
        tap(run, R.id.btn_submit);
        assertEquals("请拍摄物品照片", toast());

        // camera: permission asked, refused -> settings prompt; granted -> the system camera writes photo.jpg
        tap(run, R.id.tv_camera);
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(902, shadowOf(run).getLastRequestedPermission().requestCode);
        run.onRequestPermissionsResult(902, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前应用缺少相机权限。\n请点击 设置-权限-打开相机权限。", message(prompt));
        tap(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        tap(run, R.id.tv_camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        run.onRequestPermissionsResult(902, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(run).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        c.pause().stop();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(run).receiveResult(camera, Activity.RESULT_OK, null);
        c.restart().resume();
        assertEquals(View.VISIBLE, run.findViewById(R.id.iv_photo_1).getVisibility());
        assertEquals(View.GONE, run.findViewById(R.id.iv_photo_2).getVisibility());

        // online payment: placed, then the pay page for the new order
        tap(run, R.id.btn_submit);
        waitFor(() -> server.data.getAsJsonArray("runOrders").size() == 6);
        JsonObject placed = server.data.getAsJsonArray("runOrders").get(5).getAsJsonObject();
        assertEquals("南京市鼓楼区中山北路30号", placed.get("toAddress").getAsString());
        assertEquals("取一份文件", placed.get("remark").getAsString());
        assertEquals(1, placed.get("payMethod").getAsInt());
        assertEquals(1, placed.getAsJsonArray("images").size());
        waitFor(() -> shadowOf(run).peekNextStartedActivity() != null);
        Intent pay = shadowOf(run).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(placed.get("id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals("", text(run, R.id.et_to_address));

        // history tab, newest first; a row opens its detail
        tap(((ViewGroup) run.findViewById(R.id.tab_layout)).getChildAt(1));
        final ListView history = run.findViewById(R.id.lv_run_order);
        waitFor(() -> history.getCount() == 6);
        int row = rowOf(history, placed.get("num").getAsString());
        assertEquals("待支付", cell(history, row, R.id.tv_order_status));
        assertEquals("¥8.00", cell(history, row, R.id.tv_order_price));
        assertEquals("已完成", cell(history, rowOf(history, "3101000003"), R.id.tv_order_status));
        assertEquals(4, rowOf(history, "3101000003"));
        history.performItemClick(null, 4, 0);
        final RunOrderDetActivity det = (RunOrderDetActivity) openNext(run);
        waitFor(() -> text(det, R.id.tv_price_actual).equals("¥12.00"));
        assertEquals("王建国   13800000001\n南京市玄武区中山路1号", text(det, R.id.tv_good_own_info));
        assertEquals("南京市秦淮区夫子庙1号", text(det, R.id.tv_to_info));
        assertEquals("13598765432", text(det, R.id.tv_sender_phone_send));
        assertEquals("在线支付", text(det, R.id.tv_pay_method_run));
        assertEquals(View.GONE, det.findViewById(R.id.ll_run_good_pic).getVisibility());
        assertEquals("申请退款", text(det, R.id.tv_gray));
        assertEquals(View.GONE, det.findViewById(R.id.tv_red).getVisibility());
    }

    @Test
    public void cancelRefundAndConfirmReceipt() throws Exception {
        login("13800000001", "wang1234", "101");
        // unpaid online order: cancel with a chosen reason
        RunOrderDetActivity det = detail("ro1");
        assertEquals("立即支付", text(det, R.id.tv_red));
        assertEquals("¥12.50", text(det, R.id.tv_price_actual));
        tap(det, R.id.tv_gray);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, 2, 0);
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(det::isFinishing);
        assertEquals(0, runOrder("ro1").get("status").getAsInt());
        assertEquals("卖家缺货", runOrder("ro1").get("cancelReason").getAsString());

        // finished online order: refund, reason 货品不正确, then the reminder
        det = detail("ro3");
        tap(det, R.id.tv_gray);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, 1, 0);
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的退款将在2个工作日内原路退至您支付所使用的账户, 是否继续退款？", message(d));
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(det::isFinishing);
        assertEquals(11, runOrder("ro3").get("status").getAsInt());
        assertEquals(3, runOrder("ro3").get("refundReason").getAsInt());
        det = detail("ro3");
        assertEquals("退款中", text(det, R.id.tv_gray));
        assertEquals(View.GONE, det.findViewById(R.id.tv_red).getVisibility());

        // on the way, and unpaid cash on delivery: confirm receipt
        for (String id : new String[]{"ro2", "ro5"}) {
            det = detail(id);
            assertEquals("确认收货", text(det, R.id.tv_red));
            assertEquals(View.GONE, det.findViewById(R.id.tv_gray).getVisibility());
            tap(det, R.id.tv_red);
            waitFor(det::isFinishing);
            assertEquals(10, runOrder(id).get("status").getAsInt());
        }
        // a cancelled order offers nothing
        det = detail("ro4");
        assertEquals(View.GONE, det.findViewById(R.id.tv_red).getVisibility());
        assertEquals(View.GONE, det.findViewById(R.id.tv_gray).getVisibility());
    }

    @Test
    public void payStandInsStayUnpaidAndPaidEventOpensFinishPage() throws Exception {
        login("13800000001", "wang1234", "101");
        // from the detail's 立即支付
        final RunOrderDetActivity det = detail("ro1");
        tap(det, R.id.tv_red);
        assertTrue(det.isFinishing());
        final PayActivity pay = (PayActivity) openNext(det);
        waitFor(() -> text(pay, R.id.tv_price).equals("12.50元"));
        assertEquals("在线支付", text(pay, R.id.tv_title));
        waitFor(() -> text(pay, R.id.tv_time).startsWith("剩余时间: 00:1"));

        // Alipay answers unpaid
        tap(pay, R.id.tv_pay);
        waitFor(() -> "支付失败".equals(toast()));
        JsonArray trades = runOrder("ro1").getAsJsonArray("trades");
        assertEquals(1, trades.size());
        assertEquals(1, trades.get(0).getAsJsonObject().get("payChannel").getAsInt());
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertFalse(pay.isFinishing());

        // WeChat answers through WXPayEntryActivity, unpaid
        tap(pay, R.id.rl_weixin);
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.cb_weixin)).isChecked());
        tap(pay, R.id.tv_pay);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = open(Class.forName(wx.getComponent().getClassName()).asSubclass(Activity.class), wx);
        assertEquals("支付已取消", toast());
        assertTrue(entry.isFinishing());
        assertEquals(2, runOrder("ro1").getAsJsonArray("trades").size());
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals(1, runOrder("ro1").get("status").getAsInt());

        // leaving asks first
        pay.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认放弃支付返回?", message(d));
        tap(d.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(pay.isFinishing());

        // a paid result, as WXPayEntryActivity posts it: the paid page
        EventBus.getDefault().post(new WXPayFinishEvent());
        assertTrue(pay.isFinishing());
        PayFinishActivity done = (PayFinishActivity) openNext(pay);
        assertEquals("恭喜您的订单ro1已经成功提交\n请耐心等待, 您的货物随后就到哦~", text(done, R.id.tv_text));
        tap(done, R.id.btn_to_order);
        Intent order = shadowOf(done).getNextStartedActivity();
        assertEquals(RunOrderDetActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("ro1", order.getStringExtra("orderId"));
    }

    private RunOrderDetActivity detail(String id) throws Exception {
        final RunOrderDetActivity det = open(RunOrderDetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RunOrderDetActivity.class).putExtra("orderId", id));
        waitFor(() -> det.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE && !text(det, R.id.tv_price_actual).isEmpty());
        return det;
    }

    private static int rowOf(ListView list, String num) {
        for (int i = 0; i < list.getCount(); i++) if (cell(list, i, R.id.tv_order_num).equals("订单号：" + num)) return i;
        return -1;
    }

    private JsonObject runOrder(String id) {
        for (JsonElement o : server.data.getAsJsonArray("runOrders")) {
            if (id.equals(o.getAsJsonObject().get("id").getAsString())) return o.getAsJsonObject();
        }
        return null;
    }

    static String message(android.app.Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
