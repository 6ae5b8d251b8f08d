package org.meteoroid.core;

import java.util.ArrayList;

/**
 * The commands of the shown screen, which the Activity's options menu lists.
 */
public final class CommandManager {
	private static final ArrayList<OptionMenu.Item> items = new ArrayList<OptionMenu.Item>();

	public static synchronized void addCommand(OptionMenu.Item item) {
		if (!items.contains(item)) {
			items.add(item);
		}
	}

	public static synchronized void removeCommand(OptionMenu.Item item) {
		items.remove(item);
	}

	public static synchronized ArrayList<OptionMenu.Item> getItems() {
		return new ArrayList<OptionMenu.Item>(items);
	}
}
