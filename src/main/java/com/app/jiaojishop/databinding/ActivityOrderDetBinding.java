/*
 * Binds one OrderDetData to the order detail screen's text views: setOrderdata stores the order
 * and marks the binding dirty, the base class schedules a rebind, and executeBindings then copies
 * the order's fields into the views. IDS, views and the values array run parallel, index for
 * index.
 */
package com.app.jiaojishop.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.BR;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.OrderDetData;

/**
 * Hand-written binding of R.layout.activity_order_det (no data-binding compiler here). It fills the
 * order fields the activity does not set itself, in those of the views below that the layout has;
 * like a generated binding, a new value is drawn on the next frame.
 */
public class ActivityOrderDetBinding extends ViewDataBinding {

    private static final int[] IDS = {R.id.tv_customer_name, R.id.tv_customer_address, R.id.tv_order_num,
            R.id.tv_order_date, R.id.tv_pay_method, R.id.tv_price_package, R.id.tv_price_total,
            R.id.tv_dining_count, R.id.tv_use_point, R.id.tv_price_coupon};

    private final TextView[] views = new TextView[IDS.length];
    private OrderDetData orderdata;
    private boolean dirty;

    public ActivityOrderDetBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        for (int i = 0; i < IDS.length; i++) {
            // findViewById returns null for an id this layout lacks; that slot stays null and is
            // skipped when binding.
            views[i] = (TextView) root.findViewById(IDS[i]);
        }
        // Tagging the root lets the data-binding library find this binding from its view.
        setRootTag(root);
        invalidateAll();
    }

    public void setOrderdata(OrderDetData orderdata) {
        // The lock keeps the order and its dirty flag consistent with executeBindings, which reads
        // both under the same lock.
        synchronized (this) {
            this.orderdata = orderdata;
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.orderdata) {
            setOrderdata((OrderDetData) variable);
            return true;
        }
        // Any other variable id is not handled; BR._all (0), for example, returns false.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        OrderDetData o;
        synchronized (this) {
            // Clearing dirty before reading means a setOrderdata arriving during the copy marks it
            // dirty again for another pass.
            dirty = false;
            o = orderdata;
        }
        // With no order yet, the views keep whatever text the layout gave them.
        if (o == null) {
            return;
        }
        // Same order as IDS.
        String[] values = {o.toName, o.toAddress, o.num, o.strAddDate, o.strPayMethod,
                String.format("¥%.2f", o.pricePackage), String.format("¥%.2f", o.priceActual), o.diningCount,
                String.format("-¥%.2f", o.useBonuspoint / 100.0), String.format("-¥%.2f", o.priceCoupon)};
        // useBonuspoint counts 100 points per yuan, so 250 points shows as -¥2.50, and
        // pricePackage 1.5 shows as ¥1.50.
        for (int i = 0; i < IDS.length; i++) {
            if (views[i] != null) {
                views[i].setText(values[i]);
            }
        }
    }
}
