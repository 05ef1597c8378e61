package com.app.jiaojishop;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the goods, ticket, errand and settings tests. */
public abstract class ViewTestBase extends AppTestBase {

    static void tab(Activity a, int tabLayout, int i) {
        click(((ViewGroup) a.findViewById(tabLayout)).getChildAt(i));
    }

    /** Replaces the field's text as the keyboard does, inside its own Editable. */
    static void type(View field, String text) {
        Editable e = ((EditText) field).getText();
        e.replace(0, e.length(), text);
    }

    /** View `id` (0: the whole row) of a laid-out list row. */
    static View row(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    static <T extends Dialog> T dialog() {
        @SuppressWarnings("unchecked") T d = (T) ShadowDialog.getLatestDialog();
        return d;
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The finished screen's result, back to its starter. */
    static void giveResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
