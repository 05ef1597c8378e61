package android.databinding;

import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.databinding.ActivityNewOrderDetBinding;
import com.app.jiaojishop.databinding.ActivityOrderDetBinding;

/** Stands in for the mapper the data-binding compiler generates: layout id -> hand-written binding. */
public class DataBinderMapper {

    /** The app's minSdkVersion; ViewDataBinding reads it (>= 14 keeps the binding in a view tag). */
    static final int TARGET_MIN_SDK = 19;

    /** BR ids in order: BR._all = 0, BR.orderdata = 1. */
    private static final String[] BR_NAMES = {"_all", "orderdata"};

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_order_det) {
            return new ActivityOrderDetBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_new_order_det) {
            return new ActivityNewOrderDetBinding(bindingComponent, view);
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
