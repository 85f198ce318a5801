// Stand-in for the Alibaba feedback SDK's FeedbackAPI (com.alibaba.sdk.android.feedback.impl),
// written for this build: the vendor's feedback screen and service are not available here, so
// opening it does nothing.
package com.alibaba.sdk.android.feedback.impl;

public class FeedbackAPI {
    private FeedbackAPI() {
    }

    public static void openFeedbackActivity() {
    }
}
