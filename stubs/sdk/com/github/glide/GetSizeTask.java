// Small replacement for the app's cache-size helper (com.github.glide), written for this build from
// its caller: it adds up the sizes of the files under the folders it is given, off the main thread,
// and shows the total (KB, MB or GB) in the TextView it was made with.
package com.github.glide;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class GetSizeTask extends AsyncTask<File, Long, Long> {
    private final WeakReference<TextView> target;

    public GetSizeTask(TextView textView) {
        this.target = new WeakReference<TextView>(textView);
    }

    @Override
    protected Long doInBackground(File... dirs) {
        long total = 0;
        if (dirs != null) {
            for (File dir : dirs) {
                total += sizeOf(dir);
            }
        }
        return total;
    }

    @Override
    protected void onPostExecute(Long size) {
        TextView textView = target.get();
        if (textView != null) {
            textView.setText(format(size == null ? 0 : size));
        }
    }

    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    static String format(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
