package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class SaveLoadTest extends GameSession {

	@Test
	public void continueStaysOnTheTitleWithoutASaveAndRestoresTheSavedMapPositionGoldAndLevel() {
		// With no saved game yet, "continue" (the second title row) stays on the title.
		await(() -> gameIn("runTitleMenu"));
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_5, 200);
		sleep(1000);
		assertTrue(gameIn("runTitleMenu"));
		assertNull(Game.world);
		press(KeyEvent.KEYCODE_2, 200);
		MapScene map = newGame();
		press(KeyEvent.KEYCODE_8, 600);
		sleep(300);
		int x = map.hero.posX, y = map.hero.posY;
		Game.party.gold = 1234;
		Game.heroes[0].level = 3;
		Game.saveRecord(1);
		Game.party.gold = 0;
		Game.heroes[0].level = 1;
		Game.changeMap(0, -1, -1, -1);
		await(() -> Game.world == null);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_5, 200);
		await(() -> Game.world != null && Game.gameState == 2);
		assertNotSame(map, Game.world);
		assertEquals(Game.FIRST_LEVEL, Game.level);
		assertEquals(x, Game.world.hero.posX);
		assertEquals(y, Game.world.hero.posY);
		assertEquals(1234, Game.party.gold);
		assertEquals(3, Game.heroes[0].level);
	}
}
