/*
 * Provides a grid cell that is checkable and whose only child is a check-mark image, shown exactly
 * when the cell is checked; setChecked and toggle both update the flag and the mark's visibility
 * together.
 */
package com.obnevel.video.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnevel.video.R;

public  class GridItem extends LinearLayout implements Checkable {

    private ImageView checkMark;

    private boolean checked = false;

    public GridItem(Context context) {
        super(context);
        checkMark = new ImageView(context);
        checkMark.setImageResource(R.drawable.gift_check_mark);
        // Hidden at the start to match the initial unchecked state.
        checkMark.setVisibility(View.GONE);
        addView(checkMark);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean value) {
        checked = value;
        if (true==value) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
        checked = !checked;
        if (true==checked) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.GONE);
        }
    }
}
