package com.midp.api.canvas;

import com.a.a.ui.Canvas;

/**
 * A Canvas of type GAMECANVAS that keeps the held game actions as a bit set, one bit per
 * action (1 << getGameAction(code)); Display updates it on each press and release.
 */
public abstract class KeyStateCanvas extends Canvas {
	protected int keyStates;

	@Override
	public int getDisplayableType() {
		return GAMECANVAS;
	}

	/** action 0 is a press, 1 a release. */
	public void updateKeyState(int action, int keyCode) {
		int bit = 1 << getGameAction(keyCode);
		keyStates = action == 0 ? keyStates | bit : keyStates & ~bit;
	}
}
