package org.meteoroid.core;

/**
 * Listener marks what takes input events.
 */
public final class EventManager {

	public interface Listener {
	}
}
