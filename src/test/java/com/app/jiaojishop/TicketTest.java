package com.app.jiaojishop;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.app.jiaojishop.ui.activity.*;
import com.app.jiaojishop.ui.adapter.TicketManageAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TicketTest extends ViewTestBase {

    @Test
    public void dealsByStateThenCouponsByTab() throws Exception {
        login("13800000001", "wang1234", "101");
        final TicketStateManageActivity state = open(TicketStateManageActivity.class);
        final ListView deals = state.findViewById(R.id.lv_ticket_state);
        waitFor(() -> deals.getCount() == 1);
        assertEquals("双人牛肉面套餐 ¥68.00 进行中", row(deals, 0));
        click(state, R.id.tv_finish);
        waitFor(() -> row(deals, 0).equals("单人午餐券 ¥25.00 已结束"));
        assertEquals(1, deals.getCount());

        deals.performItemClick(null, 0, 0);
        final TicketManageActivity manage = (TicketManageActivity) openNext(state);
        assertEquals("单人午餐券", text(manage, R.id.tv_title));
        waitFor(() -> count(manage, 0) == 2);
        tab(manage, R.id.ticket_manage_tab, 2);
        waitFor(() -> count(manage, 2) == 1);
        assertEquals("券号：880011115555 已消费", cell(list(manage, 2), 0, R.id.tv_ticket_num) + " " + cell(list(manage, 2), 0, R.id.tv_ticket_status));
        tab(manage, R.id.ticket_manage_tab, 3);
        waitFor(() -> count(manage, 3) == 1);
        assertEquals("券号：880011114444 已退款", cell(list(manage, 3), 0, R.id.tv_ticket_num) + " " + cell(list(manage, 3), 0, R.id.tv_ticket_status));

        list(manage, 3).performItemClick(null, 0, 0);
        final CouponDetilsActivity coupon = (CouponDetilsActivity) openNext(manage);
        waitFor(() -> text(coupon, R.id.coupon_name).equals("单人午餐券"));
        assertEquals("880011114444 ¥25.00", text(coupon, R.id.coupon_num) + " " + text(coupon, R.id.coupon_money));
    }

    @Test
    public void searchACode() throws Exception {
        login("13800000001", "wang1234", "101");
        final TicketSearchActivity search = open(TicketSearchActivity.class);
        final ListView result = search.findViewById(R.id.lv_ticket);
        final View empty = search.findViewById(R.id.ticket_expense_empty);
        EditText code = search.findViewById(R.id.et_search);
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入您的团购券号", toast());
        click(search, R.id.action_search);
        assertEquals("团购券号不能为空", toast());

        code.setText("880011113333");
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> result.getCount() == 1 && result.getVisibility() == View.VISIBLE);
        assertEquals("双人牛肉面套餐 ¥68.00 已消费", row(result, 0));
        assertEquals("券号：880011113333", cell(result, 0, R.id.tv_ticket_num));
        assertEquals(View.GONE, empty.getVisibility());

        // another shop's code is not found here; the button searches as the keyboard does
        code.setText("880022221111");
        click(search, R.id.action_search);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.getVisibility());
    }

    private static String row(ListView lv, int i) {
        return cell(lv, i, R.id.tv_ticket_title) + " " + cell(lv, i, R.id.tv_ticket_price) + " " + cell(lv, i, R.id.tv_ticket_status);
    }

    private static int count(Activity manage, int i) {
        return list(manage, i) == null ? -1 : list(manage, i).getCount();
    }

    /** The list of tab i's fragment, once its view exists. */
    private static ListView list(Activity manage, int i) {
        ViewPager vp = manage.findViewById(R.id.ticket_manange_vp);
        View v = ((TicketManageAdapter) vp.getAdapter()).getItem(i).getView();
        return v == null ? null : (ListView) v.findViewById(R.id.lv_ticket);
    }
}
