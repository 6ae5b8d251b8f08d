package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class WalkTest extends GameSession {

	@Test
	public void keysMoveTheHeroWallsStopHimAndTheViewFollows() {
		MapScene map = newGame();
		int x = map.hero.posX, y = map.hero.posY;
		assertEquals(0, map.cameraX);
		walkUntil(KeyEvent.KEYCODE_8, () -> map.hero.posY > y);
		assertEquals(x, map.hero.posX);
		assertTrue(map.hero.posY > y);
		// Up into the inner wall (row 3): the hero's top edge stops at its bottom, y 64.
		walkUntil(KeyEvent.KEYCODE_DPAD_UP, () -> map.hero.posY <= 64 + 12);
		press(KeyEvent.KEYCODE_DPAD_UP, 500);
		assertEquals(64 + 12, map.hero.posY);
		// Right along it to the east border wall (column 29); the view scrolls to the map's right edge.
		walkUntil(KeyEvent.KEYCODE_6, () -> map.hero.posX >= 29 * 16 - 8);
		press(KeyEvent.KEYCODE_6, 500);
		assertEquals(29 * 16 - 8, map.hero.posX);
		await(() -> map.cameraX == map.mapPixelWidth - 360);
		walkUntil(KeyEvent.KEYCODE_4, () -> map.hero.posX < 29 * 16 - 8);
		assertTrue(map.hero.posX < 29 * 16 - 8);
	}

	private void walkUntil(int key, BooleanSupplier there) {
		for (int i = 0; i < 60 && !there.getAsBoolean(); i++) {
			press(key, 100);
		}
	}
}
