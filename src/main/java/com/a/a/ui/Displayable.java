/*
 * Base for every screen type: it keeps a priority-ordered command list, a title, ticker and
 * listener, and a flag for being in front. The view manager drives it through onShown and onHide.
 * These register or unregister the commands with the core command manager, and they call the
 * showNotify/hideNotify hooks only when visibility actually changes. Adding or removing a command
 * while shown posts a hide-then-show cycle to the system handler, so the registered commands are
 * rebuilt from the current list.
 */
package com.a.a.ui;

import android.util.Log;

import java.util.ArrayList;

public abstract class Displayable implements org.meteoroid.core.ViewManager.ManagedView {
    /**
     * The canvas display type.
     */
    public static final int CANVAS = 0x00;
    /**
     * The gamecanvas display type.
     */
    public static final int GAMECANVAS = 0x01;
    /**
     * The form display type.
     */
    public static final int FORM = 0x02;
    /**
     * The list display type.
     */
    public static final int LIST = 0x03;
    /**
     * The textbox display type.
     */
    public static final int TEXTBOX = 0x04;
    /**
     * The alert display type.
     */
    public static final int ALERT = 0x5;

    protected Display currentDisplay = null;

    /**
     * The CommandListener of this Displayable.
     */
    private CommandListener listener = null;

    private Ticker ticker;
    /**
     * -1 marks a size not yet read. getWidth and getHeight fill both from the device screen on
     * first use, and nothing in this class resets them later.
     */
    private int width = -1;
    private int height = -1;
    private String title;
    /**
     * The showing flag of this Displayable.
     */
    private boolean isVisible;
    /**
     * Kept in ascending priority order by addCommand. getCommands returns this same list, which
     * Screen iterates to place buttons.
     */
    private ArrayList<Command> commands = new ArrayList<Command>();

    Displayable() {
    }

    /**
     * Integer constants used to identify distinct types of displayables.
     */
    public abstract int getDisplayableType();

    public void addCommand(final Command cmd) {

        final int priority = cmd.getPriority();
        final boolean added;
        int i;
        // Stops at the first command whose priority is not lower, so the new command goes before
        // any of equal priority. For example, priorities [1,3,5] plus a new 3 give i=1 and
        // [1,3new,3,5].
        for (i = 0; i < commands.size(); ++i) {
            if (priority <= commands.get(i).getPriority()) {
                break;
            }
        }
        if (i < commands.size()) {
            commands.add(i, cmd);
            added = true;
        } else {
            // Every existing priority is lower, or the list is empty, so the command is appended.
            added = commands.add(cmd);
        }
        if (added) {
            refreshShowingCommands();
        }
    }

    /**
     * Acts only while shown. Because onHide clears the flag and onShown sets it again, the posted
     * task also runs hideNotify and showNotify, so a subclass sees a hide and a show for each
     * command change.
     */
    private void refreshShowingCommands() {
        if (isVisible) {
            org.meteoroid.core.SystemManager.getHandler().post(new Runnable() {
                public final void run() {
                    onHide();
                    onShown();
                }
            });
        }
    }

    public CommandListener getCommandListener() {
        return listener;
    }

    public ArrayList<Command> getCommands() {
        return commands;
    }

    public int getHeight() {
        if (height == -1) {
            updateWidthAndHeight();
        }
        return height;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        if (width == -1) {
            updateWidthAndHeight();
        }
        return width;
    }

    protected void hideNotify() {
    }

    public boolean isShown() {
        return isVisible;
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    public void removeCommand(Command cmd) {
        // The refresh happens even if the command was not in the list.
        commands.remove(cmd);
        refreshShowingCommands();
    }

    protected void showNotify() {
    }

    protected void sizeChanged(int w, int h) {
    }

    private void updateWidthAndHeight() {
        width = org.meteoroid.core.DeviceManager.screen.getWidth();
        height = org.meteoroid.core.DeviceManager.screen.getHeight();
    }

    public void setCommandListener(CommandListener l) {
        this.listener = l;
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Some kind of display is going on the front. Need to reset showing flag
     * for redisplaying in the future.
     */
    @Override
    public void onHide() {
        // Commands are unregistered on every call, but hideNotify runs only on a shown-to-hidden
        // change. An exception from it is logged and the flag is still cleared.
        for (Command command : commands) {
            org.meteoroid.core.CommandManager.removeCommand(command);
        }
        if (isVisible) {
            try {
                hideNotify();
            } catch (Exception e) {
                Log.w("Displayable", e);
            }
            this.isVisible = false;
        }
    }

    /**
     * System will call this method on every display that is becoming in front.
     * Will call showNotify if not being showing.
     */
    @Override
    public void onShown() {
        // Commands are registered on every call, but showNotify runs only on a hidden-to-shown
        // change. A failure there is logged and the flag is still set.
        for (Command command : commands) {
            org.meteoroid.core.CommandManager.addCommand(command);
        }
        if (!isVisible) {
            try {
                showNotify();
            } catch (Exception e) {
                Log.w("Displayable", e);
            }
            this.isVisible = true;
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
