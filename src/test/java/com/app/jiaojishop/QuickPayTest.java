/*
 * Runs the quick-pay screens for shop 101 against the fake server's quickPays array. It covers the
 * daily list of paid orders with totals and a date picker, and a paging retry after a lapsed
 * session. It also covers search by order number, the detail screen reached by two kinds of key,
 * and the new-orders screen. That screen records a baseline count in SpUtils and reloads when a
 * push message arrives. The date picker and search helpers come from OrderTest.
 */
package com.app.jiaojishop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.jiaojishop.ui.activity.NewQulickOrderActivity;
import com.app.jiaojishop.ui.activity.OrderQulickManageActivity;
import com.app.jiaojishop.ui.activity.QulickDetilsActivity;
import com.app.jiaojishop.ui.activity.QulickSearchActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import static com.app.jiaojishop.OrderTest.pickDate;
import static com.app.jiaojishop.OrderTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuickPayTest extends AppTestBase {

    @Before
    public void loginShop() throws Exception {
        login("13800000001", "wang1234", "101");
    }

    private static Activity details(Intent intent) throws Exception {
        final Activity d = open(QulickDetilsActivity.class, intent);
        // The total is bound last in practice, so an empty ordertotal means the detail is still
        // loading.
        waitFor(() -> !text(d, R.id.ordertotal).isEmpty());
        return d;
    }

    @Test
    public void paidOrdersOfADayWithTotalsOpenDetails() throws Exception {
        final OrderQulickManageActivity m = open(OrderQulickManageActivity.class);
        final ListView lv = m.findViewById(R.id.lv_order);
        // Only paid orders are listed.
        waitFor(() -> lv.getAdapter().getCount() == 1); // today: qo1 paid, qo2 unpaid left out
        assertEquals("1", text(m, R.id.tv_order_count));
        assertEquals("50.00", text(m, R.id.tv_order_price));
        // The total is 50.00 and the income 45.00. The row's actual payment is 45.00 minus ¥2.00
        // of points, which is 43.00.
        assertEquals("45.00", text(m, R.id.tv_order_price_receive));
        assertEquals("订单号：2301000001", cell(lv, 0, R.id.tv_qulick_num));
        assertEquals("实付：¥43.00", cell(lv, 0, R.id.tv_qulick_realpay)); // 45 less 200 points

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(m, day);
        // Yesterday's totals are 88.00 and 80.00, an 8.00 discount, and the first row is
        // 2301000003.
        waitFor(() -> "88.00".equals(text(m, R.id.tv_order_price)));
        assertEquals("80.00", text(m, R.id.tv_order_price_receive));
        waitFor(() -> "订单号：2301000003".equals(cell(lv, 0, R.id.tv_qulick_num)));
        clickRow(lv, 0);
        Activity d = details(shadowOf(m).getNextStartedActivity());
        assertEquals("2301000003", text(d, R.id.ordernum));
        assertEquals("已支付", text(d, R.id.orderstate));
        assertEquals("满减优惠 -¥8.00", text(d, R.id.active_favor));
        assertEquals("80.00", text(d, R.id.orderuserpay));

        // Moves the calendar three more days back, to four days before today, which has no orders.
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(m, day);
        waitFor(() -> m.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("0", text(m, R.id.tv_order_count));

        // With the server stopped, the request for the totals fails and the screen shows the
        // network toast.
        server.stop(); // the totals of the next date fail: the failure shows
        pickDate(m, Calendar.getInstance());
        waitFor(() -> "网络连接失败".equals(toast()));
    }

    @Test
    public void failedLoadMoreIsAskedForAgain() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -20);
        for (int i = 0; i < 25; i++) {
            JsonObject q = new JsonObject();
            // Ids 6000 to 6024 and numbers from 2320000000 on, so they clash with no seeded order.
            q.addProperty("quickPayOrderId", 6000 + i);
            q.addProperty("orderNum", "23" + (20000000 + i));
            q.addProperty("shopId", "101");
            // Each order has minute i, from 00 to 24, all on the same day twenty days back.
            q.addProperty("createDate", UIUtils.getTime(day.getTime()) + String.format(" 10:%02d:00", i));
            q.addProperty("quickPayOrderType", 2);
            q.addProperty("price", 10);
            server.data.getAsJsonArray("quickPays").add(q);
        }
        final OrderQulickManageActivity m = open(OrderQulickManageActivity.class);
        final ListView lv = m.findViewById(R.id.lv_order);
        pickDate(m, day);
        // Only the first 20 of the 25 orders are loaded.
        waitFor(() -> lv.getAdapter().getCount() == 20);
        // the session lapses: the second page fails, and is asked for again on the next try
        loadMoreFailsThenLoadsAgain(lv, 25);
    }

    @Test
    public void searchByNumberOpensDetails() throws Exception {
        final QulickSearchActivity s = open(QulickSearchActivity.class);
        final ListView lv = s.findViewById(R.id.lv_order);
        // A blank number is refused before any request.
        search(s, " ");
        assertEquals("请输入您的订单号", toast());

        search(s, "2301000001");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("收入：¥45.00", cell(lv, 0, R.id.tv_qulick_income));
        clickRow(lv, 0);
        Activity d = details(shadowOf(s).getNextStartedActivity());
        assertEquals("已支付", text(d, R.id.orderstate));
        assertEquals("#3", text(d, R.id.serial_number));
        // Points worth ¥2.00 and a ¥5.00 discount. The total of 45.00 less the points leaves 43.00
        // paid.
        assertEquals("¥2.00", text(d, R.id.use_point));
        assertEquals("满减优惠 -¥5.00", text(d, R.id.active_favor));
        assertEquals("45.00", text(d, R.id.ordertotal));
        assertEquals("43.00", text(d, R.id.orderuserpay));

        search(s, "2301999999");
        waitFor(() -> s.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("订单不存在", toast());
    }

    @Test
    public void detailsOfUnpaidOrderByOrderIdWithoutDiscount() throws Exception {
        // any type but 1 looks the order up by its order id
        Activity d = details(new Intent(RuntimeEnvironment.getApplication(), QulickDetilsActivity.class)
                .putExtra("type", 2).putExtra("id", "qo2").putExtra("qulicknum", "2301000002"));
        assertEquals("未支付", text(d, R.id.orderstate));
        assertEquals("无", text(d, R.id.active_favor));
        // The serial-number row is hidden for this unpaid order.
        assertEquals(View.GONE, d.findViewById(R.id.re_serial_name).getVisibility());
        assertEquals("30.00", text(d, R.id.ordertotal));
    }

    @Test
    public void newQuickOrdersResetBaselineAndReloadOnPush() throws Exception {
        final NewQulickOrderActivity n = open(NewQulickOrderActivity.class);
        final ListView lv = n.findViewById(R.id.lv_order);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // Opening the screen stores the number of paid orders, 3, as the baseline.
        assertEquals(3, SpUtils.getInt("newQulickCount", 0)); // all paid quick-pay orders
        // Builds a fresh row view from the adapter and clicks its look button, which starts the
        // details with id 5001 and type 1.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_look).performClick();
        Intent look = shadowOf(n).getNextStartedActivity();
        assertEquals("5001", look.getStringExtra("id"));
        assertEquals(1, look.getIntExtra("type", 0));

        JsonObject q = new JsonObject();
        q.addProperty("quickPayOrderId", 5005);
        q.addProperty("orderNum", "2301000005");
        q.addProperty("shopId", "101");
        // Created today at 00:00:01, so it falls inside today's list.
        q.addProperty("createDate", UIUtils.getTime(new Date()) + " 00:00:01");
        q.addProperty("quickPayOrderType", 2);
        q.addProperty("price", 10);
        server.data.getAsJsonArray("quickPays").add(q);
        // A push payload with event 4 is handed to the screen. The list must then reload and show
        // the new order.
        PushManager.sendMessage(n, "{\"event\":4}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> lv.getAdapter().getCount() == 2);
    }
}
