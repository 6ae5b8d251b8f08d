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
		await(() -> {
			press(KeyEvent.KEYCODE_7, 300);
			return gameIn("showDialogue");
		});
		pressFireUntil(() -> !gameIn("showDialogue"));

		// Fire beside the villager (actor 2) runs his talk event: a line, a yes/no choice, the answer's line.
		Game.vars[10] = -1;
		map.hero.posX = map.sprites[2].posX - 8;
		sleep(300);
		pressFireUntil(() -> gameIn("selectFromList"));
		pressFireUntil(() -> !gameIn("selectFromList"));
		assertEquals(0, Game.vars[10]);
		await(() -> gameIn("showDialogue"));
		// Off the villager before the answer closes, so no further key talks to him again.
		map.hero.posX = 88;
		pressFireUntil(() -> !gameIn("runEvents"));
	}
}
