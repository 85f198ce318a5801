/*
 * Builds and launches an email intent whose form depends on the type code. Code 1 opens a mailto
 * chooser with recipients, subject and text. Code 2 sends a multi-attachment message/rfc822
 * intent. Code 3 limits the chooser to installed activities whose package or class name contains
 * "gm" or "mail". Constructors only store the message and execute does all the work; any other
 * type code does nothing. Attachments are the paths in files that exist when execute runs, sent as
 * file URIs.
 */
package com.melrerex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendEmailHelper extends EmailBaseHelper {
    String[] recivers;
    String subject, content;
    String[] files;
    int type;

    /**
     * Text-only form: no files, and the type is taken from SendType.text.
     */
    public SendEmailHelper(Context context, String subject, String content, String[] recivers) {
        this(context, subject, content, recivers, null, SendType.text.type);
    }

    /**
     * Attachment form: the type is taken from SendType.multiple.
     */
    public SendEmailHelper(Context context, String subject, String content, String[] recivers, String[] files) {
        this(context, subject, content, recivers, files, SendType.multiple.type);
    }

    /**
     * context is the field inherited from EmailBaseHelper. Every argument is stored as given, so a
     * null recivers or files reaches execute unchanged.
     */
    public SendEmailHelper(Context context, String subject, String content, String[] recivers, String[] files, int type) {
        super(context);

        this.context = context;

        this.subject = subject;
        this.content = content;
        this.recivers = recivers;
        this.files = files;
        this.type = type;
    }

    @Override
    public void execute() {
        if (this.type == 1) {
            Intent it = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI resolves only to mail handlers. The recipients
            // travel in EXTRA_EMAIL, not in the URI.
            it.setData(Uri.parse("mailto:"));

            it.putExtra(Intent.EXTRA_EMAIL, recivers);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_TEXT, content);

            context.startActivity(Intent.createChooser(it, "Send mail..."));
        } else if (this.type == 2) {
            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 发送方根据需求增减策略，如仅为文字分享，可使用text/plain，若分享为文件，其后增加文件路径
            it.setType("message/rfc822");

            it.putExtra(Intent.EXTRA_EMAIL, recivers);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_TEXT, content);

            ArrayList<Uri> imageUris = new ArrayList<Uri>();

            if (this.files != null) {
                for (String path : this.files) {
                    File file = new File(path);
                    if (file.exists()) {
                        imageUris.add(Uri.fromFile(file));
                    }
                }
            }

            // EXTRA_STREAM is set only when at least one file exists, so a list where every file
            // is missing sends the text alone.
            if (imageUris != null && imageUris.size() > 0) {
                it.putExtra(Intent.EXTRA_STREAM, imageUris);
            }

            context.startActivity(Intent.createChooser(it, "Send mail..."));

        } else if (this.type == 3) {
            //发送带文件的Email
            final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE, null);
            share.setType("message/rfc822");
            // Asks the application's PackageManager, not context's, which activities accept a
            // message/rfc822 ACTION_SEND_MULTIPLE.
            PackageManager pm = ErCiYuanApp.getInstance().getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
            // There are three outcomes: no matching activity shows toast_bind_email, matches with
            // none kept show toast_no_email_app, and otherwise a chooser opens.
            if (!resInfo.isEmpty()) {
                List<Intent> targetShareIntents = new ArrayList<Intent>();
                for (ResolveInfo info : resInfo) {
                    Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // The filter is a plain substring test, so any package or class name
                    // containing "gm" or "mail" passes.
                    ActivityInfo activityInfo = info.activityInfo;

                    // 只保留邮件类应用
                    if (activityInfo.packageName.contains("gm")
                            || activityInfo.packageName.contains("mail")
                            || activityInfo.name.contains("gm")
                            || activityInfo.name.contains("mail")) {

                        // Each kept target gets its own intent and its own URI list built from the
                        // same fields, and setPackage pins the intent to that app.
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        targeted.putExtra(Intent.EXTRA_EMAIL, recivers);
                        targeted.putExtra(Intent.EXTRA_SUBJECT, subject);
                        targeted.putExtra(Intent.EXTRA_TEXT, content);

                        targeted.setType("message/rfc822");
                        targeted.setPackage(activityInfo.packageName);

                        if (this.files != null) {
                            for (String path : this.files) {
                                File file = new File(path);
                                if (file.exists()) {
                                    imageUris.add(Uri.fromFile(file));
                                }
                            }
                        }
                        if (imageUris != null && imageUris.size() > 0) {
                            targeted.putExtra(Intent.EXTRA_STREAM, imageUris);
                        }
                        targetShareIntents.add(targeted);
                    }
                }
                // The chooser is built from the first kept intent; the others are its initial intents.
                if (targetShareIntents != null && targetShareIntents.size() >= 1) {
                    try {
                        Intent chooserIntent = Intent.createChooser(
                                targetShareIntents.remove(0), "Send mail...");
                        // remove(0) runs on the line above before toArray, so the first intent is
                        // not also listed among the initial intents. Example: three kept intents
                        // give a chooser for one plus two initial intents.
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Intent[0]));
                        context.startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        UIHelper.ToastBadMessage(R.string.toast_no_email_app);
                    }
                } else {
                    UIHelper.ToastBadMessage(R.string.toast_no_email_app);
                }
            } else {
                UIHelper.ToastBadMessage(R.string.toast_bind_email);
            }
        }
    }

}
