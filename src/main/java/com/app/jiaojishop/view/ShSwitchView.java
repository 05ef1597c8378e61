/*
 * Measures itself at 52x32 dp unless the parent fixes the size, and paints the track colour and
 * knob position from the on field. performClick flips that field and then notifies the listener,
 * while setOn changes it and only redraws.
 */
package com.app.jiaojishop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A click toggles it and reports the
 * new state; setOn changes it without reporting.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener onSwitchStateChangeListener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so a tap goes through View's click handling into performClick.
        setClickable(true);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        // invalidate makes onDraw repaint the colour and knob position; no listener is called from
        // here.
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.onSwitchStateChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so isOn() inside the callback already returns
        // the new value; super.performClick then runs any OnClickListener as usual.
        setOn(!on);
        if (onSwitchStateChangeListener != null) {
            onSwitchStateChangeListener.onSwitchStateChange(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses an exact size from the parent, caps the default at an at-most limit,
        // and otherwise keeps the dp default; at density 2 that is 104 x 64 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(on ? Color.parseColor("#4CD964") : Color.parseColor("#D8D8D8"));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre is r from the right edge when on and from the left edge when off, and
        // its radius is 2dp less than r so a rim of track shows around it; with h = 64 at density
        // 2 the radius is 32 - 4 = 28.
        canvas.drawCircle(on ? w - r : r, r, r - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()), paint);
    }
}
