/*
 * Runs DatabaseControl.deleteOrphanMessages on an AsyncTask worker thread, off the main thread.
 */
package com.melrerex.base.task;

import android.os.AsyncTask;

import com.melrerex.db.DatabaseControl;

public class FixMessageUnreadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        DatabaseControl.deleteOrphanMessages();
        return null;
    }
}
