/*
 * Clears three private view fields of the InputMethodManager obtained from a context by
 * reflection, so the manager stops referring to those views. fixInputMethodManagerLeak nulls all
 * three whatever they hold. newfixInputMethodManagerLeak handles each field in its own try and
 * clears one only when it holds a View whose context is the given context.
 */
package com.melrerex.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class MemoryUtil {
	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}

		Field f_mCurRootView, f_mServedView, f_mNextServedView;
		try {
			InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm == null) {
				return;
			}

			// All three fields are looked up before any is changed, so if any of the names is
			// absent, nothing is cleared and the Throwable catch only prints the error.
			f_mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
			f_mServedView = imm.getClass().getDeclaredField("mServedView");
			f_mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
			if (!f_mCurRootView.isAccessible()) {
				f_mCurRootView.setAccessible(true);
			}
			Object mCurRootView = f_mCurRootView.get(imm);
			if (mCurRootView != null) {
				f_mCurRootView.set(imm, null);
			}

			if (!f_mServedView.isAccessible()) {
				f_mServedView.setAccessible(true);
			}
			Object mServedView = f_mServedView.get(imm);
			if (mServedView != null) {
				f_mServedView.set(imm, null);
			}

			if (!f_mNextServedView.isAccessible()) {
				f_mNextServedView.setAccessible(true);
			}
			Object mNextServedView = f_mNextServedView.get(imm);
			if (mNextServedView != null) {
				f_mNextServedView.set(imm, null);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	public static void newfixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// Fields are processed in this order, and a failure on one field is printed without
		// stopping the next.
		String [] views = {"mCurRootView","mServedView","mNextServedView"};
		for (int i = 0; i < views.length; i++) {
			String view = views[i];
			try {
				Field f_mCurRootView = imm.getClass().getDeclaredField(view);
				if (!f_mCurRootView.isAccessible()) {
					f_mCurRootView.setAccessible(true);
				}
				Object mCurRootView = f_mCurRootView.get(imm);
				if (mCurRootView != null && mCurRootView instanceof View) {
					// A View from another context ends the whole method, leaving any later fields
					// in the array untouched.
					if(((View)mCurRootView).getContext() != destContext){
						return;
					}else{
						f_mCurRootView.set(imm, null);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
	}
}
