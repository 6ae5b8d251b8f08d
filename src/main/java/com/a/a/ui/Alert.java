package com.a.a.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 警告类提供了一个提示的窗口。
 */

public final class Alert extends Screen {
    /**
     * 默认命令。默认命令类型为 Command.OK，默认优先级为 0。
     */
    public static final Command DEFAULT_COMMAND = new Command("", Command.OK, 0);
    /**
     * 无限的超时时间。
     */
    public static final int FOREVER = -2;

    /**
     * 默认的超时时间，以毫秒为度量单位。
     */
    public static int getDefaultTimeout() {
        // Display uses this value when an alert timeout is neither FOREVER nor positive.
        return 2000;
    }

    /**
     * Not assigned in this class, so it stays 0 and Display falls back to 2000 ms.
     */
    private int timeout;
    private LinearLayout view;
    protected static Context context = null;

    protected Alert() {
        super(null);
    }


    @Override
    public final View getView() {
        return view;
    }

    /**
     * 返回显示者类型
     *
     * @return ALERT
     */
    @Override
    public final int getDisplayableType() {
        // Display shows an ALERT as a dialog instead of switching the screen.
        return ALERT;
    }

    /**
     * 获取Alert的超时时间。
     *
     * @return 超时时间毫秒数，或者 FOREVER 为不定时间。
     */
    public final int getTimeout() {
        return timeout;
    }
}
