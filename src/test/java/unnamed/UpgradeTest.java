package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

public class UpgradeTest extends GameSession {

	@Test
	public void smithUpgradesTheSwordForGoldAndShortOfGoldRefusesUnpaidWithoutChange() {
		MapScene map = newGame();
		// The level-10 chest below the gold chest holds equipment 95; the smith (kind 8) runs script op 0x5C.
		Actor chest = map.sprites[9], smith = spriteOf(map, a -> a.kind == 8);
		map.hero.posX = chest.posX - 8;
		map.hero.posY = chest.posY;
		pressFireUntil(() -> Game.party.findItemSlot(95) >= 0);
		pressFireUntil(() -> !gameIn("showMessage"));

		Game.party.gold = 50;
		upgrade(map, smith);
		assertEquals(1, Game.upgradeLevels[95]);
		assertEquals(10, Game.party.gold);

		// The price, "not enough gold", the gold purchase offer (confirmed; billing answers unpaid), "not upgraded".
		upgrade(map, smith);
		assertEquals(1, Game.upgradeLevels[95]);
		assertEquals(10, Game.party.gold);
	}

	/** Talks to the smith until he asks the price, then steps off him and confirms every prompt until the upgrade ends. */
	private void upgrade(MapScene map, Actor smith) {
		map.hero.posX = smith.posX - 8;
		map.hero.posY = smith.posY;
		pressUntil(KeyEvent.KEYCODE_5, () -> gameIn("confirmScroll"));
		map.hero.posX = 88;
		pressFireUntil(() -> !gameIn("upgradeEquipment"));
	}
}
