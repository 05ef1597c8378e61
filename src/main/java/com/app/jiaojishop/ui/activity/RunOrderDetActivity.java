/*
 * Shows the details of one errand order and the actions the user may take on it. onCreate reads
 * the order id from the launching intent, and getOrder fetches the order and stores it in data.
 * setOrderView then fills the text and images and decides, from status and payMethod, whether the
 * gray and red bottom buttons appear, what they say and what they do. Cancel and refund go through
 * one or two choice dialogs. Those dialogs write refundReason or cancelReason and then pass them
 * to the network calls. Each successful action call posts a RunOrderListEvent on the default
 * EventBus and closes the screen, while failures only show a toast.
 */
package com.app.jiaojishop.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.RunOrderDataEntity;
import com.app.jiaojishop.bean.RunOrderListEvent;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.ListUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.TimeUtil;
import com.app.jiaojishop.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

@NBSInstrumented
public class RunOrderDetActivity extends AppCompatActivity {

    /**
     * Read once from the "orderId" intent extra and used for the fetch, refund and cancel calls.
     * Paying and confirming receipt use data.id from the loaded order instead.
     */
    private String orderId;

    @BindView(R.id.tv_good_own_info)
    TextView tvGoodOwnInfo;
    @BindView(R.id.tv_to_info)
    TextView tvToInfo;
    @BindView(R.id.tv_sender_phone_send)
    TextView tvSenderPhoneSend;
    @BindView(R.id.iv_goods_pic)
    ImageView ivGoodsPic;
    @BindView(R.id.iv_goods_pic_2)
    ImageView ivGoodsPic2;
    @BindView(R.id.ll_run_good_pic)
    LinearLayout llRunGoodPic;
    @BindView(R.id.tv_pay_method_run)
    TextView tvPayMethodRun;
    @BindView(R.id.tv_send_price_run)
    TextView tvSendPriceRun;
    @BindView(R.id.tv_remark_run)
    TextView tvRemarkRun;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_sender_phone_send)
    RelativeLayout llSenderPhoneSend;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.tv_price_actual)
    TextView tvPriceActual;
    @BindView(R.id.tv_red)
    TextView tvRed;
    @BindView(R.id.tv_gray)
    TextView tvGray;

    /**
     * Numeric reason sent with the refund request. showRefundDialog resets it to 2 each time it
     * opens, and the choice listener maps list positions 0, 1 and 2 to 2, 3 and 4.
     */
    private int refundReason;


    /**
     * Text reason sent with the cancel request. showCancelDialog resets it to the first option
     * each time the dialog opens.
     */
    private String cancelReason;

    /**
     * Null until a fetch succeeds with non-null data. setOrderView and the button listeners it
     * installs read from it, so they must only run after that point.
     */
    private RunOrderDataEntity data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_order_det);
        // Binding must follow setContentView and come before any use of the annotated views, which
        // stay null until then.
        ButterKnife.bind(this);

        orderId = getIntent().getStringExtra("orderId");
        tvTitle.setText("订单详情");

        // The request is asynchronous, so the screen stays unfilled until the success callback
        // runs setOrderView.
        getOrder();
    }

    private void getOrder() {
        // Both callbacks dismiss this progress dialog, so it closes whether the request succeeds
        // or fails.
        UIUtils.showPdialog(this);
        JRequest.getShopApi()
                .getRunOrder(orderId)
                .enqueue(new RetrofitCallback<BaseData<RunOrderDataEntity>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<RunOrderDataEntity>> response) {
                        UIUtils.dismissPdialog();
                        // When the body has no data, nothing is rendered and the bottom bar's
                        // visibility is left unchanged.
                        if (response.body().data != null) {
                            data = response.body().data;
                            setOrderView();
                            // The bottom bar is revealed only after setOrderView has set up the
                            // buttons inside it.
                            rlBottom.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // Hiding the bottom bar on failure keeps the action buttons out of reach
                        // when no order is loaded.
                        rlBottom.setVisibility(View.GONE);
                        Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setOrderView() {
        // The result is name, three spaces and phone on the first line, then the address on the
        // second. For example, name "A", phone "1" and address "X" give "A   1\nX".
        tvGoodOwnInfo.setText(String.format("%s   %s\n%s", data.goodOwnName, data.goodOwnPhone, data.goodOwnAddress));
        if (StringUtils.checkStrIsNull(data.toAddress)) {
            tvToInfo.setVisibility(View.GONE);
        } else {
            tvToInfo.setVisibility(View.VISIBLE);
            tvToInfo.setText(data.toAddress);
        }
        // Visibility depends on senderId, but the text shown is senderPhone.
        if (StringUtils.checkStrIsNull(data.senderId)) {
            llSenderPhoneSend.setVisibility(View.GONE);
        } else {
            llSenderPhoneSend.setVisibility(View.VISIBLE);
            tvSenderPhoneSend.setText(data.senderPhone);
        }
        // Only the first goods entry supplies pictures. With no goods entries, the picture row
        // keeps its layout default.
        if (!ListUtils.isEmpty(data.goods)) {
            RunOrderDataEntity.GoodsEntity goodsEntity = data.goods.get(0);
            if (StringUtils.checkStrIsNull(goodsEntity.goodPathUrl)) {
                llRunGoodPic.setVisibility(View.GONE);
            } else {
                llRunGoodPic.setVisibility(View.VISIBLE);
                //多张图片路径以?分隔
                String[] goodPathUrls = goodsEntity.goodPathUrl.split("\\?");
                // With exactly two parts, both images load. Any other count shows only the first
                // part and hides the second view. For example, "a.jpg?b.jpg" loads
                // goodServerUrl+"a.jpg" and goodServerUrl+"b.jpg". Each part is appended to
                // goodServerUrl with no separator added.
                if (goodPathUrls.length == 2) {
                    ivGoodsPic2.setVisibility(View.VISIBLE);
                    Glide.with(JjShopApplication.getContext())
                            .load(goodsEntity.goodServerUrl + goodPathUrls[0])
                            .placeholder(R.drawable.icon_default)
                            .crossFade()
                            .into(ivGoodsPic);
                    Glide.with(JjShopApplication.getContext())
                            .load(goodsEntity.goodServerUrl + goodPathUrls[1])
                            .placeholder(R.drawable.icon_default)
                            .crossFade()
                            .into(ivGoodsPic2);
                } else {
                    ivGoodsPic2.setVisibility(View.GONE);
                    Glide.with(JjShopApplication.getContext())
                            .load(goodsEntity.goodServerUrl + goodPathUrls[0])
                            .placeholder(R.drawable.icon_default)
                            .crossFade()
                            .into(ivGoodsPic);
                }
            }
        }
        tvPayMethodRun.setText(data.strPayMethod);
        // The price strings are shown as received, with a yuan sign in front. A priceSend of "5"
        // displays as "¥5".
        tvSendPriceRun.setText(String.format("¥%s", data.priceSend));
        tvRemarkRun.setText(data.remark);
        tvPriceActual.setText(String.format("¥%s", data.priceActual));

        // This switch decides the state of both bottom buttons. Any status not listed falls to
        // default and hides both. Case 8 changes neither button, so they keep whatever visibility
        // and text the layout gives them.
        switch (data.status) {
            case 0:
                tvGray.setVisibility(View.GONE);
                tvRed.setVisibility(View.GONE);
                break;
            case 1:
                // For status 1, payMethod 1 gives a cancel button and a pay-now button. Any other
                // payMethod gives only the confirm-receipt button.
                if (data.payMethod == 1) {
                    tvGray.setVisibility(View.VISIBLE);
                    tvRed.setVisibility(View.VISIBLE);
                    tvGray.setText("取消订单");
                    tvRed.setText("立即支付");
                    tvGray.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCancelDialog();
                        }
                    });
                    tvRed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The refresh event is posted before PayActivity opens with the order
                            // id. finish() then removes this screen, so returning from payment
                            // does not show the pre-payment state.
                            EventBus.getDefault().post(new RunOrderListEvent());
                            Intent intent = new Intent(JjShopApplication.getContext(), PayActivity.class);
                            intent.putExtra("orderId", data.id);
                            startActivity(intent);
                            finish();
                        }
                    });
                }else{
                    tvGray.setVisibility(View.GONE);
                    tvRed.setVisibility(View.VISIBLE);
                    tvRed.setText("确认收货");
                    tvRed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmReceive(data.id);
                        }
                    });
                }
                break;
            case 2:
                tvGray.setVisibility(View.GONE);
                tvRed.setVisibility(View.GONE);
                break;
            // Statuses 3 to 7 get the same single confirm-receipt button as statuses 9 and 18 to
            // 20, and as status 1 without payMethod 1.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                tvGray.setVisibility(View.GONE);
                tvRed.setVisibility(View.VISIBLE);
                tvRed.setText("确认收货");
                tvRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceive(data.id);
                    }
                });
                break;
            case 8:
                break;
            case 9:
            case 18:
            case 19:
            case 20:
                tvGray.setVisibility(View.GONE);
                tvRed.setVisibility(View.VISIBLE);
                tvRed.setText("确认收货");
                tvRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceive(data.id);
                    }
                });
                break;
            case 10:
                tvRed.setVisibility(View.GONE);
                // The refund button shows only when the order was not added before today,
                // priceActual parses above zero and payMethod is 1. Every other case hides it.
                if (TimeUtil.compareDate(TimeUtil.getCurrentTime("yyyy-MM-dd"),
                        data.strAddDate, "yyyy-MM-dd") == 1) {
                    tvGray.setVisibility(View.GONE);
                } else if (StringUtils.parseDouble(data.priceActual) <= 0) {
                    tvGray.setVisibility(View.GONE);
                } else if (data.payMethod == 1) {
                    tvGray.setVisibility(View.VISIBLE);
                }else if (data.payMethod == 2){
                    tvGray.setVisibility(View.GONE);
                }else {
                    tvGray.setVisibility(View.GONE);
                }
                // The text and listener are set even when the branches above hide the button, but
                // a hidden button cannot be tapped.
                tvGray.setText("申请退款");
                tvGray.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRefundDialog();
                    }
                });
                break;
            // For statuses 11 to 14, the gray button works as a "refund in progress" label, and no
            // click listener is attached to it in this branch.
            case 11:
            case 12:
            case 13:
            case 14:
                tvGray.setVisibility(View.VISIBLE);
                tvRed.setVisibility(View.GONE);
                tvGray.setText("退款中");
                break;
            // These listed statuses behave exactly like default: both buttons are hidden.
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            default:
                tvGray.setVisibility(View.GONE);
                tvRed.setVisibility(View.GONE);
                break;
        }
    }

    private void showRefundDialog() {
        // The reset matches the item checked at index 0, so confirming without tapping any item
        // sends reason 2.
        refundReason = 2;
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("申请退款")
                .setSingleChoiceItems(new String[]{"配送超时", "货品不正确", "其他原因"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                refundReason = 2;
                                break;
                            case 1:
                                refundReason = 3;
                                break;
                            case 2:
                                refundReason = 4;
                                break;
                            default:
                                refundReason = 0;
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refund uses the intent's orderId rather than data.id.
                        showRefundRemind(orderId, refundReason);
                    }
                })
                .show();
    }

    /**
     * This second confirmation only asks whether to proceed. The reason arrives as a final
     * parameter that shadows the field, so the value is fixed when this dialog opens.
     */
    private void showRefundRemind(final String id, final int refundReason) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("退款提示")
                .setMessage("您的退款将在2个工作日内原路退至您支付所使用的账户, 是否继续退款？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyRefund(id, refundReason);
                    }
                })
                .show();
    }

    private void showCancelDialog() {
        // As with refunds, the preset equals the item checked by default, so confirming without a
        // tap sends "我不想买了".
        cancelReason = "我不想买了";
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("取消订单")
                .setSingleChoiceItems(new String[]{"我不想买了", "信息填写错误，重新下单", "卖家缺货", "其他原因"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                cancelReason = "我不想买了";
                                break;
                            case 1:
                                cancelReason = "信息填写错误, 重新下单";
                                break;
                            case 2:
                                cancelReason = "卖家缺货";
                                break;
                            case 3:
                                cancelReason = "其他原因";
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reason sent is whatever the last tap stored, or the reset value if
                        // no item was tapped.
                        cancelOrder(orderId, cancelReason);
                    }
                })
                .show();
    }

    /**
     * The refund call uses getJiaojiApi, while the order fetch uses getShopApi. On success it
     * posts the list event and closes the screen. On failure it only shows the message and leaves
     * the screen open for another try.
     */
    private void applyRefund(String id, int refundReason) {
        JRequest.getJiaojiApi().applyRefund(id, refundReason).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                EventBus.getDefault().post(new RunOrderListEvent());
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Follows the same success and failure handling as applyRefund, but sends the cancel reason
     * text instead of a numeric code.
     */
    private void cancelOrder(String id, String cancelReason) {
        JRequest.getJiaojiApi().cancelOrder(id, cancelReason).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                EventBus.getDefault().post(new RunOrderListEvent());
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Follows the same success and failure handling, and needs only the order id. Several status
     * branches in setOrderView pass it data.id.
     */
    private void confirmReceive(String id) {
        JRequest.getJiaojiApi().confirmReceive(id).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                EventBus.getDefault().post(new RunOrderListEvent());
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * ButterKnife also binds tv_red here. setOrderView's setOnClickListener calls replace that
     * binding, because a view holds only one click listener. As a result, after any branch that
     * sets a red-button listener, taps go to that listener instead of this method.
     */
    @OnClick({R.id.ib_back, R.id.tv_red})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                // Uses the default back behavior, which finishes this activity without posting a
                // refresh event.
                onBackPressed();
                break;
        }
    }
}
