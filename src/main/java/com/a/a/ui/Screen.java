/*
 * Base for screens shown as Android views. It sets the title and turns the back key into opening
 * the activity's options menu. It also mirrors the commands as buttons inside its view, adding
 * them when shown and removing them when hidden.
 */
package com.a.a.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class Screen extends Displayable {

    public Screen(String title) {
        setTitle(title);
    }

    @Override
    public boolean onBack() {
        //When back pressed, open the options menu
        Activity activity = org.meteoroid.core.SystemManager.getActivity();
        activity.openOptionsMenu();
        // Returning true consumes the back key.
        return true;
    }

    @Override
    public void onHide() {
        super.onHide();
        // Button changes are posted to the system handler, so they run after the base class has
        // updated the registered commands. getView must return a ViewGroup for the cast.
        org.meteoroid.core.SystemManager.getHandler().post(new Runnable() {
            public void run() {
                final ArrayList<Command> cmds = getCommands();
                for (final Command cmd : cmds) {
                    View btn = cmd.getButton();
                    ((ViewGroup) getView()).removeView(btn);
                }
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        org.meteoroid.core.SystemManager.getHandler().post(new Runnable() {
            public void run() {
                ArrayList<Command> cmds = Screen.this.getCommands();
                for (Command cmd : cmds) {
                    View btn = cmd.getButton();
                    ((ViewGroup) getView()).addView(btn);
                }
            }
        });
    }

}
