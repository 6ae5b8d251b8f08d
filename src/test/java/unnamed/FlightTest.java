package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class FlightTest extends GameSession {

	@Test
	public void flightKeyOffersThePurchaseAndRefusedUnpaidTheHeroKeepsWalking() {
		MapScene map = newGame();
		// Key 9: the flight purchase offer, confirmed; billing answers unpaid, then "walking is fine too".
		await(() -> {
			press(KeyEvent.KEYCODE_9, 150);
			return gameIn("waitAnyKey");
		});
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> gameIn("showMessage"));
		await(() -> {
			press(KeyEvent.KEYCODE_5, 150);
			return !gameIn("showMessage");
		});
		assertFalse(Game.stepPackOwned);
		assertEquals(0, Actor.moveState);
		assertEquals(1, map.hero.layer);

		int y = map.hero.posY;
		press(KeyEvent.KEYCODE_8, 600);
		assertTrue(map.hero.posY > y);
	}
}
