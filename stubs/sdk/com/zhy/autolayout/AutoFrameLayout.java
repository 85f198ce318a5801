// Small replacement for AutoLayout's AutoFrameLayout (com.zhy.autolayout), written for this build:
// the framework's FrameLayout (no screen-size scaling of the attributes).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoFrameLayout extends FrameLayout {
    public AutoFrameLayout(Context context) {
        super(context);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
