package com.x6game.t11;

/**
 * Stand-in for the billing SDK's message object (com.x6game.t11, not available here). It holds the
 * per-billing-id purchase states in versions[]; nothing is ever bought through it, so every entry
 * stays 0. The game's subclass (unnamed.GameMessage) supplies the SDK settings through the hooks below.
 */
public abstract class XMessage {
    /** Purchase state per billing id (0 = not bought). */
    public int[] versions = new int[16];

    protected XMessage() {
        onInit();
    }

    public abstract String getHeader();

    public abstract String getPayCode();

    public abstract String getChannelId();

    public abstract String getExtraInfo();

    public abstract int getFontSize();

    public abstract int getLineSpacing();

    public abstract int getBackColor();

    public abstract int getTextColor();

    public abstract String[] getButtonTexts();

    public abstract int getVersion();

    public abstract String getMessageBody();

    public abstract String getStoreName();

    /** Called before the SDK saves its states. */
    public abstract void onBeforeSave();

    /** Called once when the message object is created. */
    public abstract void onInit();
}
