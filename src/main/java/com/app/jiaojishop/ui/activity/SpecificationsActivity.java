/*
 * Edits per-item specifications for the sections in the "list" extra: stock, price, purchase limit
 * and discounted price. Section names fill a left ListView and their items a sticky-header
 * RecyclerView, and scrolling or tapping one side keeps the other in step. Save state for each
 * section is kept in SpUtils under the section's id. Tapping modify marks a section unsaved, a
 * successful submit marks it saved, and back asks before leaving while any section is unsaved.
 * Inputs are checked locally before the update request is sent.
 */
package com.app.jiaojishop.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.GoodsBean;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.SpecifGoodsAdapter;
import com.app.jiaojishop.ui.adapter.SpecifMenuAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.Response;

/**
 * 功能：规格修改
 */

public class SpecificationsActivity extends AppCompatActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.list_menu)
    ListView listMenu;
    @BindView(R.id.list_goods)
    RecyclerView listGoods;
    private SpecifMenuAdapter menuAdapter;
    private List<GoodsBean.BeenBeanX.BeenBean> list = new ArrayList<>();
    final StickyHeaderLayoutManager stickyHeaderLayoutManager = new StickyHeaderLayoutManager();
    private int selectedPos;
    private SpecifGoodsAdapter goodsAdapter;
    private boolean isScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specifications);
        ButterKnife.bind(this);
        tvTitle.setText("菜品信息修改");
        // The same list backs both adapters, so menu row i and goods section i describe the same
        // entry, and list.get(section).id is the key for that section's save flag.
        list = (List<GoodsBean.BeenBeanX.BeenBean>) getIntent().getSerializableExtra("list");

        initView();

    }

    private void initView() {

        menuAdapter = new SpecifMenuAdapter(this, list);
        listMenu.setAdapter(menuAdapter);
        // Row 0 starts checked, which matches selectedPos starting at 0.
        listMenu.setItemChecked(0, true);

        listGoods.setLayoutManager(stickyHeaderLayoutManager);
        goodsAdapter = new SpecifGoodsAdapter(list, this);
        listGoods.setAdapter(goodsAdapter);

        //右侧滑动的时候左侧listMenu跟着变化
        listGoods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Maps the first visible sticky header back to its section index, so the menu
                // follows whichever section is at the top.
                RecyclerView.ViewHolder holder = stickyHeaderLayoutManager.getFirstVisibleHeaderViewHolder(false);
                int adapterPosition = holder.getAdapterPosition();
                int sectionIndex = goodsAdapter.getSectionForAdapterPosition(adapterPosition);
                // isScroll starts false and every menu tap clears it, so the next scroll event
                // only re-arms it without touching the menu; this keeps the scroll that a tap
                // causes from moving the menu away from the chosen row. After that, the menu
                // changes only when the top section differs from selectedPos.
                if (isScroll) {
                    if (selectedPos != sectionIndex) {
                        listMenu.smoothScrollToPosition(sectionIndex);
                        listMenu.setItemChecked(sectionIndex, true);
                        selectedPos = sectionIndex;
                    }
                } else {
                    isScroll = true;
                }
            }
        });
        //左侧的点击跟着和右侧滑动
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                NBSEventTraceEngine.onItemClickEnter(view, pos, this);
                isScroll = false;
                // Turns the tapped menu row into the adapter position of that section's header and
                // jumps straight there.
                int position = goodsAdapter.getAdapterPositionForSectionHeader(pos);
                stickyHeaderLayoutManager.scrollToPosition(position);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        //修改监听
        goodsAdapter.setmOnGoodsClickListener(new SpecifGoodsAdapter.OnGoodsClickListener() {
            @Override
            public void onItemModifyClick(SpecifGoodsAdapter.ItemViewHolder holder, int section, int pos) {
                Log.e("===", "==");
                // Marks the whole section unsaved under its id; the item position is not part of
                // the key, so an edit to any item flags its section.
                SpUtils.putBoolean(list.get(section).id, false);
            }

            @Override
            public void onItemSubmitClick(SpecifGoodsAdapter.ItemViewHolder holder, int section, int pos) {
                Log.e("----", "------");
                // The four values come from the tapped row's fields, trimmed, while the id comes
                // from the section.
                String allcount = holder.etAllcount.getText().toString().trim();
                String price = holder.etPrice.getText().toString().trim();
                String limitcount = holder.etLimitcount.getText().toString().trim();
                String pricediscount = holder.etPricediscount.getText().toString().trim();
                String id = list.get(section).id;
                // Checks stop at the first failure. Any non-numeric field fails. Stock below 0
                // fails unless it is exactly -1, meaning unlimited, so "-1" passes and "-2" fails.
                // A limit below 0 fails, with 0 meaning no limit. A discounted price above the
                // price fails, so price 10 with discount 12 fails while equal values pass.
                if (!StringUtils.isRealNumber(allcount) || !StringUtils.isRealNumber(price) || !StringUtils.isRealNumber(limitcount) || !StringUtils.isRealNumber(pricediscount)) {
                    ToastUtils.showToast(SpecificationsActivity.this, "修改失败");
                } else if (StringUtils.parseDouble(allcount) < 0 && StringUtils.parseDouble(allcount) != -1) {
                    ToastUtils.showToast(SpecificationsActivity.this, "修改失败，若库存无限请填-1");
                } else if (StringUtils.parseDouble(limitcount) < 0) {
                    ToastUtils.showToast(SpecificationsActivity.this, "修改失败，若不限量请填0");
                } else if (StringUtils.parseDouble(pricediscount) > StringUtils.parseDouble(price)) {
                    ToastUtils.showToast(SpecificationsActivity.this, "修改失败，优惠价应小于等于原价");
                } else {
                    updateCount(allcount, price, limitcount, pricediscount, id);
                }
            }
        });


    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Untouched sections default to true, meaning saved. One dialog asks about the unsaved
        // sections, and "是" resets the flags of this one and every later one.
        for (int i = 0; i < list.size(); i++) {
            // Earlier sections need no reset because the loop has already found them saved. The
            // return skips the final finish, so the activity stays open unless "是" is chosen.
            if (!SpUtils.getBoolean(list.get(i).id, true)) {
                final int finalI = i;
                new AlertDialog.Builder(SpecificationsActivity.this)
                        .setMessage("当前修改未提交，是否放弃修改？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                for (int k = finalI; k < list.size(); k++) {
                                    SpUtils.putBoolean(list.get(k).id, true);
                                }
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return;
            }
        }
        finish();
    }

    public void updateCount(final String allcount, String price, String limitcount,
                            String pricediscount, final String id) {
        // The API call passes the discounted price before the limit, unlike this method's
        // parameter order; the strings are sent exactly as typed once the checks pass.
        JRequest.getShopApi().updateGoodInfo(allcount, price, pricediscount, limitcount, id)
                .enqueue(new RetrofitCallback<BaseData>(this) {
                    @Override
                    public void onSuccess(Response<BaseData> response) {
                        ToastUtils.showToast(SpecificationsActivity.this, "修改成功");
                        // Only a successful response marks the section saved, so after a failed
                        // submit, back still asks about that section.
                        SpUtils.putBoolean(id, true);
                    }

                    @Override
                    public void onError(String message) {
                        // The network-failure message is shown as given; any other error is
                        // reduced to a generic failure toast.
                        if (message.equals("网络连接失败")) {
                            Toast.makeText(SpecificationsActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtils.showToast(SpecificationsActivity.this, "修改失败");
                        }
                    }
                });
    }

}
