package com.x6game.t11;

/**
 * Stand-in for the billing SDK's SMS message variant (com.x6game.t11, not available here). It adds
 * nothing to XMessage: nothing is bought through it.
 */
public abstract class BeiweiM3Message extends XMessage {
}
