package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class PauseTest extends GameSession {

	@Test
	public void backgroundPausesTheGameAndOnlyTheRightSoftKeyResumesIt() {
		MapScene map = newGame();
		controller.pause().stop();
		await(() -> GameScreenCanvas.paused);
		controller.restart().resume();
		int y = map.hero.posY;
		press(KeyEvent.KEYCODE_8, 600);
		press(KeyEvent.KEYCODE_5, 300);
		assertTrue(GameScreenCanvas.paused);
		assertEquals(y, map.hero.posY);

		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
		assertTrue(!GameScreenCanvas.paused);
		await(() -> {
			// The resume press can reach the map as well (keyPressed sets the bit before it resets it, on another
			// thread than the game loop), which opens the main menu: close it, as a player would.
			if (gameIn("runMainMenu")) {
				press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
			}
			press(KeyEvent.KEYCODE_8, 300);
			return map.hero.posY > y;
		});
	}
}
