/*
 * Runs the shop's order screens against the fake server's orders array, logged in as shop 101
 * before every test. The tests cover the daily list and its totals, with state and date filters,
 * paging, and search by number. They also cover the detail screen's masking of older orders, and
 * accepting or refusing new orders. The last test prints a receipt over a shadow Bluetooth socket.
 * JjShopApplication holds the printer state as a shared bean, so After disconnects it, and later
 * tests see no printer. search and pickDate are package-level statics that QuickPayTest reuses.
 */
package com.app.jiaojishop;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.app.jiaojishop.ui.activity.NewOrderActivity;
import com.app.jiaojishop.ui.activity.NewOrderDetActivity;
import com.app.jiaojishop.ui.activity.OrderDetActivity;
import com.app.jiaojishop.ui.activity.OrderManageActivity;
import com.app.jiaojishop.ui.activity.OrderSearchActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestBase {

    @Before
    public void loginShop() throws Exception {
        // Signs in with phone, password and shop id. Every order seeded or asserted below belongs
        // to shop 101 unless it is said to be another shop's.
        login("13800000001", "wang1234", "101");
    }

    @After
    public void unplugPrinter() {
        // The bluetooth bean outlives each test. Without this reset, the printing test's connected
        // printer would change the printer toast in later tests.
        JjShopApplication.getBluetoothBean().setConnected(false);
        JjShopApplication.getBluetoothBean().setDeviceAddress(null);
    }

    private JsonArray orders() {
        return server.data.getAsJsonArray("orders");
    }

    /** Types into the search field and presses the keyboard's search key. */
    static void search(Activity s, String text) {
        EditText et = s.findViewById(R.id.et_search);
        et.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH runs the field's search handling directly,
        // without a soft keyboard.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void pickState(MaterialSpinner spinner, String label) {
        // Expanding the spinner creates its popup list, so the list only exists after this call.
        spinner.expand();
        ListView lv = (ListView) spinner.getPopupWindow().getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matches rows by the item's toString and clicks each one that matches. An unknown
            // label clicks nothing, and the caller's next waitFor then fails.
            if (label.equals(lv.getAdapter().getItem(i).toString())) lv.performItemClick(null, i, i);
        }
    }

    static void pickDate(Activity a, Calendar day) {
        click(a, R.id.spinner_date);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month, so it is passed on unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void orderListByDateAndStateWithTotalsOpensDetail() throws Exception {
        final OrderManageActivity om = open(OrderManageActivity.class);
        final ListView lv = om.findViewById(R.id.lv_order);
        // Today holds three orders of this shop.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // today: o1 new 51, o2 accepted 25, o3 finished 20 paid; incomes 46 + 20 + 15
        assertEquals("3", text(om, R.id.tv_order_count));
        // The order total is 51 + 25 + 20 = 96.00, and the received total is 46 + 20 + 15 = 81.00.
        assertEquals("96.00", text(om, R.id.tv_order_price));
        assertEquals("81.00", text(om, R.id.tv_order_price_receive));
        assertEquals("订单号：2101000001", cell(lv, 0, R.id.tv_order_num));
        assertEquals("新订单", cell(lv, 0, R.id.tv_order_status));

        pickState((MaterialSpinner) om.findViewById(R.id.spinner_state), "已完成");
        // Filtering to finished orders leaves only o3: total 20.00, income 15.00.
        waitFor(() -> "1".equals(text(om, R.id.tv_order_count)));
        assertEquals("20.00", text(om, R.id.tv_order_price));
        assertEquals("收入：¥15.00", cell(lv, 0, R.id.tv_order_income));

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // The state filter is still on finished orders. Two days ago there is only the refused o6,
        // so the count drops to 0 and the empty view appears.
        pickDate(om, twoDaysAgo); // only o6, refused
        waitFor(() -> "0".equals(text(om, R.id.tv_order_count)));
        // The date spinner shows the chosen day in the format UIUtils.getTime produces.
        assertEquals(UIUtils.getTime(twoDaysAgo.getTime()), text(om, R.id.spinner_date));
        assertEquals(View.VISIBLE, om.findViewById(R.id.ll_empty).getVisibility());

        pickState((MaterialSpinner) om.findViewById(R.id.spinner_state), "全部");
        // With all states selected, o6 becomes visible. Its 0.00 total shows that refused orders
        // add nothing to the sum.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("0.00", text(om, R.id.tv_order_price)); // a refused order brings nothing
        clickRow(lv, 0);
        final Activity det = openNext(om);
        waitFor(() -> det.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
        assertEquals("商家已拒单", text(det, R.id.tv_order_status));
    }

    @Test
    public void fullPageKeepsLoadMoreOnShortPageEndsIt() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -20);
        // Seeds 25 orders twenty days back, so that day has more than the 20 rows the first page
        // shows.
        addOrders(25, UIUtils.getTime(day.getTime()), 0);
        final OrderManageActivity om = open(OrderManageActivity.class);
        final ListView lv = om.findViewById(R.id.lv_order);
        pickDate(om, day);
        waitFor(() -> lv.getAdapter().getCount() == 20);
        // The count comes from the day's totals, so it is 25 even though only 20 rows are loaded.
        assertEquals("25", text(om, R.id.tv_order_count));
        // the session lapses: the second page fails, and is asked for again on the next try
        loadMoreFailsThenLoadsAgain(lv, 25);
        // more orders of that day now exist, but a short page has turned load-more off
        addOrders(20, UIUtils.getTime(day.getTime()), 25);
        // After the second page returned 5 rows, fewer than 20, scrolling to the last row must not
        // fetch the 20 orders added since.
        lv.setSelection(24);
        settle();
        assertEquals(25, lv.getAdapter().getCount());
    }

    private void addOrders(int n, String date, int from) {
        for (int i = from; i < from + n; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "p" + i);
            // For i = 0, num is "2910000", and from = 25 gives "2910025". Numbers stay unique as
            // long as the ranges passed in do not overlap.
            o.addProperty("num", "29" + (10000 + i));
            o.addProperty("shopId", "101");
            // The minute is i, so i must stay below 60. The largest used here is 44.
            o.addProperty("addDate", date + String.format(" 10:%02d:00", i));
            o.addProperty("status", 10);
            orders().add(o);
        }
    }

    @Test
    public void searchByNumberShowsOneRowOrEmpty() throws Exception {
        final OrderSearchActivity s = open(OrderSearchActivity.class);
        final ListView lv = s.findViewById(R.id.lv_order);
        search(s, "  ");
        // Blank input is refused with a toast, before any request.
        assertEquals("请输入您的订单号", toast());

        search(s, "2101000002");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("商家已接单", cell(lv, 0, R.id.tv_order_status));
        clickRow(lv, 0);
        // A row starts the detail with the order's id, o2, not its number.
        assertEquals("o2", shadowOf(s).getNextStartedActivity().getStringExtra("orderId"));

        search(s, "2201000001"); // another shop's order
        // A number from another shop is treated as not found: the empty view shows and the list is
        // hidden.
        waitFor(() -> s.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("订单不存在", toast());
        assertEquals(View.GONE, lv.getVisibility());
    }

    private Activity detail(String id) throws Exception {
        final Activity det = open(OrderDetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetActivity.class).putExtra("orderId", id));
        // The root turns visible before the data is bound, so the order number being filled is
        // what marks the load as done.
        waitFor(() -> det.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE && !text(det, R.id.tv_order_num).isEmpty());
        return det;
    }

    @Test
    public void detailShowsCustomerForYoungOrdersMaskedAfter24Hours() throws Exception {
        Activity young = detail("o2");
        assertEquals("李四", text(young, R.id.tv_customer_name));
        assertEquals("13622223333", text(young, R.id.tv_customer_phone));
        assertEquals("南京市玄武区北京东路41号", text(young, R.id.tv_customer_address));
        assertEquals("商家已接单", text(young, R.id.tv_order_status));
        assertEquals("南京某某科技有限公司", text(young, R.id.tv_invoice_header));
        assertEquals("¥5.00", text(young, R.id.tv_price_send)); // cooperation 1: delivery fee, no sender
        assertEquals("-￥5.00", text(young, R.id.tv_preferential));
        // The discount name arrives after the rest of the detail, so it is waited for separately.
        waitFor(() -> "满30减5".equals(text(young, R.id.tv_prename)));

        Activity old = detail("o6"); // two days old
        // After 24 hours, the name keeps its first character, the phone its first three and last
        // four digits, and the address only up to the district.
        assertEquals("周*", text(old, R.id.tv_customer_name));
        assertEquals("136****7777", text(old, R.id.tv_customer_phone));
        assertEquals("南京市栖霞区****", text(old, R.id.tv_customer_address));
        assertEquals("立即配送", text(old, R.id.tv_sendTime));
        assertEquals("无", text(old, R.id.tv_invoice_header));
    }

    @Test
    public void newOrderAcceptedMovesToReceivedTab() throws Exception {
        NewOrderActivity tabs = open(NewOrderActivity.class);
        // Fragments are read by their index in the fragment manager: 0 is the unaccepted tab and 1
        // the accepted one.
        final ListView unreceived = fragment(tabs, 0).getView().findViewById(R.id.lv_order);
        final ListView received = fragment(tabs, 1).getView().findViewById(R.id.lv_order);
        waitFor(() -> unreceived.getAdapter().getCount() == 1 && received.getAdapter().getCount() == 1);
        clickRow(unreceived, 0);
        final Activity det = openNext(tabs);
        assertEquals(NewOrderDetActivity.class, det.getClass());
        // The detail warns at once because the After reset left no printer connected.
        assertEquals("打印机未连接，请去自动打单页面设置", toast());
        waitFor(() -> "新订单".equals(text(det, R.id.tv_order_status)));
        assertEquals("少放辣", text(det, R.id.tv_order_remark));
        click(det, R.id.btn_accept);
        waitFor(det::isFinishing);
        // Accepting stores status 19 for o1 on the server and finishes the detail.
        assertEquals(19, row("orders", "o1").get("status").getAsInt());

        ((ViewGroup) tabs.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        waitFor(() -> received.getAdapter().getCount() == 2);
    }

    private static Fragment fragment(NewOrderActivity a, int i) {
        return a.getSupportFragmentManager().getFragments().get(i);
    }

    private Activity newOrderDet(String id) throws Exception {
        final Activity det = open(NewOrderDetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewOrderDetActivity.class).putExtra("id", id));
        waitFor(() -> det.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE);
        return det;
    }

    @Test
    public void refuseSendsReasonAndHandledOrderCannotBeDealt() throws Exception {
        // Sets o3's stored status to 18 before its screen loads it; the refusal below turns it
        // into 17.
        row("orders", "o3").addProperty("status", 18);
        final Activity det = newOrderDet("o3");
        click(det, R.id.btn_refuse);
        // Lets the reason dialog appear, so its option can be found by text in the decor view.
        settle();
        withText(det.getWindow().getDecorView(), "今日不营业").performClick();
        waitFor(det::isFinishing);
        assertEquals(17, row("orders", "o3").get("status").getAsInt());
        assertEquals("今日不营业", row("orders", "o3").get("rejectReason").getAsString());

        Activity handled = newOrderDet("o2");
        assertEquals("已接单", text(handled, R.id.btn_accept));
        // An already accepted order shows the accepted label, and neither button responds to
        // clicks.
        assertFalse(handled.findViewById(R.id.btn_accept).isClickable());
        assertFalse(handled.findViewById(R.id.btn_refuse).isClickable());
    }

    @Test
    public void acceptPrintsReceiptCopiesOnConnectedPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // as AutoPlayingActivity leaves it after connecting, with auto print on and 2 copies
        JjShopApplication.getBluetoothBean().setDeviceAddress("00:11:22:AA:BB:CC");
        JjShopApplication.getBluetoothBean().setConnected(true);
        SpUtils.putBoolean("AutoPlay", true);
        SpUtils.putInt("printerNumber", 2);
        final Activity det = newOrderDet("o1");
        click(det, R.id.btn_accept);
        waitFor(det::isFinishing);

        // Reads what the app sent by asking Robolectric for the output sink of an RFCOMM socket to
        // the same device address.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        StringBuilder printed = new StringBuilder();
        // Polls every 30 ms, up to 300 times, about 9 s. It stops once the marker appears twice,
        // one per copy.
        for (int i = 0; i < 300 && count(printed, "完     ") < 2; i++) {
            Thread.sleep(30);
            // Reads only the bytes already available, so read never blocks. The bytes are decoded
            // as GBK before matching.
            byte[] buf = new byte[sink.available()];
            sink.read(buf, 0, buf.length);
            printed.append(new String(buf, Charset.forName("GBK")));
        }
        String receipt = printed.toString();
        assertEquals(2, count(printed, "快送订单"));
        for (String line : new String[]{"#12", "老王面馆", "- 在线支付 -", "用餐人数：2人", "配送时间：12:30:00", "备注：少放辣",
                "牛肉面（大碗）", "X2", "￥36.00", "拍黄瓜", "活动优惠            -￥0.00", "总计    ￥51.00", "南京市鼓楼区广州路8号3栋502", "张三", "13611112222"}) {
            assertTrue(line + " in\n" + receipt, receipt.contains(line));
        }
    }

    private static int count(CharSequence s, String part) {
        // Split with limit -1 keeps trailing empty pieces, so the piece count is always matches +
        // 1. For "x完     y完     ", there are three pieces and two matches. The part is used as a
        // regex.
        return s.toString().split(part, -1).length - 1;
    }
}
