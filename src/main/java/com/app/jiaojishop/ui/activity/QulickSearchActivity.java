/*
 * Looks up a single quick-pay order by the number typed into the search box and shows it as a
 * one-row list. Pressing the keyboard action trims the input, shows a progress dialog and sends
 * the number to the shop API. The callback then either fills the shared orderspay list and
 * refreshes the adapter, or hides the list and shows the empty view. The delete button clears the
 * box, a text watcher shows or hides that button, and tapping the row opens the detail screen with
 * the order's id and number.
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
import com.app.jiaojishop.bean.QuiklyData;
import com.app.jiaojishop.bean.QulickPayData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.QuicklyPayAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@NBSInstrumented
public class QulickSearchActivity extends AppCompatActivity {

    @BindView(R.id.ib_back)
    ImageButton ibBack;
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
    /**
     * Last number submitted from the search box; the result row takes its order number from this
     * field, not from the response.
     */
    private String orderNum;
    private QuicklyPayAdapter quicklyPayAdapter;
    /**
     * Backing list shared with the adapter. It holds at most one order after a successful search,
     * because it is cleared before the single add, and item clicks index into it by position.
     */
    private List<QulickPayData> orderspay = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qulick_search);
        ButterKnife.bind(this);
        tvTitle.setText("订单管理");
        initSearch();
    }

    private void initSearch() {
        // The adapter is built over this same list instance, so later clear/add calls followed by
        // notifyDataSetChanged are what update the screen.
        quicklyPayAdapter = new QuicklyPayAdapter(this, orderspay);
        lvOrder.setAdapter(quicklyPayAdapter);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action starts a search; empty or whitespace-only input only shows a
                // toast and sends nothing.
                orderNum = v.getText().toString().trim();
                if (orderNum.isEmpty()) {
                    Toast.makeText(QulickSearchActivity.this, "请输入您的订单号", Toast.LENGTH_SHORT).show();
                } else {
                    UIUtils.showPdialog(QulickSearchActivity.this);
                    getOrderQulick(orderNum);
                }
                // Returning false leaves the default handling of the action to the text view.
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the trimmed text, so input of only spaces keeps the delete
                // button hidden.
                String searchNum = etSearch.getText().toString().trim();
                if (searchNum.isEmpty()) {
                    ibDelete.setVisibility(View.GONE);
                } else {
                    ibDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // No header views are added to the list here, so position indexes orderspay
                // directly.
                QulickPayData order = orderspay.get(position);
                Intent intent = new Intent(JjShopApplication.getContext(), QulickDetilsActivity.class);
                // The detail screen receives type 1, the order id as a string, and the order
                // number under the key "qulicknum".
                intent.putExtra("type", 1);
                intent.putExtra("id", "" + order.quickPayOrderId);
                intent.putExtra("qulicknum", order.orderNum);
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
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

    /**
     * Runs asynchronously through the Retrofit callback, and both of its branches dismiss the
     * progress dialog opened by the editor listener.
     */
    private void getOrderQulick(String num) {
        JRequest.getShopApi().getfindQulick(num)
                .enqueue(new RetrofitCallback<BaseData<QuiklyData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<QuiklyData>> response) {

                        // A null data field means no order matched, which is shown with the empty
                        // view rather than as an error.
                        if (response.body().data != null) {

                            UIUtils.dismissPdialog();
                            lvOrder.setVisibility(View.VISIBLE);
                            llEmpty.setVisibility(View.GONE);
                            orderspay.clear();
                            // The response object is copied field by field into the item type the
                            // adapter displays.
                            QulickPayData dataBean=new QulickPayData();
                            dataBean.quickPayOrderId=response.body().data.quickPayOrderId;
                            dataBean.orderNum=orderNum;
                            dataBean.createDate=response.body().data.createDate;
                            dataBean.quickPayOrderType=response.body().data.quickPayOrderType;
                            dataBean.income=response.body().data.income;
                            dataBean.realPayPrice=response.body().data.realPayPrice;
                            orderspay.add(dataBean);
                            quicklyPayAdapter.notifyDataSetChanged();
                            UIUtils.dismissPdialog();

                        } else {
                            UIUtils.dismissPdialog();
                            lvOrder.setVisibility(View.GONE);
                            llEmpty.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        lvOrder.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                        Toast.makeText(QulickSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
