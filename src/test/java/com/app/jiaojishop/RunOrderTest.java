/*
 * Covers the errand orders placed from a shop: placing one with a photo taken through a shadowed
 * camera, the history list and detail, and cancel, refund and confirm receipt. It also covers the
 * payment page, where the Alipay and WeChat answers leave the order unpaid and a posted
 * WXPayFinishEvent opens the finish page. Orders live in the fake server's runOrders array, which
 * the tests read back through runOrder. View helpers such as type, tab, dialog and message come
 * from ViewTestBase.
 */
package com.app.jiaojishop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.bean.WXPayFinishEvent;
import com.app.jiaojishop.ui.activity.*;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RunOrderTest extends ViewTestBase {

    @Test
    public void placePhotoErrandThenHistoryAndDetail() throws Exception {
        // The logged-in user goes to the screen as the userInfo extra; the shop line above the
        // form comes from it.
        UserInfoData user = login("13800000001", "wang1234", "101");
        // the intent HomeFragment builds
        ActivityController<RunOrderActivity> c = Robolectric.buildActivity(RunOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RunOrderActivity.class).putExtra("userInfo", user)).setup();
        final RunOrderActivity run = c.get();
        assertEquals("老王面馆   13800000001\n南京市玄武区中山路1号", text(run, R.id.tv_shop_info));
        // Submit checks the address first, then the photo.
        click(run, R.id.btn_submit);
        assertEquals("请填写收货地址", toast());
        type(run.findViewById(R.id.et_to_address), "南京市鼓楼区中山北路30号");
        type(run.findViewById(R.id.et_remark), "取一份文件");
        click(run, R.id.btn_submit);
        assertEquals("请拍摄物品照片", toast());

        // camera permission asked and granted: the system camera writes photo.jpg
        click(run, R.id.tv_camera);
        // Takes the permission request the camera button made, and grants it at the application
        // level before answering it.
        ShadowActivity.PermissionsRequest ask = shadowOf(run).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // The answer lists two grants, one for each of the two permissions requested.
        run.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(run).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Stops the screen as the camera would cover it, so the result arrives through a restart.
        c.pause().stop();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64×48 JPEG at the path the app asked the camera to fill, creating its folder
        // first.
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(run).receiveResult(camera, Activity.RESULT_OK, null);
        c.restart().resume();
        assertEquals(View.VISIBLE, run.findViewById(R.id.iv_photo_1).getVisibility());

        // online payment: placed, then the pay page for the new order
        click(run, R.id.btn_submit);
        // Five errand orders are seeded, so the new one is the sixth, at index 5.
        waitFor(() -> server.data.getAsJsonArray("runOrders").size() == 6);
        JsonObject placed = server.data.getAsJsonArray("runOrders").get(5).getAsJsonObject();
        // payMethod 1 and one image, as placed with the photo taken above.
        assertEquals("南京市鼓楼区中山北路30号 取一份文件 1 1", placed.get("toAddress").getAsString() + " " + placed.get("remark").getAsString()
                + " " + placed.get("payMethod").getAsInt() + " " + placed.getAsJsonArray("images").size());
        // Started intents without a component are skipped, so the wait ends on the pay page's
        // intent.
        waitFor(() -> shadowOf(run).peekNextStartedActivity() != null && shadowOf(run).peekNextStartedActivity().getComponent() != null);
        Intent pay = shadowOf(run).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(placed.get("id").getAsString(), pay.getStringExtra("orderId"));

        // history tab, newest first; a row opens its detail
        tab(run, R.id.tab_layout, 1);
        final ListView history = run.findViewById(R.id.lv_run_order);
        // History lists all six orders.
        waitFor(() -> history.getCount() == 6);
        assertEquals("待支付", cell(history, rowOf(history, placed.get("num").getAsString()), R.id.tv_order_status));
        // rowOf gives -1 when no row has the number, and the click or cell read would then fail.
        history.performItemClick(null, rowOf(history, "3101000003"), 0);
        final RunOrderDetActivity det = (RunOrderDetActivity) openNext(run);
        waitFor(() -> text(det, R.id.tv_price_actual).equals("¥12.00"));
        assertEquals("南京市秦淮区夫子庙1号 13598765432 在线支付 申请退款", text(det, R.id.tv_to_info) + " "
                + text(det, R.id.tv_sender_phone_send) + " " + text(det, R.id.tv_pay_method_run) + " " + text(det, R.id.tv_gray));
        // A finished, paid order shows only the refund action, not the red button.
        assertEquals(View.GONE, det.findViewById(R.id.tv_red).getVisibility());
    }

    @Test
    public void cancelRefundAndConfirmReceipt() throws Exception {
        login("13800000001", "wang1234", "101");
        // unpaid online order: cancel with a chosen reason
        RunOrderDetActivity det = detail("ro1");
        assertEquals("立即支付", text(det, R.id.tv_red));
        click(det, R.id.tv_gray);
        AlertDialog d = dialog();
        // Picks the third reason in the list; the server stores its text as cancelReason with
        // status 0.
        d.getListView().performItemClick(null, 2, 0);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(det::isFinishing);
        assertEquals("0 卖家缺货", runOrder("ro1").get("status").getAsInt() + " " + runOrder("ro1").get("cancelReason").getAsString());

        // finished online order added two days ago: no refund any more
        det = detail("ro3");
        // Two days after being added, the finished order offers no refund.
        assertEquals(View.GONE, det.findViewById(R.id.tv_gray).getVisibility());
        // the same order added today (ro1's time): refund, reason 货品不正确, then the reminder
        runOrder("ro3").add("addDate", runOrder("ro1").get("addDate"));
        det = detail("ro3");
        assertEquals(View.VISIBLE, det.findViewById(R.id.tv_gray).getVisibility());
        click(det, R.id.tv_gray);
        d = dialog();
        // Picks the second reason. The refund then needs a second confirmation, after which the
        // server stores status 11 and refundReason 3.
        d.getListView().performItemClick(null, 1, 0);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        d = dialog();
        assertEquals("您的退款将在2个工作日内原路退至您支付所使用的账户, 是否继续退款？", message(d));
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(det::isFinishing);
        assertEquals("11 3", runOrder("ro3").get("status").getAsInt() + " " + runOrder("ro3").get("refundReason").getAsInt());

        // on the way, and unpaid cash on delivery: confirm receipt
        for (String id : new String[]{"ro2", "ro5"}) {
            det = detail(id);
            assertEquals("确认收货", text(det, R.id.tv_red));
            assertEquals(View.GONE, det.findViewById(R.id.tv_gray).getVisibility());
            click(det, R.id.tv_red);
            waitFor(det::isFinishing);
            assertEquals(10, runOrder(id).get("status").getAsInt());
        }
    }

    @Test
    public void payStandInsStayUnpaidAndPaidEventOpensFinishPage() throws Exception {
        login("13800000001", "wang1234", "101");
        // from the detail's 立即支付
        final RunOrderDetActivity det = detail("ro1");
        click(det, R.id.tv_red);
        // Tapping pay finishes the detail before the pay page opens.
        assertTrue(det.isFinishing());
        final PayActivity pay = (PayActivity) openNext(det);
        waitFor(() -> text(pay, R.id.tv_price).equals("12.50元"));
        waitFor(() -> text(pay, R.id.tv_time).startsWith("剩余时间: 00:1"));

        // Alipay answers unpaid
        click(pay, R.id.tv_pay);
        waitFor(() -> "支付失败".equals(toast()));
        // The unpaid Alipay answer still leaves one trade recorded for ro1.
        assertEquals(1, runOrder("ro1").getAsJsonArray("trades").size());
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertFalse(pay.isFinishing());

        // WeChat answers through WXPayEntryActivity, unpaid
        click(pay, R.id.rl_weixin);
        click(pay, R.id.tv_pay);
        // The WeChat entry screen is started from the application context, so it is looked for
        // there, not on the pay page.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Opens the started class by its name from the intent, with the intent's extras.
        Activity entry = open(Class.forName(wx.getComponent().getClassName()).asSubclass(Activity.class), wx);
        assertEquals("支付已取消", toast());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(pay).peekNextStartedActivity());
        // The order status stays 1 after the cancel.
        assertEquals(1, runOrder("ro1").get("status").getAsInt());

        // leaving asks first
        pay.onBackPressed();
        AlertDialog d = dialog();
        assertEquals("确认放弃支付返回?", message(d));
        // The negative button closes the dialog and keeps the pay page open.
        click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(pay.isFinishing());

        // a paid result, as WXPayEntryActivity posts it: the paid page
        EventBus.getDefault().post(new WXPayFinishEvent());
        // Checked right after post, so the subscriber must run during the post itself.
        assertTrue(pay.isFinishing());
        PayFinishActivity done = (PayFinishActivity) openNext(pay);
        assertEquals("恭喜您的订单ro1已经成功提交\n请耐心等待, 您的货物随后就到哦~", text(done, R.id.tv_text));
        click(done, R.id.btn_to_order);
        // The finish page's order button passes the order id on as orderId.
        assertEquals("ro1", shadowOf(done).getNextStartedActivity().getStringExtra("orderId"));
    }

    private RunOrderDetActivity detail(String id) throws Exception {
        final RunOrderDetActivity det = open(RunOrderDetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RunOrderDetActivity.class).putExtra("orderId", id));
        // The bottom bar and the actual price are both filled only once the order has loaded.
        waitFor(() -> det.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE && !text(det, R.id.tv_price_actual).isEmpty());
        return det;
    }

    private static int rowOf(ListView list, String num) {
        // Matches the row's label as shown, the prefix 订单号： followed by the number.
        for (int i = 0; i < list.getCount(); i++) if (cell(list, i, R.id.tv_order_num).equals("订单号：" + num)) return i;
        return -1;
    }

    private JsonObject runOrder(String id) {
        return row("runOrders", id);
    }
}
