/*
 * Looks up a single group-buy ticket by the code the user types and shows it in a list. A search
 * starts either from the keyboard's editor action or from the search button. Both paths trim the
 * input, reject an empty code with a toast, and call getTicketList. A match replaces the list with
 * one ticket. If nothing matches, the list is hidden and the empty view is shown.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.TicketManageData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.TicketAdapter;
import com.app.jiaojishop.utils.ToastUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@NBSInstrumented
public class TicketSearchActivity extends AppCompatActivity {
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.action_search)
    TextView actionSearch;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ticket_expense_empty)
    LinearLayout ticketExpenseEmpty;
    @BindView(R.id.lv_ticket)
    ListView lvTicket;
    /**
     * This backing list is shared with the adapter and changed in place, so notifyDataSetChanged
     * redraws the new contents.
     */
    private List<TicketManageData> ticketalls = new ArrayList<>();
    private TicketAdapter ticketAllAdapter;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_search);
        ButterKnife.bind(this);
        getInitTicketList();
    }

    private void getInitTicketList() {
        ticketAllAdapter = new TicketAdapter(TicketSearchActivity.this, ticketalls);
        lvTicket.setAdapter(ticketAllAdapter);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String code = etSearch.getText().toString().trim();
                // An empty code returns true, which consumes the action. A non-empty code sends
                // the request and returns false, letting the default editor-action handling go on.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(TicketSearchActivity.this, "请输入您的团购券号", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // Only this path shows the progress dialog; the search button below sends the
                    // same request without one.
                    UIUtils.showPdialog(TicketSearchActivity.this);
                    getTicketList(code);
                    return false;
                }
            }
        });
    }

    private void getTicketList(String code) {
        JRequest.getShopApi().queryGroupByCode(code).enqueue(new RetrofitCallback<BaseData<List<TicketManageData>>>(this) {
            @Override
            public void onSuccess(Response<BaseData<List<TicketManageData>>> response) {
                // A null or empty data list counts as no match. The previous result stays in
                // ticketalls, but the list is hidden behind the empty view.
                if (response.body().data == null || response.body().data.size() == 0) {
                    lvTicket.setVisibility(View.GONE);
                    ticketExpenseEmpty.setVisibility(View.VISIBLE);
                } else {
                    ticketalls.clear();
                    // Only the first match is kept. For example, data holding 3 tickets still
                    // gives a one-row list.
                    ticketalls.add(response.body().data.get(0));
                    ticketAllAdapter.notifyDataSetChanged();
                    UIUtils.dismissPdialog();
                    lvTicket.setVisibility(View.VISIBLE);
                    ticketExpenseEmpty.setVisibility(View.GONE);
                }
                UIUtils.dismissPdialog();
            }

            @Override
            public void onError(String msg) {
                // The dialog is dismissed before the toast, so a failed search does not leave the
                // spinner on screen.
                UIUtils.dismissPdialog();
                Toast.makeText(TicketSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.ib_back, R.id.action_search})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.action_search:
                String etString = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(etString)) {
                    // This sends the same request as the editor action, after the same
                    // trim-and-empty check but with a different message.
                    getTicketList(etString);
                } else {
                    ToastUtils.showToast(TicketSearchActivity.this, "团购券号不能为空");
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
