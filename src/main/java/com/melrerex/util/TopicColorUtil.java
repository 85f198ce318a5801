/*
 * Turns a topic's colour field, a hex string without the leading '#', into a colour, with the
 * fixed default "24c7fc" used when the value is missing or does not parse.
 */
package com.melrerex.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.melrerex.model.LZTopic;

public class TopicColorUtil {

    public static String getTopicColorString(LZTopic topic) {
        String colorString = "24c7fc";

        // Color.parseColor serves only to validate; a null topic also lands in the catch, so the
        // default covers it too, and the returned string carries no '#'.
        try {
            Color.parseColor("#" + topic.getColor());
            colorString = topic.getColor();
        } catch (Exception e) {

        }

        return colorString;
    }

    public static int getTopicColor(LZTopic topicData) {

        int topicColor;
        if (topicData == null) {
            topicColor = Color.parseColor("#24c7fc");
        } else if (TextUtils.isEmpty(topicData.getColor())) {
            topicColor = Color.parseColor("#24c7fc");
        } else {
            try {
                topicColor = Color.parseColor("#" + topicData.getColor());
            } catch (Exception e) {
                topicColor = Color.parseColor("#24c7fc");
            }
        }
        return topicColor;
    }
}
