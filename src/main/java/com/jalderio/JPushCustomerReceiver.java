/*
 * Receives JPush broadcast intents and handles each one by its action string. Registration,
 * custom-message, rich-push and unknown actions are only logged. A received notification has its
 * JSON extra parsed so that a "promotion" type is counted as a Umeng event. An opened notification
 * is routed into the app: the extra's "type" and the result of isAppInForeground decide between an
 * app-wide broadcast to the running UI and starting LycheeActivity in a new task, with the push's
 * ids copied across. isBlank guards the JSON before parsing, printBundle formats the extras for
 * the debug log, and showToast reports a blank extra or a parse failure on screen.
 */
package com.jalderio;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushCustomerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras bundle is read once and shared by every branch; printBundle walks its keys to
        // build the debug line below.
        Bundle bundle = intent.getExtras();
        Logger.getInstance().info("MyJPushReceiver", "MyJPushReceiver");
        Logger.getInstance().debug("MyJPushReceiver", "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // Each test calls equals on the literal, so a null action matches no branch and reaches
        // the final else, where it is logged as unhandled.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger.getInstance().debug("MyJPushReceiver", "接收向 JPush Server 注册所得到的注册 Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.getInstance().debug("MyJPushReceiver", "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.getInstance().debug("MyJPushReceiver", "接收到推送下来的通知");

            // Bundle.getInt returns 0 when the key is absent, so a notification without an id logs
            // 0.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Logger.getInstance().debug("MyJPushReceiver", "接收到推送下来的通知的ID: " + notifactionId);
            // Only a notification that carries an EXTRA entry is inspected; without one the branch
            // ends after logging the id.
            if (bundle.containsKey("cn.jpush.android.EXTRA")) {
                String json = bundle.getString("cn.jpush.android.EXTRA");
                JSONObject pushExtra = null;
                try {
                    pushExtra = new JSONObject(json);
                    if (pushExtra.has("type")) {
                        String pushType = pushExtra.getString("type");
                        // Only the exact type "promotion" records the "receiver_jpush" event; any
                        // other type, or a missing "type", records nothing.
                        if (pushType.equals("promotion")) {
                            MobclickAgent.onEvent(context, "receiver_jpush");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Malformed JSON is printed and handling stops; no toast is shown on this
                    // path, unlike the opened-notification branch.
                    return;
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.getInstance().debug("MyJPushReceiver", "用户点击打开了通知");

            // getString gives null when EXTRA is missing, and isBlank treats null like an empty or
            // whitespace-only string, so both end at the toast in the else branch.
            String json = bundle.getString("cn.jpush.android.EXTRA");

            if (!isBlank(json)) {
                //在这里根据 JPushInterface.EXTRA_EXTRA 的内容处理代码，比如打开新的Activity， 打开一个网页等..

                JSONObject pushExtra = null;
                try {
                    pushExtra = new JSONObject(json);

                    // An empty object, or one without "type", ends handling silently, with no
                    // toast and no broadcast.
                    if (pushExtra == null || pushExtra.length() == 0 || !pushExtra.has("type")) {
                        return;
                    }

                    String pushType = pushExtra.getString("type");

                    if (TextUtils.isEmpty(pushType)) {

                    }

                    // A running UI is reached by broadcasts through ErCiYuanApp, while a
                    // background app is reached by starting LycheeActivity.
                    boolean isAppInForeground = isAppInForeground(context);

                    //在前台
                    if (isAppInForeground) {
                        // "comment" sends the same "open_message_tab_action" as any type not
                        // matched below.
                        if (pushType.equals("comment")) {
                            Intent forwardIntent = new Intent();
                            forwardIntent.setAction("open_message_tab_action");
                            ErCiYuanApp.getInstance().sendBroadcast(forwardIntent);
                        } else if (pushType.equals("promotion")) {
                            Intent forwardIntent = new Intent();
                            forwardIntent.setAction("pushPromotionAction");
                            // Each id is copied only when its key exists, so a missing key leaves
                            // the extra absent rather than empty. For example,
                            // {"type":"promotion","pid":"7"} gives
                            // toMessageFragmentForPushType="promotion" and pid="7" and no other
                            // ids.
                            forwardIntent.putExtra("toMessageFragmentForPushType", pushType);

                            if (pushExtra.has("pid"))
                                forwardIntent.putExtra("pid", pushExtra.getString("pid"));

                            if (pushExtra.has("tid"))
                                forwardIntent.putExtra("tid", pushExtra.getString("tid"));

                            if (pushExtra.has("uid"))
                                forwardIntent.putExtra("uid", pushExtra.getString("uid"));

                            if (pushExtra.has("cid"))
                                forwardIntent.putExtra("cid", pushExtra.getString("cid"));

                            if (pushExtra.has("url"))
                                forwardIntent.putExtra("url", pushExtra.getString("url"));

                            if (pushExtra.has("sid"))
                                forwardIntent.putExtra("sid", pushExtra.getString("sid"));

                            ErCiYuanApp.getInstance().sendBroadcast(forwardIntent);
                        } else if (pushType.equals("web") || pushType.equals("official")) {
                            Intent forwardIntent = new Intent();
                            // These types reuse the promotion action but carry only "url", without
                            // the toMessageFragmentForPushType extra.
                            forwardIntent.setAction("pushPromotionAction");
                            // A "web" or "official" push without "url" sends nothing.
                            if (pushExtra.has("url")) {
                                forwardIntent.putExtra("url", pushExtra.getString("url"));
                                ErCiYuanApp.getInstance().sendBroadcast(forwardIntent);
                            }
                        } else if (pushType.equals("message")) {
                            // "closeBaseActivityAction" is sent before "openMessageFragment", so
                            // receivers get the close request first.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("closeBaseActivityAction");
                            ErCiYuanApp.getInstance().sendBroadcast(broadcastIntent);

                            //打开Message
                            Intent forwardIntent = new Intent();
                            forwardIntent.setAction("openMessageFragment");
                            ErCiYuanApp.getInstance().sendBroadcast(forwardIntent);
                        } else {
                            Intent forwardIntent = new Intent();
                            forwardIntent.setAction("open_message_tab_action");
                            ErCiYuanApp.getInstance().sendBroadcast(forwardIntent);
                        }
                    } else {
                        if (pushType.equals("promotion")) {
                            // In the background the same extras as the foreground promotion
                            // broadcast go into an explicit intent for LycheeActivity.
                            Intent forwardIntent = new Intent(context, LycheeActivity.class);
                            forwardIntent.putExtra("toMessageFragmentForPushType", pushType);

                            if (pushExtra.has("pid"))
                                forwardIntent.putExtra("pid", pushExtra.getString("pid"));

                            if (pushExtra.has("tid"))
                                forwardIntent.putExtra("tid", pushExtra.getString("tid"));

                            if (pushExtra.has("uid"))
                                forwardIntent.putExtra("uid", pushExtra.getString("uid"));

                            if (pushExtra.has("cid"))
                                forwardIntent.putExtra("cid", pushExtra.getString("cid"));

                            if (pushExtra.has("url"))
                                forwardIntent.putExtra("url", pushExtra.getString("url"));

                            if (pushExtra.has("sid"))
                                forwardIntent.putExtra("sid", pushExtra.getString("sid"));

                            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
                            // an activity, and Android requires a new task to start an activity
                            // from such a context.
                            forwardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(forwardIntent);
                        } else if (pushType.equals("web") || pushType.equals("official")) {
                            Intent forwardIntent = new Intent(context, LycheeActivity.class);
                            // A background "web" or "official" push opens LycheeActivity as a
                            // promotion with the url. Without a url nothing starts.
                            forwardIntent.putExtra("toMessageFragmentForPushType", "promotion");

                            if (pushExtra.has("url")) {
                                forwardIntent.putExtra("url", pushExtra.getString("url"));
                                forwardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(forwardIntent);
                            }
                        } else {
                            // Every other type, including "comment" and "message", starts
                            // LycheeActivity with its own type string and whichever id keys are
                            // present.
                            Intent forwardIntent = new Intent(context, LycheeActivity.class);
                            forwardIntent.putExtra("toMessageFragmentForPushType", pushType);

                            if (pushExtra.has("pid"))
                                forwardIntent.putExtra("pid", pushExtra.getString("pid"));

                            if (pushExtra.has("tid"))
                                forwardIntent.putExtra("tid", pushExtra.getString("tid"));

                            if (pushExtra.has("uid"))
                                forwardIntent.putExtra("uid", pushExtra.getString("uid"));

                            if (pushExtra.has("cid"))
                                forwardIntent.putExtra("cid", pushExtra.getString("cid"));

                            if (pushExtra.has("url"))
                                forwardIntent.putExtra("url", pushExtra.getString("url"));

                            if (pushExtra.has("sid"))
                                forwardIntent.putExtra("sid", pushExtra.getString("sid"));

                            forwardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(forwardIntent);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON failure while copying ids happens before the broadcast or
                    // startActivity call, so that push opens nothing and only this toast appears.
                    showToast(context, "捕捉到JSON异常 》》》 定位点于jpush receiver");
                    e.printStackTrace();
                }
            } else {
                showToast(context, "extra为空》》》 定位点于jpush receiver");
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            // Rich-push callbacks are only logged with their extra; nothing is started.
            Logger.getInstance().debug("MyJPushReceiver", "用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else {
            Logger.getInstance().debug("MyJPushReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * A Toast needs a Looper on the calling thread. The main thread already has one; any other
     * thread prepares a Looper before creating the toast and then enters its loop.
     */
    private void showToast(final Context context, final String message) {
        boolean isMainThread = Thread.currentThread()
                == Looper.getMainLooper().getThread();
        if (isMainThread) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Looper.prepare();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            Looper.loop();
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // NOTIFICATION_ID is stored as an int and is read with getInt. Every other key is read
            // with getString, which gives null for a value stored under another type. An empty
            // bundle yields "".
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * The app counts as foreground when the top activity of the most recent task belongs to
     * "com.melrerex.erciyuan" and its process "com.melrerex.erciyuan" has foreground importance
     * (newer systems list only the app's own tasks). An empty task or process list counts as
     * background.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for, so topActivity at index 0 is the activity the
        // user is looking at.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (runningTasks.size() > 0 && processes != null) {
            ComponentName component = runningTasks.get(0).topActivity;
            if ("com.melrerex.erciyuan".equals(component.getPackageName())) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // The package match alone is not enough: the named process must also report
                    // IMPORTANCE_FOREGROUND, otherwise the loop ends and the method returns false.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && "com.melrerex.erciyuan".equals(process.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断字符串是否为空或只含空白
     *
     * @param text 字符串
     * @return 是否为空
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }

        if (text.length() == 0) {
            return true;
        }

        // Example: " \t" trims to length 0 and returns true, while " a " trims to "a" and returns
        // false.
        if (text.trim().length() == 0) {
            return true;
        }

        return false;
    }
}
