package com.a.a.ui;

/**
 * The class Ticker extends Object. It holds no state.
 */
public final class Ticker {
}
