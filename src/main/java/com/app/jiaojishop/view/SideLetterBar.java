/*
 * Splits its height into equal cells, one per letter, draws each letter centred in its cell, and
 * maps a touch's y position to the cell under it. The choose field holds the touched index, or -1
 * when idle. Touch handling updates it and calls the overlay and listener only when the index
 * changes, and onDraw reads it to tint the bar and colour that letter. Any action other than down
 * or move resets it and hides the overlay.
 */
package com.app.jiaojishop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z index bar. Touching or sliding over it reports the letter under the finger and
 * shows it in the overlay TextView until the finger is lifted.
 */
public class SideLetterBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no finger is on the bar; 0 to 25 is the index into LETTERS.
     */
    private int choose = -1;
    /**
     * Optional; when it is null, only the listener hears about letter changes.
     */
    private TextView overlay;
    private OnLetterChangedListener onLetterChangedListener;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // SP units make the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.onLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (choose >= 0) {
            canvas.drawColor(0x22000000);
        }
        // 520 px of height gives 20 px per letter.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.DKGRAY);
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // until the text's middle sits at the cell's centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With height 520 and y = 105, 105 / 520 * 26 = 5.25, which truncates to index 5, "F". A
        // finger dragged above or below the bar gives an out-of-range index, which the next line
        // clamps to 0..25.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moves within the same cell do nothing, so the listener fires once per change of
                // cell and not on every move event.
                if (index != choose) {
                    choose = index;
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(VISIBLE);
                    }
                    if (onLetterChangedListener != null) {
                        onLetterChangedListener.onLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            // Covers ACTION_UP, ACTION_CANCEL and any other action: the selection and overlay are
            // cleared whenever the gesture ends.
            default:
                choose = -1;
                if (overlay != null) {
                    overlay.setVisibility(GONE);
                }
                invalidate();
                break;
        }
        // Returning true claims the whole gesture, so move and up events keep arriving after the
        // down.
        return true;
    }
}
