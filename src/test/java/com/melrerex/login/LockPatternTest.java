/*
 * Drives the gesture lock screens with touch events. draw turns cell numbers into a press, moves
 * and a lift on a LockPatternView. The tests read the tip text, whether the activity is finishing,
 * and the settings the screens store. Creating a pattern takes two equal drawings of at least
 * three cells. Unlocking takes the same pattern; each wrong try lowers a stored count from 5, and
 * the right one sets it back to 5.
 */
package com.melrerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.login.lockpattern.LockPatternValidatePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gesture lock: set a pattern (drawn twice), then unlock with it; a wrong one costs a try. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

    @org.junit.Before
    public void freshInstall() {
        // the app keeps its settings object from an earlier test of this JVM
        com.melrerex.base.define.AppSettings.clearAllPreference();
    }


    /** Draws the cells (row * 3 + column) on the grid with one finger. */
    static void draw(LockPatternView view, int... cells) {
        // Cell size comes from the view's laid-out size, which is why the screens are built with
        // visible(); each touch lands in a cell's centre.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The column is cell % 3 and the row is cell / 3. In a 300 by 300 view, cell 5 is
            // column 2, row 1, touched at (250, 150).
            float x = (cells[i] % 3) * w + w / 2;
            float y = (cells[i] / 3) * h + h / 2;
            // The first cell is pressed and each later one reached by a move 10 ms on; the finger
            // lifts 5 ms after the last cell. A single cell gives a press and then a lift.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void setPatternThenUnlock() {
        LockPatternCreatePasswordActivity create = Robolectric.buildActivity(LockPatternCreatePasswordActivity.class).setup().visible().get();
        LockPatternView grid = (LockPatternView) create.findViewById(R.id.lpv_lock);
        draw(grid, 0, 1); // two dots are too few
        assertEquals(create.getString(R.string.password_not_less_than_three),
                ((TextView) create.findViewById(R.id.tv_lock_tips)).getText().toString());
        // Four cells meet the minimum, so the first drawing is kept and the screen asks for it
        // again.
        draw(grid, 0, 1, 2, 5);
        assertEquals(create.getString(R.string.draw_lockpattern_confirm),
                ((TextView) create.findViewById(R.id.tv_lock_tips)).getText().toString());
        draw(grid, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        // The second equal drawing finishes the screen and stores that a pattern exists.
        assertTrue(AppSettings.getBoolean("is_create_gestures_password_success", false));

        LockPatternValidatePasswordActivity validate = Robolectric.buildActivity(LockPatternValidatePasswordActivity.class).setup().visible().get();
        LockPatternView lock = (LockPatternView) validate.findViewById(R.id.lpv_lock);
        // Three cells that do not match the pattern: the screen stays open, the count falls from 5
        // to 4, and the tip shows it. The getInt defaults differ from the expected values, so each
        // check reads a stored number.
        draw(lock, 0, 3, 6);
        assertFalse(validate.isFinishing());
        assertEquals(4, AppSettings.getInt("gestures_password_error_count", 5));
        assertTrue(((TextView) validate.findViewById(R.id.tv_lock_tips)).getText().toString().contains("4"));
        draw(lock, 0, 1, 2, 5);
        // The right pattern unlocks the screen and restores the count to 5.
        assertTrue(validate.isFinishing());
        assertEquals(5, AppSettings.getInt("gestures_password_error_count", 0));
    }

    @Test
    public void rightPatternOnLastTryUnlocks() {
        LockPatternCreatePasswordActivity create = Robolectric.buildActivity(LockPatternCreatePasswordActivity.class).setup().visible().get();
        LockPatternView grid = (LockPatternView) create.findViewById(R.id.lpv_lock);
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        assertTrue(create.isFinishing());

        LockPatternValidatePasswordActivity validate = Robolectric.buildActivity(LockPatternValidatePasswordActivity.class).setup().visible().get();
        LockPatternView lock = (LockPatternView) validate.findViewById(R.id.lpv_lock);
        // Four wrong tries take the count from 5 down to 1.
        for (int i = 0; i < 4; i++) {
            draw(lock, 0, 3, 6);
        }
        assertEquals(1, AppSettings.getInt("gestures_password_error_count", 5));
        // The fifth try is right and still unlocks. The count returns to 5 and the pattern stays
        // set.
        draw(lock, 0, 1, 2, 5);
        assertTrue(validate.isFinishing());
        assertEquals(5, AppSettings.getInt("gestures_password_error_count", 0));
        assertTrue(AppSettings.getBoolean("is_create_gestures_password_success", false));
    }

    @Test
    public void newPatternReplacesTheOldOne() {
        LockPatternCreatePasswordActivity create = Robolectric.buildActivity(LockPatternCreatePasswordActivity.class).setup().visible().get();
        LockPatternView grid = (LockPatternView) create.findViewById(R.id.lpv_lock);
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        assertTrue(create.isFinishing());

        // setting the gesture again, with another pattern
        LockPatternCreatePasswordActivity again = Robolectric.buildActivity(LockPatternCreatePasswordActivity.class).setup().visible().get();
        LockPatternView grid2 = (LockPatternView) again.findViewById(R.id.lpv_lock);
        // The new create screen takes 6, 7, 8 as a first drawing and asks to confirm it, with no
        // comparison to the old 0, 1, 2, 5.
        draw(grid2, 6, 7, 8);
        assertEquals(again.getString(R.string.draw_lockpattern_confirm),
                ((TextView) again.findViewById(R.id.tv_lock_tips)).getText().toString());
        draw(grid2, 6, 7, 8);
        assertTrue(again.isFinishing());

        LockPatternValidatePasswordActivity validate = Robolectric.buildActivity(LockPatternValidatePasswordActivity.class).setup().visible().get();
        // The validate screen accepts the new pattern, so the old one no longer applies.
        draw((LockPatternView) validate.findViewById(R.id.lpv_lock), 6, 7, 8);
        assertTrue(validate.isFinishing());
    }

    @Test
    public void repaintStartsOverOnOneFreshScreen() {
        LockPatternCreatePasswordActivity create = Robolectric.buildActivity(LockPatternCreatePasswordActivity.class).setup().visible().get();
        draw((LockPatternView) create.findViewById(R.id.lpv_lock), 0, 1, 2, 5);
        // Idling lets the repaint's work run; afterwards the screen view must hold one child, not
        // a second layout on top of the first.
        create.onRepaintRequested();
        Wait.idleFor(100);
        LockPatternCreatePasswordView screen = (LockPatternCreatePasswordView) ((android.view.ViewGroup) create.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, screen.getChildCount());
        // The grid is looked up again after the repaint. 6, 7, 8 is then taken as a first drawing,
        // so the earlier 0, 1, 2, 5 is gone.
        LockPatternView grid = (LockPatternView) create.findViewById(R.id.lpv_lock);
        draw(grid, 6, 7, 8);
        assertEquals(create.getString(R.string.draw_lockpattern_confirm),
                ((TextView) create.findViewById(R.id.tv_lock_tips)).getText().toString());
        draw(grid, 6, 7, 8);
        assertTrue(create.isFinishing());
    }
}
