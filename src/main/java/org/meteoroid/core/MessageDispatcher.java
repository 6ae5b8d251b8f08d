package org.meteoroid.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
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
		// The thread touches no field of this class, which is still being initialised here.
		final Looper[] looper = new Looper[1];
		final CountDownLatch ready = new CountDownLatch(1);
		Thread thread = new Thread("MessageDispatcher") {
			@Override
			public void run() {
				Looper.prepare();
				looper[0] = Looper.myLooper();
				ready.countDown();
				Looper.loop();
			}
		};
		thread.setDaemon(true);
		thread.start();
		try {
			ready.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		handler = new Handler(looper[0]) {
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
