/*
 * Opens the device's mail apps with a prepared subject, body, recipients and optional attachments.
 * The constructors fill the fields, and execute picks one of three intent strategies by type. Type
 * 1 is a plain mailto compose, type 2 is a multi-attachment send to any app that accepts RFC 822
 * messages, and type 3 is a chooser limited to apps whose package or activity name contains "gm"
 * or "mail". Attachments are local files that exist at call time, sent as file URIs; a toast
 * reports when no suitable app is found.
 */
package com.melrerex.base.utils;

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

    String subject;
    String content;
    /**
     * Recipient addresses, placed in EXTRA_EMAIL as given.
     */
    String[] recivers;
    /**
     * Local file paths to attach; may be null.
     */
    String[] files;
    /**
     * Selects the branch in execute: 1, 2 or 3. Any other value does nothing.
     */
    int type;

    public SendEmailHelper(Context context, String subject, String content, String[] recivers) {
        // Text-only mail: no files, and the type is SendType.text.type.
        this(context, subject, content, recivers, null, SendType.text.type);
    }

    public SendEmailHelper(Context mContext, String subject, String content, String[] recivers, String[] files) {
        // Mail with attachments; the type is SendType.multiple.type.
        this(mContext, subject, content, recivers, files, SendType.multiple.type);
    }

    public SendEmailHelper(Context mContext, String subject, String content, String[] recivers, String[] files, int type) {
        super(mContext);
        this.context = mContext;
        this.subject = subject;
        this.content = content;
        this.recivers = recivers;
        this.files = files;
        this.type = type;
    }


    @Override
    public void execute() {
        if (this.type == 1) {
            // ACTION_SENDTO with a bare mailto: URI is matched only by apps that handle mailto,
            // and this branch carries no attachments.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, recivers);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } else if (this.type == 2) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("message/rfc822");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, recivers);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            // Only paths that exist now become file URIs; of three paths with one missing, two are
            // attached.
            ArrayList<Object> uris = new ArrayList<Object>();
            if (files != null) {
                for (String filePath : files) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        uris.add(Uri.fromFile(file));
                    }
                }
            }
            // EXTRA_STREAM is left out when nothing was attached, so the mail still goes out with
            // text only.
            if (uris != null && uris.size() > 0) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
            }
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } else if (this.type == 3) {

            Intent intentToTestGmail = new Intent(Intent.ACTION_SEND_MULTIPLE, null);
            intentToTestGmail.setType("message/rfc822");
            // The application's PackageManager lists every activity that accepts a multi-send RFC
            // 822 message.
            PackageManager pm = ErCiYuanApp.getInstance().getPackageManager();
            List<ResolveInfo> emailApps = pm.queryIntentActivities(intentToTestGmail, 0);

            List<Intent> chooserIntents = new ArrayList<Intent>();
            if (!emailApps.isEmpty()) {
                for (ResolveInfo info : emailApps) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                    ActivityInfo aInfo = info.activityInfo;
                    // 只保留邮件类应用
                    if (!aInfo.packageName.contains("gm") && !aInfo.packageName.contains("mail") && !aInfo.name.contains("gm") && !aInfo.name.contains("mail")) {
                        continue;
                    }
                    ArrayList<Object> uris = new ArrayList<Object>();
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recivers);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, content);
                    emailIntent.setType("message/rfc822");
                    // setPackage pins each intent to one app, so the chooser offers only the
                    // filtered apps.
                    emailIntent.setPackage(aInfo.packageName);

                    // The files are checked again for each app, so every intent gets its own URI
                    // list.
                    if (files != null) {
                        for (String filePath : files) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                uris.add(Uri.fromFile(file));
                            }
                        }
                    }
                    if (uris != null && uris.size() > 0) {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
                    }
                    chooserIntents.add(emailIntent);
                }

                // Apps were found, but none passed the name filter.
                if (chooserIntents == null || chooserIntents.size() < 1) {
                    UIHelper.ToastBadMessage(R.string.toast_no_email_app);
                    return;
                }
                try {
                    // The chooser is built from the first matching app's intent, and the other
                    // apps' intents are offered as initial intents. Each is bound by setPackage.
                    Intent chooser = Intent.createChooser(chooserIntents.remove(0), "Send mail...");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents.toArray(new Intent[0]));
                    context.startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    UIHelper.ToastBadMessage(R.string.toast_no_email_app);
                }
            } else {
                // No app accepts a multi-send RFC 822 message at all.
                UIHelper.ToastBadMessage(R.string.toast_bind_email);
            }

        }
    }
}
