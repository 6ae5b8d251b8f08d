package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.ActivityHost;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Starts the app as a launch does (ActivityHost -> GameMIDlet.startApp() -> Game.create(), run() on its thread),
 * drives it with keys and ends it. The game keeps one screen in statics, so the pom forks a JVM per test class.
 */
@RunWith(MidpTestRunner.class)
@Config(shadows = GameSession.UndescribedBitmap.class)
public abstract class GameSession {
	/**
	 * Robolectric's legacy bitmaps record every drawing as text, and a bitmap drawn onto another passes its whole
	 * record on: the game draws its buffers onto the screen each frame, so the records grow without end (a battle
	 * slows to a crawl, then the text overflows). This shadow keeps no record; tests read no pixels.
	 */
	@Implements(value = Bitmap.class, isInAndroidSdk = false)
	public static class UndescribedBitmap extends ShadowLegacyBitmap {
		@Override
		public void appendDescription(String s) {
		}
	}

	ActivityController<ActivityHost> controller;
	ActivityHost activity;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(ActivityHost.class).setup();
		activity = controller.get();
	}

	@After
	public void endGame() {
		SmsBilling.setPaid(false);
		Game.destroy();
		await(() -> !gameIn("run"));
	}

	/** Whether the game thread (the one in Game.run) is inside a method of that name now. */
	static boolean gameIn(String method) {
		return gameStacks().anyMatch(stack -> Arrays.stream(stack).anyMatch(e -> e.getMethodName().equals(method)));
	}

	private static Stream<StackTraceElement[]> gameStacks() {
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().equals("unnamed.Game") && e.getMethodName().equals("run")));
	}

	/** The map's last sprite that matches (the shipped first map has one of each kind the tests look for). */
	static Actor spriteOf(MapScene map, Predicate<Actor> match) {
		Actor found = null;
		for (int i = 0; i < map.spriteCount; i++) {
			if (match.test(map.sprites[i])) {
				found = map.sprites[i];
			}
		}
		assertNotNull(found);
		return found;
	}

	/** Selects "new game" on the title and waits until the first map runs. */
	MapScene newGame() {
		await(() -> {
			press(KeyEvent.KEYCODE_5, 100);
			return Game.world != null;
		});
		await(() -> Game.gameState == 2);
		return Game.world;
	}

	/** Holds the key long enough for a few game frames, then releases it and waits as long again. */
	void press(int key, long ms) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		sleep(ms);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		sleep(ms);
	}

	/** Presses select (as a player would through every prompt) until the condition holds. */
	void pressFireUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean()) {
			assertTrue("stuck", System.currentTimeMillis() < end);
			press(KeyEvent.KEYCODE_5, 300);
		}
	}

	/** Presses the key until the game shows the effect (a slow frame can miss a short press). */
	void pressUntil(int key, BooleanSupplier done) {
		await(() -> {
			if (!done.getAsBoolean()) {
				press(key, 300);
			}
			return done.getAsBoolean();
		});
	}

	static void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out in " + gameStacks().map(Arrays::toString).collect(Collectors.joining()),
					System.currentTimeMillis() < end);
			sleep(20);
		}
	}
}
