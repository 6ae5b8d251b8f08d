package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;

public class MainMenuTest extends GameSession {

	@Test
	public void giftPackRefusedUnpaidThenTakeOffAndEquipThenSellTheBagsLastItem() {
		newGame();
		Hero hero = Game.heroes[0];
		int attack = hero.maxAttack, herbs = Game.party.getItemAmount(1, 0), gold = Game.party.gold;
		pressUntil(KeyEvent.KEYCODE_SOFT_RIGHT, () -> gameIn("runMainMenu"));
		await(() -> !gameIn("drawMenuSlide"));

		// Gift packs: the pack's purchase is a billing prompt; unpaid, nothing is granted.
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_8, 200);
		pressUntil(KeyEvent.KEYCODE_5, () -> gameIn("runRewardList"));
		press(KeyEvent.KEYCODE_5, 500);
		pressUntil(KeyEvent.KEYCODE_5, () -> gameIn("waitAnyKey"));
		pressUntil(KeyEvent.KEYCODE_5, () -> !gameIn("waitAnyKey"));
		assertEquals(gold, Game.party.gold);
		assertEquals(herbs, Game.party.getItemAmount(1, 0));
		assertFalse(Game.giftPurchased[0]);
		pressUntil(KeyEvent.KEYCODE_SOFT_RIGHT, () -> !gameIn("runRewardList"));
		press(KeyEvent.KEYCODE_2, 200);
		press(KeyEvent.KEYCODE_2, 200);

		// Equipment: the weapon slot's list is empty, select offers "take off"; then the sword is the candidate.
		press(KeyEvent.KEYCODE_5, 500);
		press(KeyEvent.KEYCODE_5, 500);
		choose(0);
		assertNull(hero.getEquipped(0));
		assertTrue(hero.maxAttack < attack);
		assertEquals(1, Game.party.getItemAmount(0, 0));
		press(KeyEvent.KEYCODE_5, 500);
		choose(0);
		assertEquals(0, hero.getEquipped(0).id);
		assertEquals(attack, hero.maxAttack);
		assertEquals(0, Game.party.getItemAmount(0, 0));
		pressUntil(KeyEvent.KEYCODE_SOFT_RIGHT, () -> !gameIn("runMainMenu"));

		// A sword of another job is refused: the worn one stays and no copy of it goes to the bag.
		Equipment other = ItemTable.buildItem(0, 0);
		other.reqAgility = (byte) (hero.job + 2);
		assertNull(hero.equipItem(0, other));
		assertEquals(0, hero.getEquipped(0).id);
		assertEquals(0, Game.party.getItemAmount(0, 0));
		// Taking the weapon off (script op 52's call) hands back the worn sword once; an empty slot gives nothing.
		hero.unequipWeapon(0);
		hero.unequipWeapon(0);
		assertNull(hero.getEquipped(0));
		assertEquals(1, Game.party.getItemAmount(0, 0));

		// Bag, first tab, 31 entries (the shipped gear table is short, so 玉佩 repeats; the iron sword is last):
		// down reaches the sword in the seventh row, and selling it pays its 100.
		short[] ids = new short[31], counts = new short[31];
		Arrays.fill(ids, (short) 3);
		Arrays.fill(counts, (short) 1);
		ids[30] = 95;
		Game.party.equipCounts = counts;
		Game.party.equipIds = ids;
		int goldBefore = Game.party.gold;
		pressUntil(KeyEvent.KEYCODE_SOFT_RIGHT, () -> gameIn("runMainMenu"));
		await(() -> !gameIn("drawMenuSlide"));
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_5, 500);
		press(KeyEvent.KEYCODE_5, 500);
		for (int i = 0; i < 9; i++) {
			press(KeyEvent.KEYCODE_8, 200);
		}
		choose(1);
		pressUntil(KeyEvent.KEYCODE_5, () -> Game.party.gold != goldBefore);
		assertEquals(goldBefore + 100, Game.party.gold);
		assertEquals(0, Game.party.getItemAmount(0, 95));
		pressUntil(KeyEvent.KEYCODE_SOFT_RIGHT, () -> !gameIn("runMainMenu"));
	}

	/** Select opens the option menu; moves down to row `row` and selects it. */
	private void choose(int row) {
		pressUntil(KeyEvent.KEYCODE_5, () -> gameIn("chooseFromText"));
		for (int i = 0; i < row; i++) {
			press(KeyEvent.KEYCODE_8, 200);
		}
		pressUntil(KeyEvent.KEYCODE_5, () -> !gameIn("chooseFromText"));
	}
}
