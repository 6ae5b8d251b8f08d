package com.a.a.ui;

/**
 * A component that can be added to a screen and carry its own commands.
 */
public abstract class Item {
}
