// Small replacement for AutoLayout's AutoRelativeLayout (com.zhy.autolayout), written for this build:
// the framework's RelativeLayout (no screen-size scaling of the attributes).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {
    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
