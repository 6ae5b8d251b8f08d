package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

public class PurchaseTest extends GameSession {

	@Test
	public void mallGoldIsRefusedUnpaidAndGrantedOnceWhenTheTestPays() {
		newGame();
		int gold = Game.party.gold;
		buyGoldInTheMall(false);
		assertEquals(gold, Game.party.gold);
		assertEquals(0, Game.message.versions[2]);

		SmsBilling.setPaid(true);
		buyGoldInTheMall(true);
		assertEquals(gold + 13000, Game.party.gold);
		assertEquals(1, Game.message.versions[2]);
	}

	/** Mall (left soft key), up to its last row (gold), select, confirm the prompt, close the notice if paid, leave. */
	private void buyGoldInTheMall(boolean paid) {
		press(KeyEvent.KEYCODE_SOFT_LEFT, 300);
		await(() -> gameIn("runShopMenu"));
		press(KeyEvent.KEYCODE_2, 300);
		sleep(300);
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> gameIn("waitAnyKey"));
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> !gameIn("waitAnyKey"));
		if (paid) {
			await(() -> gameIn("showMessage"));
			press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
			await(() -> !gameIn("showMessage"));
		}
		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
		await(() -> !gameIn("runShopMenu"));
	}
}
