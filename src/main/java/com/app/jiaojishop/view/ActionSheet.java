/*
 * Shows a button sheet through a fragment that builds its views in onCreateView and attaches them
 * to the activity's content frame itself, then detaches them in onDestroyView. A Builder fills in
 * the titles, listener and outside-touch setting on one new instance and adds it under a tag.
 * Clicking an other button only reports its index; cancel and an outside touch set isCancel and
 * remove the fragment. Because onDismiss is sent from onDestroyView, the listener hears about the
 * dismissal whatever removed the fragment.
 */
package com.app.jiaojishop.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A column of buttons at the bottom of the activity's content, over a dimmed background, with a
 * cancel button last. It is a view-less fragment that adds its views to android.R.id.content.
 */
public class ActionSheet extends Fragment {

    /**
     * onOtherButtonClick gives the position in the array passed to setOtherButtonTitles, and the
     * sheet stays open until dismiss is called. In onDismiss, isCancel is true only after the
     * cancel button or an outside touch.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle = "取消";
    /**
     * Empty by default, so with no titles only the cancel button is built.
     */
    private String[] otherTitles = new String[0];
    private boolean cancelableOnTouchOutside = true;
    private ActionSheetListener listener;
    private FrameLayout overlay;
    /**
     * Set by the first dismiss so that repeated clicks do not commit another remove.
     */
    private boolean dismissed;
    /**
     * Only cancel() sets this; a direct dismiss() leaves it false.
     */
    private boolean isCancel;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        /**
         * The setters write straight into this one ActionSheet, and show adds that same instance
         * and returns it.
         */
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // commitAllowingStateLoss lets show run even after the activity has saved its state;
            // in that case the add is not kept in the saved state.
            fragmentManager.beginTransaction().add(sheet, "actionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built in code and added to android.R.id.content directly, so the sheet
        // covers the whole content area instead of sitting in a container.
        Context context = getActivity();
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x88000000);
        // Clickable, so the overlay takes every touch and the screen underneath can't be used
        // while the sheet is shown.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    cancel();
                }
            }
        });
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column is clickable too, so taps on its padding are consumed there and do not reach
        // the overlay's cancel listener.
        column.setClickable(true);
        int pad = dp(8);
        column.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < otherTitles.length; i++) {
            final int index = i;
            // index is a final copy of i for the anonymous listener, so each button reports its
            // own position.
            column.addView(button(otherTitles[i], Color.parseColor("#1E88E5"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            }), buttonParams(1));
        }
        column.addView(button(cancelTitle, Color.parseColor("#E53935"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }), buttonParams(pad));
        overlay.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return null;
    }

    private Button button(String title, int textColor, View.OnClickListener onClick) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(onClick);
        return button;
    }

    private LinearLayout.LayoutParams buttonParams(int topMargin) {
        // Every button spans the full width and is 48dp tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = topMargin;
        return lp;
    }

    private int dp(int v) {
        // The float result is truncated; 8dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void cancel() {
        // Marking the cancel before removing is what makes onDismiss get isCancel as true.
        isCancel = true;
        dismiss();
    }

    /** Removes the sheet; the listener's onDismiss follows. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // commitAllowingStateLoss lets a dismiss go through after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }
}
