package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MapChangeTest extends GameSession {

	@Test
	public void warpTileLoadsTheTargetMapAtItsEntry() {
		MapScene map = newGame();
		Actor warp = null;
		for (int i = 0; i < map.spriteCount; i++) {
			if ((map.sprites[i].flags & 524288) != 0) {
				warp = map.sprites[i];
			}
		}
		assertNotNull(warp);
		short[] target = warp.data.clone();
		map.hero.posX = warp.posX;
		map.hero.posY = warp.posY;
		await(() -> Game.world != null && Game.world != map && Game.gameState == 2);
		assertEquals(target[0], Game.level);
		assertEquals(target[1], Game.world.hero.posX);
		assertEquals(target[2], Game.world.hero.posY);
		assertEquals(Game.FIRST_LEVEL, Game.returnMapId);
	}
}
