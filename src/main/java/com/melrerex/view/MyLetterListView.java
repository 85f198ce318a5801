/*
 * Draws a column of letters, each in an equal slice of the view's height, and maps a touch back to
 * the slice under the finger. onTouchEvent sets the chosen index and notifies the listener only
 * when it changes; onDraw reads the same index and draws that letter bold. Lifting the finger
 * clears the choice.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside an alphabetic list (contacts): it shows the section letters top to bottom,
 * and touching or sliding over it tells the listener which letter is under the finger.
 */
public class MyLetterListView extends View {

    /** Hears the letter under the finger. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /** A list that scrolls to the section of the touched letter. */
    public interface LetterSelectListener extends OnTouchingLetterChangedListener {
        void scrollToSection(String letter);

        /**
         * Implementers supply only scrollToSection; each letter change is passed straight to it.
         */
        @Override
        default void onTouchingLetterChanged(String letter) {
            scrollToSection(letter);
        }
    }

    private String[] letters = new String[0];
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is under the finger.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context) {
        super(context);
        init();
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Uses 12 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The letters to show, top to bottom. */
    public void setString(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setFakeBoldText(i == chosen);
            // The baseline sits at three quarters of each slice: with height 260 and 26 letters,
            // each slice is 10 high and letter 0 is drawn at y 7.5.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        // Uses the same slicing as onDraw: y 95 on a bar 260 high with 26 letters gives 9.5,
        // truncated to 9. Truncation toward zero maps a finger just above the bar to index 0;
        // indexes further out of range are ignored below.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != chosen && index >= 0 && index < letters.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                    invalidate();
                }
                // Returning true on ACTION_DOWN is what makes the view receive the MOVE events
                // that follow.
                return true;
            default:
                // Any other action, such as up or cancel, clears the highlight without calling the
                // listener.
                chosen = -1;
                invalidate();
                return true;
        }
    }
}
