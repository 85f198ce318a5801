// Small replacement for AutoLayout's AutoLinearLayout (com.zhy.autolayout), written for this build:
// the framework's LinearLayout (no screen-size scaling of the attributes).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
