/*
 * The single display manager: it tracks the current displayable, routes key and pointer input to
 * it, and paints canvases. setCurrent shows an Alert as a dialog and leaves current unchanged. It
 * swaps directly between two paintable screens and hands every other switch to ViewManager. A
 * repaint runs at once when no paint is in progress; otherwise message 44287 is sent, with
 * repaintRetries capping how many are outstanding, and handleMessage paints once readyForPaint is
 * back. Message 23041 makes a screen current and sets ignoreKeys, which drops releases, repeats
 * and drags until the next key or pointer press clears it.
 */
package com.a.a.ui;

import android.os.Message;
import android.util.Log;

import javax.microedition.midlet.MIDlet;

import com.midp.api.canvas.KeyStateCanvas;

import org.meteoroid.core.ActivityHost;
import org.meteoroid.core.AppState;
import org.meteoroid.core.DeviceManager;
import org.meteoroid.core.MessageDispatcher;
import org.meteoroid.core.ViewManager;
import org.meteoroid.plugin.device.MIDPDevice;

/**
 * Display类代表了设备的显示管理器和显示一个Displayable对象的方法。
 */

public final class Display implements MessageDispatcher.MessageHandler {
    public static final String LOG_TAG = "Display";

    /**
     * 背景色
     */
    public static final int COLOR_BACKGROUND = 0;
    /**
     * 前景色
     */
    public static final int COLOR_FOREGROUND = 1;
    /**
     * 高亮背景色
     */
    public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    /**
     * 高亮前景色
     */
    public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    /**
     * 边框色
     */
    public static final int COLOR_BORDER = 4;
    /**
     * 高亮边框色
     */
    public static final int COLOR_HIGHLIGHTED_BORDER = 5;
    /**
     * 列表类型
     */
    public static final int LIST_ELEMENT = 1;
    /**
     * 选择类型
     */
    public static final int CHOICE_GROUP_ELEMENT = 2;
    /**
     * 提示框类型
     */
    public static final int ALERT = 3;


    /**
     * Static and shared by all callers. It is set by setCurrent for a paintable-to-paintable
     * switch and by message 23041; setCurrent never stores an Alert here.
     */
    private static Displayable current = null;
    private boolean ignoreKeys;
    private volatile boolean readyForPaint = true; // the paint is finished, the next paint can be performed
    private Message repaintMessage;
    /**
     * Counts the 44287 messages sent while a paint was running. requestRepaint sends one only
     * while the count is 0 or 1, and each handled message that still finds a paint running lowers
     * it.
     */
    private volatile static int repaintRetries;
    private static MIDlet midlet;
    public static final Display INSTANCE = new Display();

    private Display() {
        // Prepared with what 44035; handleMessage treats the obj of a 44035 message as a Runnable
        // to run.
        repaintMessage = MessageDispatcher.obtainMessageWithArgs(44035, null, 0, -13295);
        MessageDispatcher.register(this);
    }

    /**
     * 获取Alpha级别
     */
    public static int getAlphaLevelCount() {
        return DeviceManager.device.getIntProperty("alphaLevelCount", 0xFF);
    }

    /**
     * 震动一段时间
     */
    public static boolean vibrateFor(int duration) {
        ActivityHost.vibrate(duration);
        // Always reports true, whatever vibrate does.
        return true;
    }

    /**
     * 设置midlet
     */
    public static Display initialize(MIDlet m) {
        // A null argument keeps the MIDlet already stored; the same INSTANCE is returned either
        // way.
        if (m != null) {
            midlet = m;
        }
        return INSTANCE;
    }


    /**
     * 绘制画布
     */
    private final void paintCanvas(Canvas canvas) {
        // While the flag is false, repaint requests become messages instead of nested paints. An
        // Exception from paint is caught, so the flag is still restored.
        readyForPaint = false;
        try {
            canvas.paint(DeviceManager.device.getGraphics());
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Exception in paint!" + ex);
            ex.printStackTrace();
        }
        // Runs even when paint failed, so whatever was drawn before the exception reaches the
        // screen.
        DeviceManager.device.flushGraphics();
        readyForPaint = true;
    }

    /**
     * 设置当前显示者
     */
    public final void setCurrent(Displayable displayable) {
        // Choosing the current screen again, or passing null, does nothing.
        if (current == displayable || displayable == null) return;
        if (displayable.getDisplayableType() == Displayable.ALERT) {
            Alert alert = (Alert) displayable;
            int timeout = alert.getTimeout();
            ViewManager.showDialog(alert.getTitle(), null, alert.getView(), false, null);
            // A positive timeout dismisses the dialog after that many ms. Zero and negatives other
            // than FOREVER use the 2000 ms default, so -1 gives 2000. FOREVER leaves the dialog
            // up.
            if (timeout != Alert.FOREVER)
                ViewManager.dismissDialogAfter(timeout > 0 ? timeout : Alert.getDefaultTimeout());
            return;
        }
        if (current != null && current.getDisplayableType() == Displayable.ALERT) {
            // Dismiss the Alert dialog
            ViewManager.dismissDialog();
        }
        // Once detached, the old screen's repaint calls no longer reach this Display, because
        // Canvas.repaint checks currentDisplay.
        if (current != null && current.isShown()) {
            /* Detach the old screen from the display */
            current.currentDisplay = null;
        }
        // When both screens are paintable, current changes immediately and the new screen is
        // attached. The posted 23041 then attaches it again, sets ignoreKeys, and repaints a CANVAS.
        if (current != null && (current.getDisplayableType() == Displayable.CANVAS || current.getDisplayableType() == Displayable.GAMECANVAS)
                && (displayable.getDisplayableType() == Displayable.CANVAS || displayable.getDisplayableType() == Displayable.GAMECANVAS)) {
            //当前和新的显示者都是可绘制类型时直接切换
            current.onHide();
            displayable.currentDisplay = this;
            ViewManager.switchTo(displayable);
            current = displayable;
            displayable.onShown();
            MessageDispatcher.post(23041, displayable);

        } else {
            // The switch is left to ViewManager; current is not changed here.
            ViewManager.show(displayable);
        }
    }

    /**
     * 获取当前显示者
     */
    public static Displayable getCurrent() {
        return current;
    }

    /**
     * 把命令分发给当前显示者的命令监听
     */
    public static void dispatchCommand(Command command) {
        // The current screen must have a command listener. The command fires on whichever screen
        // is current at dispatch time.
        if (current != null)
            current.getCommandListener().commandAction(command, current);
    }

    /**
     * 让出当前线程。
     */
    public static void serviceRepaints() {
        // Only yields; it does not wait for queued 44287 repaints to be handled.
        Thread.yield();
    }

    /**
     * 检测是否可重绘
     */
    private static boolean isRepaintable() {
        // Only CANVAS and GAMECANVAS can be painted; other types ignore repaint requests.
        return current != null && (current.getDisplayableType() == Displayable.CANVAS || current.getDisplayableType() == Displayable.GAMECANVAS);
    }

    /**
     * 请求重绘
     */
    public final void requestRepaint(Canvas canvas) {
        // Only the current paintable canvas is painted. Example: while a paint is running, the
        // first two calls send 44287 and raise repaintRetries to 2. Further calls are dropped
        // until a paint started here resets the count.
        if (isRepaintable() && canvas == current) {
            if (readyForPaint) {

                repaintRetries = 0;
                paintCanvas(canvas);
            } else {
                if (repaintRetries <= 1) {
                    MessageDispatcher.sendEmptyMessage(44287);

                    repaintRetries++;
                }
            }
        }
    }

    public static void sizeChanged(int x, int y) {
        if (current != null) {
            current.sizeChanged(x, y);
        }
    }

    /**
     * 按下键时触发
     *
     * @param code 键码
     */
    public final void keyPressed(int code) {
        // A press clears ignoreKeys and is always delivered.
        if (ignoreKeys) {
            ignoreKeys = false;
        }
        if (current != null && AppState.isRunning()) {
            if (!current.getCommands().isEmpty()) {
                // Soft key 1 fires the first command, and soft key 2 fires the second if there is
                // one. The key is still passed on to the screen afterwards.
                if (code == MIDPDevice.getSoftKeyCode(1))   //触发第一个命令
                    dispatchCommand(current.getCommands().get(0));
                else if (current.getCommands().size() > 1 && code == MIDPDevice.getSoftKeyCode(2))
                    //触发第二个命令
                    dispatchCommand(current.getCommands().get(1));
            }
            // A GAMECANVAS must be a KeyStateCanvas; updateKeyState gets 0 for a press and 1 for a
            // release.
            if (current.getDisplayableType() == Displayable.GAMECANVAS) {
                ((KeyStateCanvas) current).updateKeyState(0, code);
            }
            current.keyPressed(code);
        }

    }

    /**
     * 松开键时触发
     *
     * @param code 键码
     */
    public final void keyReleased(int code) {
        // Dropped while ignoreKeys is set, so the new screen never sees the release of a key
        // pressed before the switch.
        if (!ignoreKeys && current != null && AppState.isRunning()) {

            if (current.getDisplayableType() == Displayable.GAMECANVAS) {
                ((KeyStateCanvas) current).updateKeyState(1, code);
            }

            current.keyReleased(code);
        }

    }

    /**
     * 重复按键时触发
     *
     * @param code 键码
     */
    public final void keyRepeated(int code) {
        if (!ignoreKeys && current != null && AppState.isRunning()) {

            current.keyRepeated(code);
        }

    }

    /**
     * 触屏事件
     */
    public final synchronized void pointerPressed(int x, int y) {
        // Synchronized, so pointer events reach the screen one at a time.
        if (ignoreKeys) {
            ignoreKeys = false;
        }
        if (current != null && AppState.isRunning()) {

            // Exceptions from the displayable are logged and dropped so the event thread continues.
            try {
                current.pointerPressed(x, y);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }

    /**
     * 触屏事件
     */
    public final synchronized void pointerReleased(int x, int y) {
        if (!ignoreKeys && current != null && AppState.isRunning()) {

            try {
                current.pointerReleased(x, y);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }

    /**
     * 触屏事件
     */
    public final synchronized void pointerDragged(int x, int y) {
        if (!ignoreKeys && current != null && AppState.isRunning()) {

            try {
                current.pointerDragged(x, y);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }

    /**
     * 接收消息。
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // 44287 and 40965 both repaint the current canvas. If a paint is still running, the
        // message is dropped and one retry slot is given back.
        if (msg.what == 44287 || msg.what == 40965) {
            if (isRepaintable()) {
                //当处于可重绘状态时
                if (readyForPaint) {
                    paintCanvas((Canvas) current);
                } else {
                    if (repaintRetries > 0) {
                        repaintRetries--;
                    }
                }
            }
        } else if (msg.what == 23041) {
            if (msg.obj != null && msg.obj instanceof Displayable) {
                current = (Displayable) msg.obj;
                current.currentDisplay = this;
                ignoreKeys = true;
                // Only a CANVAS is repainted here; a GAMECANVAS waits for its own repaint request.
                if (current.getDisplayableType() == Displayable.CANVAS) {
                    requestRepaint((Canvas) current);

                }
            }
        } else if (msg.what == 44035) {
            // Runs the posted Runnable on the handling thread and reports the message as handled;
            // every other message returns false.
            if (msg.obj != null)
                ((Runnable) msg.obj).run();
            return true;
        }
        return false;
    }
}
