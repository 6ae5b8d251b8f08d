package com.a.a.ui;

import android.view.View;

import org.meteoroid.core.DeviceManager;
import org.meteoroid.core.ScreenHolder;
import org.meteoroid.plugin.device.MIDPDevice;

/**
 * Drawable screen; repaints go through the Display it is attached to via currentDisplay.
 */
public abstract class Canvas extends Displayable {
    /**
     * Game action
     */
    public static final int UP = 1;
    /**
     * Game action values are not ordered by direction: UP 1, LEFT 2, RIGHT 5, DOWN 6.
     */
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;
    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;

    /**
     * Key code
     */
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM7 = 55;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_NUM9 = 57;
    /**
     * Key codes equal the character codes on the keys: 48 to 57 for '0' to '9', 42 for '*', 35 for
     * '#'.
     */
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;


    /**
     * 获取keyCode所对应的键名称。
     */
    public String getKeyName(int keyCode) {
        return MIDPDevice.getKeyName(keyCode);
    }

    /**
     * 根据动作获取keyCode
     */
    public int getKeyCode(int gameAction) {
        return MIDPDevice.getKeyCode(gameAction);
    }

    /**
     * 根据键获取动作
     */
    public int getGameAction(int keyCode) {
        return MIDPDevice.getGameAction(keyCode);
    }

    /**
     * 为此 Screen 指定全屏显示模式。
     */
    public void setFullScreenMode(boolean mode) {
    }

    /**
     * 请求立即产生完全重绘
     */
    public final void repaint() {
        // Does nothing while the canvas is not attached to a display.
        if (currentDisplay != null)
            currentDisplay.requestRepaint(this);
    }

    protected abstract void paint(Graphics g);

    /**
     * The region is not used; the whole canvas is repainted.
     */
    public final void repaint(int x, int y, int w, int h) {
        repaint();
    }

    /**
     * Display.serviceRepaints only yields the thread; it does not wait for a pending paint.
     */
    public final void serviceRepaints() {
        if (currentDisplay != null) {
            currentDisplay.serviceRepaints();
        }
    }

    /**
     * 检测此 Canvas 是否支持指针事件。
     */
    public boolean hasPointerEvents() {
        return DeviceManager.device.hasPointerEvents();
    }

    /**
     * 检测此 Canvas 是否支持指针移动（拖动）事件。
     */
    public boolean hasPointerMotionEvents() {
        return DeviceManager.device.hasPointerMotionEvents();
    }

    /**
     * 检测此 Canvas 是否支持重复事件。
     */
    public boolean hasRepeatEvents() {
        return DeviceManager.device.hasRepeatEvents();
    }

    /**
     * 检测此 Canvas 是否是双缓存模式。
     */
    public boolean isDoubleBuffered() {
        return DeviceManager.device.isDoubleBuffered();
    }

    @Override
    public int getDisplayableType() {
        // Display treats CANVAS and GAMECANVAS as paintable.
        return CANVAS;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Calls when display shown on the screen.
     */
    @Override
    public void onShown() {
        super.onShown();
        // Only CANVAS repaints on show; a subclass that reports another type is not repainted
        // here.
        if (getDisplayableType() == CANVAS) {
            repaint();
        }
    }

    @Override
    public View getView() {
        // Every canvas returns the same shared screen view.
        return ScreenHolder.screenView;
    }
}
