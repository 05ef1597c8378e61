package com.app.jiaojishop.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ComplaintBean;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import retrofit2.Response;

@NBSInstrumented
public class FeedbackActivity extends AppCompatActivity implements TextWatcher {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.et_link)
    EditText etLink;
    @BindView(R.id.et_feedback)
    EditText etFeedback;

    @BindView(R.id.rg_feedback_type)
    RadioGroup rgFeedbackType;

    /**
     * The CharSequence captured in beforeTextChanged, read in afterTextChanged for the counter and
     * the length check.
     */
    private CharSequence temp;

    /**
     * 1 for feedback and 2 for complaint. It stays 1 until the radio group reports a change.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        tvTitle.setText("意见反馈");
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setText("发送");

        // The activity itself is the watcher, so the three TextWatcher callbacks below see edits
        // to the message box only.
        etFeedback.addTextChangedListener(this);

        rgFeedbackType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_feedback:
                        type = 1;
                        break;
                    case R.id.rb_complain:
                        type = 2;
                        break;
                    // Any other checked id leaves the previous type unchanged.
                    default:
                        break;
                }

            }
        });
    }

    @OnClick({R.id.ib_back, R.id.tv_right_text})
    public void onClick(View view) {
        // The trace enter and exit calls bracket the whole switch, so each click is recorded once.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.tv_right_text:
                //发送反馈
                sendFeedback();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void sendFeedback() {
        String feedback = etFeedback.getText().toString().trim();
        String link = etLink.getText().toString().trim();

        // Both values are trimmed, so whitespace-only input counts as empty. The message is
        // checked first, so with both empty only its toast shows.
        if (!feedback.isEmpty()) {
            if (!link.isEmpty()) {
                getFeedbackResult(link, feedback);
            } else {
                Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "反馈意见不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void getFeedbackResult(String link, String feedback) {
        // type is read at submit time, so the last radio choice wins. The final argument is a
        // fixed 2.
        ComplaintBean complaintBean = new ComplaintBean(type, link, feedback, 2);

        JRequest.getShopApi()
                .addComplaint(complaintBean)
                .enqueue(new RetrofitCallback<BaseData>(this) {
                    @Override
                    public void onSuccess(Response<BaseData> response) {
                        Toast.makeText(FeedbackActivity.this, "提交反馈成功", Toast.LENGTH_SHORT).show();
                        // finish runs only on success, so an error leaves the typed text in place.
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        temp = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void afterTextChanged(Editable s) {
        int editStart = etFeedback.getSelectionStart();
        int editEnd = etFeedback.getSelectionEnd();

        tvCount.setText("" + temp.length());
        // Example: with the cursor at 301 after typing the 301st character, the range 300..301 is
        // deleted, the text is written back and the cursor moves to 300. setText fires this
        // watcher again, this time under the limit.
        if (temp.length() > 300) {
            Toast.makeText(this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
            s.delete(editStart - 1, editEnd);
            etFeedback.setText(s);
            etFeedback.setSelection(editStart - 1);
        }
    }
}
