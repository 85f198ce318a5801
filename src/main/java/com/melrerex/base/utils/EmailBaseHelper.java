/*
 * Base for helpers that hold an Android Context and do their work in execute; SendType tags each
 * kind of send with an int code.
 */
package com.melrerex.base.utils;

import android.content.Context;

public abstract class EmailBaseHelper {
    protected Context context;
    
    public EmailBaseHelper(Context context) {
        this.context = context;
    }

    public abstract void execute();

    public enum SendType {
        text (0),
        multiple (1),
        mailCompontent (2);
        
        public int type;
        SendType (int type){
            this.type = type;
        }
    }
}
