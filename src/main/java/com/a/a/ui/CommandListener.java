/*
 * Implemented by application code; Display.dispatchCommand calls it with the current displayable.
 */
package com.a.a.ui;

/**
 * 命令监听。
 * <p>commandAction 的第一个参数是事件触发的命令(Command)；
 * 第二个参数是截获事件的显示者(Displayable)。
 */

public interface CommandListener {

    public abstract void commandAction(Command command, Displayable displayable);
}
