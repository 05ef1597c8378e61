/*
 * Shows one shop order, fetched by the id passed in the launching intent, and lets the shop accept
 * or refuse it. onCreate binds the views, shows a progress dialog and calls getOrderDet, whose
 * success callback fills the data-binding layout and the ButterKnife views and then reveals the
 * root layout. onResume records whether the shared Bluetooth printer is connected. Accepting sends
 * the deal request and, when the auto-print preference is on and the printer was connected at the
 * last resume, queues receipts built by the inner DataMaker before finishing. Refusing first asks
 * for a reason through an action sheet. DataMaker reads the same order field that only getOrderDet
 * assigns.
 */
package com.app.jiaojishop.ui.activity;

import am.util.printer.PrintDataMaker;
import am.util.printer.PrintExecutor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.Printer.PrinterWriter;
import com.app.jiaojishop.Printer.PrinterWriter58mm;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ListFavorData;
import com.app.jiaojishop.bean.OrderDetData;
import com.app.jiaojishop.bean.OrderStatusEnum;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.databinding.ActivityNewOrderDetBinding;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.OrderGoodsAdapter;
import com.app.jiaojishop.utils.PhoneNumUtils;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.TimeUtil;
import com.app.jiaojishop.utils.UIUtils;
import com.app.jiaojishop.view.ActionSheet;
import com.app.jiaojishop.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class NewOrderDetActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.re_serial_name)
    RelativeLayout reSerialName;
    @BindView(R.id.tv_sendTime)
    TextView tvSendTime;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.rl_refund_reason)
    RelativeLayout rlRefundReason;
    @BindView(R.id.tv_order_refund_reason)
    TextView tvOrderRefundReason;
    @BindView(R.id.tv_customer_phone)
    TextView tvCustomerPhone;
    @BindView(R.id.rl_customer_phone)
    RelativeLayout rlCustomerPhone;
    @BindView(R.id.lv_goods)
    ScrollListView lvGoods;
    @BindView(R.id.tv_preferential)
    TextView tvPreferential;
    @BindView(R.id.re_send)
    RelativeLayout reSend;
    @BindView(R.id.tv_price_send)
    TextView tvPriceSend;
    @BindView(R.id.btn_accept)
    Button btnAccept;
    @BindView(R.id.btn_refuse)
    Button btnRefuse;
    @BindView(R.id.tv_sender_name)
    TextView tvSenderName;
    @BindView(R.id.tv_sender_phone)
    TextView tvSenderPhone;
    @BindView(R.id.serial_number)
    TextView serialNumber;
    @BindView(R.id.title_order_pay_method)
    TextView titleOrderPayMethod;
    @BindView(R.id.tv_prename)
    TextView tvPrename;
    @BindView(R.id.tv_invoice_header)
    TextView tvInvoiceHeader;
    /**
     * Generated binding returned by DataBindingUtil.setContentView; getOrderDet hands it the order
     * through setOrderdata, while the ButterKnife fields point into the same view hierarchy.
     */
    private ActivityNewOrderDetBinding bind;
    /**
     * Null until getOrderDet succeeds with a non-null body; the display code and DataMaker both
     * read this one object, so any name, phone or address replacement made on load also shows on
     * the printed receipt.
     */
    private OrderDetData order;
    /**
     * Order id from the intent extra "id"; it is reused for the detail fetch, the accept and
     * refuse requests and the favor-name lookup.
     */
    private String id;
    @BindView(R.id.ll_remark)
    LinearLayout llRemark;
    @BindView(R.id.tv_order_remark)
    TextView tvOrderRemark;
    @BindView(R.id.rl_sender_info)
    RelativeLayout rlSenderInfo;
    @BindView(R.id.rl_customer_name)
    RelativeLayout rlCustomerName;
    @BindView(R.id.rl_customer_address)
    RelativeLayout rlCustomerAddress;
    private UserInfoData userInfo;

    /**
     * Built lazily on the first sendPrint call and reused afterwards, so the result listener is
     * attached only once.
     */
    private PrintExecutor executor;
    private BluetoothDevice mDevice;
    public int status;

    /**
     * Snapshot of the shared printer's connected flag, taken in onResume; orderAccept checks it
     * before printing automatically.
     */
    private boolean connectStatus;
    @BindView(R.id.title_order_date)
    TextView titleOrderDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because binding looks the
        // annotated views up in the inflated layout.
        bind = DataBindingUtil.setContentView(this, R.layout.activity_new_order_det);
        ButterKnife.bind(this);
        tvTitle.setText("订单详情");
        // The dialog is dismissed in both the success and error callbacks of getOrderDet.
        UIUtils.showPdialog(this);
        id = getIntent().getStringExtra("id");
        // Read once here; getOrderDet later reads its cooperation field to choose which delivery
        // rows to show.
        userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        getOrderDet(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the printer settings screen refreshes
        // connectStatus; the toast shows each time the activity resumes while the printer is
        // disconnected.
        if (!JjShopApplication.getBluetoothBean().connected) {
            Toast.makeText(this, "打印机未连接，请去自动打单页面设置", Toast.LENGTH_SHORT).show();
            connectStatus = false;
        } else {
            connectStatus = true;
        }
    }


    private void getOrderDet(String orderId) {
        JRequest.getShopApi().getOrder(null, orderId).enqueue(new RetrofitCallback<BaseData<OrderDetData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<OrderDetData>> response) {
                UIUtils.dismissPdialog();
                order = response.body().data;
                if (order != null) {
                    // When TimeUtil.judgmentDate returns false for the order's add date against
                    // the server's "now" with a limit of 24, the customer's name, phone and
                    // address are passed through the StringUtils replace helpers before anything
                    // is bound or printed.
                    if (!(TimeUtil.judgmentDate(order.getAddDate(), TimeUtil.getStringDate(response.body().now), 24))) {
                        order.toName = StringUtils.replaceName(order.toName);
                        order.toPhone = StringUtils.replacePhone(order.toPhone);
                        order.toAddress = StringUtils.replaceAddress(order.toAddress);
                    }
                } else {
                    // No order came back: the screen stays hidden and the server's description shows.
                    Toast.makeText(NewOrderDetActivity.this, response.body().description, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Binding happens only after the null check above has returned for a missing
                // order, so the layout never receives null here.
                bind.setOrderdata(order);
                if (!TextUtils.isEmpty(order.invoiceTitle)) {
                    tvInvoiceHeader.setText(order.invoiceTitle);
                } else {
                    tvInvoiceHeader.setText("无");
                }
                // The serial row is made visible only for a non-empty dailyIndex; otherwise it
                // keeps its layout default.
                if (!TextUtils.isEmpty(order.dailyIndex)) {
                    reSerialName.setVisibility(View.VISIBLE);
                    serialNumber.setText(UIUtils.getOrderDailyIndex(order.dailyIndex));
                }
                if (order.appointmentSendTime != null) {
                    // Takes the second space-separated token of the appointment value, so a value
                    // such as "day 12:30" shows "12:30"; a null value shows the immediate-delivery
                    // text.
                    tvSendTime.setText(order.appointmentSendTime.split(" ")[1]);
                } else {
                    tvSendTime.setText("立即配送");
                }
                // All three branches show priceFavor with two decimals, e.g. 3.5 becomes "-￥3.50";
                // favorType 10 sets a fixed label, and any type other than 0 or 10 fetches the
                // label asynchronously through getFavorName.
                if (response.body().data.favorType == 0) {
                    tvPreferential.setText("-￥" + String.format("%.2f", response.body().data.priceFavor));
                } else if (response.body().data.favorType == 10) {
                    tvPrename.setText("限时抢购");
                    tvPreferential.setText("-￥" + String.format("%.2f", response.body().data.priceFavor));
                } else {
                    getFavorName();
                    tvPreferential.setText("-￥" + String.format("%.2f", response.body().data.priceFavor));
                }

                llRoot.setVisibility(View.VISIBLE);
                tvCustomerPhone.setText(order.toPhone);
                // Status 15 reveals the refund-reason row; codes 2, 3 and 4 each map to their own
                // text, and any other code falls to the default, which shows the same text as code
                // 4.
                if (order.status == 15) {
                    rlRefundReason.setVisibility(View.VISIBLE);
                    switch (order.refundReason) {
                        case 2:
                            tvOrderRefundReason.setText("配送超时");
                            break;
                        case 3:
                            tvOrderRefundReason.setText("货品不正确");
                            break;
                        case 4:
                            tvOrderRefundReason.setText("其他原因");
                            break;
                        default:
                            tvOrderRefundReason.setText("其他原因");
                            break;
                    }
                }
                if (order.remark != null && !order.remark.isEmpty()) {
                    llRemark.setVisibility(View.VISIBLE);
                    tvOrderRemark.setText(order.remark);
                }
                //判断是否显示外卖配送信息
                if (userInfo.cooperation == 1 || userInfo.cooperation == 2 || order.senderName == null || order.senderName.isEmpty()) {
                    rlSenderInfo.setVisibility(View.GONE);
                }
                // Cooperation 1 or 2 hides the sender row and shows the delivery-fee row with two
                // decimals; 3 or 4 hides the fee row and fills the sender's name and formatted
                // phone; any other value leaves both rows as the layout and the check above set
                // them.
                if (userInfo.cooperation == 1 || userInfo.cooperation == 2) {
                    rlSenderInfo.setVisibility(View.GONE);
                    reSend.setVisibility(View.VISIBLE);
                    tvPriceSend.setText(String.format("¥%.2f", order.priceSend));
                } else {
                    if (userInfo.cooperation == 3 || userInfo.cooperation == 4) {
                        reSend.setVisibility(View.GONE);
                        tvSenderName.setText("配送员：          " + order.senderName);
                        tvSenderPhone.setText(PhoneNumUtils.getFormatPhone(order.senderPhone));
                    }
                }

                OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(NewOrderDetActivity.this, order.goods);
                lvGoods.setAdapter(orderGoodsAdapter);
                // The numeric status is used directly as an index into the enum's declaration
                // order, so each server status code must equal the ordinal of its enum constant; a
                // code at or beyond the number of constants throws.
                OrderStatusEnum[] orderStatuses = OrderStatusEnum.values();
                OrderStatusEnum orderStatus = orderStatuses[order.status];
                tvOrderStatus.setText(orderStatus.desc());

                // Only status 18 leaves both buttons active; any other status makes them
                // unclickable and relabels the accept button with the pressed background.
                switch (order.status) {
                    //新订单
                    case 18:
                        break;
                    default:
                        btnAccept.setClickable(false);
                        btnAccept.setText("已接单");
                        btnAccept.setBackgroundResource(R.drawable.shape_bg_button_press);
                        btnRefuse.setClickable(false);
                        break;
                }

            }

            @Override
            public void onError(String message) {
                // A failed fetch leaves llRoot hidden and only shows the error message.
                UIUtils.dismissPdialog();
                Toast.makeText(NewOrderDetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void showBottomSheet() {
        // Cancelable by touching outside; the four other-button titles line up with indexes 0 to 3
        // in onOtherButtonClick.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("菜品无法提供", "今日不营业", "菜品或其他价格有误", "其他")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        String refuseReason;
                        // Each index sends the same text its button shows as the refuse reason;
                        // whatever the index, the sheet is dismissed afterwards.
                        switch (index) {
                            case 0:
                                refuseReason = "菜品无法提供";
                                orderRefuse(refuseReason);
                                break;
                            case 1:
                                refuseReason = "今日不营业";
                                orderRefuse(refuseReason);
                                break;
                            case 2:
                                refuseReason = "菜品或其他价格有误";
                                orderRefuse(refuseReason);
                                break;


                            case 3:
                                refuseReason = "其他";
                                orderRefuse(refuseReason);
                                break;
                        }
                        actionSheet.dismiss();

                    }
                }).show();

    }


    /**
     * Sends the deal request with flag 1 and a null reason; on success the activity finishes, and
     * on error it stays open with a toast.
     */
    private void orderAccept() {
        UIUtils.showPdialog(this);
        JRequest.getShopApi().getShopDealOrder(id, 1, null).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();

                //自动打印
                if (SpUtils.getBoolean("AutoPlay", false) && connectStatus) {
                    // Runs only when the AutoPlay preference is true and connectStatus from the
                    // last onResume is true; the activity finishes right after this call in either
                    // case.
                    sendPrint();
                }
                finish();
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(NewOrderDetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Same deal request as orderAccept but with flag 0 and the chosen reason; no printing happens
     * on refusal.
     */
    private void orderRefuse(String rejectReason) {
        UIUtils.showPdialog(this);
        JRequest.getShopApi().getShopDealOrder(id, 0, rejectReason).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();
                finish();
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(NewOrderDetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.ib_back, R.id.btn_accept, R.id.btn_refuse})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_accept:
                orderAccept();
                break;
            case R.id.btn_refuse:
                showBottomSheet();
                break;
        }
    }

    /**
     * Looks up the favor list for this order id and shows the first entry's name in tvPrename; the
     * error callback is empty, so on failure the label keeps its previous text.
     */
    public void getFavorName() {

        JRequest.getShopApi().getListFavor(id).enqueue(new RetrofitCallback<BaseData<List<ListFavorData>>>(this) {
            @Override
            public void onSuccess(Response<BaseData<List<ListFavorData>>> response) {
                tvPrename.setText(response.body().data.get(0).name);
            }

            @Override
            public void onError(String message) {
            }
        });

    }

    /**
     * Passed to the PrintExecutor constructor; DataMaker ignores the type argument it receives and
     * always builds with PrinterWriter58mm.
     */
    int type = 58;

    private void sendPrint() {

        // Printing needs a saved device address; without one nothing is queued and no message is
        // shown.
        if (JjShopApplication.getBluetoothBean().deviceAddress != null) {
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(JjShopApplication.getBluetoothBean().deviceAddress);
            if (mDevice != null) {
                // The listener shows a toast for any nonzero result code and stays silent for code
                // 0.
                if (executor == null) {
                    executor = new PrintExecutor(mDevice, type);
                    executor.setOnPrintResultListener(new PrintExecutor.OnPrintResultListener() {
                        @Override
                        public void onResult(int errorCode) {
                            switch (errorCode) {
                                case 0:
                                    break;
                                default:
                                    Toast.makeText(NewOrderDetActivity.this, "打印失败，请检查打印机是否连接", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                    });
                }
                // Called on every print, so the executor is pointed at the device looked up on
                // this call even when it was built earlier.
                executor.setDevice(mDevice);
                // The printerNumber preference sets how many copies are queued, default 1; each
                // copy gets its own DataMaker, so a value of 2 prints two receipts.
                for (int i = 0; i < SpUtils.getInt("printerNumber", 1); i++) {
                    executor.doPrinterRequestAsync(new DataMaker());
                }
            }
        }

    }

    /**
     * Builds the receipt as two byte chunks: the first holds only the left-align command, the
     * second holds the whole body through the partial paper cut.
     */
    public class DataMaker implements PrintDataMaker {

        @Override
        public List<byte[]> getPrintData(int type) {
            List<byte[]> data = new ArrayList<>();
            try {
                PrinterWriter printer = new PrinterWriter58mm(255);
                printer.setAlignLeft();
                data.add(printer.getDataAndReset());
                printer.doubleheigh();
                printer.print("****");
                printer.doubleHeightWidthOn();

                // The formatted daily index is printed beside the header only when UIUtils returns
                // a non-empty value for it; the footer applies the same check.
                if (!TextUtils.isEmpty(UIUtils.getOrderDailyIndex(order.dailyIndex))) {
                    printer.print(" " + UIUtils.getOrderDailyIndex(order.dailyIndex));
                }
                printer.doubleHeightWidthOff();
                printer.doubleheigh();
                printer.print("快送订单");
                printer.print("  ********\n");
                printer.printAndFeedLines((byte) 1);
                printer.setAlignCenter();
                printer.doubleHeightWidthOff();
                // The shop name is reread from preferences here and printed only when that bean is
                // present.
                UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
                if (userInfo != null) {
                    printer.print(userInfo.name + "\n");
                }
                printer.doubleHeightWidthOn();
                printer.print(String.format("- %s -\n", order.strPayMethod));

                printer.printAndFeedLines((byte) 1);
                printer.doubleHeightWidthOff();
                printer.setAlignLeft();
                printer.print("--------------------------------\n");
                printer.doubleheigh();
                // diningCount is parsed through StringUtils.parseInt before being formatted as an
                // integer.
                printer.print(String.format("用餐人数：%d人\n", StringUtils.parseInt(order.diningCount)));
                if (order.appointmentSendTime != null) {
                    printer.print(String.format("配送时间：%s\n", order.appointmentSendTime.split(" ")[1]));
                } else {
                    printer.print("配送时间:立即配送\n");
                }
                if (!TextUtils.isEmpty(order.remark)) {
                    printer.print(String.format("备注：%s\n", order.remark));
                }
                printer.doubleHeightWidthOff();
                if (!TextUtils.isEmpty(order.invoiceTitle)) {
                    printer.print(String.format("发票抬头：%s\n", order.invoiceTitle));
                }
                printer.print(String.format("下单时间：%s\n", order.strAddDate));


                printer.print("------------ 商品明细 ----------\n");
                printer.doubleheigh();
                List<OrderDetData.GoodsEntity> list = order.goods;
                if (list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String goodName = list.get(i).goodName;
                        // Names of up to 8 characters fit on one line; longer ones print their
                        // first 7 characters with the count and price, then the rest on the next
                        // line, e.g. a 10-character name prints 7 and then 3.
                        if (goodName.length() <= 8) {
                            // The line price is count times unit price with two decimals, e.g. 3 ×
                            // 2.5 prints "￥7.50".
                            printer.printInOneLine(goodName, String.format("X%d", list.get(i).goodCount),
                                    String.format("￥%s\n", String.format("%.2f", list.get(i).goodCount * list.get(i).goodPrice)), 10);
                        } else {
                            // 商品名过长时，剩余部分另起一行打印
                            String substring_head = goodName.substring(0, 7);
                            String substring_end = goodName.substring(7);
                            printer.printInOneLine(substring_head, String.format("X%d", list.get(i).goodCount),
                                    String.format("￥%s\n", String.format("%.2f", list.get(i).goodCount * list.get(i).goodPrice)), 10);
                            printer.print(substring_end + "\n");
                        }
                    }
                }
                printer.doubleHeightWidthOff();
                printer.print("--------------------------------");
                printer.print(String.format("餐盒费              ￥%.2f\n", order.pricePackage));
                printer.print(String.format("配送费              ￥%.2f\n", order.priceSend));
                printer.print(String.format("活动优惠            -￥%.2f\n", order.priceFavor));
                // useBonuspoint is converted at 100 points per yuan, so 250 points prints as
                // -￥2.50.
                printer.print(String.format("脚步抵扣            -￥%.2f\n", order.useBonuspoint / 100.0));
                // The coupon line is printed only when priceCoupon is nonzero, while the other fee
                // lines always print, even at zero.
                if (order.priceCoupon != 0) {
                    printer.print(String.format("红包抵扣            -￥%.2f\n", order.priceCoupon));
                }
                printer.print("--------------------------------\n");
                printer.doubleHeightWidthOn();
                // Status 0 prints the total as a plain integer 0 with no decimals; every other
                // status prints priceActual with two decimals.
                if (order.status == 0) {
                    printer.print(String.format("总计    ￥%d\n", 0));
                } else {
                    printer.print(String.format("总计    ￥%s\n", String.format("%.2f", order.priceActual)));
                }
                printer.doubleHeightWidthOff();
                printer.print("--------------------------------\n");
                printer.doubleHeightWidthOn();
                // Address, name and phone print as they were stored on the order at load time,
                // including any replacement made in getOrderDet.
                printer.print(order.toAddress + "\n");
                printer.print(order.toName + "\n");
                printer.printLineFeed();
                printer.print(order.toPhone + "\n");
                printer.printLineFeed();
                printer.doubleHeightWidthOff();
                printer.doubleheigh();
                printer.print("******   ");

                printer.doubleHeightWidthOn();
                if (!TextUtils.isEmpty(UIUtils.getOrderDailyIndex(order.dailyIndex))) {
                    printer.print(UIUtils.getOrderDailyIndex(order.dailyIndex));
                }
                printer.doubleHeightWidthOff();
                printer.doubleheigh();
                printer.print("完     ********\n");


                // Four line feeds before the partial cut push the last printed line out past the
                // cutter.
                printer.printLineFeed();
                printer.printLineFeed();
                printer.printLineFeed();
                printer.printLineFeed();
                printer.feedPaperCutPartial();

                // getDataAndClose collects everything written since the first reset and ends the
                // writer, so it is the last call on this printer.
                data.add(printer.getDataAndClose());
                return data;
            } catch (Exception e) {
                // The receipt could not be built: say so, as a failed print does.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NewOrderDetActivity.this, "打印失败，小票数据有误", Toast.LENGTH_SHORT).show();
                    }
                });
                return new ArrayList<>();
            }
        }
    }
}
