package com.a.a.ui;

/**
 * An interface used for receiving notification of <code>Command</code> events
 * for an <code>Item</code>.
 */
public interface ItemCommandListener {
	/**
	 * Called when the user has activated a <code>Command</code> for the
	 * <code>Item</code>.
	 *
	 * @param c
	 *            the <code>Command</code> activated by the user
	 * @param item
	 *            the item the <code>Command</code> is associated with
	 */
	void commandAction(Command c, Item item);
}
