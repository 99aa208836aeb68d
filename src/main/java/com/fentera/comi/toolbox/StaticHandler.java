/*
 * Forwards messages to a listener that is held only through a weak reference, so a pending handler
 * does not keep the listener alive. Once the listener has been collected, or when the no-argument
 * constructor was used, messages are silently dropped.
 */
package com.fentera.comi.toolbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class StaticHandler extends Handler {
	public interface StaticHandlerListener {
		void handleMessage(Message msg);
	}
	
	WeakReference<StaticHandlerListener> listener;

	public StaticHandler(StaticHandlerListener listener) {
		this.listener = new WeakReference<StaticHandler.StaticHandlerListener>(listener);
	}
	
	public StaticHandler(Looper looper, StaticHandlerListener listener) {
		super(looper);
		this.listener = new WeakReference<StaticHandler.StaticHandlerListener>(listener);
	}

	public StaticHandler() {
	
	}

	@Override
	public void handleMessage(Message msg) {
		StaticHandlerListener currentListener = listener != null ? listener.get() : null;
		
		if (currentListener != null) {
			currentListener.handleMessage(msg);
		}
	}
}
