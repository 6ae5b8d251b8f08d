package org.meteoroid.core;

/**
 * An entry of the Activity's options menu.
 */
public final class OptionMenu {

	public interface Item {
		String getLabel();

		void performClick();

		int getId();
	}
}
