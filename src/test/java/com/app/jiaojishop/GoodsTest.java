/*
 * Drives the owner's goods screens against the test server. It covers category add, rename, delete
 * and drag-sort, the shop notice and open status, per-good spec editing, and goods sorting. Each
 * test logs in as the owner of shop 101. It then moves between screens by clicking views, picks up
 * each new screen with openNext and hands results back with giveResult. Every assertion reads
 * either what the UI shows or rows in server.data. Within a test each step relies on the state
 * left by the step before it, so the order of steps matters.
 */
package com.app.jiaojishop;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.bean.GoodCateData;
import com.app.jiaojishop.ui.activity.*;
import com.app.jiaojishop.ui.adapter.GoodCateEditActivity;
import com.app.jiaojishop.ui.adapter.GoodCateMangeAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends ViewTestBase {

    @Test
    public void categoriesAddRenameDeleteAndSort() throws Exception {
        login("13800000001", "wang1234", "101");
        final GoodCateManageActivity manage = open(GoodCateManageActivity.class);
        final RecyclerView rv = manage.findViewById(R.id.rv_list);
        // Later row indexes 0 to 3 assume exactly this starting order.
        waitFor(() -> names(rv).equals("[招牌面, 小菜, 饮品]"));

        click(manage, R.id.tv_cate_add);
        GoodCateEditActivity add = (GoodCateEditActivity) openNext(manage);
        // An empty name is refused with a toast, and the same editor is then reused for the valid
        // submit.
        click(add, R.id.btn_submit);
        assertEquals("请填写分类名称", toast());
        type(add.findViewById(R.id.et_cate_name), "主食");
        click(add, R.id.btn_submit);
        waitFor(add::isFinishing);
        // The editor finishing is not enough for the list to change. The manage screen only shows
        // the new category once the result is handed back, so giveResult must come before the wait
        // on the list.
        giveResult(add, manage);
        waitFor(() -> names(rv).equals("[招牌面, 小菜, 饮品, 主食]"));

        // Editing row 1 renames cate2 in place: its position stays the same and the server row for
        // cate2 takes the new name.
        click(row(rv, 1, R.id.btn_edit));
        GoodCateEditActivity edit = (GoodCateEditActivity) openNext(manage);
        assertEquals("小菜", text(edit, R.id.et_cate_name));
        type(edit.findViewById(R.id.et_cate_name), "凉菜");
        click(edit, R.id.btn_submit);
        waitFor(edit::isFinishing);
        giveResult(edit, manage);
        waitFor(() -> names(rv).equals("[招牌面, 凉菜, 饮品, 主食]"));
        assertEquals("凉菜", row("goodCates", "cate2").get("name").getAsString());

        // a category with goods stays, an empty one goes
        click(row(rv, 0, R.id.iv_delete));
        // Row 0 still holds goods, so the delete is refused and the list is unchanged.
        waitFor(() -> "该分类下还有商品，不能删除".equals(toast()));
        // Row 3 is the category just added and holds no goods, so it is removed from the shown
        // list.
        click(row(rv, 3, R.id.iv_delete));
        waitFor(() -> names(rv).equals("[招牌面, 凉菜, 饮品]"));
        // The array had 3 seeded categories plus 1 added, so it still holds 4 entries after the
        // delete; only the shown list drops the deleted one.
        assertEquals(4, server.data.getAsJsonArray("goodCates").size());

        // drag 招牌面 to the end, submit
        click(manage, R.id.tv_cate_sort);
        // In sort mode the order changes on screen at once, before anything is submitted.
        drag(rv, 0, 2);
        assertEquals("[凉菜, 饮品, 招牌面]", names(rv));
        click(manage, R.id.tv_cate_submit);
        // Submitted sort values are 1-based positions in the new order: cate2 is 1, cate3 is 2 and
        // cate1 is 3.
        waitFor(() -> sort("cate1") == 3);
        assertEquals(1, sort("cate2"));
        assertEquals(2, sort("cate3"));

        // a good added to 饮品
        click(row(rv, 1, R.id.btn_add));
        // After the sort, row 1 is 饮品, and its add button opens the good editor already bound to
        // that category.
        final GoodEditActivity good = (GoodEditActivity) openNext(manage);
        assertEquals("所属分类：饮品", text(good, R.id.tv_cate_name));
        type(good.findViewById(R.id.et_good_name), "酸梅汤");
        type(good.findViewById(R.id.et_good_price), "5");
        // A stock of -1 is accepted; the spec screen's messages treat -1 as unlimited stock.
        type(good.findViewById(R.id.et_good_count), "-1");
        click(good, R.id.btn_submit);
        waitFor(good::isFinishing);
        // The new good is read at index 5 of the goods array, and the price typed as 5 is stored
        // as 5.00.
        JsonObject g = server.data.getAsJsonArray("goods").get(5).getAsJsonObject();
        assertEquals("酸梅汤 cate3 5.00 -1", g.get("name").getAsString() + " " + g.get("cateId").getAsString()
                + " " + g.get("price").getAsString() + " " + g.get("allCount").getAsString());

        // a sort that cannot be sent keeps the categories shown and says so
        server.stop();
        click(manage, R.id.tv_cate_sort);
        // Swapping rows 0 and 1 of [凉菜, 饮品, 招牌面] gives [饮品, 凉菜, 招牌面].
        drag(rv, 0, 1);
        click(manage, R.id.tv_cate_submit);
        waitFor(() -> "网络连接失败".equals(toast()));
        settle();
        // Even after the failed send has settled, the list keeps the dragged order rather than
        // going back to the last submitted one.
        assertEquals("[饮品, 凉菜, 招牌面]", names(rv));
    }

    @Test
    public void shopUpkeepTabs() throws Exception {
        login("13800000001", "wang1234", "101");
        final ShopMainTainActivity shop = open(ShopMainTainActivity.class);
        // The shop name appears only after loading, so it marks the point when the screen is
        // ready.
        waitFor(() -> text(shop, R.id.tv_shop_name).equals("老王面馆"));

        // 店铺公告 edited in ContentActivity
        click(shop, R.id.ll_shop_notice);
        ContentActivity content = (ContentActivity) openNext(shop);
        assertEquals("本店面条现做现卖，高峰期请耐心等待", text(content, R.id.et_remark));
        type(content.findViewById(R.id.et_remark), "  今日休息  ");
        // The counter shows 8, the raw length with two spaces on each side (2+4+2), while the
        // returned remark is trimmed to four characters.
        assertEquals("8", text(content, R.id.tv_count));
        click(content, R.id.tv_right_text);
        // The editor finishes with result code 102 and puts the trimmed text under the remark
        // extra. The shop screen then saves that text to shop 101.
        assertEquals(102, shadowOf(content).getResultCode());
        assertEquals("今日休息", shadowOf(content).getResultIntent().getStringExtra("remark"));
        giveResult(content, shop);
        waitFor(() -> text(shop, R.id.tv_shop_notice).equals("今日休息"));
        assertEquals("今日休息", row("shops", "101").get("notice").getAsString());

        // On tab 1, pressing the open button switches the status to 休息中, which the server stores
        // as openStatus 0.
        tab(shop, R.id.tab_layout, 1);
        click(shop, R.id.btn_open_shop);
        waitFor(() -> text(shop, R.id.tv_open_status).equals("休息中"));
        assertEquals(0, row("shops", "101").get("openStatus").getAsInt());
    }

    @Test
    public void goodsTabSpecsAndSort() throws Exception {
        login("13800000001", "wang1234", "101");
        final ShopMainTainActivity shop = open(ShopMainTainActivity.class);
        tab(shop, R.id.tab_layout, 2);
        final RecyclerView goods = shop.findViewById(R.id.rv_goods);
        // Tab 2 lists the three goods of shop 101.
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        assertEquals("牛肉面（大碗）", ((TextView) row(goods, 0, R.id.tv_good_name)).getText().toString());
        click(row(goods, 1, R.id.tv_good_edit));
        SpecificationsActivity spec = (SpecificationsActivity) openNext(shop);
        RecyclerView specs = spec.findViewById(R.id.list_goods);
        // This puts row 1 of the spec list into edit mode, and the fields below are read from that
        // row.
        click(row(specs, 1, R.id.btn_modify));
        // stock, price, limit, discount (the limit field takes digits only: no negative limit can be typed)
        String[][] bad = {{"", "15", "2", "13.5", "修改失败"}, {"-2", "15", "2", "13.5", "修改失败，若库存无限请填-1"},
                {"40", "15", "2", "16", "修改失败，优惠价应小于等于原价"}};
        int[] fields = {R.id.et_allcount, R.id.et_price, R.id.et_limitcount, R.id.et_pricediscount};
        for (String[] c : bad) {
            for (int i = 0; i < 4; i++) type(row(specs, 1, fields[i]), c[i]);
            click(row(specs, 1, R.id.btn_submit));
            assertEquals(c[4], toast());
        }
        // back with the change unsaved asks first
        spec.onBackPressed();
        assertEquals("当前修改未提交，是否放弃修改？", message(dialog()));
        // The negative button keeps the screen open so that valid values can still be sent.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Only the discount is retyped; stock 40, price 15 and limit 2 stay from the last case.
        type(row(specs, 1, R.id.et_pricediscount), "13.5");
        click(row(specs, 1, R.id.btn_submit));
        waitFor(() -> "修改成功".equals(toast()));
        JsonObject g2 = row("goods", "g2");
        assertEquals("40 15.00 13.50 2", g2.get("allCount").getAsString() + " " + g2.get("price").getAsString()
                + " " + g2.get("priceDiscount").getAsString() + " " + g2.get("limitCount").getAsString());
        // Nothing is pending any more, so back finishes at once.
        spec.onBackPressed();
        assertTrue(spec.isFinishing());

        // goods order: leaving with it unsubmitted asks first
        click(shop, R.id.tv_goods_sort);
        // Swapping goods 0 and 1 moves g1 to sort position 2 once submitted.
        drag(goods, 0, 1);
        shop.onBackPressed();
        AlertDialog d = dialog();
        assertEquals("商品排序修改未提交，是否放弃修改？", message(d));
        // Cancelling keeps the screen open so the pending order can be submitted.
        click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
        click(shop, R.id.tv_sort_submit);
        waitFor(() -> "排序成功".equals(toast()));
        assertEquals(2, row("goods", "g1").get("sort").getAsInt());
        // After a successful sort submit nothing is pending, so back finishes directly.
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    /**
     * Reads the adapter's data rather than the row views, so drag moves are seen even before rows
     * rebind. List.toString gives the bracketed, comma-separated form that the tests compare
     * against.
     */
    private static String names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (GoodCateData c : ((GoodCateMangeAdapter) rv.getAdapter()).getData()) names.add(c.name);
        return names.toString();
    }

    /**
     * Returns the server-side sort value of the category whose id is cate.
     */
    private int sort(String cate) {
        return row("goodCates", cate).get("sort").getAsInt();
    }

    /** Long-presses row `from` and drags it down past row `to`, as a finger would. */
    private static void drag(RecyclerView rv, int from, int to) {
        View src = row(rv, from, 0);
        // The gesture starts at the centre of the source row.
        float x = src.getWidth() / 2f, y = src.getTop() + src.getHeight() / 2f;
        // The end point is moved down by the gap between the two rows' bottoms, plus 5 pixels, so
        // the finger passes below the target. For example, with 100 px rows, moving from 0 to 2
        // goes down 200 + 5.
        float endY = y + row(rv, to, 0).getBottom() - src.getBottom() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 800 ms of looper time is longer than the platform's long-press
        // timeout, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Twenty moves, 20 ms apart, split the distance evenly so rows can be swapped step by step
        // along the way.
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 20, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 20, 0));
            row(rv, 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The finger lifts at 1300 ms, after the last move at 1200 ms, and 500 ms more lets the
        // drop settle.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, endY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
