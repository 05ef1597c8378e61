package com.app.jiaojishop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the goods, ticket, errand and settings tests. */
public abstract class JobTestBase extends AppTestBase {

    /** A click, then the main looper runs (ButterKnife takes one click per frame). */
    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tab(Activity a, int tabLayout, int i) {
        tap(((ViewGroup) a.findViewById(tabLayout)).getChildAt(i));
    }

    /** Replaces the field's text as the keyboard does, inside its own Editable. */
    static void type(View field, String text) {
        Editable e = ((EditText) field).getText();
        e.replace(0, e.length(), text);
    }

    static String cell(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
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

    /** The server's row of `table` with this id. */
    JsonObject row(String table, String id) {
        for (JsonElement e : server.data.getAsJsonArray(table)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}
