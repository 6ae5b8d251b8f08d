package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.ActivityHost;
import org.robolectric.Robolectric;

/** The game as the app starts it: ActivityHost -> GameMIDlet.i() -> Game.create() and run() on its thread. */
@RunWith(MidpTestRunner.class)
public class GameTest {
	private ActivityHost activity;

	@Before
	public void startApp() {
		SmsBilling.setPaid(false);
		activity = Robolectric.buildActivity(ActivityHost.class).setup().get();
	}

	@After
	public void endGame() {
		SmsBilling.setPaid(false);
		Game.destroy();
		await(() -> Game.world == null);
	}

	@Test
	public void newGameFromTheTitleReachesTheFirstMapWithTheParty() {
		MapScene map = newGame();
		assertEquals(Game.FIRST_LEVEL, Game.level);
		assertEquals(1, Game.party.memberCount);
		assertSame(Game.heroes[0], Game.party.members[0]);
		assertSame(map.members[Game.heroes[0].job], map.hero);
	}

	@Test
	public void continueLoadsTheSavedMapPositionGoldAndLevel() {
		MapScene map = newGame();
		press(KeyEvent.KEYCODE_8, 600);
		await(() -> map.hero.posY != 104);
		sleep(300);
		int x = map.hero.posX, y = map.hero.posY;
		Game.party.gold = 1234;
		Game.heroes[0].level = 3;
		Game.saveRecord(1);
		Game.party.gold = 0;
		Game.heroes[0].level = 1;
		Game.changeMap(0, -1, -1, -1);
		await(() -> Game.world == null);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_5, 200);
		await(() -> Game.world != null && Game.gameState == 2);
		assertNotSame(map, Game.world);
		assertEquals(Game.FIRST_LEVEL, Game.level);
		assertEquals(x, Game.world.hero.posX);
		assertEquals(y, Game.world.hero.posY);
		assertEquals(1234, Game.party.gold);
		assertEquals(3, Game.heroes[0].level);
	}

	@Test
	public void mallGoldIsRefusedUnpaidAndGrantedOnceWhenTheTestPays() {
		newGame();
		int gold = Game.party.gold;
		buyGoldInTheMall();
		assertEquals(gold, Game.party.gold);
		assertEquals(0, Game.message.versions[2]);

		SmsBilling.setPaid(true);
		buyGoldInTheMall();
		press(KeyEvent.KEYCODE_5, 200);
		await(() -> Game.party.gold != gold);
		sleep(500);
		assertEquals(gold + 13000, Game.party.gold);
		assertEquals(1, Game.message.versions[2]);
	}

	@Test
	public void warpTileChangesToTheTargetMapAndEntry() {
		MapScene map = newGame();
		Actor warp = null;
		for (int i = 0; i < map.spriteCount; i++) {
			if ((map.sprites[i].flags & 524288) != 0) {
				warp = map.sprites[i];
			}
		}
		assertNotNull(warp);
		map.hero.posX = warp.posX;
		map.hero.posY = warp.posY;
		await(() -> Game.world != null && Game.world != map && Game.gameState == 2);
		assertEquals(warp.data[0], Game.level);
		assertEquals(warp.data[1], Game.world.hero.posX);
		assertEquals(warp.data[2], Game.world.hero.posY);
		assertEquals(Game.FIRST_LEVEL, Game.returnMapId);
	}

	/** Selects "new game" on the title and waits until the first map runs. */
	private MapScene newGame() {
		await(() -> {
			press(KeyEvent.KEYCODE_5, 100);
			return Game.world != null;
		});
		await(() -> Game.gameState == 2);
		return Game.world;
	}

	/** Mall (left soft key), third row (gold), select, confirm the prompt, back out of the mall. */
	private void buyGoldInTheMall() {
		press(KeyEvent.KEYCODE_SOFT_LEFT, 300);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_8, 200);
		press(KeyEvent.KEYCODE_5, 300);
		press(KeyEvent.KEYCODE_5, 300);
		press(KeyEvent.KEYCODE_SOFT_RIGHT, 300);
	}

	/** Holds the key long enough for a few game frames, then releases it and waits as long again. */
	private void press(int key, long ms) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		sleep(ms);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		sleep(ms);
	}

	private static void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}
}
