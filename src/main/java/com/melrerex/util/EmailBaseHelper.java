/*
 * Abstract base that keeps the given Context for subclasses, which do their work in execute.
 * SendType pairs each constant with an int code from 0 to 2.
 */
package com.melrerex.util;

import android.content.Context;

public abstract class EmailBaseHelper {

    public enum SendType {
        text(0), multiple(1), mailCompontent(2);

        public int type;

        SendType(int type) {
            this.type = type;
        }
    }

    protected Context context;

    public EmailBaseHelper(Context context) {
        super();
        this.context = context;
    }

    public abstract void execute();

}
