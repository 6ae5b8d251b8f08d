package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;

public class ChestTest extends GameSession {

	@Test
	public void chestGivesGoldOncePickUpItsItemLockedChestStaysLockedUnpaid() {
		MapScene map = newGame();
		Actor chest = map.sprites[3], locked = map.sprites[4], pickUp = map.sprites[5];
		int gold = Game.party.gold;
		stepTo(map, chest);
		press(KeyEvent.KEYCODE_5, 300);
		closeMessage();
		assertEquals(gold + 50, Game.party.gold);
		assertEquals(1, chest.animation);
		press(KeyEvent.KEYCODE_5, 300);
		sleep(300);
		assertEquals(gold + 50, Game.party.gold);

		int shoes = Game.party.getItemAmount(0, 2);
		stepTo(map, pickUp);
		press(KeyEvent.KEYCODE_5, 300);
		closeMessage();
		assertEquals(shoes + 1, Game.party.getItemAmount(0, 2));
		assertFalse(pickUp.active);

		// "The chest is locked", the purchase prompt (confirmed, billing answers unpaid), "missed".
		stepTo(map, locked);
		press(KeyEvent.KEYCODE_5, 300);
		closeMessage();
		await(() -> gameIn("waitAnyKey"));
		press(KeyEvent.KEYCODE_5, 300);
		closeMessage();
		assertEquals(0, locked.animation);
		assertFalse(Game.hasKey);
		assertEquals(gold + 50, Game.party.gold);
	}

	private void stepTo(MapScene map, Actor actor) {
		map.hero.posX = actor.posX - 8;
		sleep(300);
	}

	private void closeMessage() {
		await(() -> gameIn("showMessage"));
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> !gameIn("showMessage"));
	}
}
