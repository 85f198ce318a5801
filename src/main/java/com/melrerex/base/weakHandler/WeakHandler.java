package com.melrerex.base.weakHandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler for views and screens: the messages it queues reach the callback only
 * through a weak reference, so a message still waiting does not keep the callback's owner alive.
 * The WeakHandler itself holds the callback for as long as the owner holds the WeakHandler.
 */
public class WeakHandler {

	private final Handler.Callback callback;
	private final Handler handler;

	public WeakHandler(Handler.Callback callback) {
		this.callback = callback;
		this.handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
	}

	public final boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);
	}

	public final boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public final boolean post(Runnable r) {
		return handler.post(r);
	}

	public final boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(r, delayMillis);
	}

	public final void removeMessages(int what) {
		handler.removeMessages(what);
	}

	/** A null token removes every message and runnable queued here. */
	public final void removeCallbacksAndMessages(Object token) {
		handler.removeCallbacksAndMessages(token);
	}

	private static class CallbackHandler extends Handler {
		private final WeakReference<Handler.Callback> callbackRef;

		CallbackHandler(WeakReference<Handler.Callback> callbackRef) {
			super(Looper.getMainLooper());
			this.callbackRef = callbackRef;
		}

		@Override
		public void handleMessage(Message msg) {
			Handler.Callback cb = callbackRef.get();
			if (cb != null) {
				cb.handleMessage(msg);
			}
		}
	}
}
