package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

public class ShopTest extends GameSession {

	@Test
	public void npcShopTakesThePriceAndShortOfGoldRefusesUnpaidWithoutDeduction() {
		MapScene map = newGame();
		// The level-10 shop NPC (kind 2): talking to it runs script op 0x41 with shop list 1 (herb, 20 gold, first).
		Actor shop = spriteOf(map, a -> a.kind == 2);
		map.hero.posX = shop.posX;
		map.hero.posY = shop.posY + 10;
		int herbs = Game.party.getItemCount(0, 1, true);
		Game.party.gold = 100;
		// Talk (fire): the shop NPC greets (the first key may only skip its typing), then its shop opens.
		pressUntil(KeyEvent.KEYCODE_5, () -> gameIn("runInventory"));

		buyFirstItem();
		await(() -> gameIn("showMessage"));
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> !gameIn("tradeItem"));
		assertEquals(80, Game.party.gold);
		assertEquals(herbs + 1, Game.party.getItemCount(0, 1, true));

		Game.party.gold = 10;
		buyFirstItem();
		// "Not enough gold", then the gold purchase offer: confirmed, billing answers unpaid.
		pressUntil(KeyEvent.KEYCODE_5, () -> gameIn("waitAnyKey"));
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> !gameIn("tradeItem"));
		assertEquals(10, Game.party.gold);
		assertEquals(herbs + 1, Game.party.getItemCount(0, 1, true));
		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
		await(() -> !gameIn("runInventory"));
	}

	/** Select the shop's first item, then select the amount 1. */
	private void buyFirstItem() {
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> gameIn("tradeItem"));
		press(KeyEvent.KEYCODE_5, 300);
	}
}
