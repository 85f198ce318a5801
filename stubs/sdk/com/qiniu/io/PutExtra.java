// Stand-in for the old (6.x) qiniu Android SDK's io.PutExtra (com.qiniu.io), written for this
// build: extra parameters of a simple upload.
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {
    public HashMap<String, String> params = new HashMap<String, String>();
}
