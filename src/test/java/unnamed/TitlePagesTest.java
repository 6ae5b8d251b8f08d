package unnamed;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class TitlePagesTest extends GameSession {

	@Test
	public void helpReturnsToTheTitleAndBackOnTheMoreGamesPageExitsTheApp() {
		await(() -> gameIn("runTitleMenu"));
		// Title rows: new game, continue, help, platform, more games.
		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_5, 150);
		await(() -> gameIn("showScrollText"));
		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
		await(() -> !gameIn("showScrollText") && gameIn("runTitleMenu"));

		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_8, 150);
		press(KeyEvent.KEYCODE_5, 150);
		await(() -> gameIn("runTitleCommand"));
		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
		await(() -> !gameIn("run"));
		assertTrue(activity.isFinishing());
	}
}
