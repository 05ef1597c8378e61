/*
 * Base class for the coupon tabs. Each subclass passes a fixed status, and this class lists the
 * coupons with that status for the group deal whose int "id" is in the arguments. Paging is handed
 * to a ListPager. Its load hook calls getTickets, which reports each response back through loaded
 * or failed. The first page is fetched when the view is built, behind a progress dialog that both
 * callback paths dismiss.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.TicketManageData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.CouponDetilsActivity;
import com.app.jiaojishop.ui.adapter.TicketAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;

import java.util.List;

import retrofit2.Response;

/**
 * TicketManageActivity 的一个页签：团购（参数 int "id"）下某一状态的团购券，20 条一页；点击打开券详情。
 */
public abstract class TicketListFragment extends Fragment {

    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.lv_ticket)
    ListView lvTicket;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private Unbinder unbinder;
    /**
     * Sent with every request to filter the coupons; set once by the subclass constructor.
     */
    private final int status;
    /**
     * The pager holds the item list shown by the adapter; its load hook receives the page number
     * to fetch.
     */
    private final ListPager<TicketManageData> tickets = new ListPager<TicketManageData>() {
        @Override
        void load(int p) {
            getTickets(p);
        }
    };

    /** @param status 0 全部, 1 未消费, 2 已消费, 3 退款 */
    protected TicketListFragment(int status) {
        this.status = status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The adapter, the pager and the click handler all share tickets.items.
        TicketAdapter adapter = new TicketAdapter(getActivity(), tickets.items);
        lvTicket.setAdapter(adapter);
        lvTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of the list opens nothing.
                if (position < tickets.items.size()) {
                    Intent intent = new Intent(getActivity(), CouponDetilsActivity.class);
                    // The coupon's num, not its position, identifies it to the detail screen.
                    intent.putExtra("coupon", tickets.items.get(position).num);
                    startActivity(intent);
                }
            }
        });
        tickets.attach(refreshLayout, adapter, llEmpty);
        UIUtils.showPdialog(getActivity());
        // Page numbers start at 1; later pages are requested through the pager's load hook.
        getTickets(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    private void getTickets(final int p) {
        // getArguments() must carry an int "id"; status and the page p are sent with it.
        JRequest.getShopApi().getListGrouponCoupon(getArguments().getInt("id"), status, p)
                .enqueue(new RetrofitCallback<BaseData<List<TicketManageData>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseData<List<TicketManageData>>> response) {
                        // The dialog is dismissed before the view check, so it closes even when
                        // the tab is already gone.
                        UIUtils.dismissPdialog();
                        if (getView() == null) return;
                        // p goes back with the data so the pager knows which page this response
                        // answers.
                        tickets.loaded(p, response.body().data);
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        if (getView() == null) return;
                        tickets.failed(getActivity(), message);
                    }
                });
    }
}
