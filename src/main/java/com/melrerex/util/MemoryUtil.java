/*
 * Clears, through reflection, three view references that InputMethodManager keeps in its own
 * fields, so the manager stops holding views of the given context. newfixInputMethodManagerLeak
 * works field by field and clears a field only when it holds a View of that very context.
 * fixInputMethodManagerLeak clears all three whenever they are non-null, whatever context they
 * belong to. Both return quietly on a null context or manager, and reflection failures are only
 * printed.
 */
package com.melrerex.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class MemoryUtil {
    // 修复InputMethodManager的内存泄露
    public static void newfixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Fields are handled in this order. A field that cannot be found or read skips only that
        // field, because each lookup has its own try.
        String []arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object fieldValue = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try{
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false){
                    f.setAccessible(true);
                }
                fieldValue = f.get(imm);
                if(fieldValue != null && fieldValue instanceof View){
                    View view = (View) fieldValue;
                    // A View from another context stops the loop, so later fields stay untouched
                    // even if they hold this context's views. A null or non-View value just moves
                    // on to the next field.
                    if (view.getContext() == context){
                        f.set(imm,null);
                    }else{
                        // 不是想要处理的，则跳出循环
                        break;
                    }
                }
            } catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    public static void fixInputMethodManagerLeak(final Context context) {
        if (context == null)
            return;
        try {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // All three lookups happen before any change, so if any field is missing, nothing is
            // cleared at all.
            Field field = imm.getClass().getDeclaredField("mCurRootView");
            Field servedViewField = imm.getClass().getDeclaredField("mServedView");
            Field nextServedViewField = imm.getClass().getDeclaredField("mNextServedView");
            if (field.isAccessible() == false) {
                field.setAccessible(true);
            }
            if (field.get(imm) != null) {
                field.set(imm, null);
            }

            if (servedViewField.isAccessible() == false) {
                servedViewField.setAccessible(true);
            }
            if (servedViewField.get(imm) != null) {
                servedViewField.set(imm, null);
            }

            if (nextServedViewField.isAccessible() == false) {
                nextServedViewField.setAccessible(true);
            }
            if (nextServedViewField.get(imm) != null) {
                nextServedViewField.set(imm, null);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
