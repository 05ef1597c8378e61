/*
 * Screen for adding, renaming or deleting a goods category. onCreate reads a title and an optional
 * serialized GoodCateData from the launching Intent, and a missing category means add mode. The
 * click handler checks the trimmed name and then chooses add or edit, or it runs delete. Each
 * request runs on the io scheduler and delivers on the main thread, with a progress dialog shown
 * until a response or error. On success the screen sets result code 120 and finishes.
 * dispatchTouchEvent hides the soft keyboard when a press lands outside the focused EditText.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.GoodCateData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.app.jiaojishop.view.StateButton;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoodCateEditActivity extends RxAppCompatActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_cate_name)
    AppCompatEditText etCateName;
    @BindView(R.id.btn_submit)
    StateButton btnSubmit;
    @BindView(R.id.btn_delete)
    StateButton btnDelete;
    /**
     * Null means add mode; otherwise it is the category being edited, and its name is overwritten
     * in place before editGoodCate sends it.
     */
    private GoodCateData goodCateData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_cate_edit);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        goodCateData = (GoodCateData) intent.getSerializableExtra("goodCateData");
        tvTitle.setText(title);
        // With no existing category there is nothing to delete, so the delete button is hidden;
        // onViewClicked also guards delete on null.
        if (goodCateData == null) {
            btnDelete.setVisibility(View.GONE);
        }else {
            etCateName.setText(goodCateData.name);
        }
    }


    /*修改分类*/
    private void editGoodCate() {
        // Sends the id together with the whole object whose name onViewClicked just replaced, so
        // it may only run when goodCateData is non-null; bindUntilEvent(DESTROY) ends the
        // subscription when the activity is destroyed so callbacks do not reach a dead screen.
        JRequest.getShopApi().editGoodCate(goodCateData.id,goodCateData).compose(this.<BaseData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {

                    @Override
                    public void onStart() {
                        UIUtils.showPdialog(GoodCateEditActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted does nothing, so the dialog must be dismissed here and in
                        // onNext or it would stay on screen.
                        UIUtils.dismissPdialog();
                        Toast.makeText(GoodCateEditActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        UIUtils.dismissPdialog();
                        // Result code 120 tells the caller that the category list changed; the
                        // server's description is toasted whether or not the call succeeded, so
                        // failures stay on this screen with their message.
                        if (baseData.success) {
                            setResult(120);
                            finish();
                        }
                        Toast.makeText(GoodCateEditActivity.this, baseData.description, Toast.LENGTH_SHORT).show();

                    }
                });
    }


    /*添加分类*/
    private void addGoodCate(GoodCateData goodCateData) {
        // The parameter shadows the field, which stays null; only the name is set on the new
        // object, with no id.
        JRequest.getShopApi().addGoodCate(goodCateData).compose(this.<BaseData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {

                    @Override
                    public void onStart() {
                        UIUtils.showPdialog(GoodCateEditActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(GoodCateEditActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        UIUtils.dismissPdialog();
                        if (baseData.success) {
                            setResult(120);
                            finish();
                        }
                        Toast.makeText(GoodCateEditActivity.this, baseData.description, Toast.LENGTH_SHORT).show();

                    }
                });
    }


    /*删除分类*/
    private void deleteCate() {
        // Deletes by id alone and needs a non-null goodCateData, which the click handler checks
        // before calling.
        JRequest.getShopApi().deleteGoodCate(goodCateData.id).compose(this.<BaseData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {

                    @Override
                    public void onStart() {
                        UIUtils.showPdialog(GoodCateEditActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(GoodCateEditActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        UIUtils.dismissPdialog();
                        if (baseData.success) {
                            setResult(120);
                            finish();
                        }
                        Toast.makeText(GoodCateEditActivity.this, baseData.description, Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @OnClick({R.id.ib_back, R.id.btn_submit, R.id.btn_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // The name is trimmed before the empty check, so surrounding spaces are never sent
                // to the server.
                String cateName = etCateName.getText().toString().trim();
                if (StringUtils.checkStrIsNull(cateName)){
                    Toast.makeText(this, "请填写分类名称", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (goodCateData == null){
                    // This local object shadows the field, leaving the field null, so a second
                    // submit after a failed add still takes the add path.
                    GoodCateData goodCateData = new GoodCateData();
                    goodCateData.name = cateName;
                    addGoodCate(goodCateData);
                }else {
                    // Mutates the shared field, so the edited name is kept even if the request
                    // then fails.
                    goodCateData.name = cateName;
                    editGoodCate();
                }
                break;
            case R.id.btn_delete:
                if (goodCateData != null) {
                    deleteCate();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, once per gesture; super is always called afterwards so the
        // touch still reaches the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 焦点在 EditText 上且触摸点在其范围之外时需要隐藏软键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Filled with the view's top-left corner in window coordinates, which is the same
            // frame as the activity's touch coordinates.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on an edge counts as outside; for a field
            // with left 100 and width 200, right is 300 and a touch at x=300 hides the keyboard.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // Non-EditText focus, or no focus at all, never hides the keyboard.
        return false;
    }
}
