package com.app.jiaojishop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.jiaojishop.bean.GoodCateData;
import com.app.jiaojishop.bean.GoodsBean;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.ui.activity.GoodCateManageActivity;
import com.app.jiaojishop.ui.activity.ContentActivity;
import com.app.jiaojishop.ui.activity.GoodEditActivity;
import com.app.jiaojishop.ui.activity.ShopMainTainActivity;
import com.app.jiaojishop.ui.activity.SpecificationsActivity;
import com.app.jiaojishop.ui.adapter.GoodCateEditActivity;
import com.app.jiaojishop.ui.adapter.GoodCateMangeAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends AppTestBase {

    @Test
    public void categoriesAddRenameDeleteAndSort() throws Exception {
        login("13800000001", "wang1234", "101");
        final GoodCateManageActivity manage = open(GoodCateManageActivity.class);
        final RecyclerView rv = manage.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("[招牌面, 小菜, 饮品]", names(rv).toString());

        // add
        tap(manage, R.id.tv_cate_add);
        GoodCateEditActivity add = (GoodCateEditActivity) openNext(manage);
        assertEquals("添加分类", text(add, R.id.tv_title));
        assertEquals(View.GONE, add.findViewById(R.id.btn_delete).getVisibility());
        tap(add, R.id.btn_submit);
        assertEquals("请填写分类名称", toast());
        ((EditText) add.findViewById(R.id.et_cate_name)).setText("主食");
        tap(add, R.id.btn_submit);
        waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        giveResult(add, manage);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("[招牌面, 小菜, 饮品, 主食]", names(rv).toString());

        // rename 小菜
        tap(row(rv, 1, R.id.btn_edit));
        GoodCateEditActivity edit = (GoodCateEditActivity) openNext(manage);
        assertEquals("编辑分类", text(edit, R.id.tv_title));
        assertEquals("小菜", text(edit, R.id.et_cate_name));
        ((EditText) edit.findViewById(R.id.et_cate_name)).setText("凉菜");
        tap(edit, R.id.btn_submit);
        waitFor(edit::isFinishing);
        giveResult(edit, manage);
        waitFor(() -> names(rv).contains("凉菜"));
        assertEquals("凉菜", cate("cate2").get("name").getAsString());

        // delete: a category with goods stays, an empty one goes
        tap(row(rv, 0, R.id.iv_delete));
        waitFor(() -> "该分类下还有商品，不能删除".equals(toast()));
        assertEquals(4, rv.getAdapter().getItemCount());
        tap(row(rv, 3, R.id.iv_delete));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("删除成功", toast());
        assertEquals(4, server.data.getAsJsonArray("goodCates").size());

        // sort: drag 招牌面 to the end, submit
        tap(manage, R.id.tv_cate_sort);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_sort).getVisibility());
        drag(rv, 0, 2);
        assertEquals("[凉菜, 饮品, 招牌面]", names(rv).toString());
        tap(manage, R.id.tv_cate_submit);
        waitFor(() -> cate("cate1").get("sort").getAsInt() == 3);
        assertEquals(1, cate("cate2").get("sort").getAsInt());
        assertEquals(2, cate("cate3").get("sort").getAsInt());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_modify).getVisibility());
        assertEquals("[凉菜, 饮品, 招牌面]", names(rv).toString());
    }

    @Test
    public void addGoodToCategory() throws Exception {
        login("13800000001", "wang1234", "101");
        final GoodCateManageActivity manage = open(GoodCateManageActivity.class);
        final RecyclerView rv = manage.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        tap(row(rv, 2, R.id.btn_add));
        final GoodEditActivity edit = (GoodEditActivity) openNext(manage);
        assertEquals("所属分类：饮品", text(edit, R.id.tv_cate_name));
        ((EditText) edit.findViewById(R.id.et_good_name)).setText("酸梅汤");
        ((EditText) edit.findViewById(R.id.et_good_price)).setText("abc");
        ((EditText) edit.findViewById(R.id.et_good_count)).setText("-1");
        tap(edit, R.id.btn_submit);
        assertEquals("请填写正确的价格", toast());
        ((EditText) edit.findViewById(R.id.et_good_price)).setText("5");
        ((EditText) edit.findViewById(R.id.et_good_count)).setText("-2");
        tap(edit, R.id.btn_submit);
        assertEquals("请填写正确的库存，若库存无限请填-1", toast());
        ((EditText) edit.findViewById(R.id.et_good_count)).setText("-1");
        tap(edit, R.id.btn_submit);
        waitFor(edit::isFinishing);
        JsonObject good = null;
        for (JsonElement g : server.data.getAsJsonArray("goods")) {
            if ("酸梅汤".equals(g.getAsJsonObject().get("name").getAsString())) good = g.getAsJsonObject();
        }
        assertEquals("cate3", good.get("cateId").getAsString());
        assertEquals("5.00", good.get("price").getAsString());
        assertEquals("-1", good.get("allCount").getAsString());
    }

    @Test
    public void shopUpkeepTabsAndTextEditing() throws Exception {
        login("13800000001", "wang1234", "101");
        final ShopMainTainActivity shop = open(ShopMainTainActivity.class);
        waitFor(() -> text(shop, R.id.tv_shop_name).equals("老王面馆"));
        assertEquals("王建国  **** **** **** 4567", text(shop, R.id.tv_shop_account));

        // 店铺公告 through ContentActivity
        tap(shop, R.id.ll_shop_notice);
        ContentActivity content = (ContentActivity) openNext(shop);
        assertEquals("店铺公告", text(content, R.id.tv_title));
        assertEquals("本店面条现做现卖，高峰期请耐心等待", text(content, R.id.et_remark));
        assertEquals("17", text(content, R.id.tv_count));
        assertEquals("/100", text(content, R.id.tv_count_max));
        type(content.findViewById(R.id.et_remark), "  今日休息  ");
        assertEquals("8", text(content, R.id.tv_count));
        tap(content, R.id.tv_right_text);
        assertEquals(102, shadowOf(content).getResultCode());
        assertEquals("今日休息", shadowOf(content).getResultIntent().getStringExtra("remark"));
        assertEquals("notice", shadowOf(content).getResultIntent().getStringExtra("type"));
        giveResult(content, shop);
        waitFor(() -> text(shop, R.id.tv_shop_notice).equals("今日休息"));
        assertEquals("今日休息", shop101().get("notice").getAsString());

        // 开关店
        tabs(shop, 1);
        assertEquals("营业中", text(shop, R.id.tv_open_status));
        tap(shop, R.id.btn_open_shop);
        waitFor(() -> text(shop, R.id.tv_open_status).equals("休息中"));
        assertEquals(0, shop101().get("openStatus").getAsInt());

        // 外卖商品: the goods of 招牌面, their spec page
        tabs(shop, 2);
        final RecyclerView goods = shop.findViewById(R.id.rv_goods);
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        row(goods, 0, 0);
        assertEquals("牛肉面（大碗）", ((TextView) row(goods, 0, R.id.tv_good_name)).getText().toString());
        tap(row(goods, 1, R.id.tv_good_edit));
        SpecificationsActivity spec = (SpecificationsActivity) openNext(shop);
        assertEquals("菜品信息修改", text(spec, R.id.tv_title));
        RecyclerView specs = spec.findViewById(R.id.list_goods);
        tap(row(specs, 1, R.id.btn_modify));
        ((EditText) row(specs, 1, R.id.et_allcount)).setText("40");
        ((EditText) row(specs, 1, R.id.et_price)).setText("15");
        ((EditText) row(specs, 1, R.id.et_pricediscount)).setText("13.5");
        tap(row(specs, 1, R.id.btn_submit));
        waitFor(() -> "修改成功".equals(toast()));
        JsonObject g2 = find("goods", "g2");
        assertEquals("40", g2.get("allCount").getAsString());
        assertEquals("15.00", g2.get("price").getAsString());
        assertEquals("13.50", g2.get("priceDiscount").getAsString());
        assertEquals("2", g2.get("limitCount").getAsString());
    }

    @Test
    public void categoryErrorsAndDeleteInEditor() throws Exception {
        // not logged in: the server's description, an empty list
        final GoodCateManageActivity out = open(GoodCateManageActivity.class);
        waitFor(() -> "用户未登录，请先登录".equals(toast()));
        assertEquals(0, ((RecyclerView) out.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        login("13800000001", "wang1234", "101");
        final GoodCateManageActivity manage = open(GoodCateManageActivity.class);
        final RecyclerView rv = manage.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        tap(row(rv, 2, R.id.btn_edit));
        final GoodCateEditActivity edit = (GoodCateEditActivity) openNext(manage);
        type(edit.findViewById(R.id.et_cate_name), "小菜");
        tap(edit, R.id.btn_submit);
        waitFor(() -> "分类名称已存在".equals(toast()));
        assertFalse(edit.isFinishing());
        tap(edit, R.id.btn_delete);
        waitFor(edit::isFinishing);
        assertEquals(120, shadowOf(edit).getResultCode());
        assertNull(cate("cate3"));
        giveResult(edit, manage);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void specChecksAndUnsavedBack() throws Exception {
        login("13800000001", "wang1234", "101");
        // the intent ShopGoodsFragment builds for 牛肉面（大碗）
        GoodsBean goods = JRequest.getShopApi().getGoods().execute().body().data;
        final SpecificationsActivity spec = open(SpecificationsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SpecificationsActivity.class).putExtra("list", new ArrayList<>(goods.been.get(0).been)));
        RecyclerView specs = spec.findViewById(R.id.list_goods);
        assertEquals("-1", ((EditText) row(specs, 1, R.id.et_allcount)).getText().toString());
        tap(row(specs, 1, R.id.btn_modify));
        // (the limit field takes digits only, so a negative limit cannot be typed)
        String[][] cases = {{"", "18", "0", "16", "修改失败"}, {"-2", "18", "0", "16", "修改失败，若库存无限请填-1"},
                {"-1", "18", "0", "19", "修改失败，优惠价应小于等于原价"}};
        for (String[] c : cases) {
            type(row(specs, 1, R.id.et_allcount), c[0]);
            type(row(specs, 1, R.id.et_price), c[1]);
            type(row(specs, 1, R.id.et_limitcount), c[2]);
            type(row(specs, 1, R.id.et_pricediscount), c[3]);
            tap(row(specs, 1, R.id.btn_submit));
            assertEquals(c[4], toast());
        }
        assertEquals("16.00", find("goods", "g1").get("priceDiscount").getAsString());

        // back with the change unsaved asks; 否 stays
        spec.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前修改未提交，是否放弃修改？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(spec.isFinishing());
        // once saved, back closes at once
        type(row(specs, 1, R.id.et_pricediscount), "15");
        tap(row(specs, 1, R.id.btn_submit));
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals("15.00", find("goods", "g1").get("priceDiscount").getAsString());
        spec.onBackPressed();
        assertTrue(spec.isFinishing());
    }

    @Test
    public void goodsSortGuardsLeaving() throws Exception {
        login("13800000001", "wang1234", "101");
        final ShopMainTainActivity shop = open(ShopMainTainActivity.class);
        tabs(shop, 2);
        final RecyclerView goods = shop.findViewById(R.id.rv_goods);
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        tap(shop, R.id.tv_goods_sort);
        drag(goods, 0, 1);
        shop.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("商品排序修改未提交，是否放弃修改？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(shop.isFinishing());
        tap(shop, R.id.tv_sort_submit);
        waitFor(() -> find("goods", "g1").get("sort").getAsInt() == 2);
        assertEquals(1, find("goods", "g2").get("sort").getAsInt());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void textEditorWarnsAtLimitAndBackReturnsNothing() throws Exception {
        // the intent ShopInfoFragment builds for 联系电话
        ContentActivity content = open(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("title", "联系电话").putExtra("type", "phone").putExtra("remark", "025-1234567").putExtra("countMax", 12));
        type(content.findViewById(R.id.et_remark), "025-12345678");
        assertEquals("12", text(content, R.id.tv_count));
        assertEquals("你输入的字数已经超过了限制！", toast());
        assertEquals("025-12345678", text(content, R.id.et_remark));
        tap(content, R.id.ib_back);
        assertTrue(content.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(content).getResultCode());
    }

    // ---- helpers

    /** A click, then the main looper runs (ButterKnife takes one click per frame). */
    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (GoodCateData c : ((GoodCateMangeAdapter) rv.getAdapter()).getData()) names.add(c.name);
        return names;
    }

    private static View row(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    private JsonObject find(String table, String id) {
        for (JsonElement c : server.data.getAsJsonArray(table)) {
            if (id.equals(c.getAsJsonObject().get("id").getAsString())) return c.getAsJsonObject();
        }
        return null;
    }

    private JsonObject cate(String id) {
        return find("goodCates", id);
    }

    private JsonObject shop101() {
        return find("shops", "101");
    }

    /** Replaces the field's text as the keyboard does, in its own Editable. */
    static void type(View field, String text) {
        Editable e = ((EditText) field).getText();
        e.replace(0, e.length(), text);
    }

    private static void tabs(Activity a, int i) {
        tap(((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(i));
    }

    /** The finished screen's result delivered to the screen that started it for a result. */
    private static void giveResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Long-presses row `from` and drags it down past row `to`, as a finger would. */
    private static void drag(RecyclerView rv, int from, int to) {
        View src = row(rv, from, 0);
        float x = src.getWidth() / 2f, y = src.getTop() + src.getHeight() / 2f;
        float endY = y + rv.findViewHolderForAdapterPosition(to).itemView.getBottom() - src.getBottom() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 20, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 20, 0));
            row(rv, 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, endY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
