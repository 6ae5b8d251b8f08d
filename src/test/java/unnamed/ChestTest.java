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
		pressFireUntil(() -> gameIn("showMessage"));
		pressFireUntil(() -> !gameIn("showMessage"));
		assertEquals(gold + 50, Game.party.gold);
		assertEquals(1, chest.animation);
		press(KeyEvent.KEYCODE_5, 300);
		sleep(300);
		assertEquals(gold + 50, Game.party.gold);

		int shoes = Game.party.getItemAmount(0, 2);
		stepTo(map, pickUp);
		pressFireUntil(() -> gameIn("showMessage"));
		pressFireUntil(() -> !gameIn("showMessage"));
		assertEquals(shoes + 1, Game.party.getItemAmount(0, 2));
		assertFalse(pickUp.active);

		// "The chest is locked", the purchase page (confirmed; billing answers unpaid), "missed".
		stepTo(map, locked);
		pressFireUntil(() -> gameIn("waitAnyKey"));
		pressFireUntil(() -> !gameIn("waitAnyKey"));
		await(() -> gameIn("showMessage"));
		map.hero.posX = 88;
		pressFireUntil(() -> !gameIn("openChest"));
		assertEquals(0, locked.animation);
		assertFalse(Game.hasKey);
		assertEquals(gold + 50, Game.party.gold);
	}

	private void stepTo(MapScene map, Actor actor) {
		map.hero.posX = actor.posX - 8;
		sleep(300);
	}
}
