/*
 * Shows four message badges: new orders, settlements, bad comments and quick-pay orders. Each one
 * has its own request and is refreshed on every resume and when a matching push event arrives. The
 * new-order badge shows the server count directly. The other three show the server total minus a
 * base kept in SpUtils, and treat a base of 0 as nothing new. showCount hides any badge whose
 * value is not positive, and ignores answers that arrive after the view has been unbound.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.CommentCntData;
import com.app.jiaojishop.bean.OrderStatData;
import com.app.jiaojishop.bean.PushData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.CommentMesActivity;
import com.app.jiaojishop.ui.activity.FinanceMesActivity;
import com.app.jiaojishop.ui.activity.NewOrderActivity;
import com.app.jiaojishop.ui.activity.NewQulickOrderActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 消息：新订单、结算、差评、快付订单，数目的算法与 MainActivity 的角标相同
 */
public class MesFragment extends Fragment {

    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.tv_settle_count)
    TextView tvSettleCount;
    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;
    @BindView(R.id.tv_qulick_count)
    TextView tvQulickCount;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mes, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so pushes are handled only while the
        // badges exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All four counts are fetched again on each return, so a base changed elsewhere shows up
        // as soon as this screen is visible.
        getOrderCount();
        getSettleCount();
        getCommentCount();
        getQulickCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Subscribe
    public void onEvent(PushData event) {
        // Event codes 1 to 4 select which single badge to refresh. Any other code is ignored.
        if (event.event == 1) {
            getOrderCount();
        } else if (event.event == 2) {
            getSettleCount();
        } else if (event.event == 3) {
            getCommentCount();
        } else if (event.event == 4) {
            getQulickCount();
        }
    }

    @OnClick({R.id.rl_new_order, R.id.rl_settle, R.id.rl_bad_comment, R.id.rl_qulick})
    public void onClick(View view) {
        Class<?> target;
        switch (view.getId()) {
            case R.id.rl_new_order:
                target = NewOrderActivity.class;
                break;
            case R.id.rl_settle:
                target = FinanceMesActivity.class;
                break;
            case R.id.rl_bad_comment:
                target = CommentMesActivity.class;
                break;
            // rl_qulick is the only remaining bound id.
            default:
                target = NewQulickOrderActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), target));
    }

    /** 0 及以下不显示；视图已销毁（应答晚到）时不处理 */
    private void showCount(TextView tv, int count) {
        if (tv == null) return;
        tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tv.setText(String.valueOf(count));
    }

    private void getOrderCount() {
        // The "6" is passed to the server unchanged. The cnt it returns is shown without
        // subtracting any base.
        JRequest.getShopApi().getOrderCount("6", null, null).enqueue(new RetrofitCallback<BaseData<OrderStatData>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<OrderStatData>> response) {
                // With no data in the answer, the badge keeps its previous value.
                if (response.body().data != null) {
                    showCount(tvOrderCount, response.body().data.cnt);
                }
            }

            // A failure leaves the badge as it was and shows nothing.
            @Override
            public void onError(String message) {
            }
        });
    }

    // 基数为 0 时不算新结算，否则为服务器总数减去 FinanceMesActivity 存的基数
    private void getSettleCount() {
        JRequest.getShopApi().getSettleCount().enqueue(new RetrofitCallback<BaseData<Integer>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<Integer>> response) {
                int base = SpUtils.getInt("settleCount", 0);
                // For example, with a server total of 12 and a stored base of 9, the badge shows
                // 3. With a base of 0, it shows 0 and is hidden.
                showCount(tvSettleCount, base == 0 ? 0 : response.body().data - base);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void getCommentCount() {
        // The profile is read at request time. Its id is sent as null if no profile is stored.
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        JRequest.getCommentApi().getCommentCnt(userInfo == null ? null : userInfo.id).enqueue(new RetrofitCallback<BaseData<CommentCntData>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<CommentCntData>> response) {
                if (response.body().data != null) {
                    int base = SpUtils.getInt("badCommentCount", 0);
                    // badCount arrives as a string and is parsed before subtracting. For example,
                    // "5" with a base of 3 shows 2.
                    showCount(tvCommentCount, base == 0 ? 0 : StringUtils.parseInt(response.body().data.badCount) - base);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void getQulickCount() {
        // Uses the same endpoint as the new-order count with "8", but subtracts the
        // "newQulickCount" base. For example, a cnt of 10 with a base of 10 gives 0, so the badge
        // is hidden.
        JRequest.getShopApi().getOrderCount("8", null, null).enqueue(new RetrofitCallback<BaseData<OrderStatData>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<OrderStatData>> response) {
                if (response.body().data != null) {
                    int base = SpUtils.getInt("newQulickCount", 0);
                    showCount(tvQulickCount, base == 0 ? 0 : response.body().data.cnt - base);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
