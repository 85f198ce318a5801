package com.melrerex.erciyuan;

public final class Manifest {
	
  /**
   * Permission name strings. The push permission is scoped under this app's package.
   */
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

    public static final String JPUSH_MESSAGE = "com.melrerex.erciyuan.permission.JPUSH_MESSAGE";

    /** Held by this app alone (signature): the app's own broadcasts between its screens. */
    public static final String APP_BROADCAST = "com.melrerex.erciyuan.permission.APP_BROADCAST";
  }
}
