/*
 * Looks up a single order by the number typed into the search box and shows it as a one-row list.
 * An editor action on the box calls getOrderDet, whose result is copied into an OrderListData
 * entry that replaces the list's contents; tapping the row opens the order's details by id. A
 * delete button appears only while the box holds non-blank text and clears it when tapped.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.OrderDetData;
import com.app.jiaojishop.bean.OrderListData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.OrderListAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * description：订单查询
 */

@NBSInstrumented
public class OrderSearchActivity extends AppCompatActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ib_delete)
    ImageButton ibDelete;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private OrderListAdapter orderListAdapter;

    /**
     * Backs the adapter; after a successful search it holds exactly one entry.
     */
    private List<OrderListData> orders = new ArrayList<>();
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        ButterKnife.bind(this);
        tvTitle.setText("订单管理");
        initSearch();
    }

    private void initSearch() {
        orderListAdapter = new OrderListAdapter(this, orders);
        lvOrder.setAdapter(orderListAdapter);
        // Read once here and overwritten by every editor action.
        orderNum = etSearch.getText().toString().trim();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // true consumes the editor action only for empty input; otherwise false lets the
                // default action run.
                boolean handled = false;
                orderNum = textView.getText().toString().trim();
                // Trimmed text is checked, so input of only spaces counts as empty and sends no
                // request.
                if (orderNum.isEmpty()) {
                    Toast.makeText(OrderSearchActivity.this, "请输入您的订单号", Toast.LENGTH_SHORT).show();
                    handled = true;
                } else {
                    UIUtils.showPdialog(OrderSearchActivity.this);
                    getOrderDet(orderNum);
                }
                return handled;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchNum = etSearch.getText().toString().trim();
                // Uses trimmed text too, so spaces alone keep the delete button hidden.
                if (searchNum.isEmpty()) {
                    ibDelete.setVisibility(View.GONE);
                } else {
                    ibDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSEventTraceEngine.onItemClickEnter(view, i, this);
                OrderListData order = orders.get(i);
                Intent intent = new Intent(JjShopApplication.getContext(), OrderDetActivity.class);
                // The detail screen receives the order id under "orderId".
                intent.putExtra("orderId", order.id);
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

    }

    private void getOrderDet(String orderNum) {
        JRequest.getShopApi().getOrder(orderNum, null)
                .enqueue(new RetrofitCallback<BaseData<OrderDetData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<OrderDetData>> response) {
                        UIUtils.dismissPdialog();
                        if (response.body().data != null){
                            lvOrder.setVisibility(View.VISIBLE);
                            llEmpty.setVisibility(View.GONE);
                            // Cleared before adding, so each successful search replaces the
                            // previous result instead of appending to it.
                            orders.clear();
                            // Copies the detail fields that the list adapter needs into a list
                            // item.
                            OrderListData order = new OrderListData();
                            order.id = response.body().data.id;
                            order.strAddDate = response.body().data.strAddDate;
                            order.num = response.body().data.num;
                            order.status = response.body().data.status;
                            order.strStatus = response.body().data.strStatus;
                            order.income = response.body().data.income;
                            orders.add(order);
                            orderListAdapter.notifyDataSetChanged();
                        }else{
                            // No order found: the list is hidden and the empty view shown, though
                            // orders still holds any earlier result.
                            lvOrder.setVisibility(View.GONE);
                            llEmpty.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(OrderSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                        UIUtils.dismissPdialog();
                        // An error looks the same as "not found" to the user, after the toast.
                        lvOrder.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);

                    }
                });
    }

    @OnClick({R.id.ib_back, R.id.ib_delete})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_delete:
                // Clearing the text fires afterTextChanged, which hides this button again.
                etSearch.setText("");
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
