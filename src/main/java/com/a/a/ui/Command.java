/*
 * Represents a command with a label, a type and a priority, backed by an Android Button created on
 * construction. A click on the button and performClick from the option menu both send message
 * 44034 carrying this command through MessageDispatcher. Because of that, both routes reach the
 * same handler in the same way. The priority also serves as the menu item id.
 */
package com.a.a.ui;

import android.view.View;
import android.widget.Button;

import org.meteoroid.core.ActivityHost;
import org.meteoroid.core.MessageDispatcher;
import org.meteoroid.core.OptionMenu;

/**
 * 命令，由一个 Button 承载。
 */

public final class Command implements View.OnClickListener, OptionMenu.Item {
    private int type;
    private String label;
    private int priority;
    private Button button;

    /**
     * 普通的命令
     */
    public static final int SCREEN = 1;
    /**
     * 后退
     */
    public static final int BACK = 2;
    /**
     * 取消
     */
    public static final int CANCEL = 3;
    /**
     * 确定
     */
    public static final int OK = 4;
    /**
     * 帮助
     */
    public static final int HELP = 5;
    /**
     * 停止
     */
    public static final int STOP = 6;
    /**
     * 退出
     */
    public static final int EXIT = 7;
    /**
     * 列表里的项目
     */
    public static final int ITEM = 8;


    /**
     * 构造函数
     *
     * @param label    命令标签
     * @param type     命令类型
     * @param priority 优先级
     */
    public Command(String label, int type, int priority) {
        this.label = label;
        this.type = type;
        this.priority = priority;
        // ActivityHost's activity must already exist when a command is built. This includes
        // Alert.DEFAULT_COMMAND, which is created when Alert loads.
        this.button = new Button(ActivityHost.getActivity());
        button.setText(label);
        button.setOnClickListener(this);
    }

    /**
     * 优先级
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * 获取command的类型
     */
    public final int getType() {
        return type;
    }

    /**
     * 获取command的标签label
     */
    @Override
    public final String getLabel() {
        return label;
    }

    /**
     * Button
     */
    public final Button getButton() {
        return button;
    }

    /**
     * 当单击事件发生时，作出响应.按键时触发。
     */
    @Override
    public final void onClick(View view) {
        MessageDispatcher.sendMessage(MessageDispatcher.obtainMessage(44034, this));
    }

    /**
     * 触发单击事件
     */
    @Override
    public final void performClick() {
        MessageDispatcher.sendMessage(MessageDispatcher.obtainMessage(44034, this));
    }

    /**
     * 获取命令ID
     *
     * @return 命令的优先级
     */
    @Override
    public final int getId() {
        // Commands with equal priority share an id, so the menu cannot tell them apart by id.
        return priority;
    }
}
