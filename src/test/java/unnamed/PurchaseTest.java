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
		await(() -> Game.party.gold != gold);
		sleep(500);
		assertEquals(gold + 13000, Game.party.gold);
		assertEquals(1, Game.message.versions[2]);
	}

	/** Mall (left soft key), third row (gold), select, confirm the prompt, close the notice if paid, leave. */
	private void buyGoldInTheMall(boolean paid) {
		press(KeyEvent.KEYCODE_SOFT_LEFT, 300);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_5, 300);
		press(KeyEvent.KEYCODE_5, 300);
		if (paid) {
			press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
		}
		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
	}
}
