/*
 * Shows a confirmation for a submitted order whose id comes in the "orderId" extra, and offers
 * links to the home screen and to that order's details.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PayFinishActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_text)
    TextView tvText;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_finish);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Clears the shared title bar text on this screen.
        tvTitle.setText("");
        orderId = getIntent().getStringExtra("orderId");
        // The orderId is formatted into the message, so a missing extra prints as "null".
        tvText.setText(String.format("恭喜您的订单%s已经成功提交\n请耐心等待, 您的货物随后就到哦~", orderId));
    }

    @OnClick({R.id.ib_back, R.id.btn_to_home, R.id.btn_to_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_to_home:
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity gets the "toHome" flag, and this screen stays on the back stack.
                intent.putExtra("toHome", true);
                startActivity(intent);
                break;
            case R.id.btn_to_order:
                // Passes the same orderId on so the detail screen can load this order.
                Intent orderIntent = new Intent(this, RunOrderDetActivity.class);
                orderIntent.putExtra("orderId", orderId);
                startActivity(orderIntent);
                break;
        }
    }

}
