package org.meteoroid.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's message bus: messages are delivered on its own looper thread to the registered
 * handlers in the order they registered, until one returns true (consumed).
 */
public final class MessageDispatcher {

	public interface MessageHandler {
		boolean handleMessage(Message msg);
	}

	private static final CopyOnWriteArrayList<MessageHandler> handlers = new CopyOnWriteArrayList<MessageHandler>();
	private static final HashMap<Integer, String> names = new HashMap<Integer, String>();
	private static final Handler handler;

	static {
		HandlerThread thread = new HandlerThread("MessageDispatcher");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				for (MessageHandler h : handlers) {
					if (h.handleMessage(msg)) {
						return;
					}
				}
			}
		};
	}

	public static void register(MessageHandler h) {
		handlers.add(h);
	}

	public static void registerMessageName(int what, String name) {
		names.put(what, name);
	}

	public static Message obtainMessage(int what, Object obj) {
		return Message.obtain(handler, what, obj);
	}

	public static Message obtainMessageWithArgs(int what, Object obj, int arg1, int arg2) {
		return Message.obtain(handler, what, arg1, arg2, obj);
	}

	public static void sendMessage(Message m) {
		handler.sendMessage(m);
	}

	public static void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public static void post(int what, Object obj) {
		handler.sendMessage(obtainMessage(what, obj));
	}
}
