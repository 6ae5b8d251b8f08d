package org.meteoroid.core;

/**
 * Whether the app is in the foreground: ActivityHost sets it on resume and clears it on pause.
 */
public final class AppState {
	private static volatile boolean running;

	public static boolean isRunning() {
		return running;
	}

	static void setRunning(boolean r) {
		running = r;
	}
}
