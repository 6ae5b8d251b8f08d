package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapChangeTest extends GameSession {

	@Test
	public void scriptMapChangeOnThePadLandsOnTheTargetMapAndEntry() {
		MapScene map = newGame();
		// The level-10 warp pad (kind 7): its touch event runs script op 25, changeMap(11, 88, 104, 1).
		Actor pad = spriteOf(map, a -> a.kind == 7);
		map.hero.posX = pad.posX;
		map.hero.posY = pad.posY;
		await(() -> Game.world != null && Game.world != map && Game.gameState == 2);
		assertEquals(11, Game.level);
		assertEquals(88, Game.world.hero.posX);
		assertEquals(104, Game.world.hero.posY);
		assertEquals(Game.FIRST_LEVEL, Game.returnMapId);
	}
}
