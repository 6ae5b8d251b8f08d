package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class TalkTest extends GameSession {

	@Test
	public void hintKeyAndTheVillagersDialogueWithItsChoice() {
		MapScene map = newGame();
		// Event 0 of the first map sets the story hint; '7' shows it.
		assertTrue(Game.hintText.length() > 0);
		press(KeyEvent.KEYCODE_7, 300);
		closeDialogue();

		// Fire beside the villager (actor 2) runs his talk event: a line, a yes/no choice, the answer's line.
		Game.vars[10] = -1;
		map.hero.posX = map.sprites[2].posX - 8;
		sleep(300);
		press(KeyEvent.KEYCODE_5, 300);
		closeDialogue();
		await(() -> gameIn("selectFromList"));
		press(KeyEvent.KEYCODE_8, 300);
		press(KeyEvent.KEYCODE_5, 300);
		closeDialogue();
		assertEquals(1, Game.vars[10]);
	}

	/** Waits for a dialogue box to finish its text and closes it with a key. */
	private void closeDialogue() {
		await(() -> gameIn("animateFade"));
		press(KeyEvent.KEYCODE_5, 300);
		await(() -> !gameIn("showDialogue"));
	}
}
