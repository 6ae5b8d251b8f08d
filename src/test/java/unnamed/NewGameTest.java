package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewGameTest extends GameSession {

	@Test
	public void newGameFromTheTitleReachesTheFirstMapWithTheParty() {
		MapScene map = newGame();
		assertEquals(Game.FIRST_LEVEL, Game.level);
		assertEquals(1, Game.party.memberCount);
		assertSame(Game.heroes[0], Game.party.members[0]);
		assertSame(map.members[Game.heroes[0].job], map.hero);
	}
}
