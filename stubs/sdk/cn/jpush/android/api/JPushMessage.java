// Stand-in for the JPush push SDK's JPushMessage (cn.jpush.android.api), written for this build:
// the result of an alias or tag operation, handed to JPushMessageReceiver.
package cn.jpush.android.api;

public class JPushMessage {
}
