package com.obnevel.video.common;

/** The platform id the live-video server calls send (gift and gold calls, sdk registration). */
public class ApiConstants {

    public static final String PLATFORM_ID = "android";
    public static final String platform = PLATFORM_ID;
    public static final String platformId = PLATFORM_ID;

    private ApiConstants() {
    }
}
