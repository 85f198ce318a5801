// Stand-in for the JPush push SDK's InstrumentedActivity (cn.jpush.android.api), written for this
// build: a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
