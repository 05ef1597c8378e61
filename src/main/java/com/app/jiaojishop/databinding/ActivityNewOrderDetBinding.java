package com.app.jiaojishop.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Hand-written binding of R.layout.activity_new_order_det: the same order fields as
 * ActivityOrderDetBinding, in the views of them that this layout has.
 */
public class ActivityNewOrderDetBinding extends ActivityOrderDetBinding {

    public ActivityNewOrderDetBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
