/*
 * Edits one text value passed in by the caller and returns it as an activity result. The caller
 * supplies the text, screen title, a type tag, a position and a length limit, and a live counter
 * shows the typed length against that limit. Saving returns the trimmed text with the same type
 * and position under result code 102, while back leaves without a result.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.utils.ImeUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Locale;

@NBSInstrumented
public class ContentActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_count_max)
    TextView tvCountMax;

    private String title;
    private String remark;
    private String type;

    /**
     * Length limit from the countMax extra, 30 when absent; it drives the counter label and the
     * warning toast.
     */
    private int countMax;
    /**
     * Text seen in beforeTextChanged, read in afterTextChanged to update the counter.
     */
    private CharSequence temp;
    /**
     * Position from the caller, -1 when absent, returned unchanged on save.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setText("保存");

        Intent intent = getIntent();
        remark = intent.getStringExtra("remark");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        countMax = intent.getIntExtra("countMax", 30);
        position = intent.getIntExtra("position",-1);
        tvTitle.setText(title);
        // The counter starts at the initial text length only when remark text was supplied.
        if (null != remark) {
            int length = remark.length();
            tvCount.setText(String.format(Locale.getDefault(), "%d", length));
        }

        tvCountMax.setText(String.format(Locale.getDefault(), "/%d", countMax));
        etRemark.setHint("请输入内容");
        if (null != remark) {
            etRemark.setText(remark);
        }
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                tvCount.setText(String.format(Locale.getDefault(), "%d", temp.length()));
                // The warning fires once the length reaches the limit, for example at 30
                // characters with countMax 30; input itself is not cut.
                if (temp.length() >= countMax) {
                    Toast.makeText(ContentActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @OnClick({R.id.ib_back, R.id.tv_right_text})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The keyboard is hidden before either action.
        ImeUtil.hideSoftKeyboard(etRemark);
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_right_text:
                // Trimmed text is returned, so leading and trailing spaces typed by the user are
                // dropped.
                String remark = etRemark.getText().toString().trim();
                Intent intent=new Intent();
                intent.putExtra("remark",remark);
                intent.putExtra("type",type);
                intent.putExtra("position",position);
                // Result code 102 carries the text with type and position echoed back unchanged.
                setResult(102,intent);
                finish();
                break;
            default:
                break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }

}
