/*
 * Builds a rounded StateListDrawable once, at construction, and sets it as the background. The
 * drawable uses the layout's own colour for the normal state, a darker shade of it when pressed,
 * and a fixed grey when disabled.
 */
package com.app.jiaojishop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button with a rounded background whose colour differs when pressed and when disabled. The
 * normal colour is the layout's android:background colour, if it gives one.
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a plain colour background can be read back; any other drawable, or none at all,
        // falls back to the fixed default colour.
        int normal = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : Color.parseColor("#FF6A00");
        float[] hsv = new float[3];
        Color.colorToHSV(normal, hsv);
        // Scaling the HSV value by 0.8 darkens the colour and keeps its hue: a value of 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f;
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable picks the first entry that matches, so disabled must be checked before
        // pressed. The empty state set matches every state, so it has to stay last.
        bg.addState(new int[]{-android.R.attr.state_enabled}, shape(Color.parseColor("#CCCCCC")));
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(Color.HSVToColor(hsv)));
        bg.addState(new int[]{}, shape(normal));
        setBackground(bg);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // The corner radius is 4dp in pixels: at density 2 it is 8px.
        d.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return d;
    }
}
