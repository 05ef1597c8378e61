package com.app.jiaojishop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaojishop.bean.SettleCycleData;
import com.app.jiaojishop.ui.activity.CouponDetilsActivity;
import com.app.jiaojishop.ui.activity.FinanceDetActivity;
import com.app.jiaojishop.ui.activity.FinanceManageActivity;
import com.app.jiaojishop.ui.activity.FinanceMesActivity;
import com.app.jiaojishop.ui.activity.FinanceOrderListActivity;
import com.app.jiaojishop.ui.activity.OrderDetActivity;
import com.app.jiaojishop.ui.activity.QulickDetilsActivity;
import com.app.jiaojishop.ui.activity.SettleDetActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the finance screens of shop 101 on the sample data. It covers settling an unsettled period
 * behind a password dialog, the ways settling can fail, settled records with their steps and
 * orders, the coupon and quick-pay order lists, and the settlement messages with their paging.
 * Tests read the server's live data to check what a settle wrote. They also change that data
 * between requests to steer refreshes and load-more.
 */
public class FinanceTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        login("13800000001", "wang1234", "101");
    }

    private static int count(ListView lv) {
        return lv.getAdapter().getCount();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Types the password into the settle dialog and presses 确定. */
    private static void settleWith(Activity det, String pwd) {
        // Idling after the click lets the dialog show, so getLatestDialog returns it. Idling after
        // the positive button runs what the press queued on the main looper.
        click(det, R.id.btn_settle);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unsettledPeriodIsSettledAfterPasswordCheck() throws Exception {
        FinanceManageActivity manage = open(FinanceManageActivity.class);
        final ListView lv = manage.findViewById(R.id.lv_unsettle);
        // The first row's type, order count and total come from the sample orders of that period.
        waitFor(() -> count(lv) == 3);
        assertEquals("外卖订单", cell(lv, 0, R.id.tv_unsettle_type));
        assertEquals("订单数量：3", cell(lv, 0, R.id.tv_unsettle_count));
        assertEquals("¥106.00", cell(lv, 0, R.id.tv_unsettle_price));

        clickRow(lv, 0);
        // Taken as a for-result request so the same intent can later be returned with the result
        // code.
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        final FinanceDetActivity det = open(FinanceDetActivity.class, request.intent);
        assertEquals("结账订单类型：外卖订单", text(det, R.id.tv_order_type));
        assertEquals("订单数量：3", text(det, R.id.tv_order_count));
        assertEquals("¥106.00", text(det, R.id.tv_finance_price));
        // The account holder's details arrive in a separate request; the card number is shown
        // masked to its last four digits.
        waitFor(() -> text(det, R.id.tv_user_name).equals("王建国"));
        assertEquals("**** **** **** 4567", text(det, R.id.tv_user_card));

        settleWith(det, "");
        // An empty password is refused locally.
        assertEquals("密码不能为空", toast());
        settleWith(det, "wang0000");
        waitFor(() -> "密码不正确".equals(toast()));
        // A wrong password is refused by the server, and the four sample settlements stay four.
        assertEquals(4, server.data.getAsJsonArray("settlements").size());

        settleWith(det, "wang1234");
        waitFor(det::isFinishing);
        // Success finishes the screen with result code 101.
        assertEquals(101, shadowOf(det).getResultCode());
        JsonArray settlements = server.data.getAsJsonArray("settlements");
        JsonObject st = settlements.get(settlements.size() - 1).getAsJsonObject();
        assertEquals(1, st.get("type").getAsInt());
        assertEquals(request.intent.getStringExtra("fromDate"), st.get("beginDate").getAsString());
        // Each order of the period is tied to the new settlement's id.
        for (String o : new String[]{"o3", "o4", "o10"}) assertEquals(st.get("id"), row("orders", o).get("settleId"));

        // back on the tab, the period is gone
        shadowOf(manage).receiveResult(request.intent, 101, null);
        waitFor(() -> count(lv) == 2);
        assertEquals("团购订单", cell(lv, 0, R.id.tv_unsettle_type));
    }

    @Test
    public void failedSettlementOffersRetryOrLeave() throws Exception {
        // a period that holds nothing to settle
        Intent i = intent(FinanceDetActivity.class).putExtra("fromDate", "2020-01-01").putExtra("toDate", "2020-01-02")
                .putExtra("type", 1).putExtra("orderCount", 0).putExtra("orderTotalPrice", 0.0);
        // With zero orders in the period, the server refuses to settle.
        FinanceDetActivity det = open(FinanceDetActivity.class, i);
        settleWith(det, "wang1234");
        // the server's refusal is shown as it is, with no retry offered
        waitFor(() -> "该时间段没有待结算的订单".equals(toast()));
        // A refusal from the server brings no SweetAlertDialog retry and keeps the screen open.
        assertFalse(ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        assertFalse(det.isFinishing());

        // the password check passes, then the network drops before the settle request
        synchronized (server) {  // the server answers nothing until the password is sent
            settleWith(det, "wang1234");
        }
        // Waits, for at most 400 × 25 ms, until something is queued on the main looper, which
        // means the password reply has come back. Only then is the server stopped, so the settle
        // request that follows is the one that fails.
        for (int k = 0; k < 400 && shadowOf(Looper.getMainLooper()).isIdle(); k++) Thread.sleep(25);
        server.stop();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("网络连接失败, 请重试!", ((TextView) warn.findViewById(R.id.content_text)).getText().toString());
        // Choosing cancel in the retry dialog leaves with RESULT_CANCELED and writes no
        // settlement.
        warn.findViewById(R.id.cancel_button).performClick();
        assertTrue(det.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(det).getResultCode());
        assertEquals(4, server.data.getAsJsonArray("settlements").size());
    }

    @Test
    public void settledRecordShowsStepsAndItsOrders() throws Exception {
        FinanceManageActivity manage = open(FinanceManageActivity.class);
        final ListView lv = manage.findViewById(R.id.lv_settled);
        waitFor(() -> count(lv) == 8);
        int pos = 0;
        while (!"st1".equals(((SettleCycleData) lv.getAdapter().getItem(pos)).settleId)) pos++;
        // The row's detail link, not the row itself, opens SettleDetActivity with the record id.
        rowView(lv, pos).findViewById(R.id.tv_settle_det).performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals("st1", next.getStringExtra("id"));

        final SettleDetActivity det = open(SettleDetActivity.class, next);
        // Waiting on the order count confirms the record has loaded.
        waitFor(() -> text(det, R.id.tv_order_count).equals("订单数量：2"));
        assertEquals("结账订单类型：外卖订单", text(det, R.id.tv_order_type));
        assertEquals("¥49.00", text(det, R.id.tv_finance_price));
        JsonObject st1 = row("settlements", "st1");
        waitFor(() -> det.findViewById(R.id.ll_complete).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, det.findViewById(R.id.ll_ing).getVisibility());
        // The completion date shown is the addDate of the record's third step.
        assertEquals(st1.getAsJsonArray("steps").get(2).getAsJsonObject().get("addDate").getAsString(), text(det, R.id.tv_date_complete));

        // Tapping the order count opens the record's order list.
        click(det, R.id.tv_order_count);
        final Activity list = openNext(det);
        assertEquals(FinanceOrderListActivity.class, list.getClass());
        final ListView orders = list.findViewById(R.id.lv_order);
        waitFor(() -> count(orders) == 2);
        clickRow(orders, 0);
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetActivity.class.getName(), order.getComponent().getClassName());
        // The order row passes its number to OrderDetActivity as "num".
        assertEquals("2101000008", order.getStringExtra("num"));
    }

    @Test
    public void settlementStepsFollowTheRecord() throws Exception {
        // Rows follow ids in order; the columns are the visibility of ll_ing, ll_reject and
        // ll_complete.
        int[][] expect = {  // ing, reject, complete
                {View.VISIBLE, View.GONE, View.GONE},   // st2: submitted, in progress
                {View.GONE, View.VISIBLE, View.GONE},   // st3: submitted, rejected
                {View.GONE, View.GONE, View.GONE}};     // st4: submitted
        String[] ids = {"st2", "st3", "st4"};
        for (int k = 0; k < ids.length; k++) {
            final SettleDetActivity det = open(SettleDetActivity.class, intent(SettleDetActivity.class).putExtra("id", ids[k]));
            String submitted = row("settlements", ids[k]).getAsJsonArray("steps").get(0).getAsJsonObject().get("addDate").getAsString();
            // Waiting for the submit date shows the record has loaded before the visibilities are
            // read.
            waitFor(() -> text(det, R.id.tv_date_submit).equals(submitted));
            // The id is the failure message, so a mismatch names its record.
            assertEquals(ids[k], expect[k][0], det.findViewById(R.id.ll_ing).getVisibility());
            assertEquals(ids[k], expect[k][1], det.findViewById(R.id.ll_reject).getVisibility());
            assertEquals(ids[k], expect[k][2], det.findViewById(R.id.ll_complete).getVisibility());
        }
        // An unknown id is answered with the server's not-found message.
        open(SettleDetActivity.class, intent(SettleDetActivity.class).putExtra("id", "st404"));
        waitFor(() -> "结算单不存在".equals(toast()));
    }

    @Test
    public void orderListRowsOpenCouponAndQuickPayDetails() throws Exception {
        // the group-buy settlement st4, as SettleDetActivity opens its orders
        JsonObject st4 = row("settlements", "st4");
        // Type 2 lists the coupon orders in st4's date range.
        Activity coupons = open(FinanceOrderListActivity.class, intent(FinanceOrderListActivity.class)
                .putExtra("fromDate", st4.get("beginDate").getAsString()).putExtra("toDate", st4.get("endDate").getAsString()).putExtra("type", 2));
        final ListView lv = coupons.findViewById(R.id.lv_order);
        waitFor(() -> count(lv) == 1);
        clickRow(lv, 0);
        final Activity coupon = openNext(coupons);
        assertEquals(CouponDetilsActivity.class, coupon.getClass());
        waitFor(() -> text(coupon, R.id.coupon_name).equals("单人午餐券"));
        assertEquals("880011115555", text(coupon, R.id.coupon_num));
        assertEquals("¥25.00", text(coupon, R.id.coupon_money));
        // The use time shown is the coupon's updateDate.
        assertEquals(row("coupons", "cp4").get("updateDate").getAsString(), text(coupon, R.id.coupon_usetime));

        // the unsettled quick-pay period, as FinanceDetActivity opens its orders: qo1, qo3, qo4
        Activity quick = open(FinanceOrderListActivity.class, intent(FinanceOrderListActivity.class)
                .putExtra("fromDate", quickPayDay("qo4")).putExtra("toDate", quickPayDay("qo1")).putExtra("type", 3));
        final ListView q = quick.findViewById(R.id.lv_order);
        waitFor(() -> count(q) == 3);
        // Row 1 is qo3; its id and number go to QulickDetilsActivity.
        clickRow(q, 1);
        Intent det = shadowOf(quick).getNextStartedActivity();
        assertEquals(QulickDetilsActivity.class.getName(), det.getComponent().getClassName());
        assertEquals("qo3", det.getStringExtra("id"));
        assertEquals("2301000003", det.getStringExtra("qulicknum"));
    }

    @Test
    public void orderListRefreshEndsOnEmptyPageOrError() throws Exception {
        JsonObject st4 = row("settlements", "st4");
        Activity coupons = open(FinanceOrderListActivity.class, intent(FinanceOrderListActivity.class)
                .putExtra("fromDate", st4.get("beginDate").getAsString()).putExtra("toDate", st4.get("endDate").getAsString()).putExtra("type", 2));
        final ListView lv = coupons.findViewById(R.id.lv_order);
        PtrFrameLayout ptr = coupons.findViewById(R.id.refresh_layout);
        waitFor(() -> count(lv) == 1);
        // the coupon is gone: the refresh brings an empty page
        JsonObject cp4 = row("coupons", "cp4");
        // Removing the only coupon makes the next refresh return an empty page, and the list must
        // end up empty.
        server.data.getAsJsonArray("coupons").remove(cp4);
        ptr.autoRefresh();
        waitFor(() -> count(lv) == 0);
        // the session is lost: the refresh fails with the server's message
        server.sessions.clear();
        // With no session the refresh fails and shows the server's message.
        ptr.autoRefresh();
        waitFor(() -> "用户未登录，请先登录".equals(toast()));
        // both refreshes ended, so the next pull loads again
        login("13800000001", "wang1234", "101");
        server.data.getAsJsonArray("coupons").add(cp4);
        // This pull loads only if both earlier refreshes ended.
        ptr.autoRefresh();
        waitFor(() -> count(lv) == 1);

        // the same failure on the quick-pay list: qo1, qo3, qo4
        Activity quick = open(FinanceOrderListActivity.class, intent(FinanceOrderListActivity.class)
                .putExtra("fromDate", quickPayDay("qo4")).putExtra("toDate", quickPayDay("qo1")).putExtra("type", 3));
        final ListView q = quick.findViewById(R.id.lv_order);
        PtrFrameLayout qptr = quick.findViewById(R.id.refresh_layout);
        waitFor(() -> count(q) == 3);
        // The same message was toasted earlier, so clearing the toasts makes the wait see only
        // this refresh's failure.
        ShadowToast.reset();
        server.sessions.clear();
        qptr.autoRefresh();
        waitFor(() -> "用户未登录，请先登录".equals(toast()));
        login("13800000001", "wang1234", "101");
        for (JsonElement e : server.data.getAsJsonArray("quickPays")) {
            // Moving qo3 to another shop drops it from shop 101's list on the next refresh.
            if ("qo3".equals(e.getAsJsonObject().get("orderId").getAsString())) e.getAsJsonObject().addProperty("shopId", "999");
        }
        qptr.autoRefresh();
        waitFor(() -> count(q) == 2);
    }

    /** The day of a quick-pay order, by its orderId. */
    private String quickPayDay(String orderId) {
        // Returns the day part of the order's createDate, the text before the first space, or null
        // when no quick pay has that orderId.
        for (JsonElement e : server.data.getAsJsonArray("quickPays")) {
            JsonObject o = e.getAsJsonObject();
            if (orderId.equals(o.get("orderId").getAsString())) return o.get("createDate").getAsString().split(" ")[0];
        }
        return null;
    }

    /** Old settlements of one step each, listed after the existing messages. */
    private void addOldSettlements(int n, String prefix) {
        // Appends n one-step settlements of shop 101 with ids prefix0, prefix1 and so on. Their
        // old dates place them after the existing messages.
        for (int k = 0; k < n; k++) {
            server.data.getAsJsonArray("settlements").add(JsonParser.parseString("{\"id\":\"" + prefix + k
                    + "\",\"shopId\":\"101\",\"type\":1,\"beginDate\":\"2020-01-01\",\"endDate\":\"2020-01-01\","
                    + "\"steps\":[{\"addDate\":\"2020-01-02 10:00:00\",\"status\":1}]}"));
        }
    }

    @Test
    public void settlementMessagesStoreBaselineAndOpenDetail() throws Exception {
        // Zeroing the stored count makes the screen's write of the current count, 8, observable.
        SpUtils.putInt("settleCount", 0);
        final FinanceMesActivity mes = open(FinanceMesActivity.class);
        final ListView lv = mes.findViewById(R.id.lv_finance);
        waitFor(() -> count(lv) == 8 && SpUtils.getInt("settleCount", 0) == 8);
        // With rows present, the empty view stays hidden.
        assertEquals(View.GONE, mes.findViewById(R.id.ll_empty).getVisibility());
        SettleCycleData first = (SettleCycleData) lv.getAdapter().getItem(0);
        rowView(lv, 0).findViewById(R.id.tv_settle_det).performClick();
        Intent next = shadowOf(mes).getNextStartedActivity();
        assertEquals(SettleDetActivity.class.getName(), next.getComponent().getClassName());
        // The detail link passes the row's settleId.
        assertEquals(first.settleId, next.getStringExtra("id"));
    }

    @Test
    public void shortPageEndsLoadMoreAndFullPageKeepsIt() throws Exception {
        final FinanceMesActivity mes = open(FinanceMesActivity.class);
        final ListView lv = mes.findViewById(R.id.lv_finance);
        waitFor(() -> count(lv) == 8);
        // 8 < 20: the end of the list asks for nothing more
        addOldSettlements(20, "sa");
        // The first page held 8 rows, fewer than the page size of 20, so reaching row 7 asks for
        // nothing and the 20 added settlements stay unseen.
        lv.setSelection(7);
        settle();
        assertEquals(8, count(lv));

        // back at the top, a refresh brings a full page, and the end of the list then loads page 2
        lv.setSelection(0);
        settle();
        ((PtrFrameLayout) mes.findViewById(R.id.refresh_layout)).autoRefresh();
        // The refresh returns a full first page: 20 of the 28 settlements.
        waitFor(() -> count(lv) == 20);
        lv.setSelection(19);
        // A full page keeps load-more on, so reaching row 19 fetches the remaining 8.
        waitFor(() -> count(lv) == 28);
    }
}
