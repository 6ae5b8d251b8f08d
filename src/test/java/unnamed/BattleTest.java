package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.a.a.ui.Image;

import org.junit.Test;

public class BattleTest extends GameSession {

	@Test
	public void patrolBattleWonPaysExpGoldAndALevelLostGoesBackToTheTitle() {
		MapScene map = newGame();
		// The battle's loading screen text (drawLoading) draws a character its font lacks as a blank cell.
		GameMenus.canvasLayer.drawCenteredText(Image.createMutableImage(60, 20).getGraphics(), "100\u9f98", 30, 10, 3);
		Actor wolf = spriteOf(map, a -> (a.flags & 0x800) != 0);
		Hero hero = Game.heroes[0];
		assertEquals(1, hero.level);
		assertEquals(0, Game.party.gold);
		// Touching the patrol enemy starts a battle with its team 0: one wolf (20 exp, 30 gold).
		map.hero.posX = wolf.posX;
		map.hero.posY = wolf.posY;
		await(() -> BattleScene.inBattle);
		// Select picks the acting hero, then the command cross shows.
		pressFireUntil(() -> gameIn("chooseBattleCommand"));
		// The kill-all "break" command (up twice) is purchase 5: refused unpaid, the wolf lives on.
		press(KeyEvent.KEYCODE_DPAD_UP, 300);
		press(KeyEvent.KEYCODE_DPAD_UP, 300);
		pressFireUntil(() -> gameIn("purchase"));
		pressFireUntil(() -> !gameIn("purchase") && gameIn("chooseBattleCommand"));
		assertEquals(1, BattleScene.instance.defender.countAlive());
		// Attacks until the wolf falls; the rewards are paid and the level table (20 exp) gives level 2.
		pressFireUntil(() -> !BattleScene.inBattle && Game.gameState == 2);
		assertEquals(1, BattleScene.result);
		assertEquals(30, Game.party.gold);
		assertEquals(2, hero.level);
		// The hero record's rage growth (10) raises the rage maximum with the level.
		assertEquals(60, hero.baseMaxRage);
		assertEquals(0, hero.expPoints);
		assertEquals(10, Game.level);

		// The wolf shows again; a hero at 1 hp who only defends (right of the cross) falls to it, the more
		// surely as battle flag 0x40 makes the enemy's attacks always land. The revive
		// costs 4000 silver: short of it, the gold offer is refused unpaid, nothing is spent, and the lost
		// patrol battle goes back to the title.
		hero.hp = 1;
		wolf.visible = true;
		map.hero.posX = wolf.posX;
		map.hero.posY = wolf.posY;
		await(() -> BattleScene.inBattle);
		long end = System.currentTimeMillis() + 120000;
		while (BattleScene.inBattle) {
			assertTrue("stuck", System.currentTimeMillis() < end);
			if (gameIn("chooseBattleCommand")) {
				BattleScene.battleFlags |= 0x40;
				press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
			}
			press(KeyEvent.KEYCODE_5, 300);
		}
		await(() -> gameIn("runTitleMenu"));
		assertEquals(2, BattleScene.result);
		assertEquals(30, Game.party.gold);
		assertEquals(null, Game.world);
		// The game goes on from the title (and ends on a map, where Game.destroy stops it).
		newGame();
	}
}
